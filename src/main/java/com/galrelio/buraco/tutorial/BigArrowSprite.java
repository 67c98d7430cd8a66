/*
 * Animates a rotated arrow that bounces along the direction it points. Every half second the frame
 * update flips direction and registers a new move modifier, alternately easing outward by half the
 * sprite height and easing back to the spawn point. The constructor sets the rotation before
 * starting the first move, because the outward offset uses the cosine and sine that setRotation
 * stores.
 */
package com.galrelio.buraco.tutorial;

import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.ease.EaseQuadIn;
import org.anddev.andengine.util.modifier.ease.EaseQuadOut;

public class BigArrowSprite extends Sprite {
	private static final float ARROW_MOVEMENT_TIME = 0.5f;
	private static final float ARROW_DISTANCE_PERC = 0.5f;
	//Variables to control cosine and sine of direction
	private float cosAngle;
	private float sinAngle;

	private float mTimerSecondsElapsed = 0;
	private boolean isMovingBack = false;
	
	private float originalX;
	private float originalY;

	
	public BigArrowSprite(float pX, float pY, float rotation, TextureRegion pTextureRegion) {
		super(pX, pY, pTextureRegion);
		
		originalX = pX;
		originalY = pY;
		
		this.setRotationCenter(0, 0);
		this.setScaleCenter(0, 0);
		this.setRotation(rotation);
		
		changeDirectionAndMoveArrow();
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// Use pSecondsElapsed to increment a member
		this.mTimerSecondsElapsed += pSecondsElapsed;

		// Reverse the arrow movement every ARROW_MOVEMENT_TIME seconds
		while (this.mTimerSecondsElapsed >= ARROW_MOVEMENT_TIME)
		{
			// Subtracting instead of zeroing keeps leftover time, so a 1.2 s frame flips twice and
			// carries 0.2 s.
			this.mTimerSecondsElapsed -= ARROW_MOVEMENT_TIME;
			this.changeDirectionAndMoveArrow();
		}
	}
	
	private void changeDirectionAndMoveArrow() {
		this.isMovingBack = !this.isMovingBack;
		float dX, dY;
		
		// Drops the move still running, so two modifiers never drive the position at once.
		this.clearEntityModifiers();
		
		if(this.isMovingBack) {
			// For example, height 100 and rotation 0 give sin 0 and cos 1, so the arrow moves 0
			// right and 50 down.
			dX = this.mHeight * ARROW_DISTANCE_PERC * this.sinAngle;
			dY = this.mHeight * ARROW_DISTANCE_PERC * this.cosAngle;
			this.registerEntityModifier(new MoveModifier(ARROW_MOVEMENT_TIME, this.mX , this.mX + dX, this.mY, this.mY + dY , EaseQuadOut.getInstance()));
		} else {
			// Returning to the stored spawn point, not to the last start position, keeps the arrow
			// from drifting over many cycles.
			this.registerEntityModifier(new MoveModifier(ARROW_MOVEMENT_TIME, this.mX, originalX, this.mY, originalY, EaseQuadIn.getInstance()));
		}
	}

	@Override
	public void setRotation(float pRotation) {
		// The drawn rotation is 45 degrees past the given angle, while the stored cosine and sine
		// use the given angle negated and converted to radians.
		super.setRotation(45 + pRotation);
		
		//Stores the cosine and sine of angle for future movement.
		this.cosAngle = (float) Math.cos(-pRotation * 0.017453292f);
		this.sinAngle = (float) Math.sin(-pRotation * 0.017453292f);
	}
	
	
	
}
