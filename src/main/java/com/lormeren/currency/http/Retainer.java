package com.lormeren.currency.http;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * execute takes the URL at index 0, the request body at index 1 (must be non-null) and a
 * RetainerListener or null at index 2. Callbacks run on the background thread.
 */
public class Retainer extends AsyncTask<Object, Integer, Void> {

	public interface RetainerListener {

		/**
		 * Called when a retain ends up with a Response. This response can
		 * contain from the expected content to no content at all depending on
		 * the HTTP Response from the server. This parameter may be null, so it
		 * must be checked on the receiving side.
		 * 
		 * @param fetchedString
		 *            The String containing the fetched data from the server.
		 *            This parameter can be null depending on the supplied
		 *            server's HTTP Response.
		 */
		void onRetainResponse(String fetchedString);

		/**
		 * Called when the Retain operation fails for reasons other than an
		 * HTTP 200 code or a valid or no response.
		 * 
		 * @param statusCode
		 *            The HTTP status code.
		 */
		void onRetainFailed(Fetcher.HttpStatusCode statusCode);
	}

	public static final String CONTENT_TYPE_TEXT_HTML = "text/html";
	public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";

	private String appName = "";
	private String appVersion = "";

	/**
	 * With null, no Content-Type header is sent. This is read on the worker thread, so
	 * setContentType must be called before retain.
	 */
	private String contentType = null;

	public Retainer() {
		super();
	}

	public Retainer(String appName, String appVersion) {
		super();
		this.appName = appName;
		this.appVersion = appVersion;
	}

	@Override
	protected Void doInBackground(Object... params) {
		String urlString = (String) params[0];
		String parametersString = (String) params[1];
		RetainerListener retainerListener = (RetainerListener) params[2];

		HttpURLConnection urlConnection = null;

		try {
			URL url = new URL(urlString);

			urlConnection = (HttpURLConnection) url
					.openConnection();

			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setRequestMethod("POST");

			if (contentType != null) {
				urlConnection.setRequestProperty("Content-Type", contentType);
			}

			if (!appName.isEmpty() && !appVersion.isEmpty()) {
				urlConnection.setRequestProperty("User-Agent", appName + " v"
						+ appVersion + " : "
						+ System.getProperty("http.agent"));
			}

			urlConnection.setDoInput(true);
			// Output must be enabled before connect so the body can be written.
			urlConnection.setDoOutput(true);

			urlConnection.connect();

			// If cancelled after connecting, nothing is written and no callback is made.
			if (!isCancelled()) {
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(new BufferedOutputStream(
								urlConnection.getOutputStream())));

				// OutputStreamWriter has no charset here, so the body is encoded with the platform
				// default.
				writer.write(parametersString);
				writer.flush();

				// Makes the HTTP connection.
				Fetcher.HttpStatusCode status = Fetcher.HttpStatusCode
						.valueOf(urlConnection.getResponseCode());

				// The flush above has to happen before getResponseCode, or buffered body bytes may
				// never be sent.
				if (status == Fetcher.HttpStatusCode.STATUS_CODE_200) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(new BufferedInputStream(
									urlConnection.getInputStream())));

					// Lines are joined without separators, so newlines in the response are
					// dropped.
					boolean finished = false;
					String finalString = "";

					do {
						String lineString = bufferedReader.readLine();

						if (lineString == null) {
							finished = true;
						} else {
							finalString += lineString;

							// Cancelled while reading: stop without notifying.
							if (isCancelled()) {
								return null;
							}
						}
					} while (!finished);

					bufferedReader.close();
					urlConnection.disconnect();

					if (!isCancelled() && retainerListener != null) {
						// An empty 200 body is reported as null.
						if (finalString.length() <= 0) {
							finalString = null;
						}

						retainerListener.onRetainResponse(finalString);
					}
				} else {
					if (retainerListener != null) {
						retainerListener.onRetainFailed(status);
					}
				}
			}
		} catch (IOException e) {
			// URL, timeout and I/O errors all map to CONNECTION_FAILED, even after cancellation.
			e.printStackTrace();

			if (retainerListener != null) {
				retainerListener
						.onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return null;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void retain(String urlString, String parametersString,
			RetainerListener listener) {
		System.out.println("Retainer retaining URL: " + urlString);

		// Each Retainer can only be executed once, so a second retain on it throws
		// IllegalStateException.
		execute(urlString, parametersString, listener);
	}
}
