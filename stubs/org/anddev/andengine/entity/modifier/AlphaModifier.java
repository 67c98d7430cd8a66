// Plain stand-in for AndEngine's AlphaModifier (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;

public class AlphaModifier extends SingleValueSpanEntityModifier {
	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		super(pDuration, pFromAlpha, pToAlpha, null, null);
	}

	@Override
	protected void onSetValue(final IEntity pItem, final float pPercentageDone, final float pValue) {
		// Only Entity items fade here; AndEngine fades any IEntity.
		if (pItem instanceof Entity) {
			((Entity) pItem).setAlpha(pValue);
		}
	}
}
