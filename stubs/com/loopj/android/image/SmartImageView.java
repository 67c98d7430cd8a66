// Plain stand-in for loopj's SmartImageView: an ImageView that loads its picture from a URL in the background.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SmartImageView extends ImageView {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private Future<?> pending;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A newer call cancels the load still pending; a failed load leaves the current picture. */
	public void setImageUrl(final String url) {
		if (pending != null) {
			pending.cancel(true);
		}
		pending = LOADER.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap != null && !Thread.currentThread().isInterrupted()) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}

	/**
	 * Each call downloads the URL again, with no memory or disk cache, unlike loopj's
	 * SmartImageView, which caches the images it fetches.
	 */
	private static Bitmap load(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			try (InputStream in = connection.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			Log.w("SmartImageView", "Could not load " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
