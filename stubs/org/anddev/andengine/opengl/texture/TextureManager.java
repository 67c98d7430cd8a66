// Plain stand-in for AndEngine's TextureManager (org.anddev.andengine, GLES1 API): remembers what is loaded, uploads nothing.
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;

public class TextureManager {
	private final HashSet<ITexture> mTexturesManaged = new HashSet<ITexture>();

	/** @return false when the texture was already loaded. */
	public synchronized boolean loadTexture(final ITexture pTexture) {
		return this.mTexturesManaged.add(pTexture);
	}

	public synchronized void loadTextures(final ITexture... pTextures) {
		for (final ITexture texture : pTextures) {
			this.loadTexture(texture);
		}
	}
}
