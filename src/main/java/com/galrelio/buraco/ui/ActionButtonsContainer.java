package com.galrelio.buraco.ui;

import java.util.ArrayList;

public class ActionButtonsContainer {
	/** The X position of the first button */
	private float X = 0;
	
	/** The Y position of the first button */
	private float Y = 0;

	private ArrayList<ActionButton> actionButtons = new ArrayList<ActionButton>();
	
	/**
	 * Sets the X and Y position of the first button
	 * @param x The X position of the first button
	 * @param y The Y position of the first button
	 */
	public ActionButtonsContainer setPosition(final float x, final float y){
		// Lays buttons out in one column at x, starting at y, with a gap of a quarter of each
		// button's scaled height. For example, height 80 puts the next button 100 lower. This call
		// does not store x and y; setX and setY do.
		float newY = y;
		
		for(ActionButton b: actionButtons) {
			b.setPosition(x, newY);
			
			newY += b.getHeightScaled() + b.getHeightScaled()/4;
		}
		
		return this;
	}

	public ActionButtonsContainer setX(final float x) {
		this.X = x;
		return setPosition(X, Y);
	}
	
	public ActionButtonsContainer setY(final float y) {
		this.Y = y;
		return setPosition(X, Y);
	}
	
	public float getX() {
		return X;
	}
	
	public float getY() {
		return Y;
	}

	public ActionButtonsContainer addButton(ActionButton b) {
		// Adding a button that is already present has no effect, so it is never positioned twice.
		if(!actionButtons.contains(b)) {
			actionButtons.add(b);
		}
		
		return this;
	}
	
	public boolean removeButton(ActionButton b) {
		return actionButtons.remove(b);
	}
	
	/**
	 * Returns the live list, so changes made through it affect this container.
	 */
	public ArrayList<ActionButton> getButtonList() {
		return actionButtons;
	}
	
	public void clear() {
		this.actionButtons.clear();
	}
	
	public ActionButtonsContainer setButtonSize(float height, float width) {
		for(ActionButton b: actionButtons) {
			// Sizes are multiplied by the current cardScale.
			b.getSprite().setSize(ActionButton.cardScale * width, ActionButton.cardScale * height);
		}
		return this;
	}
	
	public ActionButtonsContainer setVisible(boolean visible) {
		for(ActionButton b: actionButtons) {
			b.setVisible(visible);
		}
		return this;
	}
	
	
}
