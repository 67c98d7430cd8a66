/*
 * Extends a Spinner so it can be put into an error state in which a click no longer opens the
 * selection popup and instead calls a stored listener. setErrorOccurred sets the flag and that
 * listener together, and clearing the flag restores normal spinner behaviour.
 */
package com.galrelio.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

public class SpinnerClick extends Spinner {

	private boolean errorOccurred = false;
	private View.OnClickListener onCLickError = null;

	public SpinnerClick(Context context) {
		super(context);
	}

	public SpinnerClick(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerClick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performClick() {
		if (errorOccurred) {
			if (onCLickError != null) {
				onCLickError.onClick(this);
			}
			// Reports the click as handled even when no listener is set, so the popup never opens
			// while the error flag is on.
			return true;
		} else {
			return super.performClick();
		}
	}

	/**
	 * @return the errorOccurred
	 */
	public final boolean isErrorOccurred() {
		return errorOccurred;
	}

	/**
	 * @param errorOccurred the errorOccurred to set
	 */
	public final void setErrorOccurred(boolean errorOccurred, View.OnClickListener pOnClick) {
		// Each call replaces the stored listener, including with null.
		this.errorOccurred = errorOccurred;
		this.onCLickError = pOnClick;
	}
}
