// Plain stand-in for AndEngine's Font (org.anddev.andengine, GLES1 API): keeps its size; text metrics are estimated from it.
package org.anddev.andengine.opengl.font;

import android.graphics.Typeface;

import org.anddev.andengine.opengl.texture.ITexture;

public class Font {
	private final ITexture mTexture;
	private final Typeface mTypeface;
	private final float mSize;
	private final int mColor;

	public Font(final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mTexture = pTexture;
		this.mTypeface = pTypeface;
		this.mSize = pSize;
		this.mColor = pColor;
	}

	/** About 0.6 of the size per character. */
	public int getStringWidth(final String pText) {
		return Math.round(pText.length() * this.mSize * 0.6f);
	}

	public int getLineHeight() {
		return (int) Math.ceil(this.mSize * 1.2f);
	}
}
