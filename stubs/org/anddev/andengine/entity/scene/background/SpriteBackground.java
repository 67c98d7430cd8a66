// Plain stand-in for AndEngine's SpriteBackground (org.anddev.andengine, GLES1 API): keeps its sprite.
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.BaseSprite;

public class SpriteBackground extends BaseBackground {
	private final BaseSprite mSprite;

	public SpriteBackground(final BaseSprite pSprite) {
		this.mSprite = pSprite;
	}
}
