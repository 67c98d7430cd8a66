// Plain stand-in for AndEngine's Shape (org.anddev.andengine, GLES1 API): nothing is drawn.
package org.anddev.andengine.entity.shape;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements IShape {
	public Shape(final float pX, final float pY) {
		super(pX, pY);
	}

	public abstract float getWidth();

	public abstract float getHeight();

	public float getWidthScaled() {
		return this.getWidth() * this.mScaleX;
	}

	public float getHeightScaled() {
		return this.getHeight() * this.mScaleY;
	}

	/**
	 * Blend factors are dropped here, whereas AndEngine's Shape stores them for drawing.
	 */
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
	}

	protected void onInitDraw(final GL10 pGL) {
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
