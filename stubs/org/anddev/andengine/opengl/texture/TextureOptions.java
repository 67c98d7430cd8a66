// Plain stand-in for AndEngine's TextureOptions (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();

	private TextureOptions() {
	}
}
