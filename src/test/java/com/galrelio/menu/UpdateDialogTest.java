package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.galrelio.buraco.R;
import com.galrelio.singleplayer.SPNewGame;
import com.galrelio.update.AppUpdateManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** Issue 6: the server names a newer, required single-player version; the new game screen asks to update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @BeforeClass
    public static void serveANewerVersion() {
        StandIns.start().setVersions(166, true, 165, false);
    }

    @AfterClass
    public static void serveThisVersion() {
        StandIns.start().setVersions(165, false, 165, false);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private SPNewGame newGame() throws InterruptedException {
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
        update.findViewById(R.id.buttonPositive).performClick();
        assertEquals(Uri.parse("market://details?id=com.galrelio.buraco"), shadowOf(screen).getNextStartedActivity().getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void decliningARequiredUpdateLeavesForTheMainMenu() throws Exception {
        SPNewGame screen = newGame();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonNegative).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), back.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
