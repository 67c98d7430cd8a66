/*
 * Runs the home screen. It wires up the menu buttons and sends a single-player start either to a
 * saved-game prompt or to a new game. Multiplayer goes through a network check, then to a saved
 * login, a one-time Facebook connect popup, or guest login. Numbered dialogs are built in
 * onCreateDialog, which hides the ad banner; their buttons or the shared dismiss listener remove
 * the dialog and call updateBannerState to bring the banner back. Lifecycle callbacks pair up the
 * services: smartAds (only when the store config enables it) resumes in onResume and pauses in
 * onPause, the ad-event listener lives from onStart to onStop, and Play Games connects in onStart
 * and disconnects in onDestroy on Play Store builds.
 */
package com.galrelio.menu;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeren.customevents.CustomEvents;
import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.smartads.AdManagerEvents;
import com.lormeren.smartads.SmartAds;
import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.buraco.Buraco;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.Stats;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.invitefriends.InviteFriendsDialog;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.multiplayer.login.LoginFacebook;
import com.galrelio.multiplayer.login.LoginGuest;
import com.galrelio.multiplayer.login.LoginGalrelio;
import com.galrelio.multiplayer.login.LoginSavedManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.onlineservice.IGalrelioOnlineCallBack;
import com.galrelio.onlineservice.GalrelioOnlineService;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.rating.AppRater;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.singleplayer.friendsrequest.FriendsRequestManager;
import com.galrelio.update.AppUpdateManager;
import com.galrelio.util.ImmersiveUtil;

import java.util.HashMap;

/**
 * Listens to ad-manager events so that a banner tap which leaves the app is recorded as an
 * analytics click.
 */
public class MainMenu extends AppCompatActivity implements AdManagerEvents.AdManagerEventsListener {

	private static final String LIST_OF_APPS_FROM_GALRELIO_URL = "market://search?q=pub:Galrelio.com";
	/**
	 * Ids passed to showDialog and matched in onCreateDialog. They must stay distinct, because
	 * removeDialog(id) discards the cached dialog stored under that id.
	 */
	private static final int DIALOG_3G_CONNECTION = 5;
	private static final int DIALOG_NO_CONNECTION = 4;
	private static final int DIALOG_UPDATED = 3;
	private static final int DIALOG_UPDATE = 2;
	private static final int DIALOG_CONTINUE_GAME = 1;
	private static final int DIALOG_END_GAME = 6;

	/**
	 * Preference flag for the Facebook connect popup. Once it is true, players with no saved login
	 * go straight to guest login.
	 */
	private static final String LOGIN_POPUP_ALREADY_SHOWN_KEY = "loginPopupAlreadyShownKey";

	/**
	 * Null when the store config turns smart ads off; each use outside onCreate checks for null
	 * first.
	 */
	private SmartAds smartAds;

	private ImageButton btnMultiplayer;
	private ImageButton btnConfig;
	private ImageButton btnSound;
	private ImageButton btnInviteFriends;
	private Button btnSinglePlayer;
	private Button btnPlayTranca;
	/**
	 * Non-null only while the connect popup is attached to mainLayout. onBackPressed uses it to
	 * choose between closing the popup and asking to leave.
	 */
	private View popupConnectFB;
	private RelativeLayout mainLayout;
	private LayoutInflater inflater;
	private TextView numPlayerOnlineText;
	/**
	 * Looked up again on every multiplayer click rather than once at creation.
	 */
	private ConnectivityManager connectivityManager;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys control the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.setContentView(R.layout.menu);

		// Ads are set up only when the store config allows them: the banner is shown, VIP status
		// is registered and earlier purchases are restored.
		if (StoresConfigs.instance().isToUseSmartAds()) {
			smartAds = new SmartAds(this);
			smartAds.enableBanner();
			smartAds.setBannerHidden(false);
			smartAds.registerPlayerVip(GalrelioPlayerManager.INSTANCE.isVip(this));
			smartAds.resume(this);
			smartAds.restorePurchases();
		}

