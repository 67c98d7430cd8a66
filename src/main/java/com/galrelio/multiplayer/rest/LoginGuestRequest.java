/*
 * Logs a guest in by device. It sends the vendor id, guest id, application id and a fixed
 * affiliate value through a Retainer, parses the reply into a LoginGuestResponse and passes it to
 * an ILoginGuestCallback. The INSTANCE owns one Retainer field. Each login cancels the previous
 * request, and the listener clears the field only while it still refers to its own request.
 */
package com.galrelio.multiplayer.rest;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.lormeren.currency.http.Fetcher;
import com.lormeren.currency.http.Retainer;
import com.lormeren.currency.http.UrlParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.rest.callback.ILoginGuestCallback;
import com.galrelio.multiplayer.rest.response.LoginGuestResponse;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.HostSettings;

public enum LoginGuestRequest {
	INSTANCE;

	private static final String LOGIN_URL = HostSettings.resolve("https://www.cardportal.example/rest/mobile/guest/login/android/vendor");
	private static final Gson GSON = new GsonBuilder().create();
	private Retainer retainer;

	public void login(final Context context, long androidGuestId, final ILoginGuestCallback callback) {

		cancelPending();
		final Retainer current = new Retainer();
		retainer = current;

		UrlParams params = new UrlParams();

		params.addParam("androidVendorId", DeviceInfoHelper.INSTANCE.getVendorId(context));
		params.addParam("androidGuestId", "" + androidGuestId);
		params.addParam("application", context.getResources().getString(R.string.application_id));
		params.addParam("affiliate", "72");

		retainer.retain(LOGIN_URL, params.toString(), new Retainer.RetainerListener() {

			@Override
			public void onRetainResponse(String content) {

				if (content != null) {
					// A body that fails to parse is logged and reported to the callback as an error. An
					// exception from the callback itself is only logged.
					LoginGuestResponse loginResponse = null;
					try {
						loginResponse = GSON.fromJson(content,
								LoginGuestResponse.class);

						callback.onResponseReceived(loginResponse);
					} catch (Exception ex) {
						ex.printStackTrace();
						Crashlytics.logException(ex);
						if (loginResponse == null)
							onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
					}
				} else {
					// A missing body counts as a connection failure and takes the same path as a
					// transport error.
					onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
				}
				// A newer login may have replaced the field already, and that request must not be
				// forgotten here.
				if (retainer == current) {
					retainer = null;
				}
			}

			@Override
			public void onRetainFailed(Fetcher.HttpStatusCode httpStatusCode) {
				// Unlike the Facebook login, the message here is fixed English text, and the
				// status code is not passed on.
				callback.onError("Connection error.");
				if (retainer == current) {
					retainer = null;
				}
			}
		});
	}

	public void cancelPending() {
		if (retainer != null) {
			retainer.cancel(true);
		}
		retainer = null;
	}
}
