// Plain stand-in for AdMob's MediationAdRequest: the targeting handed to a custom event (unused here).
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
