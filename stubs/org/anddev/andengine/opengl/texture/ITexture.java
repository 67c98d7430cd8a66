// Plain stand-in for AndEngine's ITexture (org.anddev.andengine, GLES1 API): a texture keeps its size only.
package org.anddev.andengine.opengl.texture;

public interface ITexture {
	int getWidth();

	int getHeight();
}
