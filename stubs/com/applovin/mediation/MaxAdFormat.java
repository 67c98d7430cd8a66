// Plain stand-in for AppLovin MAX's MaxAdFormat: an ad format's label.
package com.applovin.mediation;

public final class MaxAdFormat {
	private final String label;

	public MaxAdFormat(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
