/*
 * Schedules and cancels two one-shot alarms that fire AlarmReceiver broadcasts, gated by a stored
 * opt-in flag that defaults to true and skipped for VIP players. Each alarm is identified by a
 * PendingIntent whose target, request code and extra key are rebuilt identically in the schedule
 * and cancel methods, which is what lets a cancel match the alarm set earlier. Scheduling always
 * cancels the same alarm first, so only the latest time is pending, and turning the flag off
 * cancels both.
 */
package com.galrelio.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.galrelio.player.GalrelioPlayerManager;

public enum GameNotificationManager {
	INSTANCE;

	public static final String NOTIFICATION_ALLOWED_KEY = "alarmAllowedKey";
	public static final String NEW_MATCH_ALARM_KEY = "alarmNewMatch";
	public static final String FILL_MATCHES_ALARM_KEY = "alarmFillMatches";

	public static final int NEW_MATCH_ALARM_ID = 1927385;
	public static final int FILL_MATCHES_ALARM_ID = 9360572;


	/**
	 * Fetched lazily from the first Context passed in and cached for later calls.
	 */
	AlarmManager alarmManager;

	/**
	 * timeInMilliseconds counts from now on the elapsed-realtime clock, so 3600000 fires an hour
	 * after the call even if the wall clock changes, waking the device if needed.
	 */
	public void scheduleNewMatchNotification(Context context, long timeInMilliseconds) {
		if (isNotificationAllowed(context) && !GalrelioPlayerManager.INSTANCE.isVip(context)) {
			cancelNewMatchNotification(context);
			if (alarmManager == null) {
				alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(NEW_MATCH_ALARM_KEY, true);
			// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras; the
			// request code keeps this alarm distinct from the fill-matches one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NEW_MATCH_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeInMilliseconds, pendingIntent);
		}
	}

	public void scheduleFillAllMatchesNofification(Context context, long timeInMilliseconds) {
		if (isNotificationAllowed(context) && !GalrelioPlayerManager.INSTANCE.isVip(context)) {
			cancelFillAllMatchesNotification(context);
			if (alarmManager == null) {
				alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(FILL_MATCHES_ALARM_KEY, true);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, FILL_MATCHES_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Unlike the new-match alarm this uses wall-clock time, so changing the device clock
			// shifts when it fires.
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilliseconds, pendingIntent);			
		}
	}
	
	/**
	 * Builds the same intent and request code used when scheduling so the alarm manager matches
	 * and removes that alarm; calling it with nothing scheduled is harmless.
	 */
	public void cancelFillAllMatchesNotification(Context context) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(FILL_MATCHES_ALARM_KEY, true);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, FILL_MATCHES_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	public void cancelNewMatchNotification(Context context) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(NEW_MATCH_ALARM_KEY, true);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NEW_MATCH_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	public boolean isNotificationAllowed(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Notifications count as allowed until the user turns them off.
		return settings.getBoolean(NOTIFICATION_ALLOWED_KEY, true);
	}

	public void setNotificationAllowed(Context context, boolean isAllowed) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(NOTIFICATION_ALLOWED_KEY, isAllowed);
		// commit writes the preference synchronously before the alarms are cancelled.
		editor.commit();
		if (!isAllowed) {
			cancelFillAllMatchesNotification(context);
			cancelNewMatchNotification(context);
		}
	}
}
