/*
 * An Android screen where the player picks one of three Buraco variants and is taken into a
 * multiplayer lobby or match. Each resume refreshes per-variant online counts over REST into
 * PlayerProfile, and updateGamesInfo turns them into enabled or disabled buttons. A tap connects
 * ServerManager to that variant's server, and this activity, registered as its callback, waits for
 * server commands. It opens Lobby after "player" plus "connectLobby", or Buraco after "player"
 * plus "connectMatch", and on "connectServer" it disconnects and reconnects to a new host. Alerts,
 * profile edits, logout and update prompts go through numbered dialogs built in onCreateDialog.
 */
package com.galrelio.multiplayer.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeren.buraco.model.BuracoType;
import com.lormeren.smartads.SmartAds;
import com.lormeren.ui.dialog.DialogManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.buraco.Buraco;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.help.OptionsActivity;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.Lobby;
import com.galrelio.multiplayer.commands.model.ConnectLobbyData;
import com.galrelio.multiplayer.commands.model.ConnectMatchData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.dialogs.avatar.IChangeAvatarCallBack;
import com.galrelio.multiplayer.dialogs.username.ChangeNameManager;
import com.galrelio.multiplayer.dialogs.username.IChangeNameCallBack;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.GamesInfoRequest;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.response.GamesInfoResponseData;
import com.galrelio.multiplayer.server.IServerConnectionCallBack;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.update.AppUpdateManager;
import com.galrelio.util.ImmersiveUtil;
import com.loopj.android.image.SmartImageView;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import sfs2x.client.core.BaseEvent;

/**
 * Registered with ServerManager in onResume, so connection, login and command events for the
 * current attempt land here. Handlers that touch views re-post to the UI thread through
 * runOnUiThread.
 */
public class GameSelection extends Activity implements IServerConnectionCallBack {
	/**
	 * One Gson instance parses both the REST games-info body and the JSON carried in each server
	 * command's "cmdData" field.
	 */
	private static final Gson gson = new GsonBuilder().create();
    /**
     * These labels are used only as the label of the "MPServerConnection" analytics event sent on
     * each game tap.
     */
    private static final String CONNECTION_TYPE_NO_CONNECTION = "NoConnection";
    private static final String CONNECTION_TYPE_WWAN = "3gOrEdgeConnection";
    private static final String CONNECTION_TYPE_WIFI = "WifiConnection";
    /**
     * Dialog ids for showDialog and removeDialog; onCreateDialog switches on them and hands any
     * other id to the superclass.
     */
    private static final int DIALOG_EXIT = 1;
	private static final int DIALOG_PLAYER_OPTIONS = 2;
	private static final int DIALOG_PLAYER_CHANGE_NICK = 3;
	private static final int DIALOG_PLAYER_CHANGE_AVATAR = 4;
	private static final int DIALOG_PLAYER_LOGOUT = 5;
	private static final int DIALOG_ERROR = 6;
	private static final int DIALOG_ERROR_MSG = 7;
	private static final int DIALOG_LOGIN_GALRELIO = 8;
	private static final int DIALOG_NOT_LOGGED = 9;
	private static final int DIALOG_UPDATE = 10;
	
	/**
	 * Title and message for DIALOG_ERROR_MSG, written by showAlertDialog just before the dialog is
	 * rebuilt and read while building it.
	 */
	private String genericErrorMsg;
	private String genericErrorTitle;
	private ImageButton btnBuracoAberto;
	private ImageButton btnBuracoFechado;
	private ImageButton btnBuracoStbl;
	/** Campo para pegar a fonte da aplicação **/
	public Typeface font;
	
	private TextView numPlayersBuraco;
	private TextView numPlayersBuracoFechado;
	private TextView numPlayersBuracoStbl;
	
	/**
	 * True from a game tap or a reconnect until Lobby or Buraco is started, or until a failure is
	 * reported. Connection-failed and connection-lost alerts appear only while it is true, so a
	 * drop after navigating away shows no alert here.
	 */
	private boolean isTryingToConnect;
	/**
	 * Set by onLogin and reset at every connect attempt, so onLoginError only alerts when the
	 * current attempt never logged in.
	 */
	private boolean isLoginSuccessful;
	/**
	 * Variant of the last attempt. reconnect and the connectServer handler look up the games-info
	 * entry by this type, so a click handler must have set it first.
	 */
	private BuracoType currentType;
	private LinearLayout loadingScreen;
	
	private SmartImageView avatar;
	
	// variáveis utilizadas para redirecionar para lobby/buraco após receber o
	// connectLobby/connectMatch
	private boolean isPlayerReceived;
	/**
	 * All three flags are reset in onResume and each is set once by its command. Lobby needs
	 * player plus connectLobby, and a match needs player plus connectMatch, in either arrival
	 * order.
	 */
	private boolean isConnectLobbyReceived;
	private boolean isConnectMatchReceived;
	/**
	 * Computed once in onCreate and not refreshed, so every later connect event reports the
	 * network seen at creation.
	 */
	private String connectionType;
	
