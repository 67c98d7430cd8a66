package com.galrelio.buraco;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shaded overlay with a spinner in its centre. While shown it takes every touch, so the game
 * underneath cannot be played.
 */
public class LoadingSpinView extends FrameLayout {

	public LoadingSpinView(Context context) {
		super(context);
		setBackgroundResource(R.color.shade);
		setClickable(true);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
