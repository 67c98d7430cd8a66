/*
 * A rectangle that carries an optional text legend as its child and keeps that legend centred
 * inside it: moving the rectangle or changing its width re-centres the legend.
 */
package com.galrelio.library.cards.melds.highlight;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;

public class MeldHighlight extends Rectangle {

	/** Legend that will be displayed on this highlight */
	private ChangeableText legend;

	public MeldHighlight(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	@Override
	public void setPosition(float pX, float pY) {
		super.setPosition(pX, pY);
		updateLegendPosition();
	}
	
	@Override
	public void setRotation(float pRotation) {
		super.setRotation(pRotation);
	}

	@Override
	public void setWidth(float pWidth) {
		super.setWidth(pWidth);
		updateLegendPosition();
	}

	public ChangeableText getLegend() {
		return legend;
	}

	public void setLegend(ChangeableText legend) {
		if (legend != null) {
			this.legend = legend;

			this.legend.setScaleCenter(0, 0);
			this.legend.setRotationCenter(0, 0);
			updateLegendPosition();
			attachChild(legend);
		}
	}

	/**
	 * Centring uses half the leftover space on each axis in the rectangle's local coordinates,
	 * because the legend is a child; for example, width 100 and legend width 40 give x = 30.
	 */
	private void updateLegendPosition() {
		if (legend != null) {
			legend.setPosition((this.getWidth() - legend.getWidth()) * 0.5f,
					(this.getHeight() - legend.getHeight()) * 0.5f);
		}
	}
}
