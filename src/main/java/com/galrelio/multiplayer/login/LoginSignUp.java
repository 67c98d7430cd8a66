/*
 * Runs the sign-up screen. Each resume checks the GET_ACCOUNTS permission and fills the email
 * spinner with the device's Google account names that pass isEmailValid. The button or the
 * keyboard's Done action reads the spinner and password and sends the registration. The REST
 * callback stores the parsed reply in signUp, then goes through runOnUiThread to remove the
 * LOADING dialog and show a result dialog, or it calls doLogin. onCreateDialog builds all three
 * managed dialogs and reads signUp for the error text, so signUp must be set before ERROR is
 * shown.
 */
package com.galrelio.multiplayer.login;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeren.ui.dialog.DialogManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.base.ui.SpinnerClick;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.help.AgreementDelas;
import com.galrelio.help.OptionsActivity;
import com.galrelio.help.PlayingOnline;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;
import com.galrelio.util.ImmersiveUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sign-up screen. The email comes from a Google account on the device and the password is typed
 * in. Registration goes through RestRequestsManager. On success the credentials are saved and
 * LoginGalrelio is started, carrying afterLoginActivity along.
 */
public class LoginSignUp extends Activity {
	private ImageButton btnSignup;
	SpinnerClick spinner;
	private EditText playerPassword;

	/**
	 * Dialog ids passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	public static final int ERROR = 1;
	public static final int MUST_LOGIN_FACEBOOK = 2;
	public static final int LOADING = 4;

	public Typeface font;

	/**
	 * Captured in onCLickSignUp and read again by doLogin once the server accepts them.
	 */
	private String email, password;
	private int affiliate, tag, subtag;

	private ImageButton helpMenuButton;

	private static final Gson gson = new GsonBuilder().create();
	/**
	 * Holds the latest registration result, or a locally built one when the connection fails. The
	 * ERROR dialog takes its message from here.
	 */
	private DefaultResponse signUp;

