// Plain stand-in for AndEngine's ChangeableText (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.entity.text;

import org.anddev.andengine.opengl.font.Font;

public class ChangeableText extends Text {
	private final int mCharactersMaximum;

	public ChangeableText(final float pX, final float pY, final Font pFont, final String pText, final int pCharactersMaximum) {
		super(pX, pY, pFont, pText);
		this.mCharactersMaximum = pCharactersMaximum;
	}

	/**
	 * Never cut to mCharactersMaximum here, unlike AndEngine.
	 */
	public void setText(final String pText) {
		this.updateText(pText);
	}
}
