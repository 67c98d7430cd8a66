package com.galrelio.singleplayer.friendsrequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Friend id mapped to the SystemClock.elapsedRealtime() of the last request sent to that friend.
 * FriendTimeoutManager stores it as JSON.
 */
public class FriendTimeoutList {

	private Map<String, Long> friendsTimeout = new HashMap<String, Long>();

	public Map<String, Long> getFriendsTimeout() {
		return friendsTimeout;
	}
}
