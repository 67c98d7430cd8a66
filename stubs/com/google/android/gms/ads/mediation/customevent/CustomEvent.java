// Plain stand-in for AdMob's CustomEvent: the lifecycle a mediation adapter receives.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
	void onDestroy();
	void onPause();
	void onResume();
}