		// Builds for other stores remove the achievements and leaderboard buttons. The null checks
		// let a layout without them still load.
		if (! StoresConfigs.instance().isPlaystoreBuild()) {
			View v;
			v = findViewById(R.id.achievements_button);
			if (v != null) { v.setVisibility(View.GONE); }
			v = findViewById(R.id.leaderboard_button);
			if (v != null) { v.setVisibility(View.GONE); }
		}

		CustomEvents.instance().setupApplication(null, null);

		btnSinglePlayer = (Button) findViewById(R.id.btnSinglePlayer); 
		btnPlayTranca = (Button) findViewById(R.id.btnPlayTranca); 
		btnMultiplayer = (ImageButton) findViewById(R.id.btnMultiplayer);
		btnConfig	= (ImageButton) findViewById(R.id.btnOptions);
		btnSound = (ImageButton) findViewById(R.id.btnSound);
		btnInviteFriends	= (ImageButton) findViewById(R.id.btnInviteFriends);
		numPlayerOnlineText = (TextView) findViewById(R.id.numPlayerOnlineText);
		ImageButton btnMoreGames = (ImageButton) findViewById(R.id.btnMoreGames);

		// INVISIBLE rather than GONE keeps the button's space in the layout, and disabling it
		// stops clicks.
		if(StoresConfigs.instance().isToHideMoreGamesButton() && btnMoreGames != null) {
			btnMoreGames.setVisibility(android.view.View.INVISIBLE);
			btnMoreGames.setEnabled(false);
		}

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Any exception while adding press effects is printed and swallowed, so the rest of
		// onCreate still runs.
		try {
			ButtonEffectHelper.addAlphaOnButtonPressed(btnSinglePlayer);
			ButtonEffectHelper.addAlphaOnButtonPressed(btnPlayTranca);
			ButtonEffectHelper.addAlphaOnImageButtonPressed(btnMultiplayer);
			ButtonEffectHelper.addAlphaOnImageButtonPressed(btnConfig);
			ButtonEffectHelper.addAlphaOnImageButtonPressed(btnSound);
			ButtonEffectHelper.addAlphaOnImageButtonPressed(btnInviteFriends);
			ButtonEffectHelper.addAlphaOnImageButtonPressed(btnMoreGames);
			ButtonEffectHelper.addAlphaOnImageButtonPressed((ImageButton)findViewById(R.id.achievements_button));

		} catch(Exception e){
			e.printStackTrace();
		}

		FriendsRequestManager.INSTANCE.loadFacebookFriends(null);

		// The font path is handed to AppRater, which decides on its own whether to show the rating
		// box.
		if(StoresConfigs.instance().isToShowRateBox()) {

			String fontPath = "fonts/KOMIKAX_0.ttf";
			//		 Show a dialog if meets conditions
			AppRater.app_launched(this, fontPath);
		}

		Stats.load(this.getApplicationContext());

		// Immersive mode is set at creation and set again whenever the window regains focus,
		// because the system bars can return after a dialog or an app switch.
		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsManager.INSTANCE.sendView("MainMenu");
		AnalyticsManager.INSTANCE.sendEvent("home", "view", "mainmenu");

		// The name registered here must match the case in onPostedEvent. It is unregistered in
		// onStop, so banner events only arrive while the screen is visible.
		AdManagerEvents.registerListener(this, "konLeaveApplication");

