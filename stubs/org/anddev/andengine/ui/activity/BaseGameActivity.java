// Plain stand-in for AndEngine's BaseGameActivity (org.anddev.andengine, GLES1 API): drives the game lifecycle in the library's order.
package org.anddev.andengine.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.IGameInterface;

/**
 * onCreate loads the engine and sets the content view. The first time the activity is resumed with its window
 * focused (or is the top resumed activity) the resources and scene load; each such resume starts the engine and
 * onResumeGame follows. Pause or focus loss stops it and calls onPauseGame.
 */
public abstract class BaseGameActivity extends BaseActivity implements IGameInterface {
	protected Engine mEngine;
	protected RenderSurfaceView mRenderSurfaceView;
	private boolean mGameLoaded;
	private boolean mPaused;
	private boolean mHasWindowFocused;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mPaused = true;
		this.mEngine = this.onLoadEngine();
		this.applyEngineOptions(this.mEngine.getEngineOptions());
		this.onSetContentView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.mPaused && this.mHasWindowFocused) {
			this.doResume();
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean pHasWindowFocus) {
		super.onWindowFocusChanged(pHasWindowFocus);
		if (pHasWindowFocus) {
			if (this.mPaused) {
				this.doResume();
			}
			this.mHasWindowFocused = true;
		} else {
			if (!this.mPaused) {
				this.doPause();
			}
			this.mHasWindowFocused = false;
		}
	}

	/** The top resumed activity is the one given focus; hosts that send no focus event still start the game. */
	@Override
	public void onTopResumedActivityChanged(final boolean pTopResumed) {
		super.onTopResumedActivityChanged(pTopResumed);
		if (pTopResumed && this.mPaused) {
			this.mHasWindowFocused = true;
			this.doResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!this.mPaused) {
			this.doPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.mEngine.interruptUpdateThread();
		this.onUnloadResources();
	}

	private void doResume() {
		if (!this.mGameLoaded) {
			this.onLoadResources();
			final Scene scene = this.onLoadScene();
			this.mEngine.onLoadComplete(scene);
			this.onLoadComplete();
			this.mGameLoaded = true;
		}
		this.mPaused = false;
		this.mEngine.start();
		this.onResumeGame();
	}

	private void doPause() {
		this.mPaused = true;
		this.mEngine.stop();
		this.onPauseGame();
	}

	@Override
	public void onUnloadResources() {
	}

	@Override
	public void onPauseGame() {
	}

	@Override
	public void onResumeGame() {
	}

	public Engine getEngine() {
		return this.mEngine;
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	protected void onSetContentView() {
		this.mRenderSurfaceView = new RenderSurfaceView(this);
		this.mRenderSurfaceView.setRenderer(this.mEngine);
		this.setContentView(this.mRenderSurfaceView, this.createSurfaceViewLayoutParams());
	}

	protected FrameLayout.LayoutParams createSurfaceViewLayoutParams() {
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		return layoutParams;
	}

	private void applyEngineOptions(final EngineOptions pEngineOptions) {
		if (pEngineOptions.isFullscreen()) {
			final Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}
		if (pEngineOptions.getScreenOrientation() == EngineOptions.ScreenOrientation.PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
