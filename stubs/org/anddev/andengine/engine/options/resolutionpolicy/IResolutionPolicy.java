// Plain stand-in for AndEngine's IResolutionPolicy (org.anddev.andengine, GLES1 API); the surface fills its parent.
package org.anddev.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