	private ConnectivityManager connectivityManager;
	/**
	 * Null unless the store configuration enables SmartAds, which is why every use below checks
	 * for null.
	 */
	private SmartAds smartAds;

	/** Chamado na primeira vez criar a activity */
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_game_selection);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Campo para pegar a fonte da aplicação
		font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");
		
		numPlayersBuraco = (TextView) findViewById(R.id.num_players_buraco_aberto);
		numPlayersBuracoFechado = (TextView) findViewById(R.id.num_players_buraco_fechado);
		numPlayersBuracoStbl = (TextView) findViewById(R.id.num_players_buraco_stbl);
		loadingScreen = (LinearLayout) findViewById(R.id.loading_screen);
				
		// Must run before the games-info branch below, because it assigns the button fields that
		// branch disables.
		setupButtons();
		updatePlayerDetails();
		// With no cached games info, all three buttons stay disabled behind the loading screen
		// until the request started in onResume fills the cache. With a cache, its counts show at
		// once while that refresh runs.
		if (PlayerProfile.INSTANCE.getGamesInfo() == null) {
			showLoadingScreen();
			btnBuracoAberto.setEnabled(false);
			btnBuracoFechado.setEnabled(false);
			btnBuracoStbl.setEnabled(false);
		}
		else {
			hideLoadingScreen();
			updateGamesInfo();
		}
		
		// Get connection type
        connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is reported the same as having no network.
        if (connectivityManager != null) {
            connectionType = getConnectionType();
        }
        else {
            connectionType = CONNECTION_TYPE_NO_CONNECTION;
        }
        
        if (StoresConfigs.instance().isToUseSmartAds()) {
        	smartAds = new SmartAds(this);
        }
	    
        // Immersive mode is applied here and applied again each time the window regains focus, for
        // example after a dialog closes.
        ImmersiveUtil.hideSystemUI(getWindow());
	}
	 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
        	ImmersiveUtil.hideSystemUI(getWindow());
        }
	}

	/** Chamado na inicializaçã0 da activity */
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsManager.INSTANCE.sendView("GameSelection");
	}
	
	/** Chamado na parada da activity */
	@Override
	public void onStop() {
		super.onStop();
	}

	/** Chamado na retomada da activity */
	@Override
	protected void onResume() {
		super.onResume();

		// A player who is not logged in gets a non-cancelable dialog that returns to MainMenu.
		// Otherwise the callback is registered again and the handshake flags are cleared, so
		// coming back from Lobby or Buraco starts a fresh attempt.
		if (!PlayerProfile.INSTANCE.isLogged()) {
			showDialog(DIALOG_NOT_LOGGED);
		}		
		else {
			ServerManager.INSTANCE.setConnectionCallBack(this);
			isPlayerReceived = false;
			isConnectLobbyReceived = false;
			isConnectMatchReceived = false;
			isTryingToConnect = false;

			// Games info is re-requested on every resume, so the online counts and button states
			// refresh each time the screen returns.
			RequestGameInfo();
			updatePlayerDetails();
		}
		// Runs whether or not the player is logged in.
		checkForUpdate();
		if (smartAds != null) {
			smartAds.resume(this);
		}
	}
	
	/**
	 * Chamado na pausa da activity
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (smartAds != null) {
			smartAds.pause();
		}
	}
	
	@Override
    public void onDestroy() {
		// The games-info callback updates this activity's views and dialogs, so pending requests
		// are cancelled when the screen is destroyed.
		GamesInfoRequest.cancelPending();
    	super.onDestroy();
	}
	
    /**
     * Sends the platform user id and site auth token. The callback does its UI work through
     * runOnUiThread or the main-looper Handler, so it does not depend on the thread that delivers
     * it.
     */
    private void RequestGameInfo() {
    	GamesInfoRequest.requestGamesInfos(PlayerProfile.INSTANCE.getPlatformUserId(), PlayerProfile.INSTANCE.getSiteAuthToken(), new IRestResponse() {

			@Override
			public void onReceive(boolean success, String data) {
				// Set on a transport failure, on a body whose success flag is false, or on any
				// exception while parsing or loading. The error dialog appears only when no games
				// info is cached: a failed first load shows it, while a failed later refresh
				// silently keeps the old counts.
				boolean forceError = false;
				try {
					if (success) {
						// A null or malformed body throws here or on isSuccess and ends in the
						// catch below as an error.
						GamesInfoResponseData gamesInfosResponseData = gson.fromJson(data, GamesInfoResponseData.class);
						if (gamesInfosResponseData.isSuccess()) {
							// The profile is loaded before updateGamesInfo, because that method
							// reads its data back from PlayerProfile rather than from the
							// response.
							PlayerProfile.INSTANCE.loadGamesInfo(gamesInfosResponseData.getServerInfo());
							updateGamesInfo();
							
						}
						else {
							forceError = true;
						}
					}
					else {
						forceError = true;
					}
					}
					catch (Exception e) {
						e.printStackTrace();
						forceError = true;
					}
					if ((forceError) && (PlayerProfile.INSTANCE.getGamesInfo() == null)) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// Any exception from showDialog is printed and swallowed, so
									// the loading screen is still hidden below.
									showDialog(DIALOG_ERROR);
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
					
					// Reached on success, on a reported failure and on a body that fails to parse.
					hideLoadingScreen();
			}
		});
	}

    /**
     * Atualiza as informacoes dos servidores
     */
    private void updateGamesInfo() {
    	
    	// Posted to the main looper because the REST callback calls this as well as onCreate, and
    	// all the work here touches views.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Each flag records whether its variant's key was present in the map; keys
					// other than the three variant strings are ignored. Example: a map holding
					// only the BURACO key with 152 players shows "152 online" on the open button,
					// while the other two show the unavailable text and are disabled at 0.5 alpha.
					boolean hasBuracoReceive = false;
					boolean hasBuracoFechadoReceive = false;
					boolean hasBuracoStblReceive = false;
					
					// A null games-info map throws here, and the catch below skips every update,
					// including the interrupted-game check.
					for (Map.Entry<String, GameInfoDetails> entry : PlayerProfile.INSTANCE.getGamesInfo().entrySet()) {
						String type = entry.getKey();
						GameInfoDetails gameInfo = entry.getValue();
						
						if (type.equals(BuracoType.getString(BuracoType.BURACO))) {
							hasBuracoReceive = true;
							// The label is the count, a space, then the localized "online" string.
							numPlayersBuraco.setText(gameInfo.getTotalPlayers() + " " + getResources().getString(R.string.online));
							btnBuracoAberto.setEnabled(true);
							btnBuracoAberto.setAlpha(1f);
						}
						else if (type.equals(BuracoType.getString(BuracoType.BURACO_FECHADO))) {
							hasBuracoFechadoReceive = true;
							numPlayersBuracoFechado.setText(gameInfo.getTotalPlayers() + " " + getResources().getString(R.string.online));
							btnBuracoFechado.setEnabled(true);
							btnBuracoFechado.setAlpha(1f);
						}
						else if (type.equals(BuracoType.getString(BuracoType.BURACO_FECHADO_STBL))) {
							hasBuracoStblReceive = true;
							numPlayersBuracoStbl.setText(gameInfo.getTotalPlayers() + " " + getResources().getString(R.string.online));
							btnBuracoStbl.setEnabled(true);
							btnBuracoStbl.setAlpha(1f);
						}
					}
					
					if (hasBuracoReceive) {
						btnBuracoAberto.setEnabled(true);
					}
					else {
						numPlayersBuraco.setText(getResources().getString(R.string.game_type_unavailable));
						btnBuracoAberto.setEnabled(false);
						btnBuracoAberto.setAlpha((float) 0.5);
					}
					if (hasBuracoFechadoReceive) {
						btnBuracoFechado.setEnabled(true);
					}
					else {
						numPlayersBuracoFechado.setText(getResources().getString(R.string.game_type_unavailable));
						btnBuracoFechado.setEnabled(false);
						btnBuracoFechado.setAlpha((float) 0.5);
					}
					if (hasBuracoStblReceive) {
						btnBuracoStbl.setEnabled(true);
					}
					else {
						numPlayersBuracoStbl.setText(getResources().getString(R.string.game_type_unavailable));
						btnBuracoStbl.setEnabled(false);
						btnBuracoStbl.setAlpha((float) 0.5);
					}
					// Runs after the buttons reflect availability, and runs again on every
					// games-info update.
					checkInterruptedGame();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});	
    }

    private void checkInterruptedGame() {
		// The stored interrupted game is cleared before rejoining, so later refreshes do not
		// trigger the rejoin again. The server command queue is emptied first, and the matching
		// click handler is then called with a null view, which the handlers never read.
		BuracoType interruptedGame = PlayerProfile.INSTANCE.getCurrentInterruptedGame();
		if (interruptedGame != null) {
			PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);
			
			ServerManager.INSTANCE.clearCommandQueue();
			
			if (interruptedGame == BuracoType.BURACO) {
				onClickBuracoAberto(null);
			}
			else if (interruptedGame == BuracoType.BURACO_FECHADO) {
				onClickBuracoFechado(null);
			}
			else if (interruptedGame == BuracoType.BURACO_FECHADO_STBL) {
				onClickBuracoSTBL(null);
			}
		}
	}
    
    /**
     * The update prompt appears only in Play Store builds whose multiplayer version is not the
     * latest, and is checked on every resume.
     */
    private void checkForUpdate() {
    	if (StoresConfigs.instance().isPlaystoreBuild() && 
    			
    			!AppUpdateManager.INSTANCE.isLatestMPVersion(getApplicationContext())) {
    		showDialog(DIALOG_UPDATE);
    	}
    }
	
	/** Configurando a função de cada botão */
	private void setupButtons() {
		
		// Botão buraco aberto
		btnBuracoAberto = (ImageButton) findViewById(R.id.btnBuracoAberto);
		// Each game button gets the same pressed-state alpha effect; click handling comes from the
		// onClick methods below.
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnBuracoAberto);
		
		// Botão buraco fechado
		btnBuracoFechado = (ImageButton) findViewById(R.id.btnBuracoFechado);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnBuracoFechado);
	
		// Botão buraco STBL
		btnBuracoStbl = (ImageButton) findViewById(R.id.btnBuracoStbl);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnBuracoStbl);
	}

	/**
	 * Atualiza os dados do jogador
	 */
	private void updatePlayerDetails() {
		// Views are looked up again on each call, because the nickname and avatar callbacks call
		// this method after a change.
		TextView textView = (TextView) findViewById(R.id.playerNick);
		textView.setText(PlayerProfile.INSTANCE.getUsername());

		avatar = (SmartImageView) findViewById(R.id.playerAvatar);

        // A non-negative id means the avatar value names a bundled drawable. A negative id makes
        // SmartImageView load the avatar value as an image URL.
        int avatarResourceID = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());
        if (avatarResourceID >= 0) {
            avatar.setImageResource(avatarResourceID);
        } 
        else if (avatarResourceID < 0) {
            avatar.setImageUrl(PlayerProfile.INSTANCE.getAvatar());
        }
        
		updatePlayerLoggedInfo();
	}
	
	private void updatePlayerLoggedInfo() {
		TextView textView = (TextView) findViewById(R.id.playerTypeVIP);
		Button btn = (Button) findViewById(R.id.loginOrSignup);
		
		// Account holders lose the login button, have their VIP status passed to the ads, and see
		// the VIP badge only when VIP. Guests see the login button and never the badge.
		if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) { //TEM LOGIN GALRELIO
			btn.setEnabled(false);
			btn.setVisibility(View.GONE);
			if (smartAds != null) {
				smartAds.registerPlayerVip(PlayerProfile.INSTANCE.isVip());
			}
			if (PlayerProfile.INSTANCE.isVip()) { //TEM LOGIN GALRELIO VIP
				textView.setVisibility(View.VISIBLE);
			}
			else {
				textView.setVisibility(View.GONE);
			}
		}
		else { //NÃO TEM LOGIN GALRELIO
			btn.setEnabled(true);
			btn.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and brings MainMenu forward with FLAG_ACTIVITY_CLEAR_TOP. Menu
		// opens the player options dialog and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			GameSoundsManager.INSTANCE.playAction();
			showDialog(DIALOG_PLAYER_OPTIONS);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The three click handlers differ only in variant and constants. Each records the variant in
	 * currentType and in Lobby's static fields, shows the loading screen, arms the connect flags,
	 * and connects using that variant's games-info entry and the platform user id.
	 */
	public void onClickBuracoAberto(View v) {
		AnalyticsManager.INSTANCE.sendEvent("MPSelectGame", "ClickBuracoAberto", "BuracoAberto", -1);
		currentType = BuracoType.BURACO;
		
		GameSoundsManager.INSTANCE.playAction();
		Lobby.buracoType = currentType;
		Lobby.buracoTypeName = BuracoType.getName(getApplicationContext(), currentType);
		
		showLoadingScreen();
		// Set before connect, so a failure reported during connect already finds an attempt in
		// progress and shows its alert.
		isTryingToConnect = true;
		isLoginSuccessful = false;
		
		// BURACO_OPEN, BURACO_CLOSED and BURACO_STBL pair with BURACO, BURACO_FECHADO and
		// BURACO_FECHADO_STBL across the three click handlers.
		BuracoGameManager.buracoType = BuracoGameManager.BURACO_OPEN;

		// The games-info entry for the variant carries the server host, which a later
		// connectServer command may overwrite before reconnect uses the same entry.
		ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo().get(BuracoType.getString((BuracoType.BURACO))), PlayerProfile.INSTANCE.getPlatformUserId());
        AnalyticsManager.INSTANCE.sendEvent("MPServerConnection", "ConnectionType", connectionType, -1l);
	}
	
	public void onClickBuracoFechado(View v) {
		AnalyticsManager.INSTANCE.sendEvent("MPSelectGame", "ClickBuracoFechado", "BuracoFechado", -1);
		currentType = BuracoType.BURACO_FECHADO;
		
		GameSoundsManager.INSTANCE.playAction();
		Lobby.buracoType = currentType;
		Lobby.buracoTypeName = BuracoType.getName(getApplicationContext(), currentType);
		
		showLoadingScreen();
		isTryingToConnect = true;
		isLoginSuccessful = false;
		BuracoGameManager.buracoType = BuracoGameManager.BURACO_CLOSED;

		// The same connect path as the open variant, using the BURACO_FECHADO entry.
		ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo().get(BuracoType.getString((BuracoType.BURACO_FECHADO))), PlayerProfile.INSTANCE.getPlatformUserId());
        AnalyticsManager.INSTANCE.sendEvent("MPServerConnection", "ConnectionType", connectionType, -1l);
	}
	
	public void onClickBuracoSTBL(View v) {
		AnalyticsManager.INSTANCE.sendEvent("MPSelectGame", "ClickBuracoStbl", "BuracoStbl", -1);
		currentType = BuracoType.BURACO_FECHADO_STBL;
		
		GameSoundsManager.INSTANCE.playAction();
		Lobby.buracoType = currentType;
		Lobby.buracoTypeName = BuracoType.getName(getApplicationContext(), currentType);
		
		showLoadingScreen();
		isTryingToConnect = true;
		isLoginSuccessful = false;
		BuracoGameManager.buracoType = BuracoGameManager.BURACO_STBL;

		// The same connect path, using the BURACO_FECHADO_STBL entry.
		ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo().get(BuracoType.getString((BuracoType.BURACO_FECHADO_STBL))), PlayerProfile.INSTANCE.getPlatformUserId());
        AnalyticsManager.INSTANCE.sendEvent("MPServerConnection", "ConnectionType", connectionType, -1l);
	}
	
	public void onClickOptions(View pView) {
		AnalyticsManager.INSTANCE.sendEvent("MPSelectGame", "ClickOptions", "Options", -1);
		GameSoundsManager.INSTANCE.playAction();
		startActivity(new Intent(this, OptionsActivity.class));
	}
	
	/**
	 * Método para ser chamado quando for solicitado alteração de avatar
	 * @param v
	 */
	public void onClickChangeAvatar(View v) {
		// Guests are sent to LoginSelect instead of getting the avatar dialog; onClickChangeNick
		// follows the same rule for the nickname dialog.
		AnalyticsManager.INSTANCE.sendEvent("MPLobby", "ClickAvatar", "Avatar", -1);
		if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
			showDialog(DIALOG_PLAYER_CHANGE_AVATAR);
		}
		else {
			startActivity(new Intent(getApplicationContext(), LoginSelect.class));
		}
	}
	
	/**
	 * Método para ser chamado quando for solicitado alteração do nick do jogador
	 * @param v
	 */
	public void onClickChangeNick(View v) {
		AnalyticsManager.INSTANCE.sendEvent("MPLobby", "ClickNickname", "Nickname", -1);
		if (!GalrelioPlayerManager.INSTANCE.isGuestUser(getApplicationContext())) {
			showDialog(DIALOG_PLAYER_CHANGE_NICK);
		}
		else {
			startActivity(new Intent(getApplicationContext(), LoginSelect.class));
		}
	}
	
	public void onClickLoginOrSignup(View view) {
		startActivity(new Intent(getApplicationContext(), LoginSelect.class));
	}
		
	@Override
	protected Dialog onCreateDialog(int id) {
		// onCreateDialog runs only the first time an id is shown after a removeDialog, which is
		// why handlers remove their dialog on close. The banner is hidden whenever a dialog is
		// built, and the shared dismiss listener at the end shows it again.
		if (smartAds != null) {
			smartAds.setBannerHidden(true);
		}
		Dialog dialog;
		switch (id) {
		// The update case returns early and skips the shared dismiss listener. It relies instead
		// on the listener set on DialogManager and on the handlers of its two buttons.
		case DIALOG_UPDATE:
			GameSoundsManager.INSTANCE.playWarning();

			// When the update is mandatory, dismissal leaves for MainMenu; otherwise it restores
			// the banner. The listener clears itself so later DialogManager dialogs do not run it.
			DialogManager.INSTANCE.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (AppUpdateManager.INSTANCE.isMPUpdateObrigatory()) {
			        	GameSoundsManager.INSTANCE.playWarning();
						finish();
						startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			        }	
		        	else {
		        		if (smartAds != null) {
		        			smartAds.setBannerHidden(false);
		        		}
		        		GameSoundsManager.INSTANCE.playAction();
		        	}
					DialogManager.INSTANCE.setOnDismissListener(null);
				}
			});
			// Cancel removes the dialog, then leaves for MainMenu only when the update is
			// mandatory; otherwise it just plays the action sound.
			dialog = DialogManager.INSTANCE.getUpdateDialog(this, null, new OnClickListener() { //Cancel
						
							@Override
							public void onClick(View v) {
								removeDialog(DIALOG_UPDATE);
					        	if (AppUpdateManager.INSTANCE.isMPUpdateObrigatory()) {
					        		GameSoundsManager.INSTANCE.playWarning();
					        		finish();
									startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					        	}
					        	else {
					        		GameSoundsManager.INSTANCE.playAction();
					        	}
							}
						});
			
			// A final copy, so the anonymous listener below can detach this dialog's dismiss
			// listener.
			final Dialog updateDialog = dialog;
			// Both dismiss listeners are cleared before removeDialog dismisses the dialog, so the
			// mandatory-update path cannot also start MainMenu. The store page is then opened, and
			// the activity finishes whether or not any app can handle the store link.
			dialog.findViewById(R.id.buttonPositive).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					updateDialog.setOnDismissListener(null);
					DialogManager.INSTANCE.setOnDismissListener(null);
					if (smartAds != null) {
						smartAds.setBannerHidden(false);
					}
					removeDialog(DIALOG_UPDATE);
					GameSoundsManager.INSTANCE.playAction();
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galrelio.buraco")));
					} catch (ActivityNotFoundException e) {
						// No app on the device handles the store link.
					}
					finish();
				}
			});
			return dialog;
		// Not cancelable, so OK is the only exit. OK drops the server callbacks, disconnects and
		// returns to MainMenu.
		case DIALOG_NOT_LOGGED:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this, getResources().getString(R.string.login), getResources().getString(R.string.need_to_be_logged), getResources().getString(com.lormeren.smartads.R.string.ok), new OnClickListener() {
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
					ServerManager.INSTANCE.clearCallBacks();
					ServerManager.INSTANCE.disconnect();
					removeDialog(DIALOG_NOT_LOGGED);
					finish();
					startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});
			dialog.setCancelable(false);
			break;
		case DIALOG_PLAYER_CHANGE_NICK:
			// A new nickname is saved to the profile and redrawn before the success alert. On
			// error, the message from the name manager is shown with the once-per-week notice
			// appended.
			dialog = ChangeNameManager.INSTANCE.getDialog(GameSelection.this, new IChangeNameCallBack() {
				
				@Override
				public void onNameChanged(String newNick) {
					try {
						PlayerProfile.INSTANCE.setUsername(newNick);
						updatePlayerDetails();
						removeDialog(DIALOG_PLAYER_CHANGE_NICK);
						showAlertDialog(getString(R.string.success_b), getString(R.string.nickname_changed_success));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onError(String errorMessage) {
					try {
						removeDialog(DIALOG_PLAYER_CHANGE_NICK);
						showAlertDialog(getString(R.string.error), errorMessage + getString(R.string.nickname_once_per_week));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onCancel() {
					try {
						GameSoundsManager.INSTANCE.playAction();
						removeDialog(DIALOG_PLAYER_CHANGE_NICK);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		case DIALOG_PLAYER_CHANGE_AVATAR:
			// Mirrors the nickname flow: success stores the avatar and redraws it, while an error
			// shows the manager's message unchanged.
			dialog = ChangeAvatarManager.INSTANCE.getDialog(this, new IChangeAvatarCallBack() {
				
				@Override
				public void onError(String errorMessage) {
					try {
						removeDialog(DIALOG_PLAYER_CHANGE_AVATAR);
						showAlertDialog(getString(R.string.error), errorMessage);
					}
					catch (Exception e) {
						e.printStackTrace();
					}	
				}
				
				@Override
				public void onCancel() {
					try {
						GameSoundsManager.INSTANCE.playAction();
						removeDialog(DIALOG_PLAYER_CHANGE_AVATAR);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onAvatarChanged(String newAvatar) {
					try {
						PlayerProfile.INSTANCE.setAvatar(newAvatar);
						updatePlayerDetails();
						removeDialog(DIALOG_PLAYER_CHANGE_AVATAR);
						showAlertDialog(getString(R.string.success_b), getString(R.string.success_change_avatar) + "\n");
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			break;
		// Shown by RequestGameInfo only when games info could not be loaded and nothing is cached.
		case DIALOG_ERROR:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this, getResources().getString(R.string.communication_error), getResources().getString(R.string.cant_communicate_server), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
					removeDialog(DIALOG_ERROR);
				}
			});
			break;
		case DIALOG_ERROR_MSG:
			GameSoundsManager.INSTANCE.playWarning();
			// Title and message come from the fields that showAlertDialog sets just before it
			// shows this id.
			dialog = DialogManager.INSTANCE.getAlert(this, genericErrorTitle, genericErrorMsg, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GameSoundsManager.INSTANCE.playAction();
					removeDialog(DIALOG_ERROR_MSG);
				}
			});
			break;
		case DIALOG_LOGIN_GALRELIO:
			GameSoundsManager.INSTANCE.playWarning();
			// Go-to-login finishes this screen and opens LoginGalrelio; cancel only closes the
			// dialog.
			dialog = DialogManager.INSTANCE.getAlertOptions(this, getResources().getString(R.string.account_galrelio), getResources().getString(R.string.logged_facebook_connect), getResources().getString(R.string.make_login), getResources().getString(R.string.cancel_b),
					new OnClickListener() { //Go to login
						
						@Override
						public void onClick(View v) {
							GameSoundsManager.INSTANCE.playAction();
							removeDialog(DIALOG_LOGIN_GALRELIO);
							finish();
							startActivity(new Intent(getApplicationContext(), LoginGalrelio.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					},
					new OnClickListener() { //Cancel
						
						@Override
						public void onClick(View v) {
							GameSoundsManager.INSTANCE.playAction();
							removeDialog(DIALOG_LOGIN_GALRELIO);
						}
					});
			break;
		case DIALOG_EXIT:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlertOptions(this, getResources().getString(R.string.leave),
					getResources().getString(R.string.leave_to_menu),
					getResources().getString(R.string.leave),
					getResources().getString(R.string.cancel_b),
					new OnClickListener() { //Leave
						
						@Override
						public void onClick(View v) {
							GameSoundsManager.INSTANCE.playAction();
							// Leaving drops the server callbacks and disconnects before returning
							// to MainMenu, so no server event reaches a finished screen.
							ServerManager.INSTANCE.clearCallBacks();
							ServerManager.INSTANCE.disconnect();
							removeDialog(DIALOG_EXIT);
							finish();
							startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					},
					new OnClickListener() { //Cancel
						
						@Override
						public void onClick(View v) {
							removeDialog(DIALOG_EXIT);
						}
					});
			break;
		case DIALOG_PLAYER_OPTIONS:
			// The item index handed to the click listener is the position in this array: 0
			// nickname, 1 avatar, 2 logout.
			final CharSequence[] items = {
					getResources().getString(R.string.change_nickname), getResources().getString(R.string.change_avatar), getResources().getString(R.string.leave_account)
					};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Removed before opening the next dialog, so the options list is rebuilt the
					// next time the menu key opens it.
					removeDialog(DIALOG_PLAYER_OPTIONS);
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
		case DIALOG_PLAYER_LOGOUT:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlertOptions(this, getResources().getString(R.string.leave),
					getResources().getString(R.string.disconnect_galrelio),
					getResources().getString(R.string.disconnect),
					getResources().getString(R.string.cancel_b),
					new OnClickListener() { //Leave
						
						@Override
						public void onClick(View v) {
							GameSoundsManager.INSTANCE.playAction();
							
							// Saved login data and the in-memory profile are both cleared before
							// returning to MainMenu, so the next visit finds the player logged
							// out.
							LoginSavedManager.INSTANCE.clearLoginData(getApplicationContext());
							PlayerProfile.INSTANCE.clear(getApplicationContext());
							removeDialog(DIALOG_PLAYER_OPTIONS);
							
				    		finish();
				            
							startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					},
					new OnClickListener() { //Cancel
						
						@Override
						public void onClick(View v) {
							GameSoundsManager.INSTANCE.playAction();
							removeDialog(DIALOG_PLAYER_LOGOUT);
						}
					});
			break;
			default:
				return super.onCreateDialog(id);
		}
		// Every dialog built by the switch, except the update dialog, restores the ad banner when
		// it closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (smartAds != null) {
					smartAds.setBannerHidden(false);
				}
			}
		});
		return dialog;
	}
	
	public void showAlertDialog(String title, String msg) {
		genericErrorTitle = title;
		genericErrorMsg = msg;
		// Removing first makes onCreateDialog run again with the new title and message; a cached
		// dialog would otherwise show the previous text.
		removeDialog(DIALOG_ERROR_MSG);
		showDialog(DIALOG_ERROR_MSG);
	}
	
	/**
	 * Shows the loading screen
	 */
	public void showLoadingScreen (){
		// Posted to the UI thread so server and REST callbacks can call this directly;
		// hideLoadingScreen works the same way.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					loadingScreen.setVisibility(View.VISIBLE);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Hides the loading screen
	 */
	public void hideLoadingScreen (){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// INVISIBLE hides the overlay but keeps its space in the layout.
					loadingScreen.setVisibility(View.INVISIBLE);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Verifica se todos os dados para redirecionar para o lobby foram recebidos
	 * @return true se deve redirecionar para o lobby
	 */
	private boolean startLobbyCheck(){
		// Clearing isTryingToConnect means a later connection drop shows no alert on this screen.
		// Server callbacks stay registered here, whereas startMatchCheck clears them. The return
		// value tells the player handler whether it still needs to try the match path.
		if(isPlayerReceived && isConnectLobbyReceived){
			hideLoadingScreen();
			isTryingToConnect = false;
			
			Intent myIntent = new Intent(getApplicationContext(), Lobby.class);
			
			startActivity(myIntent);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Verifica se todos os dados para redirecionar para o buraco foram recebidos
	 * @return true se deve redirecionar para o buraco
	 */
	private boolean startMatchCheck() {
		// Needs the player data plus connectMatch. Callbacks are cleared before Buraco starts so
		// this screen stops reacting to server events. MODE_MULTIPLAYER is the value this screen
		// uses for a server match.
		if (isPlayerReceived && isConnectMatchReceived) {
			hideLoadingScreen();
			isTryingToConnect = false;
			ServerManager.INSTANCE.clearCallBacks();
			BuracoGameManager.gameMode = BuracoGameManager.MODE_MULTIPLAYER;
			startActivity(new Intent(this, Buraco.class));
			return true;
		}
		return false;
	}

	@Override
	public void onConnectionFailed(BaseEvent event) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (isTryingToConnect) {
						hideLoadingScreen();
						isTryingToConnect = false;
						showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.error_server));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	@Override
	public void onLogin(BaseEvent event) {
		// Set on the server callback thread without posting; onLoginError reads it later on the UI
		// thread.
		isLoginSuccessful = true;
	}

	@Override
	public void onLoginError(BaseEvent event) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// A login error for an attempt that has already logged in is ignored.
					if (!isLoginSuccessful) {
						hideLoadingScreen();
						isTryingToConnect = false;
						
						showAlertDialog(getString(R.string.error), getString(R.string.could_not_login));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}	
			}
		});
	}

	@Override
	public void onConnectionLost(BaseEvent event) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (isTryingToConnect) {
						hideLoadingScreen();
						isTryingToConnect = false;
						
						showAlertDialog(getResources().getString(R.string.error), getResources().getString(R.string.error_server));
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}	
			}
		});
	}
	
	/**
	 * Reconecta no servidor
	 */
	private void reconnect() {
		// espera 500ms para dar tempo de desconectar antes de conectar no novo servidor
		final Timer timer = new Timer();
		// A one-shot Timer that cancels itself inside run so its thread ends. The connect call
		// runs on that timer thread and uses the currentType entry, whose host connectServer has
		// just replaced.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
						isTryingToConnect = true;
						isLoginSuccessful = false;
						ServerManager.INSTANCE.connect(getApplicationContext(), PlayerProfile.INSTANCE.getGamesInfo().get(BuracoType.getString(currentType)), PlayerProfile.INSTANCE.getPlatformUserId());
						timer.cancel();
			}
		}, 500);
	}

	@Override
	public void onCommandReceived(BaseEvent event) {
		
		// Each server command carries its name under "cmd" and an SFSObject under "params", whose
		// "cmdData" string holds the JSON payload. Names not handled below are ignored.
		SFSObject recParams = (SFSObject) event.getArguments().get("params");
		String jsonCmd = recParams.getUtfString("cmdData");
		
		// The room name is stored before the check. If the player command has not yet arrived,
		// startLobbyCheck returns false and the player handler completes the move later. Example:
		// connectLobby sets its flag and fails the check, then player arrives and opens Lobby.
		if (event.getArguments().get("cmd").equals("connectLobby")) {
			ConnectLobbyData goToLobby = gson.fromJson(jsonCmd, ConnectLobbyData.class);
			
			ServerManager.INSTANCE.setCurrentRoomName(goToLobby.getLobbyName());
			isConnectLobbyReceived = true;
			startLobbyCheck();
		}
		else if (event.getArguments().get("cmd").equals("connectMatch")) {
			// Same pattern as connectLobby: the match room name is stored, then startMatchCheck
			// waits for the player command if it has not arrived.
			ConnectMatchData goToGame = gson.fromJson(jsonCmd, ConnectMatchData.class);
			
			ServerManager.INSTANCE.setCurrentRoomName(goToGame.getMatchRoomName());
			isConnectMatchReceived = true;
			startMatchCheck();
		}
		else if (event.getArguments().get("cmd").equals("connectServer")) {
			ConnectServerData goToServer = gson.fromJson(jsonCmd, ConnectServerData.class);
			// The new host is written into the cached entry for the current variant.
			// isTryingToConnect is cleared before disconnecting, so the connection loss this
			// causes shows no error, and reconnect sets it back to true.
			PlayerProfile.INSTANCE.getGamesInfo().get(BuracoType.getString(currentType)).setServerHost(goToServer.getHostName());

			isTryingToConnect = false;
			ServerManager.INSTANCE.disconnect();
			reconnect();
		}
		else if(event.getArguments().get("cmd").equals("player")){
			// The profile is loaded before the flag is set. The lobby path is checked first, and
			// the match path only when the lobby is not ready.
			PlayerData playerData = gson.fromJson(jsonCmd, PlayerData.class);
			
			//preenche playerProfile
			PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), playerData);
			
			isPlayerReceived = true;
			if (!startLobbyCheck()) {
				startMatchCheck();
			}
		}
		else if (event.getArguments().get("cmd").equals("profile")) {
			// Updates the stored profile only; it never changes the navigation flags.
			ProfileData profileData = gson.fromJson(jsonCmd, ProfileData.class);
			PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(), profileData);
		}
	}
	
    /**
     * A null active network throws inside the try and yields NoConnection, as does any network
     * type other than Wi-Fi or mobile, such as Ethernet.
     */
    private String getConnectionType() {
        try {
            int type = connectivityManager.getActiveNetworkInfo().getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    return CONNECTION_TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return CONNECTION_TYPE_WWAN;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return CONNECTION_TYPE_NO_CONNECTION;
    }
}
