/*
 * Keeps, per friend id, the time a request was last sent, stamped with
 * SystemClock.elapsedRealtime, and persists the whole map as JSON in the default shared
 * preferences. initialize must run before anything else, because load and save read the context it
 * sets. It loads the stored map and then prunes expired entries. Registering friends and checking
 * availability both write the full map back through save. An entry twelve hours old or more counts
 * as absent and is dropped when next checked.
 */
package com.galrelio.singleplayer.friendsrequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.facebook.FacebookFriend;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public enum FriendTimeoutManager {
	INSTANCE;

	private static final String FRIENDS_TIMEOUT_KEY = "spSavedFriendsTimeouts";

	private static final Long FRIEND_TIMEOUT_IN_MS = 43200000L; // 12 hours

	private static final Gson gson = new GsonBuilder().create();

	private Context context;

	private FriendTimeoutList friendList = new FriendTimeoutList();

	public void initialize(final Context context) {
		this.context = context;
		load();
		updateTimeoutList();
	}

	public void registerFriendNow(final FacebookFriend friend) {
		// Overwriting an existing entry restarts that friend's twelve-hour wait.
		friendList.getFriendsTimeout().put(friend.getId(), SystemClock.elapsedRealtime());
		save();
	}

	/**
	 * Writes every friend first and saves once at the end, so a batch costs a single preferences
	 * commit.
	 */
	public void registerFriendListNow(final List<FacebookFriend> friends) {
		for (final FacebookFriend friend : friends) {
			friendList.getFriendsTimeout().put(friend.getId(), SystemClock.elapsedRealtime());
		}
		save();
	}

	/**
	 * Check if this friends is available for sending another request or the time is not expired yet.
	 * If this method returns false, the Request should be disabled.
	 */
	public boolean isFriendAvailable(final FacebookFriend friend) {
		boolean result = true;
		// Null means the friend was never registered or was already pruned, so the friend stays
		// available.
		final Long requestTime = friendList.getFriendsTimeout().get(friend.getId());

		if (requestTime != null) {
			if (hasExpired(requestTime)) {
				// Expired entries are removed lazily here, so the stored map shrinks as friends
				// are checked.
				friendList.getFriendsTimeout().remove(friend.getId());
				save();
			} else {
				result = false;
			}
		}

		return result;
	}

	private void load() {
		final String jsonString = PreferenceManager.getDefaultSharedPreferences(context).getString(FRIENDS_TIMEOUT_KEY,
				null);

		if (jsonString != null) {
			// Replaces the default empty list only when something was stored. With no key, the
			// empty list from the field initializer stays.
			friendList = gson.fromJson(jsonString, FriendTimeoutList.class);
		}
	}

	private void save() {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		// An empty map removes the key instead of storing an empty object, so a later load finds
		// null and keeps the default list.
		if (friendList.getFriendsTimeout().size() > 0) {
			final String jsonString = gson.toJson(friendList, FriendTimeoutList.class);
			editor.putString(FRIENDS_TIMEOUT_KEY, jsonString);
		} else {
			editor.remove(FRIENDS_TIMEOUT_KEY);
		}

		// commit writes synchronously before returning.
		editor.commit();
	}

	private void updateTimeoutList() {
		final Iterator<Map.Entry<String, Long>> iterator = friendList.getFriendsTimeout().entrySet().iterator();

		while (iterator.hasNext()) {
			final Map.Entry<String, Long> entry = iterator.next();
			final Long requestTime = entry.getValue();

			if (hasExpired(requestTime)) {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the entry set.
				iterator.remove();
			}
		}
		save();
	}

	private boolean hasExpired(final Long requestTime) {
		final long currentTime = SystemClock.elapsedRealtime();
		// Uses >=, so a friend becomes available again at exactly 12 hours. A time later than now
		// was recorded before a reboot and counts as expired.
		return requestTime > currentTime || (currentTime - requestTime) >= FRIEND_TIMEOUT_IN_MS;
	}
}
