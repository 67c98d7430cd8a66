/*
 * Wraps an AndEngine menu item and animates its scale toward a selected or unselected size over a
 * fixed duration, instead of jumping there. Each selection event clears any running modifiers and
 * registers a new ScaleModifier that starts at the current X scale. Because of this, an
 * interrupted animation reverses smoothly from wherever it stopped. The wrapped item starts at the
 * unselected scale.
 */
package com.galrelio.base.ui;

import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.scene.menu.item.decorator.BaseMenuItemDecorator;

public class GradualScaleMenuItemDecorator extends BaseMenuItemDecorator {

	private final float mSelectedScale;
	private final float mUnselectedScale;
	private final float mDuration;

	public GradualScaleMenuItemDecorator(IMenuItem pMenuItem, final float pSelectedScale,
			final float pUnselectedScale, final float pDuration) {
		super(pMenuItem);
		mSelectedScale = pSelectedScale;
		mUnselectedScale = pUnselectedScale;
		mDuration = pDuration;
		pMenuItem.setScale(pUnselectedScale);
	}
	
	@Override
	public void onMenuItemSelected(final IMenuItem pMenuItem) {
		this.clearEntityModifiers();
		// Starting from getScaleX() lets the animation begin mid-animation. For example, if an
		// item is halfway through scaling from 1.0 to 1.5 (now 1.25) and becomes unselected, it
		// goes from 1.25 to 1.0, taking the full mDuration.
		this.registerEntityModifier(new ScaleModifier(mDuration, this.getScaleX(), mSelectedScale));
	}

	@Override
	public void onMenuItemUnselected(final IMenuItem pMenuItem) {
		this.clearEntityModifiers();
		this.registerEntityModifier(new ScaleModifier(mDuration, this.getScaleX(), mUnselectedScale));
	}

	@Override
	public void onMenuItemReset(final IMenuItem pMenuItem) {
		this.clearEntityModifiers();
		// If the item is already at the unselected scale, no modifier is registered, so a reset
		// does no work.
		if(this.getScaleX() != mUnselectedScale) {
			this.registerEntityModifier(new ScaleModifier(mDuration, this.getScaleX(), mUnselectedScale));
		}
	}
}
