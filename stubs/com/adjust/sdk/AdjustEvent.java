// Plain stand-in for Adjust's AdjustEvent: an event token with revenue and callback/partner parameters.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {
	private final String eventToken;
	private final Map<String, String> callbackParameters = new LinkedHashMap<>();
	private final Map<String, String> partnerParameters = new LinkedHashMap<>();
	private Double revenue;
	private String currency;

	public AdjustEvent(String eventToken) {
		this.eventToken = eventToken;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	/**
	 * Empty keys or values are kept here, unlike the SDK, which drops them.
	 */
	public void addCallbackParameter(String key, String value) {
		callbackParameters.put(key, value);
	}

	public void addPartnerParameter(String key, String value) {
		partnerParameters.put(key, value);
	}

	@Override
	public String toString() {
		return eventToken + (revenue == null ? "" : " revenue " + revenue + " " + currency)
				+ " callback " + callbackParameters + " partner " + partnerParameters;
	}
}
