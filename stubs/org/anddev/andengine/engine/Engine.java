// Plain stand-in for AndEngine's Engine (org.anddev.andengine, GLES1 API): a fixed-step update loop on the main Looper, no drawing.
package org.anddev.andengine.engine;

import java.util.ArrayList;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;

/**
 * While started, ticks every STEP_MS on the main thread's Looper with the seconds since the last tick: first the
 * runOnUpdateThread work, then the update handlers (last registered first), then the scene.
 */
public class Engine implements View.OnTouchListener {
	private static final long STEP_MS = 16;

	private final EngineOptions mEngineOptions;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTick = this::onTick;
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;
	private int mSurfaceWidth;
	private int mSurfaceHeight;

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
	}

	public EngineOptions getEngineOptions() {
		return this.mEngineOptions;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public void onLoadComplete(final Scene pScene) {
		this.mScene = pScene;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.remove(pUpdateHandler);
	}

	/** Runs the work at the start of the next tick; any thread may call it. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (this.mUpdateThreadRunnables) {
			this.mUpdateThreadRunnables.add(pRunnable);
		}
	}

	public synchronized void start() {
		if (!this.mRunning) {
			this.mRunning = true;
			this.mLastTick = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mTick, STEP_MS);
		}
	}

	public synchronized void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mTick);
	}

	public void interruptUpdateThread() {
		this.stop();
	}

	private void onTick() {
		final long now = SystemClock.uptimeMillis();
		final float secondsElapsed = (now - this.mLastTick) / 1000f;
		this.mLastTick = now;
		this.onUpdate(secondsElapsed);
		synchronized (this) {
			this.mHandler.removeCallbacks(this.mTick);
			if (this.mRunning) {
				this.mHandler.postDelayed(this.mTick, STEP_MS);
			}
		}
	}

	protected void onUpdate(final float pSecondsElapsed) {
		final Runnable[] runnables;
		synchronized (this.mUpdateThreadRunnables) {
			runnables = this.mUpdateThreadRunnables.toArray(new Runnable[0]);
			this.mUpdateThreadRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		final ArrayList<IUpdateHandler> handlers = this.mUpdateHandlers;
		for (int i = handlers.size() - 1; i >= 0; i--) {
			if (i < handlers.size()) {
				handlers.get(i).onUpdate(pSecondsElapsed);
			}
		}
		if (this.mScene != null) {
			this.mScene.onUpdate(pSecondsElapsed);
		}
	}

	public void setSurfaceSize(final int pSurfaceWidth, final int pSurfaceHeight) {
		this.mSurfaceWidth = pSurfaceWidth;
		this.mSurfaceHeight = pSurfaceHeight;
	}

	/**
	 * A touch on the surface while running: mapped onto the camera (the surface spans the camera) and handed to the
	 * scene, on the next tick when the touch options say so.
	 */
	@Override
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		if (!this.mRunning) {
			return false;
		}
		final Camera camera = this.mEngineOptions.getCamera();
		float x = pMotionEvent.getX();
		float y = pMotionEvent.getY();
		if (this.mSurfaceWidth > 0 && this.mSurfaceHeight > 0) {
			x = camera.getMinX() + x * camera.getWidth() / this.mSurfaceWidth;
			y = camera.getMinY() + y * camera.getHeight() / this.mSurfaceHeight;
		}
		final TouchEvent touchEvent = TouchEvent.obtain(x, y, pMotionEvent.getAction());
		if (this.mEngineOptions.getTouchOptions().isRunOnUpdateThread()) {
			this.runOnUpdateThread(() -> this.onTouchScene(touchEvent));
			return true;
		}
		return this.onTouchScene(touchEvent);
	}

	private boolean onTouchScene(final TouchEvent pSceneTouchEvent) {
		return this.mScene != null && this.mScene.onSceneTouchEvent(pSceneTouchEvent);
	}
}
