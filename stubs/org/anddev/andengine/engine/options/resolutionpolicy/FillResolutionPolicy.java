// Plain stand-in for AndEngine's FillResolutionPolicy (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy extends BaseResolutionPolicy {
	public FillResolutionPolicy() {
	}
}
