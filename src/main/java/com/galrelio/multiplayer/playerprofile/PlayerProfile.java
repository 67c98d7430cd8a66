package com.galrelio.multiplayer.playerprofile;

import android.content.Context;

import com.lormeren.buraco.model.BuracoType;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.rest.response.GamesInfoJsonData;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.player.GalrelioPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton for the player's session state. The fields are plain and unsynchronized,
 * so reads and writes from different threads are not coordinated.
 */
public enum PlayerProfile {
	INSTANCE;
	
	/** Get from login */
	private String id;
	private String platformUserId;
	private String platformName;
	/**
	 * This default is used only before the first load. clear() sets username to null, not back to
	 * this value.
	 */
	private String username = "Apelido";
	private String avatar = "";
	private Map<String, GameInfoDetails> gamesInfo;
	private String siteAuthToken;
	private String serverAuthToken;
	
	private boolean vip;

	private int matchesPlayedToday;
	private int freeMatchesToday;

	/**
	 * These blocked-until values are stored exactly as the server sends them.
	 * timeOfReceivedBlockedCommand holds the epoch seconds at which they arrived.
	 */
	private int blockedToChatUntil;
	private int blockedToPlayUntil;
	private int blockedToPlayRankedMatchUntil;
	private int blockedToPlayGameAbandonedUntil;

	private long timeOfReceivedBlockedCommand;

	private boolean logged = false; // On the app
	private boolean isAutoLogin;

	private BuracoType currentInterruptedGame;

	/**
	 * Initiate player with data received from login
	 * @param loginResponse Data received from session
	 */
	public void loadFromLoginData(Context c, LoginResponse loginResponse) {
		// Both ids take the login user id. loadFromProfile may later replace them with separate
		// values.
		id = loginResponse.getIdUser();
		platformUserId = loginResponse.getIdUser();
		avatar = loginResponse.getAvatarPath();
		username = loginResponse.getUsername();
		vip = loginResponse.isVip();
		siteAuthToken = loginResponse.getAuthToken();
		logged = true;
		// The VIP state is mirrored into GalrelioPlayerManager. A non-VIP login marks the
		// multiplayer VIP as expired there.
		if(vip){
			GalrelioPlayerManager.INSTANCE.setMPVipWithEndDate(loginResponse.getVipUntilDate(), c);
		}else{
			GalrelioPlayerManager.INSTANCE.setMPVipExpired(c);
		}
	}

	/**
	 * Initiate player information with data received from server
	 * @param data Data received from server
	 */
	public void loadFromPlayerData(Context c, PlayerData data) {
		id = data.getId();
		vip = data.isVip();
		matchesPlayedToday = data.getMatchesPlayedToday();
		freeMatchesToday = data.getFreeMatchesToday();
		blockedToChatUntil = data.getBlockedToChatUntil();
		blockedToPlayGameAbandonedUntil = data.getBlockedToPlayGameAbandonedUntil();
		blockedToPlayRankedMatchUntil = data.getBlockedToPlayRankedMatchUntil();
		blockedToPlayUntil = data.getBlockedToPlayUntil();
		// Milliseconds are turned into whole seconds, e.g. 12,345 ms becomes 12.
		timeOfReceivedBlockedCommand = System.currentTimeMillis() / 1000;
		// Only a non-VIP result updates GalrelioPlayerManager. A VIP result leaves it as login set
		// it.
		if(!vip){
			GalrelioPlayerManager.INSTANCE.setMPVipExpired(c);
		}
	}

	/**
	 * Initiate player profile information with data received from server
	 * @param data Data received from server
	 */
	public void loadFromProfile(Context c, ProfileData data) {
		// Only identity fields change here. VIP, login state and block times are left as they
		// were.
		id = data.getId();
		username = data.getUsername();
		avatar = data.getAvatar();
		platformName = data.getPlatformName();
		platformUserId = data.getPlatformUserId();
	}

	/**
	 * Return the map containing the infos about the game needed for this player
	 * @return Map with the infos about the game needed for this player
	 */
	public Map<String, GameInfoDetails> getGamesInfo() {
		// This is null before loadGamesInfo and after clear().
		return gamesInfo;
	}

	public void loadGamesInfo(ArrayList<GamesInfoJsonData> listOfGamesInfo) {
		// The whole map is replaced. An empty list gives an empty map, and on a duplicate key the
		// later entry wins.
		gamesInfo = new HashMap<String, GameInfoDetails>();

		GameInfoDetails details;
		for (int i = 0, size = listOfGamesInfo.size(); i < size; i++) {
			details = listOfGamesInfo.get(i).getValue();

			gamesInfo.put(listOfGamesInfo.get(i).getKey(), details);
		}
	}

	/**
	 * Called when there is a logout
	 */
	public void clear(Context context) {
		// Every field is reset except timeOfReceivedBlockedCommand. Strings become null rather
		// than their declared defaults.
		id = null;
		platformUserId = null;
		platformName = null;
		username = null;
		avatar = null;
		gamesInfo = null;
		siteAuthToken = null;
		serverAuthToken = null;
		matchesPlayedToday = 0;
		freeMatchesToday = 0;
		blockedToChatUntil = 0;
		blockedToPlayGameAbandonedUntil = 0;
		blockedToPlayRankedMatchUntil = 0;
		blockedToPlayUntil = 0;
		isAutoLogin = false;
		vip = false;
		logged = false;
		GalrelioPlayerManager.INSTANCE.logout(context);
		currentInterruptedGame = null;
	}

	/** Getters and Setters */

	/**
	 * Return galrelio ID
	 * @return galrelio ID
	 */
	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getPlatformUserId() {
		return platformUserId;
	}

	public final void setPlatformUserId(String platformUserId) {
		this.platformUserId = platformUserId;
	}

	public final String getPlatformName() {
		return platformName;
	}

	public final void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	/**
	 * Return galrelio username
	 * @return galrelio username
	 */
	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final String getServerAuthToken() {
		return serverAuthToken;
	}

	public final void setServerAuthToken(String serverAuthToken) {
		this.serverAuthToken = serverAuthToken;
	}

	public final String getSiteAuthToken() {
		return siteAuthToken;
	}

	public final void setSiteAuthToken(String siteAuthToken) {
		this.siteAuthToken = siteAuthToken;
	}

	public final boolean isVip() {
		return vip;
	}

	public final boolean isAutoLogin() {
		return isAutoLogin;
	}

	public final void setAutoLogin(boolean isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	public final int getMatchesPlayedToday() {
		return matchesPlayedToday;
	}

	public final int getFreeMatchesToday() {
		return freeMatchesToday;
	}

	public final int getBlockedToChatUntil() {
		return blockedToChatUntil;
	}

	public final int getBlockedToPlayGameAbandonedUntil() {
		return blockedToPlayGameAbandonedUntil;
	}

	public final int getBlockedToPlayRankedMatchUntil() {
		return this.blockedToPlayRankedMatchUntil;
	}

	public final int getBlockedToPlayUntil() {
		return blockedToPlayUntil;
	}

	public final long getTimeOfReceivedBlockedCommand() {
		return timeOfReceivedBlockedCommand;
	}

	public boolean isLogged() {
		return logged;
	}

	public void setLogged(boolean logged) {
		this.logged = logged;
	}

	public BuracoType getCurrentInterruptedGame() {
		return currentInterruptedGame;
	}

	public void setCurrentInterruptedGame(BuracoType currentInterruptedGame) {
		this.currentInterruptedGame = currentInterruptedGame;
	}
}
