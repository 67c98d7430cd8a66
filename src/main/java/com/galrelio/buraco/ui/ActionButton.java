package com.galrelio.buraco.ui;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Button that contains the action to do when it is clicked
 */
public class ActionButton {
	
	/** The scene where the button should be added */
	public static Scene mScene;
	
	/** The scale of the cards */
	public static float cardScale = 1f;
	
	/** The sprite that forms the button */
	private Sprite button;
	
	/**
	 * mScene must be set before constructing. cardScale is applied once here, so changing it later
	 * does not rescale existing buttons.
	 */
	public ActionButton(final Sprite sprite) {
		this.button = sprite;
		// Rotating and scaling around the top-left corner keep setPosition pointing at that
		// corner.
		sprite.setRotationCenter(0, 0);
		sprite.setScaleCenter(0, 0);
		sprite.setScale(cardScale);

		mScene.attachChild(sprite);
		mScene.registerTouchArea(sprite);
	}
	
	/**
	 * Sets whether the button will be visible or not
	 * @param visible true if the button will be visible or false otherwise
	 */
	public void setVisible(final boolean visible){
		if (this.button != null){
			this.button.setVisible(visible);
		}
	}
	
	/**
	 * @param x The new X position of the button
	 * @param y The new Y position of the button
	 */
	public void setPosition(final float x, final float y){
		if (this.button != null){
			this.button.setPosition(x, y);
		}
	}
	
	/**
	 * @return The height of the button
	 */
	public float getHeightScaled() {
		// Returns 0 rather than failing when no sprite is set.
		return this.button != null ? this.button.getHeightScaled(): 0;
	}
	
	/**
	 * @return The height of the button
	 */
	public float getHeight() {
		return this.button != null ? this.button.getHeight(): 0;
	}
	
	/**
	 * @return The action button
	 */
	public Sprite getSprite() {
		return this.button;
	}

}
