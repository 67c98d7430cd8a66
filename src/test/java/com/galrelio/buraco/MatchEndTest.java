/*
 * Robolectric tests of two flows: the interstitial requested at the end of a round, and
 * achievements unlocked while signed out being queued. Both advance time on the main-looper shadow
 * held in main, and StandIns.start runs once for the class before either test.
 */
package com.galrelio.buraco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galrelio.menu.MainMenu;
import com.google.android.gms.games.Games;
import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.smartads.adremote.data.Types;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MatchEndTest {

    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void endOfMatchInterstitialShowsNothingAndTheButtonsComeBack() {
        Buraco buraco = Robolectric.buildActivity(Buraco.class).setup().get();
        // Four seconds let the match start and request its match-start interstitial, which is then
        // dropped so that the next started activity checked is the match-end one.
        main.idleFor(Duration.ofSeconds(4));
        shadowOf(buraco).clearNextStartedActivities(); // the match-start interstitial
        View lobby = buraco.findViewById(R.id.lobbyBtn);

        buraco.endRound();
        assertFalse(lobby.isEnabled());
        // 1100 ms of looper time is enough for the interstitial request to follow endRound.
        main.idleFor(Duration.ofMillis(1100));
        Intent interstitial = shadowOf(buraco).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), interstitial.getComponent().getClassName());
        assertEquals(Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND, BannerActivity.bannerType);

        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, interstitial).setup().get();
        // After the queued main-thread work runs, BannerActivity is already finishing.
        main.idle();
        assertTrue(banner.isFinishing());
        // The lobby button, disabled since endRound, is enabled and visible again within two more
        // seconds.
        main.idleFor(Duration.ofSeconds(2));
        assertTrue(lobby.isEnabled());
        assertEquals(View.VISIBLE, lobby.getVisibility());
    }

    @Test
    public void achievementsKeptWhileSignedOutAreSentOnSigningIn() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        main.idle();
        GooglePlayGames playGames = GooglePlayGames.instance();
        // GooglePlayGames is a shared instance; disconnecting, signing out and clearing the
        // unlocked list give every run the same signed-out start.
        playGames.disconnect(); // the instance outlives earlier tests in this JVM
        playGames.signOut();
        Games.Achievements.unlocked.clear();

        playGames.unlockAchievement(menu, R.string.achievement_fast_game);
        main.idle();
        assertFalse(Games.Achievements.unlocked.contains("achievement_fast_game"));

        // Opening achievements signs in, sends the achievement kept earlier and starts the
        // view-achievements intent.
        menu.achievementsButtonOnClick(null);
        main.idle();
        assertTrue(playGames.isConnected());
        assertTrue(Games.Achievements.unlocked.contains("achievement_fast_game"));
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(menu).getNextStartedActivity().getAction());
    }
}
