// Plain stand-in for AndEngine's DoubleValueSpanEntityModifier (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.util.modifier.ease.IEaseFunction;

public abstract class DoubleValueSpanEntityModifier extends SingleValueSpanEntityModifier {
	private final float mFromValueB;
	private final float mValueSpanB;

	public DoubleValueSpanEntityModifier(final float pDuration, final float pFromValueA, final float pToValueA,
			final float pFromValueB, final float pToValueB, final IEntityModifierListener pListener,
			final IEaseFunction pEaseFunction) {
		super(pDuration, pFromValueA, pToValueA, pListener, pEaseFunction);
		this.mFromValueB = pFromValueB;
		this.mValueSpanB = pToValueB - pFromValueB;
	}

	protected abstract void onSetValues(IEntity pItem, float pPercentageDone, float pValueA, float pValueB);

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercentageDone, final float pValueA) {
		this.onSetValues(pItem, pPercentageDone, pValueA, this.mFromValueB + this.mValueSpanB * pPercentageDone);
	}
}
