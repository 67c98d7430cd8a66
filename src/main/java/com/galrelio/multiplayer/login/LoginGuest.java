/*
 * Signs the player in as a guest, with no input from the player. onCreate reads the target
 * activity, clear-top flag and source reference from the intent, then loginAsGuest sends the
 * stored guest id to LoginGuestRequest. On success, the guest id returned by the server is stored
 * and the reply is copied into a LoginResponse so PlayerProfile can load it. startNextActivity
 * then opens the target screen. On failure, showError sets errorMessage and shows a dialog that
 * leads back to LoginSelect.
 */
package com.galrelio.multiplayer.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.LoginGuestRequest;
import com.galrelio.multiplayer.rest.callback.ILoginGuestCallback;
import com.galrelio.multiplayer.rest.response.LoginGuestResponse;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.ImmersiveUtil;

public class LoginGuest extends Activity{
	
	private static final int DIALOG_ERROR = 1;	
	private Class<?> afterLoginActivity;
	private boolean doClearTop;	
	private String sourceReference; 
	/**
	 * Written by showError and read by onCreateDialog when the dialog is built.
	 */
	private String errorMessage = "";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_login_guest);		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Bundle extras = getIntent().getExtras();
		
		if(extras!=null){
			// The caller passes a Class object here. A missing doClearTop reads as false, and a
			// missing sourceReference stays null.
			afterLoginActivity = (Class<?>) extras.get("afterLoginActivity");
			doClearTop = extras.getBoolean("doClearTop");
			sourceReference = extras.getString("sourceReference");
		}else{
			afterLoginActivity=null;
		}
		
		// The login starts after the extras are stored, so startNextActivity sees them.
		loginAsGuest();	
		
		ImmersiveUtil.hideSystemUI(getWindow());
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if (hasFocus) {
	        ImmersiveUtil.hideSystemUI(getWindow());
	    }
	}
	
	private void loginAsGuest() {
		LoginGuestRequest.INSTANCE.login(this.getApplicationContext(), GalrelioPlayerManager.INSTANCE.getGuestId(getApplicationContext()), new ILoginGuestCallback() {
				
			@Override
			public void onResponseReceived(LoginGuestResponse loginResponse) {
				if(loginResponse.isSuccess()){
					// The guest id issued by the server replaces the stored one, so later logins
					// send that id.
					GalrelioPlayerManager.INSTANCE.setGuestId(getApplicationContext(), loginResponse.getGuestId());
					processLoginResponse(loginResponse);
				} else {
					// A non-empty server message is shown as is; otherwise a fixed text is used.
					if(loginResponse.getErrorMessage()!=null && loginResponse.getErrorMessage().length()>0){
						showError(loginResponse.getErrorMessage());
					}else{
						showError("Não foi possível efetuar seu login. Por favor verifique sua conexão com a internet e tente novamente");
					}
				}	
			}
					
			@Override
			public void onError(String errorMessage) {
				// A request error discards its own message and shows the fixed text.
				showError("Não foi possível efetuar seu login. Por favor verifique sua conexão com a internet e tente novamente");				
			}
		});	
	}

	public void processLoginResponse(LoginGuestResponse loginResponse) {
		// Only id, avatar path, username, VIP flag and auth token are copied; other LoginResponse
		// fields keep their defaults.
		LoginResponse auxResponse = new LoginResponse();
		auxResponse.setIdUser(loginResponse.getIdUser());
		auxResponse.setAvatarPath(loginResponse.getAvatarPath());
		auxResponse.setUsername(loginResponse.getUsername());
		auxResponse.setVip(loginResponse.isVip());
		auxResponse.setAuthToken(loginResponse.getAuthToken());
		PlayerProfile.INSTANCE.loadFromLoginData(getApplicationContext(), auxResponse);
		startNextActivity();
		// Finishing after the next activity starts keeps this screen out of the back stack.
		finish();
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
		// Cancels any guest login request still pending from loginAsGuest.
		LoginGuestRequest.INSTANCE.cancelPending();		
		super.onDestroy();				
	}

	public void showError(String errorMessage){		
		// Called from the request callback, so the dialog is posted to the UI thread.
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
			dialog = DialogManager.INSTANCE.getAlert(this, 
					false, 
					getResources().getString(R.string.error), 
					errorMessage,
					new View.OnClickListener() {
						
			    		@Override
			    		public void onClick(View v) {
			    			// Removing the dialog makes the next showError build a fresh one with
			    			// its own message instead of reusing the cached dialog.
			    			removeDialog(DIALOG_ERROR);
			    			finish();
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
}//fim classe principal
