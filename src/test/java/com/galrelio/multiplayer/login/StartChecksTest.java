package com.galrelio.multiplayer.login;

import static com.galrelio.multiplayer.login.Flow.until;

import android.content.Context;
import android.preference.PreferenceManager;

import com.galrelio.update.AppUpdateManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StartChecksTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Before the app starts: the site offers version 166 (the app is 165), required for multiplayer. */
    @BeforeClass
    public static void offerAnUpdate() {
        StandIns.start().setVersions(166, false, 166, true);
    }

    @Test
    public void theStartSendsTheInstallationAndLearnsOfTheUpdate() throws Exception {
        try {
            until("the installation sent", () -> PreferenceManager.getDefaultSharedPreferences(context).getBoolean("instSentKey", false));
            until("the update known", () -> !AppUpdateManager.INSTANCE.isLatestMPVersion(context)
                    && AppUpdateManager.INSTANCE.isMPUpdateObrigatory() && !AppUpdateManager.INSTANCE.isLatestSPVersion(context)
                    && !AppUpdateManager.INSTANCE.isSPUpdateObrigatory());
        } finally {
            StandIns.start().setVersions(165, false, 165, false);
            AppUpdateManager.INSTANCE.checkLatestVersion(context);
            until("the update gone", () -> AppUpdateManager.INSTANCE.isLatestMPVersion(context));
        }
    }
}
