/*
 * Lets a player sign in with email and password, either typed or loaded from credentials kept by
 * LoginSavedManager, and sends them through RestRequestsManager. The response callback parses the
 * JSON into a LoginResponse. On success it goes to validateLogin, which stores the credentials,
 * fills PlayerProfile and GalrelioPlayerManager and opens the next screen; on failure it shows one
 * of the managed dialogs built in onCreateDialog. A loading overlay is shown while a request is
 * out, and every response branch hides it again. The overlay and error paths post to the UI thread
 * through runOnUiThread, so they can be called from the request and dialog callbacks.
 */
package com.galrelio.multiplayer.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeren.ui.dialog.DialogManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.help.PlayingOnline;
import com.galrelio.multiplayer.dialogs.forgotpassword.ForgotPasswordManager;
import com.galrelio.multiplayer.dialogs.forgotpassword.IForgotPasswordCallback;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.LoginResponse;
import com.galrelio.notification.GameNotificationManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.ImmersiveUtil;

public class LoginGalrelio extends Activity
{  
	/**
	 * Screen to open after a successful login; null means the default GameSelection screen is
	 * used.
	 */
	private Class<?> afterLoginActivity;
	/**
	 * When true, the next screen is started with FLAG_ACTIVITY_CLEAR_TOP; it only takes effect
	 * when afterLoginActivity is set.
	 */
	private boolean doClearTop = false;
	/**
	 * Value passed to the next screen as the "sourceReference" extra, but only when
	 * afterLoginActivity is set.
	 */
	private String sourceReference;
	/**
	 * Email to prefill when no saved credentials exist.
	 */
	private String preloadEmail;
	
	/**
	 * Last parsed server response; validateLogin reads the user id, username and VIP flag from it,
	 * so it must be set before that call.
	 */
	private LoginResponse loginResponse;
	private LinearLayout loadingScreen;
	
    private EditText playerEmail;
    private EditText playerPassword;
    /**
     * Text for the ERROR dialog, set by showError just before that dialog is rebuilt.
     */
    private String errorMessage;
    
    private static final Gson gson = new GsonBuilder().create();
	
