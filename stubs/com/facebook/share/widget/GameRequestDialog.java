// Plain stand-in for the Facebook SDK's GameRequestDialog: no dialog is shown; the request reports success.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	/** onSuccess runs later, on the main looper. */
	public void show(GameRequestContent content) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(new Result());
				}
			}
		});
	}

	public static final class Result {
		private Result() {
		}
	}
}
