// Plain stand-in for AndEngine's Text (org.anddev.andengine, GLES1 API): keeps its string; size estimated from the font.
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {
	private final Font mFont;
	private String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		super(pX, pY, 0, 0);
		this.mFont = pFont;
		this.updateText(pText);
	}

	/** The alignment only places lines when drawing, so it is not kept. */
	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		this(pX, pY, pFont, pText);
	}

	/** Width is the widest line, height the lines' height; the centres move to the new middle. */
	protected void updateText(final String pText) {
		this.mText = pText;
		final String[] lines = pText.split("\n", -1);
		int width = 0;
		for (final String line : lines) {
			width = Math.max(width, this.mFont.getStringWidth(line));
		}
		this.mBaseWidth = this.mWidth = width;
		this.mBaseHeight = this.mHeight = lines.length * this.mFont.getLineHeight();
		this.mRotationCenterX = this.mScaleCenterX = this.mWidth * 0.5f;
		this.mRotationCenterY = this.mScaleCenterY = this.mHeight * 0.5f;
	}
}
