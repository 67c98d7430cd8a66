// Plain stand-in for AndEngine's TextureAtlas (org.anddev.andengine, GLES1 API): keeps its size and the sources placed on it.
package org.anddev.andengine.opengl.texture.atlas;

import java.util.ArrayList;

import org.anddev.andengine.opengl.texture.ITexture;
import org.anddev.andengine.opengl.texture.TextureOptions;

public abstract class TextureAtlas<T> implements ITexture {
	private final int mWidth;
	private final int mHeight;
	private final TextureOptions mTextureOptions;
	private final ArrayList<T> mTextureAtlasSources = new ArrayList<T>();

	public TextureAtlas(final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.mTextureOptions = pTextureOptions;
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	public void addTextureAtlasSource(final T pTextureAtlasSource, final int pTexturePositionX, final int pTexturePositionY) {
		// Only negative positions are refused here; AndEngine also throws when the source runs
		// past the atlas bounds.
		if (pTexturePositionX < 0 || pTexturePositionY < 0) {
			throw new IllegalArgumentException("Illegal negative texture position.");
		}
		this.mTextureAtlasSources.add(pTextureAtlasSource);
	}
}
