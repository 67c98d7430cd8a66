// Plain stand-in for AndEngine's IBackground (org.anddev.andengine, GLES1 API); nothing is drawn.
package org.anddev.andengine.entity.scene.background;

public interface IBackground {
}