	/**
	 * Dialog ids for showDialog and onCreateDialog; each one selects a single case there.
	 */
	public static final int ERROR = 1;
	public static final int FORGOT_PASSWORD = 2;
	public static final int MUST_LOGIN_FACEBOOK = 3;
	public static final int PASSWORD_RESET = 4;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_login_galrelio);
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ImageButton btnPlayNow = (ImageButton) findViewById(R.id.btnPlayNow);
        ButtonEffectHelper.addAlphaOnImageButtonPressed(btnPlayNow);
        
        this.loadingScreen = (LinearLayout) this.findViewById(R.id.loading_screen);
        this.loadingScreen.setVisibility(LinearLayout.INVISIBLE);
        
        this.playerEmail = (EditText) this.findViewById(R.id.inputEmail);
        this.playerPassword = (EditText) this.findViewById(R.id.inputPwd);
        
        // The keyboard's Done action in the password field submits the form the same way the Play
        // button does, then closes the soft keyboard.
        this.playerPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent arg2) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
        			LoginGalrelio.this.onCLickDoLogin(LoginGalrelio.this.getCurrentFocus());
        			InputMethodManager inputMethodManager = (InputMethodManager) LoginGalrelio.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        			inputMethodManager.hideSoftInputFromWindow(LoginGalrelio.this.getCurrentFocus().getWindowToken(),0);
                    handled = true;
                }
                return handled;
            }
        });
        
        // getBoolean yields false when "doClearTop" is absent, so a caller that only passes a
        // target gets no CLEAR_TOP.
        Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// The class travels as a Serializable extra and is cast back here.
			afterLoginActivity = (Class<?>) extras.get("afterLoginActivity");
			doClearTop = extras.getBoolean("doClearTop");
			sourceReference = extras.getString("sourceReference");
			preloadEmail = extras.getString("preloadEmail");
		}
		else
		{
			afterLoginActivity = null;
		}
		
		// Saved credentials take precedence over preloadEmail: the fields are filled from storage
		// and a login starts at once. If decryption fails the getter returns null and the field
		// ends up empty, so that case ends in the "fill your email" toast and no request is sent.
		if (LoginSavedManager.INSTANCE.hasLoginGalrelio(this.getApplicationContext()))
		{
			this.playerEmail.setText(LoginSavedManager.INSTANCE.getLoginGalrelioEmail(this.getApplicationContext()));
			this.playerPassword.setText(LoginSavedManager.INSTANCE.getLoginGalrelioPassword(this.getApplicationContext()));
			this.tryToLogin();
		}
		else if (this.preloadEmail != null)
		{
			this.playerEmail.setText(this.preloadEmail);
		}
		
        ImmersiveUtil.hideSystemUI(this.getWindow());
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Re-applies immersive mode each time the window regains focus, for example after a dialog
        // closes.
        if (hasFocus)
        {
            ImmersiveUtil.hideSystemUI(this.getWindow());
        }
    }
    
    @Override
    public void onStart() 
    {
    	super.onStart();
    }
    
    @Override
    public void onStop() 
    {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
    	// Asks RestRequestsManager to drop pending requests before the activity is destroyed.
    	RestRequestsManager.INSTANCE.cancelPending();
    	super.onDestroy();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retValue = false;
		
		// The Menu key opens the options screen and is consumed; every other key, Back included,
		// gets the default handling.
		if( keyCode == KeyEvent.KEYCODE_MENU )
		{
			GameSoundsManager.INSTANCE.playAction();
			this.startActivity(new Intent(this, OptionsActivity.class));
			retValue = true;
		}
		else
		{
			retValue = super.onKeyDown(keyCode, event);
		}
		
		return retValue;
	}
    
    /**
     * Button handler: plays the click sound, then follows the same path as the auto-login in
     * onCreate.
     */
    public void onCLickDoLogin(View pView)
    {
    	GameSoundsManager.INSTANCE.playAction();
    	
    	this.tryToLogin();
    }
    
    public void tryToLogin()
    {
    	// Only the email is checked here; an empty password is still sent to the server.
    	if (this.playerEmail.getText().toString().length() == 0)
    	{
    		Toast.makeText(this, this.getString(R.string.fulfill_your_email), Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
			// The overlay is shown before the request goes out; each branch of the callback hides
			// it again through showError, showFacebookError or validateLogin.
			this.showLoadingScreen();
			
			RestRequestsManager.INSTANCE.doLoginGalrelio(this.getApplicationContext(), this.playerEmail.getText().toString(), this.playerPassword.getText().toString(), new IRestResponse()
			{
				@Override
				public void onReceive(boolean responseReceived, String responseJSON) 
				{
					if (responseReceived) 
					{
						loginResponse = gson.fromJson(responseJSON, LoginResponse.class);

						if( !loginResponse.isSuccess() )
						{
							// Error code 3 opens the MUST_LOGIN_FACEBOOK dialog, which offers to
							// switch to LoginFacebook, instead of the generic error.
							if (loginResponse.getErrorCode() == 3) 
							{
								showFacebookError();
							}
							else
							{
								// The server's message is shown when it is present and non-empty;
								// a null or "" message falls back to the generic connection text.
								if( loginResponse.getErrorMessage() != null && loginResponse.getErrorMessage().length() > 0 )
								{
									showError(loginResponse.getErrorMessage());
								}
								else
								{
									showError(getString(R.string.could_not_login_to_galrelio_verify_connection));
								}
							}
						}
						else
						{
							validateLogin();
						}
					}
					else
					{
						// Means it was a connection error, not API error
						showError(getString(R.string.could_not_login_to_galrelio_verify_connection));
					}
				}
			});
    	}
    }
    
    public void showError(String message)
    {
    	this.errorMessage = message;
    	
    	this.hideLoadingScreen();
    	
    	this.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					// Managed dialogs are created once per id and then reused. Removing the old
					// ERROR dialog first forces onCreateDialog to run again, so the new
					// errorMessage is shown instead of the previous one.
					removeDialog(ERROR);
					showDialog(ERROR);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
    }
    
    public void showFacebookError()
    {
    	this.hideLoadingScreen();
    	
    	this.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					// The text is fixed, so there is no need to rebuild it; both of its buttons
					// remove the dialog.
					showDialog(MUST_LOGIN_FACEBOOK);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * Reached only from a successful response, and it relies on loginResponse already being set.
     */
    public void validateLogin()
    {
    	String userType;
    	
    	this.hideLoadingScreen();
    	
    	// Saves the credentials as they are in the fields; in storage this also clears the
    	// Facebook login flag.
    	LoginSavedManager.INSTANCE.saveLoginGalrelio(this.getApplicationContext(), this.playerEmail.getText().toString(), this.playerPassword.getText().toString());
    	
    	// The profile must be loaded before the VIP check further down, because userType is read
    	// from PlayerProfile and not from loginResponse.
    	PlayerProfile.INSTANCE.loadFromLoginData(this.getApplicationContext(), loginResponse);

	    GalrelioPlayerManager.INSTANCE.setUserEmail(this.playerEmail.getText().toString(), this.getApplicationContext());
		GalrelioPlayerManager.INSTANCE.setPlayerId(this.loginResponse.getIdUser(), this.getApplicationContext());
		GalrelioPlayerManager.INSTANCE.setUserName(this.loginResponse.getUsername(), this.getApplicationContext());
		
		// For VIP accounts the fill-all-matches and new-match notifications are cancelled.
		if (this.loginResponse.isVip())
		{
			GameNotificationManager.INSTANCE.cancelFillAllMatchesNotification(this.getApplicationContext());
			GameNotificationManager.INSTANCE.cancelNewMatchNotification(this.getApplicationContext());
		}
		
		userType = (PlayerProfile.INSTANCE.isVip() ? "Vip" : "Basico");
		
		AnalyticsManager.INSTANCE.sendEvent("MPUserLoginType", userType, "Galrelio", -1L);
		
		this.startNextActivity();
		
		this.finish();
    }
    
    /**
     * Defaults to GameSelection and switches to afterLoginActivity when one was given; only then
     * are doClearTop and sourceReference applied. For example, with a null target and
     * sourceReference "x", a plain GameSelection intent without the extra is started.
     */
    private void startNextActivity()
    {
		Intent nextActivity = new Intent(this.getApplicationContext(), GameSelection.class);
		
		if (this.afterLoginActivity != null)
		{
			nextActivity = new Intent(this.getApplicationContext(), this.afterLoginActivity);
			
			if (this.doClearTop)
			{
				nextActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			
			if (this.sourceReference != null)
			{
				nextActivity.putExtra("sourceReference", this.sourceReference);
			}
			
		}
			
		this.startActivity(nextActivity);
		
		this.finish();
    }
    
    //**************************************************************************************
	// onclick para os botoes da tela
    //**************************************************************************************
    
    public void onClickBack(View pView)
    {
    	// Returns to LoginSelect; CLEAR_TOP closes any activities above an existing LoginSelect in
    	// the task rather than stacking a new one.
    	this.finish();
    	this.startActivity(new Intent(this.getApplicationContext(), LoginSelect.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    
    public void onCLickForgetPwd(View pView)
    {
    	GameSoundsManager.INSTANCE.playAction();
    	
    	// The dialog is built with the email typed at this moment; see the FORGOT_PASSWORD case.
    	this.showDialog(FORGOT_PASSWORD);
    }
    
    public void onClickHelp(View v) 
	{
		GameSoundsManager.INSTANCE.playAction();
		
		this.startActivity(new Intent(this, PlayingOnline.class));
	}
    
    //**************************************************************************************
   	// LOADING SCREEN
    //**************************************************************************************
       
    public void showLoadingScreen()
    {
    	// The show and hide overlay methods both post to the UI thread so that request callbacks
    	// can call them; any exception is only printed.
    	this.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					loadingScreen.setVisibility(LinearLayout.VISIBLE);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
    }
    
    public void hideLoadingScreen()
    {
    	this.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					loadingScreen.setVisibility(LinearLayout.INVISIBLE);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
    }

    //**************************************************************************************
   	// DIALOGS
    //**************************************************************************************
    
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
		
		switch (id)
		{
			// errorMessage is read at creation time, which is why showError removes the old dialog
			// before showing it again.
			case ERROR:
				GameSoundsManager.INSTANCE.playWarning();
				
				result = DialogManager.INSTANCE.getAlert(this, this.getString(R.string.error), this.errorMessage, new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						removeDialog(ERROR);
					}
				});
				break;
				
			// ForgotPasswordManager receives the current email text and reports back through four
			// callbacks. Each outcome removes FORGOT_PASSWORD, so the next open builds a fresh
			// dialog with the email typed then.
			case FORGOT_PASSWORD:
				GameSoundsManager.INSTANCE.playWarning();
				
				result = ForgotPasswordManager.INSTANCE.getDialog(this, this.playerEmail.getText().toString(), new IForgotPasswordCallback()
				{
					@Override
					public void onSuccess() 
					{
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								try
								{
									// On success the overlay is hidden, the confirmation dialog is
									// shown, and then the request dialog is removed.
									hideLoadingScreen();
									showDialog(PASSWORD_RESET);
									removeDialog(FORGOT_PASSWORD);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}

					@Override
					public void onSendRequest() 
					{
						// Shows the overlay when the request is sent; onSuccess and onError hide
						// it again.
						showLoadingScreen();
					}

					@Override
					public void onError(String errorMessage) 
					{
						hideLoadingScreen();
						showError(errorMessage);
						removeDialog(FORGOT_PASSWORD);
					}

					@Override
					public void onCancel()
					{
						removeDialog(FORGOT_PASSWORD);
					}
				});
				break;
				
			case MUST_LOGIN_FACEBOOK:
				GameSoundsManager.INSTANCE.playWarning();
				
				result = DialogManager.INSTANCE.getAlertOptions
				(
					this, 
					this.getResources().getString(R.string.error), 
					this.getResources().getString(R.string.email_facebook_connect), 
					this.getResources().getString(R.string.login_facebook),
					this.getResources().getString(R.string.cancel_b),
					
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							removeDialog(MUST_LOGIN_FACEBOOK);
					    	// Opens LoginFacebook with CLEAR_TOP; this screen is not finished
					    	// here.
					    	startActivity(new Intent(getApplicationContext(), LoginFacebook.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
						}
					},
					
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							removeDialog(MUST_LOGIN_FACEBOOK);
						}
					}
				);
				break;
				
			case PASSWORD_RESET:
				GameSoundsManager.INSTANCE.playWarning();
				
				// The body joins the two messages with a blank line between them.
				result = DialogManager.INSTANCE.getAlert(this, this.getResources().getString(R.string.confirm_sending), this.getResources().getString(R.string.email_sent) + "\n\n" + this.getResources().getString(R.string.email_not_mailbox), new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						removeDialog(PASSWORD_RESET);
					}
				});
				break;
		}
		
		// Stays null for an id that matches no case.
		return result;
	}
}
