// Plain stand-in for AndEngine's IBitmapTextureAtlasSource (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
	int getWidth();

	int getHeight();
}
