package com.galrelio.singleplayer.friendsrequest;

/**
 * Told by FriendsRequestManager once both friend lists have been answered.
 */
public interface IFriendRequestListAvailable {

	void onFriendsAvailable();
}
