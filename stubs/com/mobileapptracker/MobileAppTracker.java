// Plain stand-in for MobileAppTracker: sessions are written to the log, nothing is sent.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	private static MobileAppTracker instance;

	private final String advertiserId;
	private String googleAdvertisingId;
	private String referralSource;

	private MobileAppTracker(String advertiserId) {
		this.advertiserId = advertiserId;
	}

	public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		instance = new MobileAppTracker(advertiserId);
		return instance;
	}

	/** Null until init has run. */
	public static synchronized MobileAppTracker getInstance() {
		return instance;
	}

	/**
	 * This stub ignores the limit-ad-tracking flag, unlike MobileAppTracker, which keeps it and
	 * reports it along with the id.
	 */
	public void setGoogleAdvertisingId(String adId, boolean isLimitAdTrackingEnabled) {
		googleAdvertisingId = adId;
	}

	public void setReferralSources(Activity activity) {
		referralSource = activity.getCallingPackage();
	}

	public void measureSession() {
		Log.i("MobileAppTracker", "Session for advertiser " + advertiserId + ", ad id " + googleAdvertisingId
				+ ", referrer " + referralSource);
	}
}
