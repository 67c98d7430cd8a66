/*
 * Builds a query string from name=value pairs joined by "&", UTF-8 encoding each value but not
 * each name; toString yields the result.
 */
package com.lormeren.currency.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlParams {

	private StringBuilder builder;

	public UrlParams() {
		builder = null;
	}

	public void addParam(String name, String value) {
		// A null builder marks the first pair, which gets no leading "&".
		if (builder == null) {
			try {
				String parameterString = name + "="
						+ URLEncoder.encode(value, "UTF-8");

				builder = new StringBuilder();
				builder.append(parameterString);
			} catch (UnsupportedEncodingException e) {
				// Won't be raised.
			}
		} else {
			try {
				String parameterString = "&" + name + "="
						+ URLEncoder.encode(value, "UTF-8");

				builder.append(parameterString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String toString() {
		// Empty string when no pair was added.
		return builder != null ? builder.toString() : "";
	}
}
