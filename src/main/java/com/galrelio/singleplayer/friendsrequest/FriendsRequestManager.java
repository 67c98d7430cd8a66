/*
 * Fetches two friend lists from FacebookManager, friends who have the app and invitable friends
 * who do not. Each list is split into friends available for a new request and friends still inside
 * the FriendTimeoutManager wait, so that manager must be initialized first. loadFacebookFriends
 * starts both requests. Each callback, on data or error, sets its received flag and calls
 * checkAllFriendsReceived, which notifies the stored listener once both flags are set. After
 * requests go out, registerRequestSentToFriends records the friends and strips blocked ones from
 * the available lists.
 */
package com.galrelio.singleplayer.friendsrequest;

import android.os.SystemClock;

import com.galrelio.facebook.FacebookFriend;
import com.galrelio.facebook.FacebookManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum FriendsRequestManager {

	INSTANCE;

	private static final long REFRESH_FRIENDS_TIME = 43200000L; // 12 hours

	private static final int NUM_FRIENDS_WITHOUT_APP_REQUEST = 100;

	private static final int NUM_FRIENDS_WITH_APP_REQUEST = 100;

	private boolean areFriendsWithoutAppReceived;

	private boolean areFriendsWithAppReceived;

	private IFriendRequestListAvailable callBack;

	// List of friends that doesn't have the app
	private List<FacebookFriend> friendsWithoutApp = new ArrayList<FacebookFriend>();

	// List of all invitable friends that doesn't have the app
	private List<FacebookFriend> friendsWithoutAppToInvite = new ArrayList<FacebookFriend>();

	// List of friends that already have the app
	private List<FacebookFriend> friendsWithApp = new ArrayList<FacebookFriend>();

	// List of friends that has timeout and need to wait to receive a request
	private List<FacebookFriend> friendsWaitingTimeout = new ArrayList<FacebookFriend>();

	/**
	 * Starts at 0, so once device uptime passes twelve hours the first preload refreshes even with
	 * full lists.
	 */
	private long timeOfReceivedFriends = 0L;

	public void preloadFacebookFriends() {
		final long currentTime = SystemClock.elapsedRealtime();

		// Example: lists received at 1000 ms and called at 43201000 ms gives a difference equal to
		// the threshold, so it reloads.
		if (friendsWithApp.isEmpty() || friendsWithoutApp.isEmpty()
				|| currentTime - timeOfReceivedFriends >= REFRESH_FRIENDS_TIME) {
			loadFacebookFriends(null);
		}
	}

	public void loadFacebookFriends(final IFriendRequestListAvailable callBack) {
		// Replaces any earlier listener, so responses still pending from a previous load notify
		// this one. Null, as preload passes, means nobody is notified.
		this.callBack = callBack;

		// Both validators append to this list, so after a load it holds timed-out friends from
		// both responses.
		friendsWaitingTimeout.clear();

		areFriendsWithAppReceived = false;

		FacebookManager.instance().requestFriendsWithAppInstalled(NUM_FRIENDS_WITH_APP_REQUEST,
				new FacebookManager.FBMRequestFriendsCallback() {

					@Override
					public void onFriendsData(final Object data) {
						final List<FacebookFriend> friends = (List<FacebookFriend>) data;

						if (friends != null) {
							// Set by whichever response brings data, so the later of the two wins.
							timeOfReceivedFriends = SystemClock.elapsedRealtime();
							validateReceivedFriendsWithApp(friends);
						}

						// Set even when data is null, so a missing list still lets the listener
						// fire.
						areFriendsWithAppReceived = true;
						checkAllFriendsReceived();
					}

					@Override
					public void onError(final String error) {
						areFriendsWithAppReceived = true;
						checkAllFriendsReceived();
					}
				});

		areFriendsWithoutAppReceived = false;

		FacebookManager.instance().requestInvitableFriends(NUM_FRIENDS_WITHOUT_APP_REQUEST,
				new FacebookManager.FBMRequestFriendsCallback() {

					@Override
					public void onFriendsData(final Object data) {
						final List<FacebookFriend> friends = (List<FacebookFriend>) data;

						if (friends != null) {
							timeOfReceivedFriends = SystemClock.elapsedRealtime();

							// Holds every invitable friend received, including those still
							// waiting, unlike friendsWithoutApp.
							friendsWithoutAppToInvite.clear();
							friendsWithoutAppToInvite.addAll(friends);
							validateReceivedFriendsWithoutApp(friends);
						}

						areFriendsWithoutAppReceived = true;
						checkAllFriendsReceived();
					}

					@Override
					public void onError(final String error) {
						areFriendsWithoutAppReceived = true;
						checkAllFriendsReceived();
					}
				});
	}

	public boolean hasAvailableFriends() {
		// True only when all three lists are non-empty.
		return !friendsWithApp.isEmpty() && !friendsWithoutApp.isEmpty() && !friendsWithoutAppToInvite.isEmpty();
	}

	public final List<FacebookFriend> getFriendsWithoutApp() {
		// Returns a copy, so callers cannot change the internal lists.
		return new ArrayList<FacebookFriend>(friendsWithoutApp);
	}

	public final List<FacebookFriend> getFriendsWithoutAppToInvite() {
		return new ArrayList<FacebookFriend>(friendsWithoutAppToInvite);
	}

	public final List<FacebookFriend> getFriendsWithApp() {
		return new ArrayList<FacebookFriend>(friendsWithApp);
	}

	public final List<FacebookFriend> getFriendsWaitingTimeout() {
		return new ArrayList<FacebookFriend>(friendsWaitingTimeout);
	}

	public void registerRequestSentToFriends(final List<FacebookFriend> friendsRequestSent) {
		FriendTimeoutManager.INSTANCE.registerFriendListNow(friendsRequestSent);
		// Runs after the registration, so isFriendAvailable now returns false for the friends just
		// sent to. friendsWaitingTimeout and friendsWithoutAppToInvite are left unchanged.
		updateRequestedFriends();
	}

	private void updateRequestedFriends() {
		Iterator<FacebookFriend> iterator = friendsWithApp.iterator();

		while (iterator.hasNext())
		{
			final FacebookFriend friend = iterator.next();
			// isFriendAvailable may also remove an expired entry and save the map.
			if (!FriendTimeoutManager.INSTANCE.isFriendAvailable(friend)) {
				iterator.remove();
			}
		}

		iterator = friendsWithoutApp.iterator();
		while (iterator.hasNext())
		{
			final FacebookFriend friend = iterator.next();
			if (!FriendTimeoutManager.INSTANCE.isFriendAvailable(friend)) {
				iterator.remove();
			}
		}
	}

	private void checkAllFriendsReceived() {
		if (callBack != null && areFriendsWithAppReceived && areFriendsWithoutAppReceived) {
			callBack.onFriendsAvailable();
		}
	}

	private void validateReceivedFriendsWithApp(final List<FacebookFriend> receivedFriends) {
		if (receivedFriends != null) {
			// Clears only when a list arrived, so a failed request keeps the previous split.
			friendsWithApp.clear();

			for (final FacebookFriend friend : receivedFriends) {
				if (FriendTimeoutManager.INSTANCE.isFriendAvailable(friend)) {
					friendsWithApp.add(friend);
				} else {
					friendsWaitingTimeout.add(friend);
				}
			}
		}
	}

	private void validateReceivedFriendsWithoutApp(final List<FacebookFriend> receivedFriends) {
		if (receivedFriends != null) {
			friendsWithoutApp.clear();

			for (final FacebookFriend friend : receivedFriends) {
				if (FriendTimeoutManager.INSTANCE.isFriendAvailable(friend)) {
					friendsWithoutApp.add(friend);
				} else {
					friendsWaitingTimeout.add(friend);
				}
			}
		}
	}
}
