/*
 * Checks the update prompts that depend on the version the server reports. With a newer required
 * single-player version served, opening the new game screen shows a dialog that either opens the
 * store page or returns to the main menu. The main menu shows a new-version notice and later a
 * thank-you for updating. AppUpdateManager is a singleton that remembers the last version it
 * learnt, so the served versions are set before the class and restored after each test and after
 * the class. Each test waits for the manager to see the newer version before building a screen.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.galrelio.buraco.R;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.update.AppUpdateManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandIns;

/**
 * Issues 6 and 14: the server names a newer, required single-player version; the new game screen asks to
 * update, and the main menu tells of it once a day.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    /**
     * Serves the newer required version for the whole class; the after-class method switches it
     * back so later classes see this app's own version.
     */
    @BeforeClass
    public static void serveANewerVersion() {
        StandIns.start().setVersions(166, true, 165, false);
    }

    @AfterClass
    public static void serveThisVersion() {
        StandIns.start().setVersions(165, false, 165, false);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** The manager keeps the version it learnt into the next test class: it learns this one's again. */
    @After
    public void forgetTheNewerVersion() throws InterruptedException {
        // Serves this version, makes the manager fetch it and waits until it reports the latest
        // single-player version, then serves the newer one again for the next test.
        StandIns.start().setVersions(165, false, 165, false);
        AppUpdateManager.INSTANCE.checkLatestVersion(app);
        Screens.idleUntil(() -> AppUpdateManager.INSTANCE.isLatestSPVersion(app));
        StandIns.start().setVersions(166, true, 165, false);
    }

    private SPNewGame newGame() throws InterruptedException {
        // The version check finishes on another thread, so the test waits until the manager knows
        // of the newer version before the screen that asks is built.
        Screens.idleUntil(() -> !AppUpdateManager.INSTANCE.isLatestSPVersion(app));
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnSinglePlayer).performClick();
        return Screens.open(shadowOf(menu).getNextStartedActivity(), SPNewGame.class);
    }

    @Test
    public void updateOpensTheStorePage() throws Exception {
        SPNewGame screen = newGame();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // Accepting opens the store page and finishes the screen.
        update.findViewById(R.id.buttonPositive).performClick();
        assertEquals(Uri.parse("market://details?id=com.galrelio.buraco"), shadowOf(screen).getNextStartedActivity().getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void decliningARequiredUpdateLeavesForTheMainMenu() throws Exception {
        SPNewGame screen = newGame();
        // Declining a required update does not let the player stay: the screen starts MainMenu and
        // finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonNegative).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), back.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMainMenuTellsOfTheNewVersionOnceADayAndThanksForAnUpdateOnce() throws Exception {
        // Goes through the splash so that the menu is opened by the Intent the splash starts;
        // three seconds of looper time covers the splash delay.
        Screens.idleUntil(() -> !AppUpdateManager.INSTANCE.isLatestSPVersion(app));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ActivityController<MainMenu> menu = Robolectric.buildActivity(MainMenu.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_disponible), ((TextView) update.findViewById(R.id.dialog_title)).getText());
        // Once the notice is dismissed, pausing and resuming the menu must not show another one
        // the same day, so the latest dialog is still the same object.
        update.findViewById(R.id.dialog_negative_button).performClick();
        menu.pause().resume();
        assertSame(update, ShadowDialog.getLatestDialog());

        // the next start finds another version code stored
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("currentAppVersionKey", 164).commit();
        // A different stored version code makes the next check treat the app as updated, so the
        // menu's next resume shows the thanks dialog.
        AppUpdateManager.INSTANCE.checkLatestVersion(app);
        menu.pause().resume();
        Dialog updated = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.updated), ((TextView) updated.findViewById(R.id.dialog_title)).getText());
        updated.findViewById(R.id.dialog_button).performClick();
        // Checking and resuming again after the thanks is closed shows nothing new, so the thanks
        // appears only once.
        AppUpdateManager.INSTANCE.checkLatestVersion(app);
        menu.pause().resume();
        assertSame(updated, ShadowDialog.getLatestDialog());
    }
}
