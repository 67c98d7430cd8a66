/*
 * Drives the main menu under Robolectric: each test builds a fresh MainMenu through its full
 * create, start and resume setup, clicks one of its views, and checks the result. The result may
 * be the next Intent queued on the activity's shadow, a screen opened from that Intent through
 * Screens.open, the latest dialog, or a stored preference. Tests that wait on work done off the
 * main thread poll with Screens.idleUntil, which runs the main looper between checks. Within a
 * test, saved games, preferences and the static game mode carry over from one step to the next, so
 * the order of clicks matters.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrelio.buraco.Buraco;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.invitefriends.InviteFriendsDialog;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.share.ShareManager;
import com.galrelio.share.ShareOptions;
import com.galrelio.singleplayer.SPNewGame;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** Issue 6: what the main menu's buttons do, and sharing a result. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Runs once before any test in the class, so whatever StandIns.start sets up is in place
     * before the first activity is built.
     */
    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    /**
     * The application of the current Robolectric run; tests use it to write and read the
     * preferences and saved game that the menu consults.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so its click listeners and any
     * dialog shown on start exist before a test clicks.
     */
    private static MainMenu menu() {
        return Robolectric.buildActivity(MainMenu.class).setup().get();
    }

    /**
     * Pops the next Intent the menu passed to startActivity; each call consumes one, so a later
     * call gives the one after it, or null when none is queued.
     */
    private static Intent nextStarted(MainMenu menu) {
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void singlePlayerOpensTheNewGameScreen() {
        MainMenu menu = menu();
        menu.findViewById(R.id.btnSinglePlayer).performClick();
        // Screens.open fails unless the Intent names SPNewGame, and it then builds that screen, so
        // a failure while creating it also fails the test.
        Screens.open(nextStarted(menu), SPNewGame.class);
    }

    @Test
    public void aSavedGameIsContinuedOrANewOneStarted() {
        // Storing a game before the menu is built makes the single-player button ask whether to
        // continue it, instead of going straight to the new game screen.
        SaveGameManager.saveGame(app, "saved");
        MainMenu menu = menu();
        // gameMode is a static field that can keep a value from an earlier test; setting it to 0
        // here means the later check for 1 shows that continuing set it.
        BuracoGameManager.gameMode = 0;
        menu.findViewById(R.id.btnSinglePlayer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(menu.getString(R.string.saved_game), ((TextView) dialog.findViewById(R.id.dialog_title)).getText());
        // The positive button continues the saved game: it must start Buraco directly and switch
        // the static mode to 1.
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(Buraco.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertEquals(1, BuracoGameManager.gameMode);

        // The negative button on the latest dialog declines the saved game and opens the new game
        // screen instead.
        menu.findViewById(R.id.btnSinglePlayer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        Screens.open(nextStarted(menu), SPNewGame.class);
    }

    @Test
    public void optionsOpensTheOptionsScreen() {
        MainMenu menu = menu();
        menu.findViewById(R.id.btnOptions).performClick();
        Screens.open(nextStarted(menu), OptionsActivity.class);
    }

    @Test
    public void theSoundButtonTogglesAndStoresTheSetting() {
        MainMenu menu = menu();
        ImageButton sound = menu.findViewById(R.id.btnSound);
        // One click turns sound off. The setting is read with a default of true, so only a stored
        // false passes, and the button must now show the off drawable.
        sound.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sound_enabled", true));
        assertEquals(R.drawable.btn_sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // The second click turns sound back on. The default is now false, so only a stored true
        // passes, and the sound manager singleton must report sound enabled.
        sound.performClick();
        assertTrue(GameSoundsManager.INSTANCE.isSoundEnabled());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sound_enabled", false));
        assertEquals(R.drawable.btn_sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void inviteFriendsSharesTheInvitation() {
        MainMenu menu = menu();
        menu.findViewById(R.id.btnInviteFriends).performClick();
        // The invite dialog is a fragment committed through the fragment manager, so the main
        // looper must run before the fragment can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        InviteFriendsDialog invite = (InviteFriendsDialog) menu.getFragmentManager().findFragmentByTag("fragment_invite_friends");
        assertTrue(invite.getDialog().isShowing());

        // The other-apps button starts a chooser that wraps the share Intent; its text ends with
        // the app name and the default language, for example lang=en when the default locale is
        // English.
        invite.getDialog().findViewById(R.id.inviteFriendsBtnOther).performClick();
        Intent chooser = nextStarted(menu);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("convite?app=buraco&lang=" + java.util.Locale.getDefault().getLanguage()));
        // Starting the share also dismisses the invite dialog.
        assertFalse(invite.getDialog().isShowing());
    }

    @Test
    public void aResultIsSharedWithItsMessage() {
        MainMenu host = menu();
        ShareOptions result = new ShareOptions();
        result.setSinglePlayer(true);
        result.setPlayerWinner(true);
        result.setBuracoType(host.getString(R.string.game_name_aberto));
        result.setPlayerPoints(1200);
        result.setRivalPoints(800);
        // Builds the list of share choices for a single-player win of Buraco Aberto at 1200 to
        // 800, and shows it so that one of its items can be clicked.
        AlertDialog share = ShareManager.INSTANCE.getShareOptionsDialog(host, result);
        share.show();
        // The fourth item (index 3) leads to a system chooser rather than a specific app.
        shadowOf(share).clickOnItem(3);

        Intent chooser = nextStarted(host);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // With the player as winner in single-player mode, the text reads as a win against the
        // computer and gives the scores in player-then-rival order, followed by the share link.
        assertEquals("Venci uma partida de Buraco Aberto contra o computador por 1200 a 800! Jogue também: "
                        + "http://www.cardgames.example/site/share/buraco",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreGamesAndTrancaOpenTheirLinks() {
        MainMenu menu = menu();
        menu.findViewById(R.id.btnMoreGames).performClick();
        // This Intent is read from the application's shadow, not the menu's, so the test expects
        // it to be started through the application context.
        assertEquals(Uri.parse("market://search?q=pub:Galrelio.com"), shadowOf(app).getNextStartedActivity().getData());

        // The Tranca button opens its link with a plain view action.
        menu.findViewById(R.id.btnPlayTranca).performClick();
        Intent tranca = nextStarted(menu);
        assertEquals(Intent.ACTION_VIEW, tranca.getAction());
        assertEquals(Uri.parse("https://app.adjust.com/1vbhgw"), tranca.getData());
    }

    @Test
    public void achievementsOpenThePlayGamesAchievements() throws Exception {
        MainMenu menu = menu();
        menu.findViewById(R.id.achievements_button).performClick();
        // The achievements screen is requested for a result only after work that ends off the main
        // thread. The test therefore polls, peeking so that the Intent stays queued for the
        // assertion below.
        Screens.idleUntil(() -> shadowOf(menu).peekNextStartedActivityForResult() != null);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
                shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theRatePromptShowsOnALaterLaunchAndRates() {
        // Seeds the rate prompt's preferences with one earlier launch and a first launch two days
        // ago (2 × 86,400,000 ms), so that building the menu meets the conditions for showing the
        // prompt.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 1)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 86400000L).commit();
        MainMenu menu = menu();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Rating opens the store page, stores dontshowagainKey as true and closes the dialog.
        rate.findViewById(R.id.btnRate).performClick();
        assertEquals(Uri.parse("market://details?id=com.galrelio.buraco"), nextStarted(menu).getData());
        assertTrue(app.getSharedPreferences("apprater", 0).getBoolean("dontshowagainKey", false));
        assertFalse(rate.isShowing());
    }

    @Test
    public void thePlayersOnlineCountComesFromTheServer() throws Exception {
        String reply;
        // First asks the server named by the system property for the BURACO player total, so the
        // test knows that the server answers with a totalPlayers number before it checks the menu.
        try (InputStream in = new URL(System.getProperty("buraco.host.www.cardgames.example")
                + "/rest/mobile/game/totalplayerscategory/BURACO").openStream()) {
            reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher served = Pattern.compile("\"totalPlayers\":(\\d+)").matcher(reply);
        assertTrue(reply, served.find());

        MainMenu menu = menu();
        TextView online = menu.findViewById(R.id.numPlayerOnlineText);
        // The count arrives from another thread, so the looper runs until the text is filled in;
        // the text must then be exactly a number followed by "jogadores online".
        Screens.idleUntil(() -> online.getText().length() > 0);
        Matcher shown = Pattern.compile("(\\d+) jogadores online").matcher(online.getText());
        assertTrue(online.getText().toString(), shown.matches());
        // players come and go, and the app keeps a count for a minute; the estimate without a server starts at 500
        assertTrue(Integer.parseInt(shown.group(1)) < 500);
    }

    @Test
    public void backAsksBeforeLeaving() {
        // The controller is kept so that the same activity can be checked for finishing after the
        // dialog.
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        // Back does not finish at once: it shows the leave dialog, and the positive button there
        // finishes the menu.
        controller.get().onBackPressed();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.dialog_leave_title),
                ((TextView) leave.findViewById(R.id.dialog_title)).getText());
        leave.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
