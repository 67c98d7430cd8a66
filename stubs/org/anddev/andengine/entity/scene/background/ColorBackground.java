// Plain stand-in for AndEngine's ColorBackground (org.anddev.andengine, GLES1 API): keeps its colour.
package org.anddev.andengine.entity.scene.background;

public class ColorBackground extends BaseBackground {
	private final float mRed;
	private final float mGreen;
	private final float mBlue;

	public ColorBackground(final float pRed, final float pGreen, final float pBlue) {
		this.mRed = pRed;
		this.mGreen = pGreen;
		this.mBlue = pBlue;
	}
}
