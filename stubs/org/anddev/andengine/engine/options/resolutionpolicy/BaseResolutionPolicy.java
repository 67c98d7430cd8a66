// Plain stand-in for AndEngine's BaseResolutionPolicy (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.engine.options.resolutionpolicy;

public abstract class BaseResolutionPolicy implements IResolutionPolicy {
}
