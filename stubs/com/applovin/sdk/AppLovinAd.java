// Plain stand-in for AppLovin's AppLovinAd: a loaded ad (none ever loads here).
package com.applovin.sdk;

public interface AppLovinAd {
}
