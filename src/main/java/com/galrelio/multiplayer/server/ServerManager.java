/*
 * Singleton that owns the SmartFox client: connect builds a fresh client, connects on a background
 * thread, and dispatch answers a successful "connection" event by sending a zone login built from
 * the stored credentials. Extension responses are routed three ways: "configParameters" sets the
 * ping interval, names in commandsToBeQueued are appended to commandQueue for the command callback
 * to drain in order, and all others go straight to the callbacks. The setters keep at most one of
 * the connection or command callbacks set, and dispatch notifies whichever is non-null. Outgoing
 * commands go through sendCommand, which prefixes "game." and by default restarts the ping cycle.
 */
package com.galrelio.multiplayer.server;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.multiplayer.commands.model.ConfigParametersData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;

public enum ServerManager implements IEventListener {

	INSTANCE;
	
	private static final String SMARTFOX_ZONE = "buracogame";

	private static final Gson gson = new GsonBuilder().create();

	/**
	 * Set by configureServer; disconnect checks it so it never touches a client that was never
	 * created.
	 */
	private boolean isServerConfigured = false;
	/**
	 * Replaced on every configureServer; isConnected and sendCommand use it directly, so connect
	 * or configureServer must run first.
	 */
	private SmartFox smartFox;
	private IServerConnectionCallBack connectionCallBack;
	private IServerCommandCallBack commandCallBack;
	/**
	 * Room looked up by name for every extension request; set by the caller after joining.
	 */
	private String currentRoomName;
	private String gameName;
	/**
	 * login, password, platform and authToken are stored by connect and read only when the
	 * "connection" event arrives to build the login request.
	 */
	private String login;
	private String password;
	private String platform;
	private String authToken;
	private PingManager pingManager = new PingManager();
	private Context context;
	/**
	 * Stays "UNKNOWN" if the package lookup in connect fails; sent as deviceClientVersion.
	 */
	private String versionName = "UNKNOWN";

	/**
	 * Command names whose responses are held on commandQueue instead of being delivered directly.
	 */
	private static ArrayList<String> commandsToBeQueued = new ArrayList<String>();
	/**
	 * First-in first-out; recreated in configureServer, so each new connect discards events still
	 * queued.
	 */
	private ArrayList<BaseEvent> commandQueue;
	static {
		commandsToBeQueued.add("gameState");
		commandsToBeQueued.add("playerCards");
		commandsToBeQueued.add("matchProfiles");
		commandsToBeQueued.add("discard");
		commandsToBeQueued.add("drawStock");
		commandsToBeQueued.add("finishMatch");
		commandsToBeQueued.add("meld");
		commandsToBeQueued.add("pickupOpenDiscardPile");
		commandsToBeQueued.add("pickupClosedDiscardPile");
		commandsToBeQueued.add("potTaken");
		commandsToBeQueued.add("potToStock");
		commandsToBeQueued.add("turn");
	}

	public void configureServer() {
		System.setProperty("java.net.preferIPv6Addresses", "false");
		// Listeners are removed before disconnecting so the old client's disconnect raises no
		// events here.
		if (smartFox != null) {
			smartFox.removeAllEventListeners();
			if (smartFox.isConnected()) {
				smartFox.disconnect();
			}
		}
		smartFox = new SmartFox(true);
		smartFox.setUseBlueBox(false);
		smartFox.setDebug(false);
		smartFox.addEventListener("connection", this);
		smartFox.addEventListener("connectionLost", this);
		smartFox.addEventListener("login", this);
		smartFox.addEventListener("extensionResponse", this);
		smartFox.addEventListener("loginError", this);
		smartFox.addEventListener("logout", this);
		// Must be set before connect can return a usable client; disconnect relies on it.
		isServerConfigured = true;
		commandQueue = new ArrayList<>();
		//Set 30 seconds for socket reconnection 
		smartFox.setReconnectionSeconds(30);
	}

