/*
 * Callback interface with a single method, run when a view animation ends.
 */
package com.galrelio.animation;

public interface IViewAnimationCallback {

	public void onAnimationEnd();

}
