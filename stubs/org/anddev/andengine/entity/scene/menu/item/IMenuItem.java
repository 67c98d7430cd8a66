// Plain stand-in for AndEngine's IMenuItem (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.entity.scene.menu.item;

import org.anddev.andengine.entity.shape.IShape;

public interface IMenuItem extends IShape {
	void onSelected();

	void onUnselected();
}
