// Plain stand-in for AndEngine's RepeatingSpriteBackground (org.anddev.andengine, GLES1 API): a camera-sized sprite over the source's texture.
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class RepeatingSpriteBackground extends SpriteBackground {
	public RepeatingSpriteBackground(final float pCameraWidth, final float pCameraHeight, final TextureManager pTextureManager,
			final IBitmapTextureAtlasSource pBitmapTextureAtlasSource) throws IllegalArgumentException {
		super(loadSprite(pCameraWidth, pCameraHeight, pTextureManager, pBitmapTextureAtlasSource));
	}

	private static Sprite loadSprite(final float pCameraWidth, final float pCameraHeight, final TextureManager pTextureManager,
			final IBitmapTextureAtlasSource pSource) {
		// These plain bilinear options do not repeat; AndEngine loads this texture with repeating
		// wrap, so the source tiles across the camera-sized region.
		final BitmapTextureAtlas atlas = new BitmapTextureAtlas(pSource.getWidth(), pSource.getHeight(),
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		atlas.addTextureAtlasSource(pSource, 0, 0);
		pTextureManager.loadTexture(atlas);
		final TextureRegion region = new TextureRegion(atlas, 0, 0, Math.round(pCameraWidth), Math.round(pCameraHeight));
		return new Sprite(0, 0, pCameraWidth, pCameraHeight, region);
	}
}
