// Plain stand-in for AndEngine's AssetBitmapTextureAtlasSource (org.anddev.andengine, GLES1 API): reads the asset's size only.
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.BitmapFactory;

public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final String mAssetPath;
	private final int mWidth;
	private final int mHeight;

	/** @throws IllegalArgumentException when the asset cannot be opened, as loading it would fail on a device. */
	public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath) {
		this.mAssetPath = pAssetPath;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pContext.getAssets().open(pAssetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			throw new IllegalArgumentException("Failed loading Bitmap in AssetBitmapTextureAtlasSource. AssetPath: " + pAssetPath, e);
		}
		this.mWidth = Math.max(0, options.outWidth);
		this.mHeight = Math.max(0, options.outHeight);
	}

	@Override
	public int getWidth() {
		return this.mWidth;
	}

	@Override
	public int getHeight() {
		return this.mHeight;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(" + this.mAssetPath + ")";
	}
}
