// Plain stand-in for AndEngine's IEaseFunction (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** Linear easing. */
	IEaseFunction DEFAULT = (pSecondsElapsed, pDuration) -> pSecondsElapsed / pDuration;

	float getPercentage(float pSecondsElapsed, float pDuration);
}
