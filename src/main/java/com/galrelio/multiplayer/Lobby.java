/*
 * Runs the multiplayer lobby screen: it shows the player's nickname, avatar, VIP label and
 * online-player count, and turns a tap on the 2- or 4-player button into a match request to the
 * game server. A tap goes through playNow, which checks the connection, the tutorial and any play
 * block before sending either a ranked or an unranked request, then moves the screen into an
 * entering-room state behind a waiting dialog. Server replies arrive in onCommandReceived, which
 * updates the waiting text, starts the game activity on connectMatch, or switches to another host
 * on connectServer. Dialogs are built by id in onCreateDialog, which reads fields such as
 * alertTextString, genericErrorTitle and descTextValue, so those must be set before showDialog.
 * The mustShowConnectionLost flag keeps a deliberate disconnect from raising the connection-lost
 * dialog.
 */
package com.galrelio.multiplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.smartads.AdManagerEvents;
import com.lormeren.smartads.SmartAds;
import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.buraco.Buraco;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.buraco.tutorial.BuracoTutorial;
import com.galrelio.buraco.tutorial.BuracoTutorialManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.invitefriends.InviteFriendsDialog;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.commands.model.CancelPlayNowRankedData;
import com.galrelio.multiplayer.commands.model.ConnectMatchData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.GameInfoData;
import com.galrelio.multiplayer.commands.model.PlayNowData;
import com.galrelio.multiplayer.commands.model.PlayNowRankedData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.dialogs.avatar.IChangeAvatarCallBack;
import com.galrelio.multiplayer.dialogs.username.ChangeNameManager;
import com.galrelio.multiplayer.dialogs.username.IChangeNameCallBack;
import com.galrelio.multiplayer.login.GameSelection;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.login.LoginSelect;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.ranking.WebRankingActivity;
import com.galrelio.util.ImmersiveUtil;
import com.loopj.android.image.SmartImageView;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.core.BaseEvent;

/**
 * Acts as the server command callback only while a logged player is on this screen, since onResume
 * registers it just in that case; it also takes ad purchase and restore events, but only between
 * onResume and onPause.
 */
public class Lobby extends AppCompatActivity implements IServerCommandCallBack, AdManagerEvents.AdManagerEventsListener {
	// states
	private static final int STATE_ON_LOBBY = 1;
	/**
	 * Set right after a play request is sent; playNow sends only from STATE_ON_LOBBY, so repeated
	 * taps while waiting send nothing more. onResume, onClickCancel, cancelOpenToStart and an
	 * error reply put it back to STATE_ON_LOBBY.
	 */
	private static final int STATE_ENTERING_ROOM = 2;

	private static final double FULL_SCREEN_BANNER_PROBABILITY = 0.66;

	// dialogs
	private static final int DIALOG_ALERT = 1;
	/**
	 * Each id is passed to showDialog and matched by the switch in onCreateDialog, so every id
	 * must be unique; an id without a case goes to the superclass.
	 */
	private static final int DIALOG_CONNECTION_LOST_ID = 4;
	private static final int DIALOG_PLAYER_OPTIONS = 6;
	private static final int DIALOG_EXIT = 7;
	private static final int DIALOG_WAITING_PLAYERS = 8;
	private static final int DIALOG_NOT_LOGGED = 9;
	private static final int DIALOG_PLAYER_CHANGE_NICK = 30;
	private static final int DIALOG_PLAYER_CHANGE_AVATAR = 40;
	private static final int DIALOG_PLAYER_LOGOUT = 50;
	private static final int DIALOG_ERROR = 60;
	private static final int DIALOG_ERROR_MSG = 70;

	/**
	 * Matched in onActivityResult to resume the play request once the tutorial returns, whatever
	 * its result code.
	 */
	private static final int TUTORIAL_REQUEST_CODE = 192;

	/**
	 * Static, so onCreate shows whatever value was last assigned before this screen opened.
	 */
	public static String buracoTypeName = "";
	/**
	 * May be null: onClickRanking then falls back to BURACO, but the connectServer branch and
	 * reconnect pass it straight to BuracoType.getString to look up game info.
	 */
	public static BuracoType buracoType;
	private int state = STATE_ON_LOBBY;
	/**
	 * One converter, shared by every instance, serializes outgoing command objects and parses
	 * incoming cmdData strings.
	 */
	private static GameStateJson jSonConverter = new GameStateJson();
	public Typeface font;
	// UI
	private TextView descText = null;
	/**
	 * Holds the waiting-dialog text while the dialog or its view does not exist; onCreateDialog
	 * copies it into descText when it builds DIALOG_WAITING_PLAYERS.
	 */
	private StringBuilder descTextValue = new StringBuilder();

	// Buttons
	private boolean isRanked = false;
	/**
	 * Starts at 4, is set by the 2- and 4-player buttons, and goes with every play, bot-match and
	 * cancel command and into the analytics label.
	 */
	private int numPlayers = 4;
	private ImageButton btn2Players, btn4Players;
	private ImageButton btnRanking;

