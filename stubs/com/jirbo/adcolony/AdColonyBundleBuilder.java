// Plain stand-in for AdColony's AdMob AdColonyBundleBuilder: the zone id is not needed when no ads are served.
package com.jirbo.adcolony;

public class AdColonyBundleBuilder {
	public static void setZoneId(String zoneId) {
	}
}
