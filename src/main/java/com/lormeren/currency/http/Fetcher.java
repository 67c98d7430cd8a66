package com.lormeren.currency.http;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * execute takes the URL string at index 0 and a FetcherListener or null at index 1. Listener
 * callbacks run on the background thread, not the UI thread.
 */
public class Fetcher extends AsyncTask<Object, Integer, Void> {

	public static enum HttpStatusCode {
		// Unsupported status codes
		STATUS_CODE_UNKNOWN,

		// Supported status codes
		STATUS_CODE_200, STATUS_CODE_400, STATUS_CODE_500,

		// Failed to connect to server
		CONNECTION_FAILED;

		/**
		 * Turns an int status code into a HttpStatusCode.
		 * 
		 * @param rawStatusCode
		 *            The raw integer status code.
		 * @return The {@link HttpStatusCode} correspondent to the status.
		 */
		public static HttpStatusCode valueOf(int rawStatusCode) {
			HttpStatusCode statusCode;

			// Only 200, 400 and 500 are mapped. Any other code, such as 404, becomes
			// STATUS_CODE_UNKNOWN and the real number is lost.
			switch (rawStatusCode) {
			case 200:
				statusCode = STATUS_CODE_200;
				break;

			case 400:
				statusCode = STATUS_CODE_400;
				break;

			case 500:
				statusCode = STATUS_CODE_500;
				break;

			default:
				statusCode = STATUS_CODE_UNKNOWN;
			}

			return statusCode;
		}

		/**
		 * Returns the raw value of this status code. If the status code is
		 * unknown it returns -1.
		 * 
		 * @return The status code's raw value as an int.
		 */
		public int rawValue() {
			int status;

			switch (this) {
			case STATUS_CODE_200:
				status = 200;
				break;

			case STATUS_CODE_400:
				status = 400;
				break;

			case STATUS_CODE_500:
				status = 500;
				break;

			// STATUS_CODE_UNKNOWN and CONNECTION_FAILED both give -1.
			default:
				status = -1;
			}

			return status;
		}
	}

	public interface FetcherListener {
		/**
		 * Called when a fetch ends up with a Response. This response can contain
		 * from the expected content to no content at all depending on the HTTP
		 * Response from the server. This parameter may be null, so it must be
		 * checked on the receiving side.
		 * 
		 * @param fetchedString
		 *            The String containing the fetched data from the server.
		 *            This parameter can be null depending on the supplied
		 *            server's HTTP Response.
		 */
		void onFetchResponse(String fetchedString);

		/**
		 * Called when the Fetch operation failed forelse the server responds
		 * with a status code other than 200 (OK). This includes no connection
		 * to the server or a valid response.
		 * 
		 * @param statusCode
		 *            The HTTP Status Code provided by the server's response.
		 */
		void onFetchFailed(HttpStatusCode statusCode);
	}

	/**
	 * The empty defaults mean the no-arg constructor sends no custom User-Agent. Null names passed
	 * to the other constructor throw at isEmpty.
	 */
	private String appName = "";
	private String appVersion = "";

	public Fetcher() {
		super();
	}

	public Fetcher(String appName, String appVersion) {
		super();
		this.appName = appName;
		this.appVersion = appVersion;
	}

	@Override
	protected Void doInBackground(Object... params) {
		String urlString = (String) params[0];
		FetcherListener fetcherListener = (FetcherListener) params[1];
		HttpURLConnection urlConnection = null;

		try {
			URL url = new URL(urlString);

			urlConnection = (HttpURLConnection) url
					.openConnection();

			// Connect and read each time out after 10 seconds, and either timeout ends up as
			// CONNECTION_FAILED.
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setRequestMethod("GET"); 

			if (!appName.isEmpty() && !appVersion.isEmpty()) {
				// Example: "App" and "3.1" give "App v3.1 : " followed by the http.agent property.
				// If that property is unset, "null" is appended.
				urlConnection.setRequestProperty("User-Agent", appName + " v"
						+ appVersion + " : "
						+ System.getProperty("http.agent"));
			}

			urlConnection.setDoInput(true);

			urlConnection.connect();

			// If cancelled after connecting, no callback is made at all.
			if (!isCancelled()) {
				HttpStatusCode status = HttpStatusCode
						.valueOf(urlConnection.getResponseCode());

				if (status == HttpStatusCode.STATUS_CODE_200) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(new BufferedInputStream(
									urlConnection.getInputStream())));

					// Lines are joined without separators, so a body of "a\nb" arrives as "ab".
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

					if (!isCancelled()) {
						if (fetcherListener != null) {
							// An empty 200 body is reported as null.
							if (finalString.length() <= 0) {
								finalString = null;
							}

							fetcherListener.onFetchResponse(finalString);
						}
					}
				} else {
					// The body is not read here. STATUS_CODE_UNKNOWN also lands here, so redirects
					// and other 2xx codes count as failures.
					if (fetcherListener != null) {
						fetcherListener.onFetchFailed(status);
					}
				}
			}
		} catch (IOException e) {
			// MalformedURLException, timeouts and I/O errors are all IOExceptions, so every one of
			// them is reported as CONNECTION_FAILED, even after cancellation.
			e.printStackTrace();

			if (fetcherListener != null) {
				fetcherListener
						.onFetchFailed(HttpStatusCode.CONNECTION_FAILED);
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return null;
	}

	public void fetch(String urlString, FetcherListener listener) {
		System.out.println("Fetcher fetching URL: " + urlString);

		// An AsyncTask runs only once, so a second fetch on the same instance throws
		// IllegalStateException.
		execute(urlString, listener);
	}
}
