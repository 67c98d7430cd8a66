/*
 * Single-player game setup screen: the player picks one of three game variants, then a player
 * count, and the game (or a tutorial first) is started. Each variant click stores that variant's
 * title and rule texts in fields, sets the global rules and single-player mode on
 * BuracoGameManager, then shows an overlay popup. The popup copies those fields into its text
 * views, and a 2- or 4-player click clears any saved game, stores the count and launches.
 * Lifecycle methods register and unregister this activity for named ad events, which onPostedEvent
 * turns into alerts. On resume a possible update dialog is shown, built in onCreateDialog.
 */
package com.galrelio.singleplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.lormeren.buraco.model.BuracoType;
import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.smartads.AdManagerEvents;
import com.lormeren.smartads.SmartAds;
import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.buraco.Buraco;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.PreferenceRules;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.buraco.tutorial.BuracoTutorial;
import com.galrelio.buraco.tutorial.BuracoTutorialManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.invitefriends.InviteFriendsDialog;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.menu.StatsBuraco;
import com.galrelio.update.AppUpdateManager;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

/**
 * Implements the ad-event listener so that onPostedEvent receives only the string events
 * registered in onStart and onResume, for as long as they stay registered.
 */
public class SPNewGame extends AppCompatActivity implements AdManagerEvents.AdManagerEventsListener {

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; they must differ because the
	 * platform caches each managed dialog by its id.
	 */
	private static final int DIALOG_UPDATE = 10;
	private static final int DIALOG_ALERT = 1;

	/**
	 * Text for the DIALOG_ALERT dialog; showAlert(String) sets it before calling showDialog, so
	 * onCreateDialog reads the latest value.
	 */
	private String alertTextString;
	/**
	 * Event action used by the 2/4-player handlers; set by whichever variant handler opened the
	 * popup.
	 */
	private String analyticsBuracoType;
	/**
	 * Its visibility doubles as the "popup is open" flag that onKeyDown tests for the back key.
	 */
	private LinearLayout transparentBackground;
	/**
	 * Null when the store configuration disables it, so every use below is null-checked.
	 */
	private SmartAds smartAds;

	private ImageButton btnClosePopup;
	private ImageButton btn2Players;
	private ImageButton btn4Players;
	private TextView descSameValue;
	private TextView descDiscardPile;
	private TextView descGoingOut;
	private TextView buracoTypeTitle;
	private TableLayout popupNumPlayers;

