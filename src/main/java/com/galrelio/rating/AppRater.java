/*
 * Counts app launches in the "apprater" SharedPreferences and shows a custom rate-the-app dialog
 * once there have been at least two launches and a day has passed since the recorded first launch.
 * app_launched must run first, because it loads the font and sets the static prefs that every
 * helper reads. The dialog's Rate and Don't-show-again buttons set a flag that stops all future
 * prompts. The Later button restarts the one-day wait.
 */
package com.galrelio.rating;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galrelio.buraco.R;

public class AppRater {
	
	private final static String APP_TITLE = "Example Card Game";
	private final static String APP_PNAME = "com.galrelio.buraco";
	private final static String DO_NO_SHOW_AGAIN_KEY = "dontshowagainKey";
	
	private final static int DAYS_UNTIL_PROMPT = 1;
	private final static int LAUNCHES_UNTIL_PROMPT = 2;
	
	private static SharedPreferences prefs;
	private static Typeface font = null;
	
	public static void app_launched(Context mContext, String pFontLocation) {
		font = Typeface.createFromAsset(mContext.getAssets(), pFontLocation);
		prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		
		// Once Rate or Don't show again has set the flag, launches are no longer counted.
		if (shouldNotShow()) {
			return;
		}

		long launch_count = getLaunchCount();
		launch_count++;
		setLaunchCount(launch_count);
		// On the very first launch this reads 0, and setDateFirstLaunch replaces it with the
		// current time. The local value stays 0, but the launch count of 1 is still below the
		// threshold, so no prompt appears yet.
		Long date_firstLaunch = getDateFirstLaunch();
		setDateFirstLaunch(date_firstLaunch);

		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The wait is 1 * 86,400,000 ms. Example: first launch at T sets the date; second
			// launch at T+2h has count 2 but is too early; third launch at T+25h shows the dialog.
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, prefs.edit());
			}
		}
	}

	/**
	 * Callers may pass a null editor; then Rate and Don't show again just close the dialog without
	 * storing the flag.
	 */
	public static void showRateDialog(final Context mContext, final Editor editor) {
		final Dialog dialog = new Dialog(mContext, R.style.Theme_CustomDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_rate);
		
		((TextView)dialog.findViewById(R.id.dialog_title)).setText(mContext.getResources().getString(R.string.rating_header) + " " + APP_TITLE + "\n");
		if (font != null)
			((TextView)dialog.findViewById(R.id.dialog_title)).setTypeface(font);
		
		((TextView)dialog.findViewById(R.id.dialog_description)).setText(String.format(mContext.getResources().getString(R.string.rating_text) + "\n", APP_TITLE));
		
		Button btnRate = (Button)dialog.findViewById(R.id.btnRate);
		if (font != null) btnRate.setTypeface(font);
		
		btnRate.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean(DO_NO_SHOW_AGAIN_KEY, true);
					editor.commit();
				}
				
				try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				} catch (ActivityNotFoundException e) {
					// No app on the device handles the store link.
				}
				
				dialog.dismiss();
			}
		});
		
		Button btnLater = (Button)dialog.findViewById(R.id.btnLater);
		if (font != null) btnLater.setTypeface(font);
		
		btnLater.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing 0 makes setDateFirstLaunch store the current time, so the one-day wait
				// restarts. The launch count is kept, so the first launch after another day
				// prompts again.
				setDateFirstLaunch(Long.valueOf(0));
				dialog.dismiss();
			}
		});
		
		Button btnNotShowAgain = (Button)dialog.findViewById(R.id.btnNotShowAgain);
		if (font != null) btnNotShowAgain.setTypeface(font);
		
		btnNotShowAgain.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean(DO_NO_SHOW_AGAIN_KEY, true);
					editor.commit();
				}
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	private static long getLaunchCount() {
		return prefs.getLong("launch_count", 0);
	}

	private static void setLaunchCount(long count) {
		Editor editor = prefs.edit();
		editor.putLong("launch_count", count);
		editor.commit();
	}

	private static long getDateFirstLaunch() {
		return prefs.getLong("date_firstlaunch", 0);
	}
	
	private static boolean shouldNotShow() {
		return prefs.getBoolean(DO_NO_SHOW_AGAIN_KEY, false);
	}

	/**
	 * Writes only when given 0, storing the current time; any other value leaves the stored date
	 * as it is, so the recorded time holds until Later resets it.
	 */
	private static void setDateFirstLaunch(Long date_firstLaunch) {
		Editor editor = prefs.edit();
		if(date_firstLaunch.longValue() == 0)
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
		editor.commit();
	}

}
