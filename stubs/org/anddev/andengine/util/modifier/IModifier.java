// Plain stand-in for AndEngine's IModifier (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	/** Advances the modifier by the given seconds on its item; returns the seconds it used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	boolean isFinished();

	void reset();

	interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);

		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