	/**
	 * These four fields are filled by a variant handler and read by showPopupNumPlayers; they must
	 * be set before the popup is shown.
	 */
	private String buracoType;
	private String sameValueRule;
	private String discardPileRule;
	private String goingOutRule;


	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);

		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.sp_new_game);

		if (StoresConfigs.instance().isToUseSmartAds()) {
			smartAds = new SmartAds(this);
		}

		// Builds for other stores hide the achievements and leaderboard buttons; the null checks
		// cover a layout that lacks those ids.
		if (!StoresConfigs.instance().isPlaystoreBuild()) {
			View v = findViewById(R.id.achievements_button);
			if( v != null ) {
				v.setVisibility( View.GONE );
			}

			v = findViewById(R.id.leaderboard_button);
			if( v != null ) {
				v.setVisibility( View.GONE );
			}
		}

		// Makes the hardware volume keys adjust the music stream on this screen.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// récuperation du boutons -----------------------------------------------------------
		ImageButton btnBuracoAberto = (ImageButton) findViewById(R.id.btnBuracoAberto);
		ImageButton btnBuracoFechado = (ImageButton) findViewById(R.id.btnBuracoFechado);
		ImageButton btnBuracoSTBL = (ImageButton) findViewById(R.id.btnBuracoSTBL);
		TextView btnPlayTranca = (TextView) findViewById(R.id.btnPlayTranca);
		ImageView btnPlayTrancaIcon = (ImageView) findViewById(R.id.btnPlayTrancaIcon);
		ImageButton btnOptions = (ImageButton) findViewById(R.id.btnOptions);
		ImageButton btnStats = (ImageButton) findViewById(R.id.btnStats);
		ImageButton btnInvite = (ImageButton) findViewById(R.id.btnInvite);

		// Popup views are kept in fields because show, hide and doEnableButtons use them after
		// onCreate.
		transparentBackground = (LinearLayout) findViewById(R.id.transparentBackground);
		popupNumPlayers = (TableLayout) findViewById(R.id.popupNumPlayers);
		btnClosePopup = (ImageButton) findViewById(R.id.btnClosePopup);
		btn2Players = (ImageButton) findViewById(R.id.btn2Players);
		btn4Players = (ImageButton) findViewById(R.id.btn4Players);

		// efeito quando precionado ----------------------------------------------------------
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnBuracoAberto);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnBuracoFechado);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnBuracoSTBL);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnPlayTranca, btnPlayTrancaIcon);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnOptions);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnStats);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnInvite);

		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnClosePopup);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btn2Players);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(btn4Players);

		ButtonEffectHelper.addAlphaOnImageButtonPressed((ImageButton) findViewById(R.id.leaderboard_button));

		//textviews do popup de jogadores
		buracoTypeTitle = (TextView)findViewById(R.id.buracoTypeTitle);
		descSameValue = (TextView)findViewById(R.id.descSameValue);
		descDiscardPile = (TextView)findViewById(R.id.descDiscardPile);
		descGoingOut = (TextView)findViewById(R.id.descGoingOut);

		// The player-count popup and its dimmed background start hidden until a variant is chosen.
		transparentBackground.setVisibility(View.GONE);
		popupNumPlayers.setVisibility(View.GONE);

		// Hide Navigation
		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Immersive mode is reapplied each time the window regains focus, for example after a
		// dialog or another window has taken it.
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Hide Navigation
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	/**
	 * Metodo que verifica se o SP possui atualização
	 */
	private void checkForUpdate() {
		// Only Play Store builds check for updates; an outdated version opens DIALOG_UPDATE
		// through onCreateDialog.
		if( StoresConfigs.instance().isPlaystoreBuild() ) {
			if (!AppUpdateManager.INSTANCE.isLatestSPVersion(getApplicationContext())) {
				showDialog(DIALOG_UPDATE);
			}
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Registered here and unregistered in onStop, so banner-click analytics are only sent
		// while the activity is started.
		AdManagerEvents.registerListener(this, "konLeaveApplication");  
		AnalyticsManager.INSTANCE.sendView("SPNewGame");
		AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "view", "gametypeSP");

		// Play Games is connected only on Play Store builds, matching the hidden leaderboard
		// button on other builds.
		if (shouldConnectPlayGames()) {
			GooglePlayGames.instance().connect(this);
		}
	}

	private boolean shouldConnectPlayGames() {
		return StoresConfigs.instance().isPlaystoreBuild();
	}
	
	@Override 
	public void onStop(){
		super.onStop();
		AdManagerEvents.unregisterListener(this, "konLeaveApplication");  
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Hidden on every resume, so returning from the game or options shows the variant chooser
		// instead of a stale popup.
		hidePopupNumPlayers();
		
		// verifica se há uma nova atualização disponivel ----------------------
		checkForUpdate();
		
		// register for adds events
		AdManagerEvents.registerListener(this, "kadsRemoved");
	    // These five purchase and restore events are unregistered in onPause; both sets must stay
	    // identical or a registration outlives the visible activity.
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The same result is handed in turn to Play Games, Facebook and SmartAds without filtering
		// by requestCode here.
		super.onActivityResult(requestCode, resultCode, data);

		//Make results from Google Play Get Connection
		handleGooglePlayGamesResult(requestCode, resultCode, data);

		// Make results from Facebook
		FacebookManager.instance().onActivityResult(requestCode, resultCode, data);

		if (smartAds != null) {
			smartAds.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private void handleGooglePlayGamesResult(int requestCode, int resultCode, Intent data) {
		// A toast is shown for an internet error, and the result is still forwarded to the Play
		// Games instance afterward.
		if (GooglePlayGames.isInternetError(requestCode, resultCode, data)) {
			Toast.makeText(this, getString(R.string.message_no_internet), Toast.LENGTH_SHORT).show();
		}
		GooglePlayGames.instance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	// Delega ação de botões, quando pressionados.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes the popup when it is open; otherwise it returns to the main menu. Returning
		// true stops the default back behaviour, which would only finish this activity.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "button.back");

			if(transparentBackground.isShown()) {
				hidePopupNumPlayers();
			}
			else {
				// CLEAR_TOP removes activities stacked above an existing MainMenu, and finish
				// drops this one, so the back stack does not grow.
				startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}

			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			GameSoundsManager.INSTANCE.playAction();
			startActivity(new Intent(this, OptionsActivity.class));
			handled = true;
		} else {
			// Keys other than back and menu get the default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * All three variant handlers follow the same order: fill the text fields, set rules and mode,
	 * then show the popup, which reads those fields.
	 */
	public void onClickBuracoAberto(View v) {
		AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "button.aberto");

		buracoType = BuracoType.getName(getApplicationContext(), BuracoType.BURACO);
		analyticsBuracoType = "ClickBuracoAberto";
		sameValueRule = getString(R.string.buraco_aberto_rule_1);
		discardPileRule = getString(R.string.buraco_aberto_rule_2);
		goingOutRule = getString(R.string.buraco_aberto_rule_3);
		GameSoundsManager.INSTANCE.playAction();
		// Rules and the single-player mode are stored globally before the player count is picked,
		// so the game screen finds them already set.
		BuracoGameManager.setRules(getApplicationContext(), BuracoGameManager.BURACO_OPEN);
		BuracoGameManager.gameMode = BuracoGameManager.MODE_SINGLE;
		showPopupNumPlayers();
	}
	
	public void onClickBuracoFechado(View v) {
		AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "button.fechado");

		buracoType = BuracoType.getName(getApplicationContext(), BuracoType.BURACO_FECHADO);
		analyticsBuracoType = "ClickBuracoFechado";
		sameValueRule = getString(R.string.buraco_fechado_rule_1);
		discardPileRule = getString(R.string.buraco_fechado_rule_2);
		goingOutRule = getString(R.string.buraco_fechado_rule_3);
		GameSoundsManager.INSTANCE.playAction();
		BuracoGameManager.setRules(getApplicationContext(), BuracoGameManager.BURACO_CLOSED);
		BuracoGameManager.gameMode = BuracoGameManager.MODE_SINGLE;
		showPopupNumPlayers();
	}
	
	public void onClickBuracoSTBL(View v) {
		AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "button.STBL");

		buracoType = BuracoType.getName(getApplicationContext(), BuracoType.BURACO_FECHADO_STBL);
		analyticsBuracoType = "ClickBuracoStbl";
		sameValueRule = getString(R.string.buraco_stbl_rule_1);
		discardPileRule = getString(R.string.buraco_stbl_rule_2);
		goingOutRule = getString(R.string.buraco_stbl_rule_3);
		GameSoundsManager.INSTANCE.playAction();
		BuracoGameManager.setRules(getApplicationContext(), BuracoGameManager.BURACO_STBL);
		BuracoGameManager.gameMode = BuracoGameManager.MODE_SINGLE;
		showPopupNumPlayers();
	}

	public void onClickRemoveAds(View v) {
	}

	public void onClickPlayTranca(View v) {
		try {
			// The launch intent is null when that package is not installed, which selects the
			// web-link branch. If starting either activity throws, the exception is caught and the
			// click has no further effect.
			Intent goToTrancaIntent = getPackageManager().getLaunchIntentForPackage("com.galrelio.tranca");

			if(goToTrancaIntent != null){
				AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "button.tranca", 1L);
				AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "trancainstalado");
				startActivity(getPackageManager().getLaunchIntentForPackage("com.galrelio.tranca"));

			}else{
				AnalyticsManager.INSTANCE.sendEvent("home", "click", "button.tranca", 0L);
				AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "trancanaoinstalado");
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://games-service.example/client-service/mobile/url/redirect/5")));
			}

		} catch (Exception e) {}
	}

	@Override
	public void onPostedEvent(String event, HashMap<String, Object> params) {
		// Each purchase or restore event maps to a title and message pair for showAlert; the
		// leave-application event only sends an analytics event.
		if ("kadsRemoved".equals(event)){
			showAlert(R.string.success_b, R.string.product_purchase_success);
		} else if ("kadsNotRemoved".equals(event)){
			showAlert(R.string.product_purchase_order_error, R.string.product_purchase_order_error_info);
		} else if ("kadsRemoveCanceled".equals(event)){
			showAlert(R.string.product_purchase_order_canceled, R.string.product_purchase_order_canceled_info);
		} else if ("kadsRestored".equals(event)){
			showAlert(R.string.success_b, R.string.product_restore_success);
		} else if ("kadsNotRestored".equals(event)){
			showAlert(R.string.error, R.string.product_restore_error_info);
		} else if ("konLeaveApplication".equals(event)){			
			AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "button.banner");
		}
	}
	
	/**
	 * The dialog is built inside runOnUiThread, so events delivered on any thread still show it on
	 * the UI thread; runOnUiThread runs it at once when already there.
	 */
	private void showAlert(final int title, final int message){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(SPNewGame.this);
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
	
	public void onClickOptions(View v) {
		AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "button.conf");
		GameSoundsManager.INSTANCE.playAction();
		startActivity(new Intent(this, OptionsActivity.class));	
	}		
	
	public void onClickStats(View v) {
		AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "button.stats");
		GameSoundsManager.INSTANCE.playAction();
		startActivity(new Intent(this, StatsBuraco.class));
	}

	public void onClickInviteFriends(View v) {
		AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "button.friends");

		// The banner is hidden while the invite dialog is open and shown again from its close
		// callback.
		if (smartAds != null) {
			smartAds.setBannerHidden(true);
		}

		try {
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
		} catch (Exception ex) {
			ex.printStackTrace();
			Crashlytics.logException( ex );
		}
	}

	public void onClickClosePopupNumPlayers(View v) {
		GameSoundsManager.INSTANCE.playAction();
		hidePopupNumPlayers();
	}
	
	public void onClick2Players(View v) {
		// The label is built by createAnalyticsLabel, and -1 is sent as the event value. The saved
		// game is cleared and the count stored as text before goToGame starts the next screen.
		AnalyticsManager.INSTANCE.sendEvent("SinglePlayer", analyticsBuracoType, createAnalyticsLabel(2), -1L);
		GameSoundsManager.INSTANCE.playAction();
		SaveGameManager.clearSavedGame(getApplicationContext());
		PreferenceRules.setNumPlayers(getApplicationContext(), "2");
		goToGame();
	}

	public void onClick4Players(View v) {
		// Same sequence as onClick2Players, with the count 4.
		AnalyticsManager.INSTANCE.sendEvent("SinglePlayer", analyticsBuracoType, createAnalyticsLabel(4), -1L);
		GameSoundsManager.INSTANCE.playAction();
		SaveGameManager.clearSavedGame(getApplicationContext());
		PreferenceRules.setNumPlayers(getApplicationContext(), "4");
		goToGame();
	}
	
	public void leaderboardButtonOnClick(View view) {
		AnalyticsManager.INSTANCE.sendEvent("gametypeSP", "click", "button.leaderboard");

		BuracoApplication.setSpecialCase();
		// A player who signed out explicitly is asked to sign in first, and leaderboards open only
		// in the success callback; otherwise they open directly.
		if (GooglePlayGames.instance().playerExplicitySignedOut()) {
			GooglePlayGames.instance().signIn(this, new GooglePlayGames.ConnectCallback() {
				@Override
				public void onSuccess() {
					GooglePlayGames.instance().showLeaderboards(SPNewGame.this);
				}

				@Override
				public void onFailed(int errorCode) {
					// TODO: Handle with errors
				}
			});
		} else {
			GooglePlayGames.instance().showLeaderboards(this);
		}
	}

	/**
	 * The popup texts come from the fields set by the last variant handler, and the buttons are
	 * enabled before the overlay becomes visible.
	 */
	private void showPopupNumPlayers(){
		GameSoundsManager.INSTANCE.playWarning();
		
		buracoTypeTitle.setText(buracoType);
		descSameValue.setText(sameValueRule);
		descDiscardPile.setText(discardPileRule);
		descGoingOut.setText(goingOutRule);
		doEnableButtons(true);
		
		transparentBackground.setVisibility(View.VISIBLE);
		popupNumPlayers.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both views are hidden together, because onKeyDown judges the popup state by the background
	 * alone.
	 */
	private void hidePopupNumPlayers(){
		transparentBackground.setVisibility(View.GONE);
		popupNumPlayers.setVisibility(View.GONE);
	}
	
	private void doEnableButtons(boolean value){
		btn2Players.setEnabled(value);
		btn4Players.setEnabled(value);
		btnClosePopup.setEnabled(value);
	}
	
	/**
	 * Public entry point for a free-text alert: the text is stored in alertTextString, then
	 * DIALOG_ALERT is shown on the UI thread, and exceptions from showDialog are printed.
	 */
	public void showAlert(String _alertTextString) {
		alertTextString = _alertTextString;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					showDialog(DIALOG_ALERT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// An id matching no case returns null.
		Dialog dialog = null;

		switch (id) {
		// Alertas gerais
		case DIALOG_ALERT: {
			GameSoundsManager.INSTANCE.playWarning();
			// removeDialog on close discards the cached dialog, so the next
			// showDialog(DIALOG_ALERT) builds a new one with the current alertTextString.
			dialog = DialogManager.INSTANCE.getAlert(this, getString(R.string.warning), alertTextString, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_ALERT);
				}
			});
			// Dismissing the alert shows the banner again if SmartAds is active.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (smartAds != null) {
						smartAds.setBannerHidden(false);
					}
				}
			});
			break;
		}

		// Verificação de atualização
		case DIALOG_UPDATE: {
			GameSoundsManager.INSTANCE.playWarning();
			// The shared DialogManager dismiss listener is set before the update dialog is built.
			// On dismiss, a mandatory update finishes this screen and goes to the main menu; the
			// listener then clears itself so it does not fire for later dialogs.
			DialogManager.INSTANCE.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if( AppUpdateManager.INSTANCE.isSPUpdateObrigatory() ) {
						GameSoundsManager.INSTANCE.playWarning();
						finish();
						startActivity( new Intent( getApplicationContext(), MainMenu.class ).setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
					} else {
						GameSoundsManager.INSTANCE.playAction();
					}
					DialogManager.INSTANCE.setOnDismissListener(null);
				}
			});

			// The close button repeats the dismiss decision: mandatory updates leave for the main
			// menu, optional ones just play a sound.
			dialog = DialogManager.INSTANCE.getUpdateDialog(this, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_UPDATE);
					if (AppUpdateManager.INSTANCE.isSPUpdateObrigatory()) {
						GameSoundsManager.INSTANCE.playWarning();
						finish();
						startActivity( new Intent( getApplicationContext(), MainMenu.class ).setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
					} else {
						GameSoundsManager.INSTANCE.playAction();
					}
				}
			});

			// The positive button's listener is replaced. Both dismiss listeners are cleared
			// before removeDialog, because removeDialog dismisses the dialog and would otherwise
			// trigger the main-menu redirect.
			final Dialog dialog1 = dialog;
			dialog.findViewById(R.id.buttonPositive).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.setOnDismissListener(null);
					DialogManager.INSTANCE.setOnDismissListener(null);
					removeDialog(DIALOG_UPDATE);
					GameSoundsManager.INSTANCE.playAction();
					try {
						// Without an app that handles the market link, ActivityNotFoundException
						// is ignored, and finish still runs.
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.galrelio.buraco")));
					} catch (ActivityNotFoundException e) {
						// No app on the device handles the store link.
					}
					finish();
				}
			});
			break;
		}

		}

		return dialog;
	}

	private String createAnalyticsLabel(int numPlayers) {
		// Player count, a pipe, then the stored difficulty; with 4 players the label starts with
		// "4|".
		return  numPlayers + "|" + PreferenceRules.getDifficult(getApplicationContext());
	}

	private void goToGame() {
		// The tutorial is marked as shown before it starts, so it appears only while
		// mustShowTutorial says so. The game class goes along as the nextActivity extra.
		if (BuracoTutorialManager.INSTANCE.mustShowTutorial(getApplicationContext())) {
			BuracoTutorialManager.INSTANCE.registerTutorialShown(getApplicationContext());
			Intent tutorial = new Intent(this, BuracoTutorial.class);
			tutorial.putExtra("nextActivity", Buraco.class);
			startActivity(tutorial);
		} else {
			startActivity(new Intent(this, Buraco.class));
		}
	}

}