		// Uses the same Play Store check as the disconnect in onDestroy, so connect and disconnect
		// stay paired.
		if(shouldConnectOnPlayGames()){
			GooglePlayGames.instance().connect(this);
		}
    }

	private boolean shouldConnectOnPlayGames() {
		return StoresConfigs.instance().isPlaystoreBuild();
	}

	@Override
	public void onStop() {
		super.onStop();

		AdManagerEvents.unregisterListener(this, "konLeaveApplication");
	}

	@Override
	protected void onResume() {
		super.onResume();  // Always call the superclass method first

		this.updateSoundButton();

	    // Refreshed on every resume. The count arrives through a callback, not as a return value.
	    this.updateNumberOfPlayersOnline();

		// At most one update dialog per resume. A finished update shows the thank-you notice and
		// is marked processed so that notice appears once. Otherwise an outdated version gets the
		// update offer, unless it was already shown today, and the showing is recorded.
		if (AppUpdateManager.INSTANCE.hasAppBeenUpdated(this)) {
			showDialog(DIALOG_UPDATED);
			AppUpdateManager.INSTANCE.setUpdatedProcessed(this);
		} else if (!AppUpdateManager.INSTANCE.isLatestSPVersion(this) && !AppUpdateManager.INSTANCE.isUpdatePopupShownToday(this)) {
			showDialog(DIALOG_UPDATE);
			AppUpdateManager.INSTANCE.registerUpdatePopupShown(this);
		}

		if(smartAds!=null){
			smartAds.resume(this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		if(smartAds!=null){
			smartAds.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(StoresConfigs.instance().isPlaystoreBuild()){
			GooglePlayGames.instance().disconnect();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	boolean value = false;

    	// The menu key opens the same options screen as the options button; every other key gets
    	// default handling.
    	if (keyCode == KeyEvent.KEYCODE_MENU) {

    		GameSoundsManager.INSTANCE.playAction();

    		this.startActivity(new Intent(this, OptionsActivity.class));
    		
    		value = true;
    	} else {
    		value = super.onKeyDown(keyCode, msg);
    	}
    	    	
    	return value;
    }

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to both the Play Games and the Facebook handlers, with no filtering by
		// requestCode here.
		handleGooglePlayGamesResult(requestCode, resultCode, data);
		FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
	}

	private void handleGooglePlayGamesResult(final int requestCode, final int resultCode, final Intent data) {
		// Play Games internet errors get a toast, and the result is still forwarded afterwards.
		if(GooglePlayGames.isInternetError(requestCode, resultCode, data)) {
			Toast.makeText(this, getString(R.string.message_no_internet), Toast.LENGTH_SHORT).show();
		}

		GooglePlayGames.instance().onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {

	   // Back closes an open Facebook popup first. Only when no popup is open does it ask whether
	   // to leave.
	   if(popupConnectFB != null){
		   closePopup();
	   } else {
		   showDialog(DIALOG_END_GAME);
	   }
    }

    @Override
	protected Dialog onCreateDialog(final int id) {

    	// The banner stays hidden while a dialog is up. updateBannerState restores it from the
    	// dialog buttons or the dismiss listener.
    	if(smartAds!=null){
    		smartAds.setBannerHidden(true);
    	}

    	Dialog dialog = null;

    	// Set on the shared DialogManager before the builder calls below, with this id captured.
    	// Dismissing the dialog, for example with back, restores the banner and removes the cached
    	// dialog so the next showDialog builds a fresh one.
    	DialogManager.INSTANCE.setOnDismissListener(onDismissListener(id));

    	switch (id) {
    	// Continue resumes the saved game through goToGame; the other button removes the prompt
    	// and opens the new-game screen.
    	case DIALOG_CONTINUE_GAME: {

			GameSoundsManager.INSTANCE.playWarning();

    		dialog = DialogManager.INSTANCE.getAlertOptions(
					this,
					this.getResources().getString(R.string.saved_game),
					this.getResources().getString(R.string.incomplete_game),
					this.getResources().getString(R.string.dialog_continue),
					this.getResources().getString(R.string.new_game),
					new View.OnClickListener() {
						public void onClick(View v) {
							goToGame();
						}
					},
					new View.OnClickListener() {
						public void onClick(View v) {
							AnalyticsManager.INSTANCE.sendEvent("ContinueGamePopup", "NewGame", "NewGame", -1L);
							MainMenu.this.removeDialog(DIALOG_CONTINUE_GAME);
							MainMenu.this.startActivity(new Intent(MainMenu.this, SPNewGame.class));
						}
					});

    		break;
    	}    	
    	case DIALOG_UPDATE:
			GameSoundsManager.INSTANCE.playWarning();

			// Non-VIP players get an extra string appended to the message; for VIP players the
			// empty string leaves only the base text.
			String additionalMessage = "";
			if(!GalrelioPlayerManager.INSTANCE.isVip(this.getApplicationContext())) {
				additionalMessage = this.getResources().getString(R.string.updating_game);
			}

			dialog = DialogManager.INSTANCE.getAlertOptions(
					this,
					this.getResources().getString(R.string.update_disponible),
					this.getResources().getString(R.string.new_version_disponible) + additionalMessage,
					this.getResources().getString(R.string.update),
					this.getResources().getString(R.string.not_now),
					new View.OnClickListener() {
						public void onClick(View v) {
							AnalyticsManager.INSTANCE.sendEvent("UpdateGamePopup", "Update", "Update", -1L);
							MainMenu.this.removeDialog(DIALOG_UPDATE);
							GameSoundsManager.INSTANCE.playAction();
							// If no app on the device handles the store link, the exception is
							// caught. The dialog has already been removed, so the player stays on
							// the menu.
							Intent browserIntent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galrelio.buraco"));
							try {
								MainMenu.this.startActivity(browserIntent1);
							} catch (ActivityNotFoundException e) {
								// No app on the device handles the store link.
							}
						}
					},
					new View.OnClickListener() {
						public void onClick(View v) {
							AnalyticsManager.INSTANCE.sendEvent("UpdateGamePopup", "NotNow", "NotNow", -1L);
							MainMenu.this.removeDialog(DIALOG_UPDATE);
						}
					});
			break;

    	case DIALOG_UPDATED:
			GameSoundsManager.INSTANCE.playWarning();

			String message = "";
			if(!GalrelioPlayerManager.INSTANCE.isVip(this.getApplicationContext())) {
				message = this.getResources().getString(R.string.updated_game);
			}

    		dialog = DialogManager.INSTANCE.getAlert(
					this,
					this.getResources().getString(R.string.updated),
					this.getResources().getString(R.string.thanks_for_updating) + message,
					new View.OnClickListener() {
						public void onClick(View v) {
							MainMenu.this.removeDialog(DIALOG_UPDATED);
						}
					});
			break;

    	// The only button restores the banner and closes the alert; multiplayer does not start.
    	case DIALOG_NO_CONNECTION:
			GameSoundsManager.INSTANCE.playWarning();

    		dialog = DialogManager.INSTANCE.getAlert(
					this,
					"Sem Conexão com a Internet",
					"Verifique sua conexão ou jogue Sozinho com Robôs",
					new View.OnClickListener() {
						public void onClick(View v) {
							MainMenu.this.updateBannerState();
							MainMenu.this.removeDialog(DIALOG_NO_CONNECTION);
						}
					});

    		break;

    	// The mobile-data warning is advisory: Continue goes on to online play. Dismissing it any
    	// other way only runs the dismiss listener, so play does not start.
    	case DIALOG_3G_CONNECTION:
			GameSoundsManager.INSTANCE.playWarning();

    		dialog = DialogManager.INSTANCE.getAlert(
					this,
					"Importante",
					"A internet móvel 3G ou 2G costuma ser instável. \n Recomendamos usar uma rede Wifi para uma melhor experiência de jogo.",
					"Continuar",
					new View.OnClickListener() {
						public void onClick(View v) {
							MainMenu.this.updateBannerState();
							MainMenu.this.removeDialog(DIALOG_3G_CONNECTION);
							proceedWithPlayingOnline();
						}
					});

    		break;

		// Confirming ends the activity. Declining restores the banner and keeps the menu open.
		case DIALOG_END_GAME:
			GameSoundsManager.INSTANCE.playWarning();

    		dialog = DialogManager.INSTANCE.getAlertOptions(
					this,
					getStringFromResource(R.string.dialog_leave_title),
					getStringFromResource(R.string.dialog_leave_message),
					getStringFromResource(R.string.dialog_leave_confirm),
					getStringFromResource(R.string.dialog_leave_denied),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainMenu.this.finish();
							MainMenu.this.removeDialog(DIALOG_END_GAME);
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainMenu.this.updateBannerState();
							MainMenu.this.removeDialog(DIALOG_END_GAME);
						}
					});

			break;
    	}

    	// Returns null for any id not handled above.
    	return dialog;
    }

    private void updateNumberOfPlayersOnline() {

	    // The callback can arrive off the UI thread, so the text view is updated through
	    // runOnUiThread.
	    GalrelioOnlineService.INSTANCE.getTotalOnlineWithCallBack(new IGalrelioOnlineCallBack() {

		    @Override
		    public void onReceiveTotalOnline(final String total) {
			    MainMenu.this.runOnUiThread(new Runnable() {
				    @Override
				    public void run() {
					    // For a total of "152", the label reads "152 " followed by the
					    // players_online string.
					    numPlayerOnlineText.setText(total + " " + getResources().getString(R.string.players_online));
				    }
			    });
		    }
	    });
    }
    
    /**
     * Called on resume and after each toggle, so a sound change made in the options screen shows
     * when the player returns.
     */
    private void updateSoundButton() {
    	if (GameSoundsManager.INSTANCE.isSoundEnabled()) {
    		btnSound.setImageResource(R.drawable.btn_sound_on);
    	} else {
    		btnSound.setImageResource(R.drawable.btn_sound_off);
    	}
    }

	public void onClickSound(final View v) {
		AnalyticsManager.INSTANCE.sendEvent("home", "click", "button.sound");

		// Flips the stored sound setting, then redraws the icon from the new value.
		GameSoundsManager.INSTANCE.setSoundEnabled(! GameSoundsManager.INSTANCE.isSoundEnabled());
		updateSoundButton();
	}
    
	public void onClickSinglePlayer(final View v) {

		AnalyticsManager.INSTANCE.sendEvent("home","click", "button.singleplayer");
		GameSoundsManager.INSTANCE.playAction();

		// With a saved game the player chooses between continuing and starting over; otherwise a
		// new game opens directly.
		if(SaveGameManager.hasSavedGame(this)) {
			showDialog(DIALOG_CONTINUE_GAME);
		} else {
			startActivity(new Intent(this, SPNewGame.class));
		}
	}

	public void onClickMultiplayer(final View v) {

		try {
			connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);

			// No connectivity service or no active network shows the no-connection alert. Mobile
			// data shows the warning, whose Continue leads on to online play. Any other network
			// type goes on directly, and any exception counts as no connection.
			if (connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null) {
				showDialog(DIALOG_NO_CONNECTION);
				return;

			} else if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
					showDialog(DIALOG_3G_CONNECTION);
					return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			showDialog(DIALOG_NO_CONNECTION);
			return;
		}

		proceedWithPlayingOnline();
	}

	public void onClickMoreGames(final View v) {
		AnalyticsManager.INSTANCE.sendEvent("home","click", "button.moregames");

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LIST_OF_APPS_FROM_GALRELIO_URL));
		// The intent is started from the application context rather than the activity, which
		// Android only allows with FLAG_ACTIVITY_NEW_TASK.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			this.getApplicationContext().startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			// No app on the device handles the store link.
		}
	}

	public void achievementsButtonOnClick(final View v) {
		AnalyticsManager.INSTANCE.sendEvent("home", "click", "button.achievements");

		// After an explicit sign-out the player is signed in first, and achievements appear only
		// on success; a failed sign-in does nothing.
		if(GooglePlayGames.instance().playerExplicitySignedOut()) {
			BuracoApplication.setSpecialCase();
			GooglePlayGames.instance().signIn(this, new GooglePlayGames.ConnectCallback() {
				@Override
				public void onSuccess() {
					BuracoApplication.setSpecialCase();
					GooglePlayGames.instance().showAchievements(MainMenu.this);
				}

				@Override
				public void onFailed(final int result) {

				}
			});

		} else {
			BuracoApplication.setSpecialCase();
			GooglePlayGames.instance().showAchievements(this);
		}
	}

	/**
	 * Called straight from the multiplayer click or from the mobile-data warning's Continue
	 * button.
	 */
	private void proceedWithPlayingOnline() {
		AnalyticsManager.INSTANCE.sendEvent("home","click", "button.multiplayer");
		GameSoundsManager.INSTANCE.playAction();

		// A saved Galrelio login takes priority over a saved Facebook login. Only with neither
		// does play fall back to the popup or to guest login.
		if(LoginSavedManager.INSTANCE.hasLoginGalrelio(getApplicationContext())) {

			AnalyticsManager.INSTANCE.sendEvent("home", "autologin", "login.galrelio");
			// Both saved-login branches set auto-login to true before opening their login screen;
			// the branch with no saved login sets it to false.
			PlayerProfile.INSTANCE.setAutoLogin(true);
			this.startActivity(new Intent(this, LoginGalrelio.class));

		} else if(LoginSavedManager.INSTANCE.hasLoginFacebook(getApplicationContext())) {

			AnalyticsManager.INSTANCE.sendEvent("home", "autologin", "login.facebook");
			PlayerProfile.INSTANCE.setAutoLogin(true);

			this.startActivity(new Intent(this, LoginFacebook.class));

		} else {

			AnalyticsManager.INSTANCE.sendEvent("home", "autologin", "login.noautologin");
			PlayerProfile.INSTANCE.setAutoLogin(false);

			// Verify if was shown the connect with facebook
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			boolean loginPopupAlreadyShown = sharedPreferences.getBoolean(LOGIN_POPUP_ALREADY_SHOWN_KEY, false);

			// The flag is saved before the popup appears, so the popup is offered at most once
			// even if the app closes while it is open. The apply call writes to disk
			// asynchronously.
			if(! loginPopupAlreadyShown) {

				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putBoolean(LOGIN_POPUP_ALREADY_SHOWN_KEY, true);
				editor.apply();

				showPopupConnectFB();

			} else {
				this.startActivity(new Intent(this, LoginGuest.class));
			}
		}
	}
	
	public void onClickOptions(final View v) {
		AnalyticsManager.INSTANCE.sendEvent("home","click", "button.conf");
		GameSoundsManager.INSTANCE.playAction();

		this.startActivity(new Intent(this, OptionsActivity.class));
	}

	private void showPopupConnectFB() {
		// Inflated with mainLayout as parent only for layout params (attachToRoot false), then
		// added explicitly so popupConnectFB holds the popup view itself.
		popupConnectFB = inflater.inflate(R.layout.popup_menu_connect_fb, mainLayout, false);

		GameSoundsManager.INSTANCE.playWarning();

		mainLayout.addView(popupConnectFB);
	}

	public void onClickConnectFacebook(final View v) {

		// Both outcomes close the popup first. Success opens the Facebook login screen; an error
		// shows a toast and leaves the player on the menu.
		FacebookManager.instance().login(this, new FacebookManager.FBMLoginCallback() {

			@Override
			public void onUserData(final Object data) {
				closePopup();

				MainMenu.this.startActivity(new Intent(getApplicationContext(), LoginFacebook.class));
			}

			@Override
			public void onError(final String error) {
				closePopup();

				Toast.makeText(getApplicationContext(), MainMenu.this.getResources().getString(R.string.facebook_not_connected), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Declining the Facebook popup falls through to guest login, the same path later clicks take
	 * once the popup flag is set.
	 */
	public void onClickLater(final View v) {
		closePopup();

		this.startActivity(new Intent(this, LoginGuest.class));
	}

	/**
	 * Does nothing when no popup is open. Clearing the field sends the next back press to the
	 * leave dialog.
	 */
	public void closePopup(){
		if(popupConnectFB != null) {
			mainLayout.removeView(popupConnectFB);
			popupConnectFB = null;
		}
	}
	
	public void onClickInviteFriends(final View v) {
		AnalyticsManager.INSTANCE.sendEvent("home", "click", "button.friends");

	    // FragmentManager
	    FragmentManager fm = this.getFragmentManager();

		// The invite dialog is a fragment, not one of the numbered dialogs, so the banner is
		// hidden here and brought back through its close callback.
		InviteFriendsDialog inviteFriendsDialog = new InviteFriendsDialog();

		inviteFriendsDialog.setCloseDialogCallback(new InviteFriendsDialog.ICloseDialog() {

		    @Override
		    public void onCloseDialog() {

			    MainMenu.this.updateBannerState();
		    }
	    });

		inviteFriendsDialog.show(fm, "fragment_invite_friends");

	    if(smartAds!=null) {
		    smartAds.setBannerHidden(true);
	    }
	}

	/**
	 * A new listener is built for each dialog id, so dismissing one dialog removes only its own
	 * cached instance.
	 */
	private DialogInterface.OnDismissListener onDismissListener(final int dialogId) {

		return new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				MainMenu.this.updateBannerState();
				MainMenu.this.removeDialog(dialogId);
			}
		};
	}

	private void updateBannerState() {
		// The banner comes back only when ads are enabled, the player is not VIP and ad removal
		// has not been bought; otherwise it stays hidden.
		if(! GalrelioPlayerManager.INSTANCE.isVip(this) && smartAds != null && !smartAds.isRemoveAdsPurchased()){
            smartAds.setBannerHidden(false);
        }
	}

	public String getStringFromResource(final int resourceId) {
		return this.getResources().getString(resourceId);
	}

	private void goToGame(){
		AnalyticsManager.INSTANCE.sendEvent("ContinueGamePopup", "Continue", "Continue", -1L);
		MainMenu.this.removeDialog(DIALOG_CONTINUE_GAME);
		// The shared game mode is set to single player before the game activity starts, so the
		// game opens in that mode when it continues the saved game.
		BuracoGameManager.gameMode = BuracoGameManager.MODE_SINGLE;
		MainMenu.this.startActivity(new Intent(MainMenu.this, Buraco.class));
	}

	public void onClickPlayTranca(final View view) {
		try {
			Intent goToTrancaIntent = getPackageManager().getLaunchIntentForPackage("com.galrelio.tranca");
			// If the companion app is installed, it is launched and the analytics value is 1.
			// Otherwise a web link opens and the value is 0. Any exception is printed and the
			// player stays on the menu.
			if(goToTrancaIntent != null){
				AnalyticsManager.INSTANCE.sendEvent("home", "click", "button.tranca", 1L);
				this.startActivity(getPackageManager().getLaunchIntentForPackage("com.galrelio.tranca"));
			}
			else{
				AnalyticsManager.INSTANCE.sendEvent("home", "click", "button.tranca", 0L);
				this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.adjust.com/1vbhgw")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostedEvent(final String type, final HashMap<String, Object> data) {
		// Only the leave-application ad event is recorded, as a banner click; other event types
		// are ignored.
		switch (type) {
			case "konLeaveApplication":
				AnalyticsManager.INSTANCE.sendEvent("home", "click", "button.banner");
				break;
			default:
				break;
		}
	}
}
