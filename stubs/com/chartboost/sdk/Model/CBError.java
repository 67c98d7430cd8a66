// Plain stand-in for Chartboost's CBError: why an impression failed.
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError {
		NO_AD_FOUND
	}
}