	public void connect(final Context context, final String host, final int port, final String login, final String password,
			final String authToken, final String platform, final String gameName) {
		// Every connect starts from a new client and an empty queue.
		configureServer();
		this.context = context;
		this.login = login;
		this.password = password;
		this.gameName = gameName;
		this.authToken = authToken;
		this.platform = platform;

		//IMPORTANT: TO AVOID NETWORK ON MAIN THREAD 
		final SmartFox sfs = smartFox;
		new Thread() {
			public void run() {
				//Connect to SFS2X
				sfs.connect(host, port);				
			}
		}.start();

		// Keep versionName
		try {
			// Runs while the connect thread may still be working; the login request is sent only
			// after the connection event, by which time the version is stored.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	public void connect(Context context, GameInfoDetails gameInfoDetails, String playerName) {
		// Player-name logins send an empty password; the server host, port, token, platform and
		// game name come from gameInfoDetails.
		connect(context, gameInfoDetails.getServerHost(), gameInfoDetails.getServerPort(),
				playerName, "", gameInfoDetails.getAuthToken(),
				gameInfoDetails.getPlatform(), gameInfoDetails.getGameName());
	}

	public void disconnect() {
		if (isServerConfigured) {
			smartFox.disconnect();
		}
		pingManager.stop();
	}


	public boolean sendCommand(String command, String commandData) {
		return sendCommand(command, commandData, true);
	}

	/**
	 * Returns false and sends nothing when not connected. For example, sendCommand("discard",
	 * json) sends "game.discard" with cmdData set to json to the room named currentRoomName.
	 */
	public boolean sendCommand(String command, String commandData, boolean doResetPing) {
		boolean result = false;
		
		if(smartFox.isConnected()) {
			String cmd = "game." + command;
			SFSObject params = new SFSObject();
			// A null commandData sends an empty parameter object, as the ping does.
			if (commandData != null) {
				params.putUtfString("cmdData", commandData);
			}

			ExtensionRequest request = new ExtensionRequest(cmd, params, smartFox.getRoomManager().getRoomByName(currentRoomName));
			smartFox.send(request);

			// Send and reset ping if there was no ping failure
			if (doResetPing) {
				// reset schedules nothing when the ping interval is zero or less.
				pingManager.reset();
			}
			
			result = true;
		}
		
		return result;
	}

	public void clearCommandQueue() {
		commandQueue.clear();
	}

	/**
	 * Removes from the head, so events come out in arrival order; returns null when the queue is
	 * empty.
	 */
	public BaseEvent getCommandOnQueue() {
		BaseEvent event = null;
		if (!commandQueue.isEmpty()) {
			event = commandQueue.remove(0);
		}
		return event;
	}

	public int getNumEventsOnQueue () {
		return commandQueue.size();
	}

	public boolean isConnected() {
		return smartFox.isConnected();
	}

	public boolean isCommandOnQueue() {
		return !commandQueue.isEmpty();
	}

	public String getCurrentRoomName() {
		return currentRoomName;
	}

	public void setCurrentRoomName(String currentRoomName) {
		this.currentRoomName = currentRoomName; 
	}

	public IServerConnectionCallBack getConnectionCallBack() {
		return connectionCallBack;
	}

	/**
	 * Setting one callback clears the other, so a screen change hands all events to the new
	 * listener.
	 */
	public void setConnectionCallBack(IServerConnectionCallBack connectionCallBack) {
		this.connectionCallBack = connectionCallBack;
		this.commandCallBack = null;
	}

	public IServerCommandCallBack getCommandCallBack() {
		return commandCallBack;
	}

	/**
	 * Clears the connection callback, so non-queued commands then reach only this listener.
	 */
	public void setCommandCallBack(IServerCommandCallBack commandCallBack) {
		this.commandCallBack = commandCallBack;
		this.connectionCallBack = null;
	}

	public void clearConnectionCallBack() {
		connectionCallBack = null;
	}

	public void clearCommandCallBack() {
		commandCallBack = null;
	}

	public void clearCallBacks() {
		this.connectionCallBack = null;
		this.commandCallBack = null;
	}

	@Override
	public void dispatch(BaseEvent event) throws SFSException {
		if (event.getType().equalsIgnoreCase("connection")) {
			// Compares against Boolean true; any other value counts as a failed connection.
			if (event.getArguments().get("success").equals(true)) {
				//Authenticate on the game zone
				SFSObject params = new SFSObject();
				params.putUtfString("token", authToken);
				params.putUtfString("gameName", gameName);
				params.putUtfString("platformName", platform);
				params.putUtfString("userId", login);
				params.putUtfString("deviceType", "mobAndroid");
				params.putUtfString("deviceClientVersion",  versionName);
				// For example, login "user42" on platform "p" logs in as "user42.p".
				String userName = login + "." + platform;
				LoginRequest loginRequest = new LoginRequest(userName, password, SMARTFOX_ZONE, params);
				smartFox.send(loginRequest);
			} else {
				if(connectionCallBack != null) {
					connectionCallBack.onConnectionFailed(event);
				}
			}
		} else if (event.getType().equalsIgnoreCase("login")) { 
			if (connectionCallBack != null) {
				connectionCallBack.onLogin(event);
			}
		} else if (event.getType().equalsIgnoreCase("loginError")) { 
			if (connectionCallBack != null) {
				connectionCallBack.onLoginError(event);
			}
		} else if (event.getType().equalsIgnoreCase("connectionLost")) { 
			// Pinging stops before listeners are told, so no ping is attempted on the lost
			// connection.
			pingManager.stop();
			if (connectionCallBack != null) {
				connectionCallBack.onConnectionLost(event);
			}
			if (commandCallBack != null) {
				commandCallBack.onConnectionLost(event);
			}
		} else if(event.getType().equalsIgnoreCase("extensionResponse")) {
			String cmdName = (String) event.getArguments().get("cmd");
			// Consumed here and never forwarded to callbacks.
			if (cmdName.equals("configParameters")) {
				String cmdData = ((SFSObject)event.getArguments().get("params")).getUtfString("cmdData");
				configParameters(cmdData);
			} else if (commandsToBeQueued.contains(cmdName)) {
				// The command callback only gets a notice; it must pull the event with
				// getCommandOnQueue, and the connection callback is not told at all.
				commandQueue.add(event);
				if (commandCallBack != null) {
					commandCallBack.onCommandReceivedOnQueue(event);
				}
			} else {
					
				// The profile is loaded before the callbacks run, so they see the updated player.
				if (cmdName.equals("player")) {
					String cmdData = ((SFSObject)event.getArguments().get("params")).getUtfString("cmdData");
					PlayerData playerData = gson.fromJson(cmdData, PlayerData.class);
					PlayerProfile.INSTANCE.loadFromPlayerData(context, playerData);
				}
				if (connectionCallBack != null) {
					connectionCallBack.onCommandReceived(event);
				}
				if (commandCallBack != null) {
					commandCallBack.onCommandReceived(event);
				}
			}
		}
	}
	
	/**
	 * Converts the server's interval from seconds to milliseconds: 5 gives 5000. Zero stops
	 * pinging, since reset skips scheduling and a pending run finds the interval zero; negative
	 * values leave the interval unchanged.
	 */
	private void configParameters(String cmdData) {
		ConfigParametersData data = gson.fromJson(cmdData, ConfigParametersData.class);
		if (data.getPingFrequencyInSeconds() >= 0) {
			// Multiply by 1000 because its exchanged in seconds, but I must update in milliseconds
			Integer frequencyInMs = data.getPingFrequencyInSeconds() * 1000;
			pingManager.setPingTimeInMs(frequencyInMs);
			pingManager.reset();
		}	
	}

}
