/*
 * Builds a four-item share dialog; on a choice, it logs the method to analytics and shares a
 * game-result message by email, SMS, any text app, or a Facebook wall post. getShareOptionsDialog
 * must be called first: it stores the ShareOptions and loads the localized message templates into
 * static fields, which createShareMessage reads when an item is clicked. The singleton keeps only
 * the most recent ShareOptions, so opening a new dialog replaces the data used by an earlier one.
 * Facebook posts use fixed promotional strings and a link, not the result message.
 */
package com.galrelio.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.buraco.R;
import com.galrelio.facebook.FacebookManager;

public enum ShareManager {

	INSTANCE;
	
	private static final String GALRELIO_LINK_FACEBOOK = "http://apps.facebook.com/examplecardgame";
	private static final String GALRELIO_LINK_EMAIL = "http://www.cardgames.example/site/share/buraco";
	private static final String GALRELIO_LINK_SMS = "http://www.cardgames.example/site/share/buraco";
	private static final String GALRELIO_LINK_OTHER = "http://www.cardgames.example/site/share/buraco";
	
	/**
	 * Format templates reloaded from string resources on every getShareOptionsDialog call; they
	 * are null until the first call.
	 */
	private static String MESSAGE_SP_VICTORY;
	private static String MESSAGE_MP_VICTORY_4P;
	private static String MESSAGE_MP_VICTORY_2P;
	private static String MESSAGE_DEFEAT;
	
	private ShareOptions shareOptions;
	
	/**
	 * Per-channel links passed as the last format argument of each message; email, SMS and other
	 * hold the same address.
	 */
	private String shareLinkFacebook = GALRELIO_LINK_FACEBOOK;
	private String shareLinkEmail = GALRELIO_LINK_EMAIL;
	private String shareLinkSMS = GALRELIO_LINK_SMS;
	private String shareLinkOther = GALRELIO_LINK_OTHER;
	
	public AlertDialog getShareOptionsDialog(final Activity activity, ShareOptions shareOptions) {
		
		this.shareOptions = shareOptions;
		
		MESSAGE_DEFEAT = activity.getString(R.string.message_defeat);
		MESSAGE_SP_VICTORY = activity.getString(R.string.message_sp_victory);
		MESSAGE_MP_VICTORY_4P = activity.getString(R.string.message_mp_victory_4p);
		MESSAGE_MP_VICTORY_2P = activity.getString(R.string.message_mp_victory_2p);
		
		// Configure the alert dialog with available share options
		CharSequence[] items = {	activity.getString(R.string.invite_friends_fb), 
									activity.getString(R.string.invite_friends_email),
									activity.getString(R.string.invite_friends_sms), 
									activity.getString(R.string.invite_friends_other) };

		// Listener to the share option click
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        // The index follows the order of the items array: 0 Facebook, 1 email, 2 SMS, 3
		        // other.
		        switch (item) {
		        case 0:
		        	AnalyticsManager.INSTANCE.sendEvent("ShareMethod","Facebook", "shareFacebook", -1L);
		        	shareFacebook(activity);
		        	break;
		        case 1:
		        	AnalyticsManager.INSTANCE.sendEvent("ShareMethod","Email","shareEmail", -1L);
		        	shareEmail(activity);
		        	break;
		        case 2:
		        	AnalyticsManager.INSTANCE.sendEvent("ShareMethod","SMS","shareSMS", -1L);
		        	shareSMS(activity);
		        	break;
		        case 3:
		        	AnalyticsManager.INSTANCE.sendEvent("ShareMethod","Other", "shareOther", -1L);
		        	shareOther(activity);
		        	break;
		        default:
		        	break;
		        }
		    }
		});

		return builder.create();
	}
	
	/**
	 * Picks a template by game mode and result, then fills it in the order that template expects,
	 * with the link always last. Returns null when no ShareOptions was given. Example: a
	 * multiplayer win with numPlayers 2 uses the 2P template with type, rival name, player points,
	 * rival points and link.
	 */
	private String createShareMessage(String galrelioShareLink){
		String shareMessage = null;
		if(shareOptions != null){
			if(shareOptions.isSinglePlayer()){
				if(shareOptions.isPlayerWinner()){
					shareMessage = String.format(MESSAGE_SP_VICTORY, shareOptions.getBuracoType(), shareOptions.getPlayerPoints(), shareOptions.getRivalPoints(), galrelioShareLink);
				}else{
					// Defeats use the same two-argument template in single-player and multiplayer
					// games.
					shareMessage = String.format(MESSAGE_DEFEAT, shareOptions.getBuracoType(), galrelioShareLink);
				}
			}else{
				if(shareOptions.isPlayerWinner()){
					// Any player count other than 4 falls through to the two-player victory
					// template.
					if(shareOptions.getNumPlayers() == 4){
						shareMessage = String.format(MESSAGE_MP_VICTORY_4P, shareOptions.getPartnerName(), shareOptions.getBuracoType(), shareOptions.getRivalName(), shareOptions.getRivalPartnerName(), shareOptions.getPlayerPoints(), shareOptions.getRivalPoints(), galrelioShareLink);
					}else{
						shareMessage = String.format(MESSAGE_MP_VICTORY_2P, shareOptions.getBuracoType(), shareOptions.getRivalName(), shareOptions.getPlayerPoints(), shareOptions.getRivalPoints(), galrelioShareLink);
					}
				}else{
					shareMessage = String.format(MESSAGE_DEFEAT, shareOptions.getBuracoType(), galrelioShareLink);
				}
			}
		}
		return shareMessage;
	}
	
	private void shareEmail(final Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type steers the chooser toward email apps, unlike the text/plain type
		// in shareOther.
		intent.setType("message/rfc822");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_friends_title));
		intent.putExtra(Intent.EXTRA_TEXT, createShareMessage(shareLinkEmail));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}
	
	private void shareSMS(final Activity activity) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", createShareMessage(shareLinkSMS));
		sendIntent.setType("vnd.android-dir/mms-sms");
		try {
			activity.startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
			shareOther(activity);
		}
	}
	
	private void shareOther(final Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_friends_title));
		intent.putExtra(Intent.EXTRA_TEXT, createShareMessage(shareLinkOther));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}
	
	private void shareFacebook(final Activity activity) {
		// With a valid session the post goes out at once; otherwise it is sent only after login
		// returns user data, and login errors are ignored.
		if(FacebookManager.instance().isValidSession()){
			postToWallFacebook(activity);
		}else{
			FacebookManager.instance().login(activity, new FacebookManager.FBMLoginCallback() {
				@Override
				public void onUserData(Object data) {
					postToWallFacebook(activity);
				}
				
				@Override
				public void onError(String errorMsg) {
					//NOP
				}
			});
		}
	}
	
	private void postToWallFacebook(final Activity activity) {
		
		
		// Posts the fixed app name, tagline, description, Facebook link and image;
		// createShareMessage is not used here, and both success and error are ignored.
		FacebookManager.instance().postToWall(
				activity,
				activity.getString(R.string.galrelio_name),
				activity.getString(R.string.play_now_buraco_free),
				activity.getString(R.string.free_games_are_available), 
				shareLinkFacebook,
				"http://static.cardgames.example/mobile/img/buracoShareImage.png", 
				new FacebookManager.FBMPostToWallCallback() {
					@Override
					public void onPostSuccess() {
						//NOP
					}

					@Override
					public void onError(String errorMsg) {
						//NOP
					}
				});
	}
	
	
}