	private Class<?> afterLoginActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mp_login_signup);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		btnSignup = (ImageButton) findViewById(R.id.btnSignup);
		helpMenuButton = (ImageButton) findViewById(R.id.helpMenuButton);

		ButtonEffectHelper.addAlphaOnImageButtonPressed(btnSignup);
		ButtonEffectHelper.addAlphaOnImageButtonPressed(helpMenuButton);

		playerPassword = (EditText) findViewById(R.id.inputPwd);

		// The keyboard's Done action takes the same path as the sign-up button. Returning true
		// marks the action as consumed.
		playerPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					onCLickSignUp(getCurrentFocus());
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A Class passed as an extra. It is kept only to hand on to LoginGalrelio after a
			// successful sign-up.
			afterLoginActivity = (Class<?>) extras.get("afterLoginActivity");
		} else {
			afterLoginActivity = null;
		}

		// Immersive mode is set here and set again in onWindowFocusChanged each time the window
		// regains focus.
		ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			ImmersiveUtil.hideSystemUI(getWindow());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			GameSoundsManager.INSTANCE.playAction();

			Intent i = new Intent(this, OptionsActivity.class);
			startActivity(i);

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The accounts are read again on every resume, so the spinner is refreshed after the user
		// returns from the add-account settings screen that the empty-list click handler opens.
		askForAccountsPermission();
	}

	@Override
	protected void onDestroy() {
		RestRequestsManager.INSTANCE.cancelPending();

		super.onDestroy();
	}

	/**
	 * Verifica se a permission eh necessaria
	 */
	private void askForAccountsPermission() {
		// Below API 23 the permission is granted at install, so the accounts are read straight
		// away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
				// request code for the GET_ACCOUNTS permission
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.GET_ACCOUNTS }, 20099002);
			} else {
				getAccounts();
			}
		} else {
			getAccounts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Denying the permission, or an empty result from a cancelled request, closes the screen.
		case 20099002: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getAccounts();
			} else {
				finish();
			}

			break;
		}
		}
	}

	private void getAccounts() {
		AccountManager manager = AccountManager.get(this);
		Account[] accounts = manager.getAccountsByType("com.google"); // get all
		List<String> possibleEmails = new ArrayList<String>();

		for (Account account : accounts) {
			if (isEmailValid(account.name)) {
				possibleEmails.add(account.name);
			}
		}

		// The spinner field is first assigned here, so onCLickSignUp relies on this method having
		// run.
		spinner = (SpinnerClick) findViewById(R.id.inputEmail);

		if (possibleEmails.size() > 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, possibleEmails);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		} else {
			// With no usable account, the list holds only the placeholder text. onCLickSignUp
			// rejects that text by comparing it with the same string resource.
			possibleEmails.add(getString(R.string.select_email));

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, possibleEmails);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setErrorOccurred(true, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// let the user select the email
					Intent intent = new Intent();
					// Opens the system add-account settings screen, offering the Gmail authority.
					intent.setAction("android.settings.ADD_ACCOUNT_SETTINGS");
					intent.putExtra("authorities", new String[] { "gmail-ls" });
					startActivity(intent);
				}
			});
		}
	}

	public void onCLickSignUp(View v) {
		GameSoundsManager.INSTANCE.playAction();

		email = (String) spinner.getSelectedItem();
		password = playerPassword.getText().toString();

		// Checks run in order, email first and then password. The first failure shows a toast and
		// returns before any request is sent.
		if (email == null || email.length() == 0 || email.equals(getString(R.string.select_email))) {
			Toast.makeText(this, getString(R.string.select_your_email), Toast.LENGTH_SHORT).show();
			return;
		}

		if (password == null || password.length() == 0) {
			Toast.makeText(this, getString(R.string.fulfill_your_password), Toast.LENGTH_SHORT).show();
			return;
		}

		// responseOk false means no usable reply arrived. A DefaultResponse is then built with the
		// connection-failure text, so the ERROR dialog has a message. A reply with error code 2
		// leads to the Facebook dialog, and any other failure leads to the generic error.
		RestRequestsManager.INSTANCE.doRegisterNewUser(getApplicationContext(), email, password, affiliate, tag, subtag, new IRestResponse() {
			@Override
			public void onReceive(boolean responseOk, String response) {
				if (responseOk) {
					signUp = gson.fromJson(response, DefaultResponse.class);
					if (!signUp.isSuccessful()) {
						if (signUp.getErrorCode() == 2)
							showFacebookError();
						else
							showError();
					} else {
						doLogin();
					}
				} else {
					signUp = new DefaultResponse();
					signUp.setErrorMessage(getString(R.string.failed_connecting_to_server));
					showError();
				}
			}
		});

		// The loading dialog cannot be cancelled. It is closed only by showError,
		// showFacebookError or doLogin.
		showDialog(LOADING);
	}

	public void showError() {
		// Callbacks may arrive off the UI thread, so dialog changes are posted to it.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					removeDialog(LOADING);
					// Managed dialogs are cached once created. Removing ERROR first makes
					// onCreateDialog build it again with the current signUp message, not an
					// earlier one.
					removeDialog(ERROR);
					showDialog(ERROR);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Dialog to ask for a Facebook login
	public void showFacebookError() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					removeDialog(LOADING);
					showDialog(MUST_LOGIN_FACEBOOK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only the dialog removal is posted to the UI thread. Saving the credentials and starting
	 * LoginGalrelio run on the calling thread.
	 */
	public void doLogin() {
		runOnUiThread(new Runnable() {
			public void run() {
				removeDialog(LOADING);
			}
		});

		// The credentials are stored before LoginGalrelio starts. This screen is not finished and
		// stays on the back stack.
		LoginSavedManager.INSTANCE.saveLoginGalrelio(getApplicationContext(), email, password);
		Intent i = new Intent(getApplicationContext(), LoginGalrelio.class);
		if (afterLoginActivity != null) {
			i.putExtra("afterLoginActivity", afterLoginActivity);
		}
		startActivity(i);
	}

	public void onClickBack(View view) {
		finish();
	}

	public void onCLickPolicy(View v) {
		GameSoundsManager.INSTANCE.playAction();

		Intent it = new Intent(this, AgreementDelas.class);
		startActivity(it);
	}

	/**
	 * Loads the help screen for more information on playing online in this app.
	 */
	public void onClickHelp(View v) {
		GameSoundsManager.INSTANCE.playAction();

		startActivity(new Intent(this, PlayingOnline.class));
	}

	private boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}

		return isValid;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		// Reads signUp, which must be non-null here. Every path to showDialog(ERROR) in this class
		// sets it first.
		case ERROR:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this, getString(R.string.error), signUp.getErrorMessage(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(ERROR);
				}
			});
			break;

		case LOADING:
			dialog = DialogManager.INSTANCE.getLoadingNoCancel(this, getString(R.string.registering_user));
			break;

		// "Log in with Facebook" closes the dialog and opens LoginFacebook. The cancel button only
		// closes the dialog.
		case MUST_LOGIN_FACEBOOK:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlertOptions(this, getString(R.string.error), getString(R.string.registered_with_facebook_connect_login_with_facebook), getString(R.string.login_facebook),
					getString(R.string.cancel_b), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(MUST_LOGIN_FACEBOOK);
							startActivity(new Intent(LoginSignUp.this, LoginFacebook.class));
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(MUST_LOGIN_FACEBOOK);
						}
					});

			break;
		}

		return dialog;
	}
}
