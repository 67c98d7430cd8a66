// Plain stand-in for AndEngine's BaseBackground (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.entity.scene.background;

public abstract class BaseBackground implements IBackground {
}
