package com.galrelio.library.cards.animation;

/**
 * Called by CardsAnimation's update handler on the frame after an animation ends.
 */
public interface IAnimationCallBack {
	void onAnimationEnd();
}
