// Plain stand-in for AppLovin MAX's MaxAd: the facts of a paid ad impression.
package com.applovin.mediation;

public interface MaxAd {
	String getAdUnitId();
	MaxAdFormat getFormat();
	String getNetworkName();
	double getRevenue();
}
