/*
 * Sets up the game's singletons and external services when the process starts, then uses activity
 * lifecycle callbacks to re-hide the system bars and to react when the app moves to the background
 * or foreground. StoresConfigs is created before every branch that reads it. These branches decide
 * whether the DBM tracker, SmartAds logging and the Play Games disconnect apply. Uncaught
 * exceptions are written to the SmartConsole log, and the process is killed after a short delay.
 */
package com.galrelio.buraco;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.arellomobile.android.push.PushManager;
import com.crashlytics.android.Crashlytics;
import com.lormeren.android.adjusttracker.AdjustTracker;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.dbmtracker.DBMTracker;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.gamesapplication.helper.GamesApplicationInformationHelper;
import com.lormeren.logger.Logger;
import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartconsole.SCLogger;
import com.lormeren.smartconsole.SmartConsole;
import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.installationStat.InstallationStatManager;
import com.galrelio.multiplayer.dialogs.avatar.ChangeAvatarManager;
import com.galrelio.multiplayer.dialogs.username.ChangeNameManager;
import com.galrelio.singleplayer.friendsrequest.FriendTimeoutManager;
import com.galrelio.singleplayer.friendsrequest.FriendsRequestManager;
import com.galrelio.update.AppUpdateManager;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.ImmersiveUtil;

import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

public class BuracoApplication extends GamesApplication {

	/**
	 * Adjust gets its context through this loader on demand, and the loader returns the
	 * application through the static instance() accessor.
	 */
	private AdjustTracker.ContextLoader contextLoader = new AdjustTracker.ContextLoader() {
		@Override
		public Context loadContext() {
			return BuracoApplication.instance();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

        // SmartConsole gets its context first, because later code logs through it and may start
        // its server.
        SmartConsole.instance().setAppContext(this);

        // Setup Google Play Games.
        GooglePlayGames.createInstance(this);

        // Setup Store Specific configs.
		StoresConfigs.createInstance(this);

		// Init Adjust.
		AdjustTracker.getInstance(contextLoader).initializeAdjust();

		// Init DBM Tracker.
		if (StoresConfigs.instance().isToUseDBMTracker()) {
			// The tracker is only created under this flag. onBecameForeground checks the same flag
			// before calling DBMTracker.instance().
			DBMTracker.createInstance(this);
			DBMTracker.instance().setup(
					"com.galrelio.buraco", // App Package ID
					"YOUR_ACTION_MEMBER_ID", // Action Member ID
					"YOUR_ACTIVITY_MEMBER_ID"); // Activity Member ID
		}

        // Setup Pushwoosh.
        PushManager.initializePushManager(this, "YOUR_PUSHWOOSH_APP_ID", "YOUR_SENDER_ID");
        PushManager pushManager = PushManager.getInstance(this);
        // A failure in push startup is caught, so onCreate continues and push registration is
        // still attempted.
        try {
            pushManager.onStartup(this);
        } catch (Exception e){
			e.printStackTrace();
		}
        pushManager.registerForPushNotifications();

		// The logger is created before any helper has logging turned on.
		Logger.create(this, SmartAdsInformationHelper.getLibName());
		if (StoresConfigs.instance().isToUseSmartAds()) {
			SmartAdsInformationHelper.instance().setLogEnabled(true);
		}
		GamesApplicationInformationHelper.instance().setLogEnabled(true);

		// These managers receive the application context, which lasts as long as the process,
		// rather than an activity.
		DeviceInfoHelper.INSTANCE.init(getApplicationContext());
		GameSoundsManager.INSTANCE.loadGameSounds(getApplicationContext());
		FriendTimeoutManager.INSTANCE.initialize(getApplicationContext());
		// The dialog, name and avatar managers share the same font asset path.
		DialogManager.INSTANCE.initialize(getApplicationContext(), "fonts/KOMIKAX_0.ttf");
		ChangeNameManager.INSTANCE.initialize(getApplicationContext(), "fonts/KOMIKAX_0.ttf");
		ChangeAvatarManager.INSTANCE.initialize(getApplicationContext(), "fonts/KOMIKAX_0.ttf");
		AppUpdateManager.INSTANCE.checkLatestVersion(getApplicationContext());
		InstallationStatManager.INSTANCE.registerAppStartup(getApplicationContext());

		AnalyticsManager.INSTANCE.init(getApplicationContext());

		// FACEBOOK.
		FacebookManager.createInstance(this);
		// User info is requested only for an existing valid session. On success, Facebook friends
		// are preloaded, and errors are ignored.
		if (FacebookManager.instance().isValidSession()) {
			FacebookManager.instance().requestMe(new FacebookManager.FBMRequestUserInfoCallback() {
				@Override
				public void onUserInfoData(Object o) {
					FriendsRequestManager.INSTANCE.preloadFacebookFriends();
				}

				@Override
				public void onError(String message) {
				}
			});
        }

        // Setup Analytics.
		CustomEvents.createInstance(this);
		CustomEvents.instance().setupApplication(null, null);

        // The lifecycle overrides below are only called after this object registers itself.
        registerActivityLifecycleCallbacks(this);

        // SmartConsole: start the server only when the QA host resolves.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name lookup runs on AsyncTask's background executor because Android
                    // forbids network access on the main thread. If the host does not resolve,
                    // getByName throws, the error is logged and reported to Crashlytics as
                    // non-fatal, and the console server stays off.
                    InetAddress inetAddress =
                            InetAddress.getByName("qa-environment.example");
                    if (inetAddress.getHostAddress() != null) {
                        SmartConsole.instance().startServer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });
	}

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The base handler runs before the crash details are logged to SmartConsole.
        super.uncaughtException(thread, ex);

        SCLogger.instance().log("Buraco Application",
                "The application crashed with exception: \n" + Log.getStackTraceString(ex));

        SCLogger.instance().log("Buraco Application", "Please report this log to developer now! :)");

        // Kill the process after a delay.
        new Timer().schedule(new TimerTask() {
            public void run() {
                // The Timer fires after 4000 ms, which gives the log entries time to be written
                // before the process ends.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 4000);
    }

	@Override
	public void onActivityPaused(Activity activity) {
		super.onActivityPaused(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);
		// Immersive mode is re-applied on every resume, so the system bars stay hidden after
		// returning from other screens.
		ImmersiveUtil.hideSystemUI(activity.getWindow());
	}

	@Override
	protected void onBecameBackground() {
		super.onBecameBackground();

		GamesApplicationInformationHelper.instance().log(String.format("(%s) onBecameBackground",
				this.getClass().getName()));

		// Play Games is disconnected only on Play Store builds and only when the player signed out
		// themselves.
		if (StoresConfigs.instance().isPlaystoreBuild() &&
                GooglePlayGames.instance().playerExplicitySignedOut()) {
            GooglePlayGames.instance().disconnect();
		}
	}

	@Override
	protected void onBecameForeground() {
		super.onBecameForeground();

		GamesApplicationInformationHelper.instance().log(String.format("(%s) onBecameForeground",
				this.getClass().getName()));

		if (StoresConfigs.instance().isToUseDBMTracker()) {
			// A launch is tracked each time the app returns to the foreground, not only on a cold
			// start.
			DBMTracker.instance().trackAppLaunch();
        }
	}
}
