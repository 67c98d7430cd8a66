/*
 * Reaches the new single-player game screen the way a player does: it clicks the single-player
 * button on a freshly built MainMenu and opens the started Intent with Screens.open. It then
 * checks what each button on that screen stores and starts. Choosing a Buraco variant fills the
 * rule preferences, read back through PreferenceRules, and shows the player-count popup. Choosing
 * a count stores it and starts the tutorial or the game, depending on whether the tutorial has
 * been marked as shown. The last tests follow the stats, leaderboard and options buttons, and the
 * stats test reads back a hand recorded before the screen opens.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrelio.buraco.Buraco;
import com.galrelio.buraco.PreferenceRules;
import com.galrelio.buraco.R;
import com.galrelio.buraco.Stats;
import com.galrelio.buraco.tutorial.BuracoTutorial;
import com.galrelio.buraco.tutorial.BuracoTutorialManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.singleplayer.SPNewGame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** Issue 6: the new single-player game screen, opened from the main menu, and the stats screen. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerMenuTest {

    /**
     * Runs once before the class, so that StandIns.start has done its setup before the first
     * screen is built.
     */
    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With no saved game, the click starts SPNewGame directly. With a saved game the menu would
     * ask first, as MainMenuTest shows, and no Intent would be queued here.
     */
    private static SPNewGame newGame() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnSinglePlayer).performClick();
        return Screens.open(shadowOf(menu).getNextStartedActivity(), SPNewGame.class);
    }

    /**
     * Pops the next Intent the screen started; a later call gives the one after it.
     */
    private static Intent nextStarted(SPNewGame screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void theFirstGameOpensTheTutorialWithTheChosenRules() {
        SPNewGame screen = newGame();
        // Buraco Aberto stores grouping off, open discards and clean going out as soon as the
        // variant is chosen, before any player count.
        screen.findViewById(R.id.btnBuracoAberto).performClick();
        assertTrue(screen.findViewById(R.id.popupNumPlayers).isShown());
        assertEquals(screen.getString(R.string.game_name_aberto),
                ((TextView) screen.findViewById(R.id.buracoTypeTitle)).getText());
        assertFalse(PreferenceRules.getAllowGroup(app));
        assertTrue(PreferenceRules.getDiscardOpen(app));
        assertTrue(PreferenceRules.getGoOutClean(app));

        // On a first game, the count starts BuracoTutorial with Buraco as nextActivity, and
        // afterwards the tutorial no longer has to be shown.
        screen.findViewById(R.id.btn2Players).performClick();
        Intent tutorial = nextStarted(screen);
        assertEquals(BuracoTutorial.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(Buraco.class, tutorial.getSerializableExtra("nextActivity"));
        assertEquals("2", PreferenceRules.getNumPlayers(app));
        assertFalse(BuracoTutorialManager.INSTANCE.mustShowTutorial(app));
    }

    @Test
    public void laterGamesOpenTheGameAndDropTheSavedOne() {
        // Marking the tutorial as shown beforehand makes the player count start Buraco directly.
        BuracoTutorialManager.INSTANCE.registerTutorialShown(app);
        SPNewGame screen = newGame();
        // The game is saved only after the screen has opened, so the menu's continue prompt is not
        // triggered; starting a new game must then remove it.
        SaveGameManager.saveGame(app, "saved");
        // Buraco Fechado sets each of the three rules the opposite way from Aberto.
        screen.findViewById(R.id.btnBuracoFechado).performClick();
        assertTrue(PreferenceRules.getAllowGroup(app));
        assertFalse(PreferenceRules.getDiscardOpen(app));
        assertFalse(PreferenceRules.getGoOutClean(app));

        screen.findViewById(R.id.btn4Players).performClick();
        assertEquals(Buraco.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("4", PreferenceRules.getNumPlayers(app));
        assertFalse(SaveGameManager.hasSavedGame(app));
    }

    @Test
    public void stblSetsItsRulesAndThePopupCloses() {
        SPNewGame screen = newGame();
        // STBL shows its own rule text, and its rules differ from Aberto's only in not opening
        // discards.
        screen.findViewById(R.id.btnBuracoSTBL).performClick();
        assertEquals(screen.getString(R.string.buraco_stbl_rule_1),
                ((TextView) screen.findViewById(R.id.descSameValue)).getText());
        assertFalse(PreferenceRules.getAllowGroup(app));
        assertFalse(PreferenceRules.getDiscardOpen(app));
        assertTrue(PreferenceRules.getGoOutClean(app));

        // Closing the popup hides it without choosing a count.
        screen.findViewById(R.id.btnClosePopup).performClick();
        assertFalse(screen.findViewById(R.id.popupNumPlayers).isShown());
    }

    @Test
    public void statsShowWhatTheHandsRecorded() {
        // Records one won hand of 150 points before the screen opens; the table below must show it
        // under two players and easy.
        Stats.endHand(app, true, 2, 1, true, false, 150);
        SPNewGame screen = newGame();
        screen.findViewById(R.id.btnStats).performClick();
        StatsBuraco stats = Screens.open(nextStarted(screen), StatsBuraco.class);

        TableLayout table = stats.findViewById(R.id.statsTable);
        // The table starts with a title for two-player hands and a group header for easy, followed
        // by rows of name and value.
        assertEquals(app.getString(R.string.stats_tab_hand_2p), ((TextView) table.getChildAt(0)).getText());
        assertEquals(app.getString(R.string.stats_group_easy), ((TextView) table.getChildAt(1)).getText());
        // One hand recorded and won gives a count of 1 at 100 percent.
        assertEquals("1 (100%)", valueOf(table, R.string.stats_hand_won));
        assertEquals("150", valueOf(table, R.string.stats_hand_highscore));
    }

    /** The first row (2 players, easy) named by the string. */
    private String valueOf(TableLayout table, int name) {
        // Returns the value cell of the first TableRow whose first cell matches the name, so the
        // earliest group's row wins. Titles that are plain TextViews are skipped by the type
        // check.
        for (int i = 0; i < table.getChildCount(); i++) {
            View child = table.getChildAt(i);
            if (child instanceof TableRow
                    && ((TextView) ((TableRow) child).getChildAt(0)).getText().equals(app.getString(name))) {
                return ((TextView) ((TableRow) child).getChildAt(1)).getText().toString();
            }
        }
        // Fails the test instead of returning null when no row has the name.
        throw new AssertionError("no row " + app.getString(name));
    }

    @Test
    public void leaderboardsOpenThePlayGamesLeaderboards() throws Exception {
        SPNewGame screen = newGame();
        screen.findViewById(R.id.leaderboard_button).performClick();
        // Leaderboards are requested for a result only after off-thread work finishes, so the
        // looper is polled until one is queued.
        Screens.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS",
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void optionsOpenTheOptionsScreen() {
        SPNewGame screen = newGame();
        screen.findViewById(R.id.btnOptions).performClick();
        Screens.open(nextStarted(screen), OptionsActivity.class);
    }
}
