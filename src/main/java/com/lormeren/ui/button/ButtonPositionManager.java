/*
 * Places buttons in a single row or column on a scene, starting at a set point and stepping in a
 * direction turned by a rotation angle given in degrees. Adding a button attaches it to the scene,
 * registers it for touches and lays out every button again. setPosition and setScale also redo the
 * layout, while setOrientation, setX and setY only store their value until one of those methods
 * runs.
 */
package com.lormeren.ui.button;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;

public class ButtonPositionManager
{
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 2;
	
	public ArrayList<ButtonSprite> buttons = new ArrayList<ButtonSprite>();
	
	private Scene scene;
	
	private int orientation = VERTICAL; // Vertical or horizontal.
	private boolean animate = true;
	private float rotation = 0; // In degrees.
	private float scale = 1; // Scale for the button.
	private float x = 0, y = 0;
	/**
	 * Cosine and sine of the rotation, kept in step by setRotation; the constructor replaces these
	 * starting values with 1 and 0.
	 */
	public float rotCos = 1.0f, rotSin = 1.0f; // Cacheing of rotation values
	
	public ButtonPositionManager(Scene pScene, float scale)
	{
		scene = pScene;	
		
		this.setRotation(0); // Default is 0 rotation.
		this.setScale(scale);
	}
	
	public void addButton(ButtonSprite pButton)
	{
		pButton.setScale(scale);
		pButton.setRotationCenter(0, 0); // Rotation center has to be 0,0; on creation it is the middle of the button.
		pButton.setScaleCenter(0, 0);
		
		scene.attachChild(pButton);
		scene.registerTouchArea(pButton);
		
		buttons.add(pButton);	
		updateButtonPositions();
	}
	
	private void updateButtonPositions()
	{		
		if (buttons.size() > 0)
		{								
			float jx = x;
			float jy = y;

			// Every gap is 1.25 times the scaled height of the first button; for example, a height
			// of 40 gives steps of 50.
			float distBetweenButtons = buttons.get(0).getHeightScaled() +
						buttons.get(0).getHeightScaled()/4; // Gives a distance between buttons.
			
			for (ButtonSprite b : buttons)
			{							
				b.setScale(scale);
				b.setPosition(jx, jy);
				b.setRotation(-rotation); // Add the rotation.
								
				// With rotation 0, vertical steps add 50 to y only and horizontal steps add 50 to
				// x only; at 90 degrees, vertical steps move along x instead.
				if (orientation == VERTICAL)
				{
					jx += rotSin * distBetweenButtons;
					jy += rotCos * distBetweenButtons;
				}
				else // Horizontal orientation.
				{
					jx += rotCos * distBetweenButtons;
					jy -= rotSin * distBetweenButtons;
				}				
			}			
		}
	}
	
	public void setPosition(float pX, float pY, float pRotation)
	{
		x = pX;
		y = pY;
		this.setRotation(pRotation);
		
		updateButtonPositions();
	}
	
	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public boolean isAnimate() {
		return animate;
	}
	public void setAnimate(boolean animate) {
		this.animate = animate;
	}
	public float getRotation() { return rotation; }
	public void setRotation(float rotation)
	{
		this.rotation = rotation;
		// Degrees to radians.
		rotCos = (float) Math.cos(this.rotation * 0.017453292F);
		rotSin = (float) Math.sin(this.rotation * 0.017453292F);
	}
	public float getX() { return x; }
	public void setX(float x) { this.x = x; }
	public float getY() { return y; }
	public void setY(float y) { this.y = y; }
	public float getScale() { return scale; }
	public void setScale(float scale) { this.scale = scale; updateButtonPositions(); }
}
