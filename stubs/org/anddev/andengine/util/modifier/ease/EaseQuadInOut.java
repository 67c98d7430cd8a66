// Plain stand-in for AndEngine's EaseQuadInOut (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.util.modifier.ease;

public class EaseQuadInOut implements IEaseFunction {
	private static EaseQuadInOut INSTANCE;

	private EaseQuadInOut() {
	}

	public static EaseQuadInOut getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EaseQuadInOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float p = pSecondsElapsed / pDuration;
		if (p < 0.5f) {
			return 2 * p * p;
		}
		final float q = 2 * p - 1;
		return 0.5f + 0.5f * -q * (q - 2);
	}
}
