/*
 * Entry screen that offers email login, sign-up and Facebook login, plus a help page. Each button
 * logs an analytics event, plays the click sound and starts the matching activity. The login
 * buttons pass on afterLoginActivity and doClearTop from this screen's own intent, so the chosen
 * screen can open the requested target after login. LoginGalrelio's back button returns here with
 * CLEAR_TOP.
 */
package com.galrelio.multiplayer.login;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.help.PlayingOnline;
import com.galrelio.util.ImmersiveUtil;

public class LoginSelect extends Activity
{
    /**
     * Target passed on to the login screens; it stays null when no extras were given.
     */
    private Class<?> afterLoginActivity;
    /**
     * Passed on only together with afterLoginActivity.
     */
    private boolean doClearTop = false;
    
    private ImageButton btnLogin;
    private ImageButton btnSignup;
    private ImageButton btnFacebook;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_login_select);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		this.btnLogin = (ImageButton) this.findViewById(R.id.btnLogin);
		this.btnSignup = (ImageButton) this.findViewById(R.id.btnSignup);
		this.btnFacebook = (ImageButton) this.findViewById(R.id.btnFacebook);
		
		ButtonEffectHelper.addAlphaOnImageButtonPressed(this.btnLogin);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(this.btnSignup);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(this.btnFacebook);
		
		// Only these two extras are read here, so any sourceReference given to this screen is not
		// passed on.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null)
		{
			this.afterLoginActivity = (Class<?>) extras.get("afterLoginActivity");
			this.doClearTop = extras.getBoolean("doClearTop");
		}
		
        ImmersiveUtil.hideSystemUI(this.getWindow());
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Re-applies immersive mode whenever the window regains focus.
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
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean retValue = false;

		// The Menu key opens the options screen and is consumed; all other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)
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

	public void onClickLogin(View pView)
	{
		AnalyticsManager.INSTANCE.sendEvent("MPSelectLogin", "ClickLoginGalrelio", "LoginGalrelio", -1L);
		GameSoundsManager.INSTANCE.playAction();
		
		Intent login = new Intent(this, LoginGalrelio.class);
		
		// The extras are added only when a target exists; without them LoginGalrelio falls back to
		// GameSelection and its doClearTop defaults to false.
		if (this.afterLoginActivity != null)
		{
			login.putExtra("afterLoginActivity", this.afterLoginActivity);
			login.putExtra("doClearTop", this.doClearTop);
		}
		
		this.startActivity(login);
	}

	public void onClickSignUp(View pView)
	{
		AnalyticsManager.INSTANCE.sendEvent("MPSelectLogin", "ClickSignUp", "SignUp", -1L);
		GameSoundsManager.INSTANCE.playAction();
		
		// Passes on the target and flag to LoginSignUp in the same way as onClickLogin.
		Intent login = new Intent(this, LoginSignUp.class);
		
		if (this.afterLoginActivity != null)
		{
			login.putExtra("afterLoginActivity", this.afterLoginActivity);
			login.putExtra("doClearTop", this.doClearTop);
		}
		
		this.startActivity(login);
	}

	public void onClickFacebook(View pView)
	{
		AnalyticsManager.INSTANCE.sendEvent("MPSelectLogin", "ClickLoginFacebook", "LoginFacebook", -1L);
		GameSoundsManager.INSTANCE.playAction();
		
		// The same forwarding for LoginFacebook.
		Intent login = new Intent(this, LoginFacebook.class);
		
		if (this.afterLoginActivity != null)
		{
			login.putExtra("afterLoginActivity", this.afterLoginActivity);
			login.putExtra("doClearTop", this.doClearTop);
		}
		
		this.startActivity(login);
	}

	public void onClickHelp(View v)
	{
		AnalyticsManager.INSTANCE.sendEvent("MPSelectLogin", "ClickHelp", "Help", -1L);
		GameSoundsManager.INSTANCE.playAction();

		// Help is the only button that passes nothing on to the screen it opens.
		this.startActivity(new Intent(this, PlayingOnline.class));
	}
}
