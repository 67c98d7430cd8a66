/*
 * Receives the online-player count as a string.
 */
package com.galrelio.onlineservice;

public interface IGalrelioOnlineCallBack {
    void onReceiveTotalOnline(String totalOnline);
}