	/**
	 * Read only when DIALOG_ALERT is built, so showAlert(String) sets it before calling
	 * showDialog.
	 */
	private String alertTextString;

	// blocked
	private boolean isPlayerBlocked = false;
	/**
	 * Filled by checkPlayerBlockedConditions; remainingBlockedTime is in seconds and is turned
	 * into hh:mm:ss by getBlockedRemainingTime.
	 */
	private String blockedReason;
	private long remainingBlockedTime;

	/**
	 * Read by DIALOG_ERROR_MSG when it is built; showAlertDialog sets both fields first.
	 */
	private String genericErrorTitle;
	private String genericErrorMsg;

	/**
	 * Set when the tutorial returns and consumed in the next onResume, so the interrupted play
	 * request runs once the lobby is visible again.
	 */
	private boolean mustStartPlayNow = false;
	/**
	 * Cleared before each deliberate disconnect or departure so onConnectionLost stays quiet, and
	 * set back to true by reconnect just before it connects again.
	 */
	private boolean mustShowConnectionLost = true;

	private TextView numOnlineUsers;
	private SmartImageView avatar;

	private TextView buracoRoomType;
	private SmartAds smartAds;
	private LinearLayout loadingScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mp_lobby);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");
		numOnlineUsers = (TextView) findViewById(R.id.numOnlineUsers);

		buracoRoomType = (TextView) findViewById(R.id.buracoRoomType);
		buracoRoomType.setText(buracoTypeName);

		// Fills the nickname, avatar and VIP label from the profile before the buttons are set up.
		updatePlayerDetails();

		setupButtons();

		// Ranked or unranked is fixed here, once per creation, from the VIP flag.
		checkVipLimitations();

		loadingScreen = (LinearLayout) findViewById(R.id.loading_screen);

		// show smart banner
		if (StoresConfigs.instance().isToUseSmartAds()) {
			// smartAds stays null when the store config turns ads off, and every later use checks
			// for null.
			smartAds = new SmartAds(this);
		}
		// Only the presence of the "show_banner" extra matters, not its value: with the key
		// present the start-of-match ad is skipped.
		if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("show_banner")) {
			if (smartAds != null) {
				smartAds.showStartMatchMultiPlayer();
			}
		}
		// Hide system UI
		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode is applied again each time the window regains focus.
		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sends one screen view for each start of the activity, including a return from another
		// screen.
		AnalyticsManager.INSTANCE.sendView("Lobby");
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A logged player becomes the receiver of server commands; anyone else gets the blocking
		// not-logged dialog, whose button leaves for the main menu.
		if (PlayerProfile.INSTANCE.isLogged()) {
			ServerManager.INSTANCE.setCommandCallBack(this);

			this.state = STATE_ON_LOBBY;

			// Dialogs left over from an earlier visit are discarded and the state is reset, so a
			// return from a match starts in the plain lobby.
			removeDialog(DIALOG_WAITING_PLAYERS);

			removeDialog(DIALOG_CONNECTION_LOST_ID);
			removeDialog(DIALOG_EXIT);
			removeDialog(DIALOG_PLAYER_OPTIONS);

			updatePlayerDetails();

			// Runs the play request held over from the tutorial and clears the flag so it happens
			// only once per tutorial return.
			if (mustStartPlayNow) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						playNow();
					}
				});
				mustStartPlayNow = false;
			}
		} else {
			showDialog(DIALOG_NOT_LOGGED);
		}

		// Cleared on each resume; the connectMatch branch sets it again just before it launches a
		// match.
		PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);

		// The names must match the cases in onPostedEvent; they are unregistered in onPause, so
		// purchase results reach this screen only while it is in the foreground.
		AdManagerEvents.registerListener(this, "kadsRemoved");
		AdManagerEvents.registerListener(this, "kadsNotRemoved");
		AdManagerEvents.registerListener(this, "kadsRemoveCanceled");

		AdManagerEvents.registerListener(this, "kadsRestored");
		AdManagerEvents.registerListener(this, "kadsNotRestored");
		if (smartAds != null) {
			smartAds.resume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		AdManagerEvents.unregisterListener(this, "kadsRemoved");
		AdManagerEvents.unregisterListener(this, "kadsNotRemoved");
		AdManagerEvents.unregisterListener(this, "kadsRemoveCanceled");

		AdManagerEvents.unregisterListener(this, "kadsRestored");
		AdManagerEvents.unregisterListener(this, "kadsNotRestored");
		if (smartAds != null) {
			smartAds.pause();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The tutorial's return only arms mustStartPlayNow; onResume then makes the request. Any
		// other result goes to the Facebook and ad handlers.
		if (requestCode == TUTORIAL_REQUEST_CODE) {
			mustStartPlayNow = true;
		} else {
			FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
			if (smartAds != null) {
				smartAds.onActivityResult(this, requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The flag is cleared before disconnecting so the disconnect does not pop the
			// connection-lost dialog; the activity then returns to game selection with the stack
			// above it cleared.
			mustShowConnectionLost = false;
			ServerManager.INSTANCE.disconnect();
			finish();
			startActivity(new Intent(getApplicationContext(), GameSelection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// the player's options: nickname, avatar, logout
			GameSoundsManager.INSTANCE.playAction();
			// The menu key opens nickname, avatar and logout options and consumes the key event.
			showDialog(DIALOG_PLAYER_OPTIONS);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClickPlayWithRobots(View view) {
		// ask the server for a match against robots
		PlayNowData cmd = new PlayNowData();
		cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
		cmd.setNumPlayers(this.numPlayers);

		// Unlike playNow, this neither checks the state, connection, tutorial or play block nor
		// shows the waiting dialog.
		ServerManager.INSTANCE.sendCommand("createBotMatch", jSonConverter.toJson(cmd));
	}

	public void onClickRemoveAds(View v) {
	}

	@Override
	public void onPostedEvent(String eventName, HashMap<String, Object> hashMap) {
		// Each ad event name maps to a title and message pair; names not listed are ignored.
		switch (eventName) {

			case "kadsRemoved":
				showAlert(R.string.success_b, R.string.product_purchase_success);
				break;
			case "kadsNotRemoved":
				showAlert(R.string.product_purchase_order_error, R.string.product_purchase_order_error_info);
				break;
			case "kadsRemoveCanceled":
				showAlert(R.string.product_purchase_order_canceled, R.string.product_purchase_order_canceled_info);
				break;

			case "kadsRestored":
				showAlert(R.string.success_b, R.string.product_restore_success);
				break;
			case "kadsNotRestored":
				showAlert(R.string.error, R.string.product_restore_error_info);
				break;

		}

	}

	/**
	 * Builds a new AlertDialog on the UI thread from resource ids; it is not tied to a showDialog
	 * id, so onCreateDialog and the banner hiding do not apply to it.
	 */
	private void showAlert(final int title, final int message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(Lobby.this);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	public void onClickBack(View pView) {
		showDialog(DIALOG_EXIT);
	}

	public void onClickInviteFriends(View v) {

		// The banner is hidden while the invite dialog is open and shown again from its close
		// callback.
		if (smartAds != null) {
			smartAds.setBannerHidden(true);
		}

		FragmentManager fm = getFragmentManager();
		InviteFriendsDialog inviteFriendsDialog = new InviteFriendsDialog();
		inviteFriendsDialog.setCloseDialogCallback(new InviteFriendsDialog.ICloseDialog() {
			@Override
			public void onCloseDialog() {
				if (smartAds != null) {
					smartAds.setBannerHidden(false);
				}
			}
		});
		inviteFriendsDialog.show(fm, "fragment_invite_friends");
	}

	/**
	 * Posted to the UI thread so it can also run from server callbacks; any failure while filling
	 * the views is printed and swallowed.
	 */
	private void updatePlayerDetails() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					TextView nickName = (TextView) findViewById(R.id.playerNick);
					nickName.setText(PlayerProfile.INSTANCE.getUsername());

					avatar = (SmartImageView) findViewById(R.id.playerAvatar);

					int avatarResourceID = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());
					// A non-negative id means the avatar is a bundled image; a negative id makes
					// the avatar string load as an image URL instead.
					if (avatarResourceID >= 0) {
						avatar.setImageResource(avatarResourceID);
					} else if (avatarResourceID < 0) {
						avatar.setImageUrl(PlayerProfile.INSTANCE.getAvatar());
					}
					updatePlayerLoggedInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Registered players lose the login button, report their VIP status to the ad manager and see
	 * the VIP label only when VIP; guests get the login button and never the label.
	 */
	private void updatePlayerLoggedInfo() {
		TextView playerVIPType = (TextView) findViewById(R.id.playerTypeVIP);
		Button loginOrSignup = (Button) findViewById(R.id.loginOrSignup);

		if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
			loginOrSignup.setEnabled(false);
			loginOrSignup.setVisibility(ImageButton.GONE);
			if (smartAds != null) {
				smartAds.registerPlayerVip(PlayerProfile.INSTANCE.isVip());
			}

			if (PlayerProfile.INSTANCE.isVip()) {
				playerVIPType.setVisibility(TextView.VISIBLE);
			} else {
				playerVIPType.setVisibility(TextView.GONE);
			}
		} else {
			loginOrSignup.setEnabled(true);
			loginOrSignup.setVisibility(ImageButton.VISIBLE);
			playerVIPType.setVisibility(TextView.GONE);
		}
	}

	/**
	 * Only adds the pressed-alpha effect; the 2-player, 4-player and ranking buttons are also kept
	 * in fields.
	 */
	public void setupButtons() {
		btn2Players = (ImageButton) findViewById(R.id.btn2Players);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btn2Players);

		btn4Players = (ImageButton) findViewById(R.id.btn4Players);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btn4Players);

		btnRanking = (ImageButton) findViewById(R.id.btnRanking);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnRanking);

		ImageButton btnInviteFriends = (ImageButton) findViewById(R.id.btnInviteFriends);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnInviteFriends);

	}

	/**
	 * The text goes into a field because DIALOG_ALERT reads it when built; the dismiss listener
	 * removes the dialog, so each call builds it again with the new text.
	 */
	public void showAlert(String alertMsg) {
		this.alertTextString = alertMsg;
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					showDialog(Lobby.DIALOG_ALERT);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * VIP players always request ranked matches and everyone else unranked ones.
	 */
	private void checkVipLimitations() {
		if (PlayerProfile.INSTANCE.isVip()) {
			isRanked = true;
		} else {
			isRanked = false;
		}
	}

	private void updateGameInfo(final GameInfoData gameInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The online count comes straight from the server's gameInfo, for example "37
					// " followed by the players-online string.
					numOnlineUsers.setText(gameInfo.getNumberOfPlayers() + " " + getResources().getString(R.string.players_online));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order: connection, then tutorial, then play block, then state; only
	 * when all pass is a request sent.
	 */
	public void playNow() {
		String analyticsLabel = "";
		if (isRanked) {
			// A 2-player tap by a non-VIP player sends the label "2|NOT_RANKED".
			analyticsLabel = numPlayers + "|RANKED";
		} else {
			analyticsLabel = numPlayers + "|NOT_RANKED";
		}

		AnalyticsManager.INSTANCE.sendEvent("MPLobby", "ClickPlayNow", analyticsLabel, -1L);
		GameSoundsManager.INSTANCE.playAction();

		if (!ServerManager.INSTANCE.isConnected()) {
			// A dead connection is dropped and reported through onConnectionLost(null), which
			// shows the dialog only if mustShowConnectionLost is set.
			ServerManager.INSTANCE.disconnect();
			onConnectionLost(null);
		} else if (BuracoTutorialManager.INSTANCE.mustShowTutorial(getApplicationContext())) {
			// The request is dropped here; the tutorial's return sets mustStartPlayNow and
			// onResume calls playNow again.
			showTutorial();
		} else {
			// Recomputed on every attempt so the remaining time is current.
			checkPlayerBlockedConditions();

			if (isPlayerBlocked) {
				showAlertDialog(getString(R.string.blocked), this.blockedReason + "\n\n" + getString(R.string.remaining_time) + getBlockedRemainingTime());
			} else if (this.state == STATE_ON_LOBBY) {
				if (this.isRanked) {
					PlayNowRankedData cmd = new PlayNowRankedData();
					cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
					cmd.setNumPlayers(this.numPlayers);
					ServerManager.INSTANCE.sendCommand("playNowRanked", jSonConverter.toJson(cmd));
				} else {
					PlayNowData cmd = new PlayNowData();
					cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
					cmd.setNumPlayers(this.numPlayers);
					ServerManager.INSTANCE.sendCommand("playNow", jSonConverter.toJson(cmd));
				}

				// The text is reset before the dialog is shown because onCreateDialog copies
				// descTextValue into the new dialog.
				this.state = STATE_ENTERING_ROOM;

				this.descTextValue.setLength(0);
				this.descTextValue.append(getString(R.string.connecting_server));

				showDialog(DIALOG_WAITING_PLAYERS);
			}

		}
	}

	private void showTutorial() {
		// The tutorial is recorded as shown before it starts.
		BuracoTutorialManager.INSTANCE.registerTutorialShown(getApplicationContext());
		Intent tutorial = new Intent(this, BuracoTutorial.class);
		this.startActivityForResult(tutorial, TUTORIAL_REQUEST_CODE);
	}

	public void onClickRanking(final View v) {
		GameSoundsManager.INSTANCE.playAction();
		Intent rankingIntent = new Intent(getApplicationContext(), WebRankingActivity.class);
		// Without a selected game type the ranking opens for BURACO.
		if (buracoType != null) {
			rankingIntent.putExtra("gameName", BuracoType.getString(buracoType));
			rankingIntent.putExtra("gameHeader", BuracoType.getName(getApplicationContext(), buracoType));
		} else {
			rankingIntent.putExtra("gameName", BuracoType.getString(BuracoType.BURACO));
			rankingIntent.putExtra("gameHeader", BuracoType.getName(getApplicationContext(), BuracoType.BURACO));
		}

		startActivity(rankingIntent);
	}

	/**
	 * Only the first kind of block with a positive value is examined, in the order general,
	 * ranked, abandoned game. The stored value acts as a duration in seconds counted from when the
	 * block command arrived: a value of 600 received at second 1000 and checked at second 1100
	 * leaves 600 - (1100 - 1000) = 500 seconds.
	 */
	private void checkPlayerBlockedConditions() {
		this.isPlayerBlocked = false;

		if (PlayerProfile.INSTANCE.getBlockedToPlayUntil() > 0) {
			this.remainingBlockedTime = PlayerProfile.INSTANCE.getBlockedToPlayUntil() - ((System.currentTimeMillis() / 1000) - PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand());
			// If the first positive kind has already run out, the player counts as not blocked and
			// the later kinds are not checked.
			if (this.remainingBlockedTime > 0) {
				this.isPlayerBlocked = true;
				this.blockedReason = getString(R.string.you_re_blocked);
			}
		} else if (PlayerProfile.INSTANCE.getBlockedToPlayRankedMatchUntil() > 0) {
			this.remainingBlockedTime = PlayerProfile.INSTANCE.getBlockedToPlayRankedMatchUntil() - ((System.currentTimeMillis() / 1000) - PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand());
			if (this.remainingBlockedTime > 0) {
				this.isPlayerBlocked = true;
				this.blockedReason = getString(R.string.you_re_blocked_ranked);
			}
		} else if (PlayerProfile.INSTANCE.getBlockedToPlayGameAbandonedUntil() > 0) {
			this.remainingBlockedTime = PlayerProfile.INSTANCE.getBlockedToPlayGameAbandonedUntil() - ((System.currentTimeMillis() / 1000) - PlayerProfile.INSTANCE.getTimeOfReceivedBlockedCommand());
			if (this.remainingBlockedTime > 0) {
				this.isPlayerBlocked = true;
				this.blockedReason = getString(R.string.you_re_blocked_leave_match);
			}
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds; for 3725 seconds, minutes = 62 and seconds =
	 * 5, then hour = 1 and minutes = 2, giving "01:02:05".
	 */
	private String getBlockedRemainingTime() {
		int minutes = ((int) this.remainingBlockedTime) / 60;
		int seconds = (int) (this.remainingBlockedTime - (minutes * 60));
		int hour = 0;

		if (minutes >= 60) {
			hour = minutes / 60;
			minutes -= hour * 60;
		}

		return String.format("%02d:%02d:%02d", hour, minutes, seconds);
	}

	public void onClick2Players(View pView) {
		GameSoundsManager.INSTANCE.playAction();

		// The count is set before playNow so the request and the analytics label carry it.
		this.numPlayers = 2;

		playNow();
	}

	public void onClick4Players(View pView) {
		GameSoundsManager.INSTANCE.playAction();

		this.numPlayers = 4;

		playNow();
	}

	public void onClickCancel(View pView) {
		GameSoundsManager.INSTANCE.playAction();

		// The same payload type is used for both cancel commands; only the command name follows
		// the ranked setting.
		CancelPlayNowRankedData cmd = new CancelPlayNowRankedData();
		cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
		cmd.setNumPlayers(this.numPlayers);

		if (isRanked) {
			ServerManager.INSTANCE.sendCommand("cancelPlayNowRanked", jSonConverter.toJson(cmd));
		} else {
			ServerManager.INSTANCE.sendCommand("cancelPlayNow", jSonConverter.toJson(cmd));
		}

		// Once descText is null, a late playNow or playNowRanked reply writes to descTextValue
		// instead of the discarded dialog's view.
		descText = null;

		this.state = STATE_ON_LOBBY;
		removeDialog(DIALOG_WAITING_PLAYERS);

	}

	public void onClickOptions(View pView) {
		AnalyticsManager.INSTANCE.sendEvent("MPLobby", "ClickOptions", "Options", -1L);
		GameSoundsManager.INSTANCE.playAction();
		startActivity(new Intent(this, OptionsActivity.class));
	}

	public void onClickChangeAvatar(View v) {
		AnalyticsManager.INSTANCE.sendEvent("MPLobby", "ClickAvatar", "Avatar", -1L);
		// if user is guest, go to login. if user is logged, show dialog
		if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
			showDialog(DIALOG_PLAYER_CHANGE_AVATAR);
		} else {
			startActivity(new Intent(getApplicationContext(), LoginSelect.class));
		}
	}

	public void onClickChangeNick(View v) {
		AnalyticsManager.INSTANCE.sendEvent("MPLobby", "ClickNickname", "Nickname", -1L);
		// if user is guest, go to login. if user is logged, show dialog
		if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
			showDialog(DIALOG_PLAYER_CHANGE_NICK);
		} else {
			startActivity(new Intent(getApplicationContext(), LoginSelect.class));
		}
	}

	public void onClickLoginOrSignup(View view) {
		// Leaving for login clears the flag so a dropped connection is not reported on the way
		// out.
		mustShowConnectionLost = false;
		startActivity(new Intent(getApplicationContext(), LoginSelect.class));
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		// The banner is hidden whenever a dialog is built; the dismiss listener set at the end
		// shows it again.
		if (smartAds != null) {
			smartAds.setBannerHidden(true);
		}

		Dialog dialog = null;

		switch (id) {
			case DIALOG_ALERT: {
				GameSoundsManager.INSTANCE.playWarning();
				dialog = DialogManager.INSTANCE.getAlert(this, getString(R.string.warning), alertTextString, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeDialog(DIALOG_ALERT);
					}
				});
				break;
			}
			case DIALOG_WAITING_PLAYERS: {
				dialog = new Dialog(this, R.style.Theme_CustomDialog);
				// Not cancelable, so the Cancel button, which sends the cancel command, is the
				// only way out besides a server reply.
				dialog.setCancelable(false);

				dialog.setContentView(R.layout.mp_waiting_players);

				// Kept in a field so later server replies can change the text while the dialog is
				// open.
				this.descText = (TextView) dialog.findViewById(R.id.txt_lobby_desc);
				this.descText.setText(this.descTextValue.toString());
				((Button) dialog.findViewById(R.id.btn_lobby_cancel)).setTypeface(font);
				((Button) dialog.findViewById(R.id.btn_lobby_cancel)).setText(getString(R.string.cancel_b));
				((Button) dialog.findViewById(R.id.btn_lobby_cancel)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GameSoundsManager.INSTANCE.playAction();
						onClickCancel(v);
					}
				});
				break;
			}
			case DIALOG_CONNECTION_LOST_ID: {
				GameSoundsManager.INSTANCE.playWarning();
				dialog = getConnectionLostDialog();
				break;
			}
			case DIALOG_PLAYER_OPTIONS: {
				final CharSequence[] items = { getResources().getString(R.string.change_nickname), getResources().getString(R.string.change_avatar),
						getResources().getString(R.string.leave_account) };

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						removeDialog(DIALOG_PLAYER_OPTIONS);

						// Item positions follow the items array: 0 nickname, 1 avatar, 2 logout.
						switch (item) {
							case 0:
								GameSoundsManager.INSTANCE.playAction();
								showDialog(DIALOG_PLAYER_CHANGE_NICK);
								break;
							case 1:
								GameSoundsManager.INSTANCE.playAction();
								showDialog(DIALOG_PLAYER_CHANGE_AVATAR);
								break;
							case 2:
								GameSoundsManager.INSTANCE.playAction();
								showDialog(DIALOG_PLAYER_LOGOUT);
								break;

						}
					}
				});

				dialog = builder.create();

				break;
			}
			case DIALOG_EXIT: {
				GameSoundsManager.INSTANCE.playWarning();
				dialog = new Dialog(this, R.style.Theme_CustomDialog);
				dialog.setCancelable(true);

				dialog.setContentView(R.layout.dialog_exit_game);

				((TextView) dialog.findViewById(R.id.dialog_exit_title)).setText(getString(R.string.leave_lobby));
				((TextView) dialog.findViewById(R.id.dialog_exit_title)).setTypeface(font);
				((TextView) dialog.findViewById(R.id.dialog_exit_message)).setText(getString(R.string.sure_you_wanna_leave_lobby));
				((Button) dialog.findViewById(R.id.dialog_exit_positive_button)).setTypeface(font);
				((Button) dialog.findViewById(R.id.dialog_exit_positive_button)).setText(getString(R.string.leave));
				((Button) dialog.findViewById(R.id.dialog_exit_positive_button)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GameSoundsManager.INSTANCE.playAction();
						removeDialog(DIALOG_EXIT);

						// Same path as the back key: quiet disconnect, then game selection with
						// the stack above it cleared.
						mustShowConnectionLost = false;
						ServerManager.INSTANCE.disconnect();
						finish();
						startActivity(new Intent(getApplicationContext(), GameSelection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

					}
				});
				((Button) dialog.findViewById(R.id.dialog_exit_negative_button)).setTypeface(font);
				((Button) dialog.findViewById(R.id.dialog_exit_negative_button)).setText(getString(R.string.cancel_b));
				((Button) dialog.findViewById(R.id.dialog_exit_negative_button)).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GameSoundsManager.INSTANCE.playAction();
						removeDialog(DIALOG_EXIT);
					}
				});
				break;
			}
			case DIALOG_NOT_LOGGED: {
				GameSoundsManager.INSTANCE.playWarning();
				dialog = DialogManager.INSTANCE.getAlert(this, getResources().getString(R.string.login), getResources().getString(R.string.need_to_be_logged), getResources().getString(com.lormeren.smartads.R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GameSoundsManager.INSTANCE.playAction();

						removeDialog(DIALOG_EXIT);

						mustShowConnectionLost = false;
						ServerManager.INSTANCE.disconnect();
						finish();
						startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				});
				// Not cancelable, so a player who isn't logged can only leave through the button
				// to the main menu.
				dialog.setCancelable(false);
				break;
			}
			case DIALOG_PLAYER_CHANGE_NICK: {
				// Success updates the profile and header before the success alert; failures close
				// the dialog and show the server's message through DIALOG_ERROR_MSG.
				dialog = ChangeNameManager.INSTANCE.getDialog(this, new IChangeNameCallBack() {
					@Override
					public void onNameChanged(String newName) {
						// update player nickname
						PlayerProfile.INSTANCE.setUsername(newName);

						// update the label on screen
						updatePlayerDetails();

						// close the dialog
						removeDialog(DIALOG_PLAYER_CHANGE_NICK);

						// show success alert
						showAlertDialog(Lobby.this.getString(R.string.success_b), getResources().getString(R.string.success_change_nickname));
					}

					@Override
					public void onError(String errorMessage) {
						// close the dialog
						removeDialog(DIALOG_PLAYER_CHANGE_NICK);

						// show alert because of error on the server side
						Lobby.this.showAlertDialog(getResources().getString(R.string.error), errorMessage + getResources().getString(R.string.nickname_once_per_week));
					}

					@Override
					public void onCancel() {
						GameSoundsManager.INSTANCE.playAction();
						removeDialog(DIALOG_PLAYER_CHANGE_NICK);
					}
				});
				break;
			}
			case DIALOG_PLAYER_CHANGE_AVATAR: {
				dialog = ChangeAvatarManager.INSTANCE.getDialog(this, new IChangeAvatarCallBack() {
					@Override
					public void onError(String errorMessage) {
						// close the dialog
						removeDialog(DIALOG_PLAYER_CHANGE_AVATAR);

						// show alert because of error on the server side
						Lobby.this.showAlertDialog(getResources().getString(R.string.error), errorMessage);
					}

					@Override
					public void onCancel() {
						GameSoundsManager.INSTANCE.playAction();
						removeDialog(DIALOG_PLAYER_CHANGE_AVATAR);
					}

					@Override
					public void onAvatarChanged(String newAvatar) {
						// update player avatar
						PlayerProfile.INSTANCE.setAvatar(newAvatar);

						// update the avatar on screen
						updatePlayerDetails();

						// close the dialog
						removeDialog(DIALOG_PLAYER_CHANGE_AVATAR);

						// show success alert
						showAlertDialog(Lobby.this.getResources().getString(R.string.success_b), getResources().getString(R.string.success_change_avatar));
					}
				});
				break;
			}
			case DIALOG_PLAYER_LOGOUT: {
				GameSoundsManager.INSTANCE.playWarning();
				dialog = DialogManager.INSTANCE.getAlertOptions(this, getResources().getString(R.string.leave), getResources().getString(R.string.disconnect_galrelio), getResources().getString(R.string.disconnect), getResources().getString(R.string.cancel_b), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GameSoundsManager.INSTANCE.playAction();

						// Logout clears both the in-memory profile and the saved login before
						// returning to the main menu.
						PlayerProfile.INSTANCE.clear(getApplicationContext());
						LoginSavedManager.INSTANCE.clearLoginData(getApplicationContext());

						removeDialog(DIALOG_PLAYER_LOGOUT);

						finish();
						startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GameSoundsManager.INSTANCE.playAction();
						removeDialog(DIALOG_PLAYER_LOGOUT);
					}
				});

				break;
			}
			case DIALOG_ERROR: {
				GameSoundsManager.INSTANCE.playWarning();
				dialog = DialogManager.INSTANCE.getAlert(this, getResources().getString(R.string.communication_error), getResources().getString(R.string.error_server), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GameSoundsManager.INSTANCE.playAction();
						removeDialog(DIALOG_ERROR);
					}
				});

				break;
			}
			case DIALOG_ERROR_MSG: {
				GameSoundsManager.INSTANCE.playWarning();
				dialog = DialogManager.INSTANCE.getAlert(this, this.genericErrorTitle, this.genericErrorMsg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GameSoundsManager.INSTANCE.playAction();
						removeDialog(DIALOG_ERROR_MSG);
					}
				});

				break;
			}
			default:
				dialog = super.onCreateDialog(id);
		}

		// Every dialog, whatever its id, gets a dismiss listener bound to that id.
		dialog.setOnDismissListener(onDismissListener(id));

		return dialog;
	}

	private Dialog getConnectionLostDialog() {
		// Closing it always leaves the lobby for game selection, clearing the stack above it.
		return DialogManager.INSTANCE.getAlert(this, getResources().getString(R.string.communication_error), getResources().getString(R.string.error_server), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeDialog(DIALOG_CONNECTION_LOST_ID);
				finish();
				startActivity(new Intent(getApplicationContext(), GameSelection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
	}

	/**
	 * Sets the shared title and message before showDialog, which reads them when the dialog is
	 * built.
	 */
	public void showAlertDialog(String title, String msg) {
		this.genericErrorTitle = title;
		this.genericErrorMsg = msg;
		showDialog(DIALOG_ERROR_MSG);
	}

	public void showLoadingScreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Brought to the front so it covers the lobby while the client reconnects to
					// another host.
					Lobby.this.loadingScreen.setVisibility(LinearLayout.VISIBLE);
					Lobby.this.loadingScreen.bringToFront();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void hideLoadingScreen() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Lobby.this.loadingScreen.setVisibility(LinearLayout.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCommandReceived(BaseEvent event) {
		// Each reply carries its payload as a JSON string under "cmdData" in the "params" object,
		// and the command name under "cmd".
		String cmdData = ((SFSObject) event.getArguments().get("params")).getUtfString("cmdData");

		if (event.getArguments().get("cmd").equals("playNowRanked")) {
			// An acknowledged request switches to the waiting text: straight into the open
			// dialog's view on the UI thread, or into the buffer if the view does not exist.
			if (this.descText != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							descText.setText(getString(R.string.waiting_players));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				this.descTextValue.setLength(0);
				this.descTextValue.append(getString(R.string.waiting_players));
			}
		} else if (event.getArguments().get("cmd").equals("playNow")) {
			if (this.descText != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							descText.setText(getString(R.string.waiting_players));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				this.descTextValue.setLength(0);
				this.descTextValue.append(getString(R.string.waiting_players));
			}

		} else if (event.getArguments().get("cmd").equals("connectMatch")) {
			ConnectMatchData goToGame = jSonConverter.fromJson(cmdData, ConnectMatchData.class);

			// The waiting dialog is removed and the room name stored before the server callbacks
			// and queued commands are cleared for the match.
			removeDialog(DIALOG_WAITING_PLAYERS);

			ServerManager.INSTANCE.setCurrentRoomName(goToGame.getMatchRoomName());

			ServerManager.INSTANCE.clearConnectionCallBack();
			ServerManager.INSTANCE.clearCommandQueue();

			// Marks the match's game type as the interrupted game; onResume clears it when the
			// lobby comes back.
			PlayerProfile.INSTANCE.setCurrentInterruptedGame(buracoType);

			BuracoGameManager.gameMode = BuracoGameManager.MODE_MULTIPLAYER;
			startActivity(new Intent(Lobby.this, Buraco.class));

		} else if (event.getArguments().get("cmd").equals("connectServer")) {
			ConnectServerData goToServer = jSonConverter.fromJson(cmdData, ConnectServerData.class);

			// The new host is written into the current game type's info, which reconnect passes to
			// connect.
			GameInfoDetails gameInfo = PlayerProfile.INSTANCE.getGamesInfo().get(BuracoType.getString(buracoType));
			gameInfo.setServerHost(goToServer.getHostName());

			// The flag is cleared so this planned disconnect stays silent; reconnect sets it again
			// before it connects.
			mustShowConnectionLost = false;
			ServerManager.INSTANCE.disconnect();
			reconnect();

			showLoadingScreen();

		} else if (event.getArguments().get("cmd").equals("connectLobby")) {
			// connectLobby marks the end of a host switch and removes the loading screen.
			hideLoadingScreen();

		} else if (event.getArguments().get("cmd").equals("player")) {
			PlayerData tmpPlayerData = jSonConverter.fromJson(cmdData, PlayerData.class);
			PlayerProfile.INSTANCE.loadFromPlayerData(this.getApplicationContext(), tmpPlayerData);

		} else if (event.getArguments().get("cmd").equals("profile")) {
			ProfileData tmpProfileData = jSonConverter.fromJson(cmdData, ProfileData.class);
			PlayerProfile.INSTANCE.loadFromProfile(this.getApplicationContext(), tmpProfileData);
			// Only profile replies refresh the header; player replies just update the stored
			// profile.
			updatePlayerDetails();

		} else if (event.getArguments().get("cmd").equals("gameInfo")) {
			GameInfoData gameInfo = jSonConverter.fromJson(cmdData, GameInfoData.class);
			updateGameInfo(gameInfo);

		} else if (event.getArguments().get("cmd").equals("cancelOpenToStart")) {

			// The waiting dialog is dropped and the state reset first, because playNow sends only
			// from STATE_ON_LOBBY; it then asks again with the same player count and ranked
			// setting.
			removeDialog(DIALOG_WAITING_PLAYERS);
			this.state = STATE_ON_LOBBY;

			playNow();

		} else if (event.getArguments().get("cmd").equals("error")) {
			// a failed play request brings the player back to the lobby
			if (this.state == STATE_ENTERING_ROOM) {
				removeDialog(DIALOG_WAITING_PLAYERS);

				this.state = STATE_ON_LOBBY;
			}
		}
	}

	@Override
	public void onCommandReceivedOnQueue(BaseEvent event) {
	}

	@Override
	public void onConnectionLost(BaseEvent event) {
		// Drops deliberate disconnects; otherwise the dialog is shown on the UI thread and any
		// failure to show it is logged to Crashlytics.
		if (mustShowConnectionLost) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						showDialog(DIALOG_CONNECTION_LOST_ID);
					} catch (Exception e) {
						e.printStackTrace();
						Crashlytics.logException(e);
					}
				}
			});
		}
	}

	private void reconnect() {
		// Connects again 500 ms later on the Timer's thread; the task cancels its own timer so the
		// one-shot thread ends.
		final Timer timer = new Timer();

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				mustShowConnectionLost = true;
				// Uses the game info of the current type, whose host the connectServer branch has
				// just updated, and the platform user id.
				ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo().get(BuracoType.getString(Lobby.buracoType)), PlayerProfile.INSTANCE.getPlatformUserId());
			}
		}, 500);

	}

	/**
	 * Shows the banner again and removes the dialog, so the next showDialog with this id builds it
	 * afresh from the current fields.
	 */
	private DialogInterface.OnDismissListener onDismissListener(final int currentDialog) {
		return new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (smartAds != null) {
					smartAds.setBannerHidden(false);
				}

				removeDialog(currentDialog);
			}
		};
	}
}
