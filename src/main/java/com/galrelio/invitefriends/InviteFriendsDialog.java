/*
 * Shows a borderless popup with transparent background that lets the player invite friends through
 * Facebook, SMS or the system share chooser. onCreateView inflates the layout and wires each
 * button it finds to its handler, skipping any button the layout lacks. The SMS and share handlers
 * dismiss the popup before starting an external activity, and a failed SMS launch falls through to
 * the share chooser. The Facebook handler dismisses only once a session exists, or after login
 * succeeds. Every dismissal reaches onDismiss, which notifies the optional callback given to
 * setCloseDialogCallback.
 */
package com.galrelio.invitefriends;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.buraco.R;
import com.galrelio.facebook.FacebookManager;

import java.util.Locale;

public class InviteFriendsDialog extends DialogFragment
{

	/**
	 * Optional listener told when the popup goes away, whether by the close button or by a
	 * handler's dismiss; null means nobody is told.
	 */
	private ICloseDialog closeDialogCallback;
	private ImageButton btnClose;
	private Button btnFacebook;
	private Button btnSms;
	private Button btnOther;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Dialog dialog = getDialog();
		// The no-title feature has to be requested before the dialog's content is set, and the
		// fragment sets it only after onCreateView returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.popup_invite_friends, container);

		btnClose = (ImageButton)view.findViewById(R.id.inviteFriendsBtnClose);
		if(btnClose != null)
		{
			ButtonEffectHelper.addAlphaOnImageButtonPressed(btnClose);
			btnClose.setOnClickListener(new View.OnClickListener()
			{              
				@Override
				public void onClick(View v)
				{
					getDialog().dismiss();
				}
			});
		}
		
		btnFacebook = (Button)view.findViewById(R.id.inviteFriendsBtnFacebook);
		if(btnFacebook != null)
		{
			btnFacebook.setOnClickListener(new View.OnClickListener()
			{              
				@Override
				public void onClick(View v)
				{
					onClickFacebook();
				}
			});
		}
		
		btnSms = (Button)view.findViewById(R.id.inviteFriendsBtnSms);
		if(btnSms != null)
		{
			btnSms.setOnClickListener(new View.OnClickListener()
			{              
				@Override
				public void onClick(View v)
				{
					onClickSms();
				}
			});
		}
		
		btnOther = (Button)view.findViewById(R.id.inviteFriendsBtnOther);
		if(btnOther != null)
		{
			btnOther.setOnClickListener(new View.OnClickListener()
			{              
				@Override
				public void onClick(View v)
				{
					onClickOther();
				}
			});
		}

		return view;
	}
	
	public void onClickFacebook()
	{
		if(FacebookManager.instance().isValidSession() == false)
		{ 
			// Login is asynchronous: the request dialog opens only from the success callback.
			FacebookManager.instance().login(getActivity(), new FacebookManager.FBMLoginCallback() {
				
				@Override
				public void onUserData(Object userdata) {
					getDialog().dismiss();
					openFacebookRequestDialog();
				}
				
				@Override
				public void onError(String str) {
					// On login failure the popup stays open, so the player can pick another
					// channel.
					Toast.makeText(getActivity(), getResources().getString(R.string.facebook_not_connected), Toast.LENGTH_LONG).show();
				}
			});
		}

		// already logged, just open the request dialog
		else
		{
			getDialog().dismiss();
			openFacebookRequestDialog();
		}
	}
	
	public void onClickSms()
	{
		getDialog().dismiss();

		// startActivity throws when no app handles the intent; the exception is printed and
		// the generic share sheet is offered instead.
		try
		{
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", createShareMessage()); 
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		}
		catch( Exception e )
		{
			e.printStackTrace();
			onClickOther();
		}
	}
	
	public void onClickOther()
	{
		getDialog().dismiss();

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		// The share target is dropped from the task when the task is reset, so relaunching the app
		// returns to the game rather than to the share app.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.invite_friends_title));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, createShareMessage());

		startActivity(Intent.createChooser(intent, getResources().getString(R.string.invite_friends_share)));
	}
	
	private void openFacebookRequestDialog()
	{
		FacebookManager.instance().openRequestDialog(getActivity(), getResources().getString(R.string.invite_friends_title));
	}
	
	private String createShareMessage()
	{
		// Stays empty if a resource lookup throws, so the share text is then blank rather than the
		// call failing.
		String message = "";

		try
		{
			message = getResources().getString(R.string.invite_friends_message);
			message = message.replace("[APPLICATION]", getResources().getString(R.string.application_id));
			// Placeholders are filled by plain text replacement; for example, with a Portuguese
			// default locale "[LANGUAGE]" becomes "pt".
			message = message.replace("[LANGUAGE]", Locale.getDefault().getLanguage());
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return message;
	}
	
	public void setCloseDialogCallback(ICloseDialog callback)
	{
		closeDialogCallback = callback;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Runs before super.onDismiss, so the callback fires while the fragment is still tearing
		// down.
		if(closeDialogCallback != null)
		{
			closeDialogCallback.onCloseDialog();
		}

		super.onDismiss(dialog);
	}

	public interface ICloseDialog
	{
		void onCloseDialog();
	}

}
