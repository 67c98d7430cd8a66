/*
 * Signs the player in to the game server with Facebook credentials. onCreate starts the Facebook
 * login; when it succeeds, the Facebook user is requested and its id and access token go into
 * fields that loginGalrelio sends, with the stored guest id, to LoginFacebookRequest. A successful
 * server reply saves the token, loads the player profile and settings, and opens the next screen.
 * Every failure goes through showError, which stores the text in errorMessage before the dialog
 * built by onCreateDialog reads it. The intent extras read in onCreate decide which activity
 * startNextActivity opens.
 */
package com.galrelio.multiplayer.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.lormeren.smartads.SmartAds;
import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.facebook.FacebookUser;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.LoginFacebookRequest;
import com.galrelio.multiplayer.rest.callback.ILoginCallback;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.notification.GameNotificationManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.ImmersiveUtil;

public class LoginFacebook extends Activity {
	
	/**
	 * Filled in onUserInfoData just before loginGalrelio reads them; both stay null until then.
	 */
	private String facebookAuthToken;
	private String facebookUserId;
	private static final int DIALOG_ERROR = 1;
	private Class<?> afterLoginActivity;
	private boolean doClearTop;
	private String sourceReference;
	/**
	 * Written by showError and read by onCreateDialog, so it must hold the new text before
	 * showDialog runs.
	 */
	private String errorMessage = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_login_facebook);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		
		// This is a two-stage chain: the Facebook login, then a profile request. The server login
		// starts only when both succeed, and each stage shows its own failure message.
		FacebookManager.instance().login(this, new FacebookManager.FBMLoginCallback() {		
			@Override
			public void onUserData(Object data) {
				FacebookManager.instance().requestMe(new FacebookManager.FBMRequestUserInfoCallback() {
					
					@Override
					public void onUserInfoData(Object data) {
						FacebookUser user = null;
						
						try {
							// A null or wrongly typed result makes getId or the cast throw, which
							// lands in the catch and shows the same message as a failed request.
							user = (FacebookUser)data;
							facebookUserId = user.getId();
							facebookAuthToken =  FacebookManager.instance().getAccessToken();
							// No email is sent on the first attempt; processErrorLoginResponse may
							// retry with the device email when the server asks for one.
							loginGalrelio(null);
						} catch (Exception e) {
							showError(getString(R.string.could_not_obtain_informations_from_facebook_verify_connection));
						}
					}
					
					@Override
					public void onError(String error) {
						showError(getString(R.string.could_not_obtain_informations_from_facebook_verify_connection));
					}
				});
			}
			
			@Override
			public void onError(String error) {
				showError(getString(R.string.could_not_login_to_facebook_verify_connection));
			}
		});		
				
		Bundle extras = getIntent().getExtras();
		
		if(extras!=null){
			// The caller passes a Class object as this extra. A missing doClearTop reads as false,
			// and a missing sourceReference stays null.
			afterLoginActivity = (Class<?>) extras.get("afterLoginActivity");
			doClearTop = extras.getBoolean("doClearTop");
			sourceReference = extras.getString("sourceReference");
		}else{
			// A null target makes startNextActivity fall back to GameSelection.
			afterLoginActivity=null;
		}
		
		ImmersiveUtil.hideSystemUI(getWindow());
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Reapplies immersive mode each time the window regains focus.
	    if (hasFocus) {
	        ImmersiveUtil.hideSystemUI(getWindow());
	    }
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	//fim método onStart
	
	@Override
	public void onStop() {
		super.onStop();		
	}
	@Override
	protected void onDestroy() {
		// Cancels any server login request still pending from loginGalrelio.
		LoginFacebookRequest.INSTANCE.cancelPending();		
		super.onDestroy();				
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to FacebookManager; the login begun in onCreate was
		// handed this activity.
		FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
	}
	
	private void loginGalrelio(String overridenEmail) {
		LoginFacebookRequest.INSTANCE.login(this.getApplicationContext(), GalrelioPlayerManager.INSTANCE.getGuestId(getApplicationContext()), facebookUserId, facebookAuthToken, overridenEmail, true, new ILoginCallback() {
				
			@Override
			public void onResponseReceived(LoginResponse loginResponse) {
				if(loginResponse.isSuccess()){
					// The Facebook token is saved only after the server accepts the login.
					LoginSavedManager.INSTANCE.saveLoginFacebook(getApplicationContext(), facebookAuthToken);
					processLoginResponse(loginResponse);
				} else {
					processErrorLoginResponse(loginResponse);
				}	
			}
					
			@Override
			public void onError(String errorMessage) {
				showError(errorMessage);				
			}
		});			
	}

	public void processLoginResponse(LoginResponse loginResponse) {
		PlayerProfile.INSTANCE.loadFromLoginData(getApplicationContext(), loginResponse);		
		// When FacebookManager has no cached user, the email is saved later, from a callback, and
		// possibly after this activity has finished.
		savePlayerEmail(getApplicationContext());
		GalrelioPlayerManager.INSTANCE.setPlayerId(loginResponse.getIdUser(), getApplicationContext());
		GalrelioPlayerManager.INSTANCE.setUserName(loginResponse.getUsername(), getApplicationContext());
		// For VIP players, the fill-all-matches and new-match notifications are cancelled.
		if (loginResponse.isVip()) {
			GameNotificationManager.INSTANCE.cancelFillAllMatchesNotification(getApplicationContext());
			GameNotificationManager.INSTANCE.cancelNewMatchNotification(getApplicationContext());
		}

		if (StoresConfigs.instance().isToUseSmartAds()){
			// The SmartAds registration is posted to the UI thread because this method runs from
			// the request callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new SmartAds(LoginFacebook.this).registerPlayerVip(loginResponse.isVip());
				}
			});
		}
		startNextActivity();
		// Finishing after the next activity starts keeps the login screen out of the back stack.
		finish();
	}
	
	public void processErrorLoginResponse(LoginResponse loginResponse){
		// For example, if the server answers with LOGIN_MUST_SEND_EMAIL_ERROR and the device has
		// an email account, the same login is sent again with that email. With no email, the
		// generic message is shown.
		if(loginResponse.getErrorCode()==LoginFacebookRequest.LOGIN_MUST_SEND_EMAIL_ERROR){
			String userEmail = DeviceInfoHelper.INSTANCE.getDeviceUserEmail(getApplicationContext());
			if(userEmail!=null){
				loginGalrelio(userEmail);
			}else{
				showError(getString(R.string.could_not_login_to_galrelio_verify_connection));
			}			
		}else if(loginResponse.getErrorMessage()!=null && loginResponse.getErrorMessage().length()>0){
			showError(loginResponse.getErrorMessage());
		}else{
			showError(getString(R.string.could_not_login_to_galrelio_verify_connection));
		}
	}

	/**
	 * Callers include network and Facebook callbacks, so the dialog itself is posted to the UI
	 * thread.
	 */
	public void showError(String errorMessage){
		this.errorMessage = errorMessage; 
        //Needs to run on UI Thread;
        runOnUiThread(new Runnable() {
        	public void run() {
		        try{
		        	// Any exception from showDialog is printed and otherwise ignored.
		        	showDialog(DIALOG_ERROR);
		        }catch (Exception e) {
		        	e.printStackTrace();
		        }
        	}
        });
	}	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR:
			// The text is taken from errorMessage when the dialog is created. Because the button
			// calls removeDialog, the next showError builds a fresh dialog with the new message
			// instead of reusing the old one.
			dialog = DialogManager.INSTANCE.getAlert(this, 
					false, 
					getResources().getString(R.string.error), 
					errorMessage,
					new View.OnClickListener() {
						
			    		@Override
			    		public void onClick(View v) {
			    			removeDialog(DIALOG_ERROR);
			    			finish();
			    			// Closes this screen and returns to LoginSelect, clearing the
			    			// activities above it.
			    			startActivity(new Intent(getApplicationContext(), LoginSelect.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			    		}
			    	});			
			 		
		}//fim switch
		
		return dialog;
	}//fim método onCreateDialog
	
	private void startNextActivity(){
		// GameSelection is used unless the caller named another target.
		Intent nextActivityIntent = new Intent(getApplicationContext(),GameSelection.class);
		if(afterLoginActivity!=null){
			nextActivityIntent= new Intent(getApplicationContext(),afterLoginActivity);			
			if(doClearTop){
				// The clear-top flag is applied only when the caller asked for it, and only to a
				// custom target.
				nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			if(sourceReference!=null){
				nextActivityIntent.putExtra("sourceReference", sourceReference);
			}
		}
		startActivity(nextActivityIntent);	
	}
	
	/**
	 * Uses the cached Facebook user when there is one; otherwise it requests the user and saves
	 * the email from the reply. A failed request saves nothing.
	 */
	private static void savePlayerEmail(Context context){
		if(FacebookManager.instance().getUser() == null){
			FacebookManager.instance().requestMe(new FacebookManager.FBMRequestUserInfoCallback() {
				
				@Override
				public void onUserInfoData(Object data) {
					FacebookUser fbUser = (FacebookUser)data;
					GalrelioPlayerManager.INSTANCE.setUserEmail(fbUser.getEmail(), context);
				}
				
				@Override
				public void onError(String error) {
				}
			});		
		} else {
			FacebookUser fbUser = FacebookManager.instance().getUser();
			GalrelioPlayerManager.INSTANCE.setUserEmail(fbUser.getEmail(),context);
		}		
	}
}//fim classe principal
