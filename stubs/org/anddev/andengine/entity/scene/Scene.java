// Plain stand-in for AndEngine's Scene (org.anddev.andengine, GLES1 API): root entity that routes touches to its touch areas.
package org.anddev.andengine.entity.scene;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.background.IBackground;
import org.anddev.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private boolean mOnAreaTouchTraversalBackToFront = true;
	private boolean mTouchAreaBindingEnabled;
	private ITouchArea mBoundTouchArea;
	private IBackground mBackground;

	public Scene() {
	}

	public void setBackground(final IBackground pBackground) {
		this.mBackground = pBackground;
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return this.mTouchAreas.remove(pTouchArea);
	}

	/** With binding, the area that took an ACTION_DOWN gets the following events of that touch too, wherever they are. */
	public void setTouchAreaBindingEnabled(final boolean pTouchAreaBindingEnabled) {
		this.mTouchAreaBindingEnabled = pTouchAreaBindingEnabled;
		if (!pTouchAreaBindingEnabled) {
			this.mBoundTouchArea = null;
		}
	}

	/** The last registered touch area is asked first. */
	public void setOnAreaTouchTraversalFrontToBack() {
		this.mOnAreaTouchTraversalBackToFront = false;
	}

	/** Offers the event (in scene coordinates) to the bound area, then to each area containing it until one returns true. */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final int action = pSceneTouchEvent.getAction();
		final float x = pSceneTouchEvent.getX();
		final float y = pSceneTouchEvent.getY();
		final boolean isActionDown = action == TouchEvent.ACTION_DOWN;
		if (!isActionDown && this.mTouchAreaBindingEnabled && this.mBoundTouchArea != null) {
			final ITouchArea bound = this.mBoundTouchArea;
			if (action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) {
				this.mBoundTouchArea = null;
			}
			if (onAreaTouchEvent(pSceneTouchEvent, x, y, bound)) {
				return true;
			}
		}
		final ArrayList<ITouchArea> areas = new ArrayList<ITouchArea>(this.mTouchAreas);
		final int count = areas.size();
		for (int n = 0; n < count; n++) {
			final ITouchArea area = areas.get(this.mOnAreaTouchTraversalBackToFront ? n : count - 1 - n);
			if (area.contains(x, y) && onAreaTouchEvent(pSceneTouchEvent, x, y, area)) {
				if (this.mTouchAreaBindingEnabled && isActionDown) {
					this.mBoundTouchArea = area;
				}
				return true;
			}
		}
		return false;
	}

	private static boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pX, final float pY, final ITouchArea pArea) {
		final float[] local = pArea.convertSceneToLocalCoordinates(pX, pY);
		return pArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
	}

	public interface ITouchArea {
		boolean contains(float pX, float pY);

		float[] convertSceneToLocalCoordinates(float pX, float pY);

		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}
}
