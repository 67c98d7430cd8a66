// Plain stand-in for AndEngine's AnimatedSprite (org.anddev.andengine, GLES1 API): keeps its frame duration, draws no frames.
package org.anddev.andengine.entity.sprite;

import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class AnimatedSprite extends TiledSprite {
	private long mFrameDurationEach;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion) {
		super(pX, pY, pTiledTextureRegion);
	}

	public AnimatedSprite animate(final long pFrameDurationEach) {
		this.mFrameDurationEach = pFrameDurationEach;
		return this;
	}
}
