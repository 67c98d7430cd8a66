// Plain stand-in for AndEngine's IShape (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

public interface IShape extends IEntity, Scene.ITouchArea {
}
