/*
 * Opens the options screen from MainMenu and follows its buttons to each help screen, checking
 * stored settings, loaded pages and the links between screens. options() clicks the main menu
 * button and gives the started Intent to Screens.open; openFrom does the same for each options
 * button. Web views share the id R.id.webview, so one helper finds each one, and follow calls the
 * view's WebViewClient directly, as if the user had followed a link. Tests then check the page the
 * view last loaded or the activity the screen started, taken from Robolectric's queue of started
 * activities.
 */
package com.galrelio.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galrelio.buraco.PreferenceInterface;
import com.galrelio.buraco.PreferenceRules;
import com.galrelio.buraco.R;
import com.galrelio.buraco.tutorial.BuracoTutorial;
import com.galrelio.feedback.GalrelioFeedback;
import com.galrelio.help.AgreementDelas;
import com.galrelio.help.FAQ;
import com.galrelio.help.OptionsActivity;
import com.galrelio.help.PlayingOnline;
import com.galrelio.help.PlayingWithBots;
import com.galrelio.help.Rules;
import com.galrelio.ranking.WebRankingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** Issue 6: the options screen and the help screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /**
     * StandIns.start runs once, before any test of the class.
     */
    @BeforeClass
    public static void startStandIns() {
        StandIns.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static OptionsActivity options() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnOptions).performClick();
        return Screens.open(shadowOf(menu).getNextStartedActivity(), OptionsActivity.class);
    }

    private static <T extends Activity> T openFrom(OptionsActivity options, int button, Class<T> screen) {
        options.findViewById(button).performClick();
        return Screens.open(shadowOf(options).getNextStartedActivity(), screen);
    }

    private static WebView webView(Activity screen) {
        return screen.findViewById(R.id.webview);
    }

    /** What the web view does with a link the user follows. */
    private static void follow(Activity screen, String url) {
        WebView view = webView(screen);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void optionsStoreTheSettings() {
        OptionsActivity options = options();
        // The sound setting is read with true as its default, so the assertion passes only if the
        // click stored false.
        options.findViewById(R.id.optSound).performClick();
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sound_enabled", true));
        // The difficulty choices are told apart by their view tags.
        options.findViewById(R.id.optDifficulty).findViewWithTag("easy").performClick();
        assertEquals("easy", PreferenceRules.getDifficult(app));
        // Each toggle is read before its click and must flip, whatever value earlier tests left
        // stored.
        boolean meldArea = PreferenceInterface.getShowMeldArea(app);
        options.findViewById(R.id.optShowMeldArea).performClick();
        assertEquals(!meldArea, PreferenceInterface.getShowMeldArea(app));
        boolean meldedPoints = PreferenceInterface.getShowMeldedPoints(app);
        options.findViewById(R.id.optShowMeldedPoints).performClick();
        assertEquals(!meldedPoints, PreferenceInterface.getShowMeldedPoints(app));
    }

    @Test
    public void optionsOpenTheTutorialUnlessTheGameHidesIt() {
        OptionsActivity options = options();
        options.findViewById(R.id.btnTutorial).performClick();
        assertEquals(BuracoTutorial.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());

        // Opened from a game with showTutorial set to false, the options screen hides its tutorial
        // button completely.
        Intent fromGame = new Intent(app, OptionsActivity.class).putExtra("showTutorial", false);
        OptionsActivity inGame = Robolectric.buildActivity(OptionsActivity.class, fromGame).setup().get();
        assertEquals(View.GONE, inGame.findViewById(R.id.btnTutorial).getVisibility());
    }

    @Test
    public void faqAndRulesShowTheirPages() throws Exception {
        FAQ faq = openFrom(options(), R.id.btnFAQ, FAQ.class);
        assertEquals("file:///android_asset/faq.html", shadowOf(webView(faq)).getLastLoadedUrl());
        Rules rules = openFrom(options(), R.id.btnRules, Rules.class);
        assertEquals("file:///android_asset/regras.html", shadowOf(webView(rules)).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView(rules)).getWebViewClient();
        // Calling onPageFinished by hand stands for the page finishing loading, which must hide
        // the loading view.
        client.onPageFinished(webView(rules), "file:///android_asset/regras.html");
        assertEquals(View.INVISIBLE, rules.findViewById(R.id.loading).getVisibility());
        // Opening each asset fails the test with an IOException if the page is not packaged with
        // the app.
        app.getAssets().open("faq.html").close();
        app.getAssets().open("regras.html").close();
    }

    @Test
    public void playingPagesLeadToTheTutorial() throws Exception {
        PlayingWithBots bots = openFrom(options(), R.id.btnPlayingWithBots, PlayingWithBots.class);
        assertEquals("file:///android_asset/jogando-sozinho.html", shadowOf(webView(bots)).getLastLoadedUrl());
        // A tutorial link starts the tutorial and closes the page that held it.
        follow(bots, "jogatinahelp://tutorial");
        assertEquals(BuracoTutorial.class.getName(), shadowOf(bots).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bots.isFinishing());

        PlayingOnline online = openFrom(options(), R.id.btnPlayingOnline, PlayingOnline.class);
        assertEquals("file:///android_asset/jogando-online.html", shadowOf(webView(online)).getLastLoadedUrl());
        follow(online, "jogatinahelp://tutorial");
        assertEquals(BuracoTutorial.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAgreementShowsTheTermsOrTheConnectionError() {
        AgreementDelas terms = openFrom(options(), R.id.btnAgreement, AgreementDelas.class);
        // The terms page comes from the host held in a system property, not from the app's assets.
        assertEquals(System.getProperty("buraco.host.www.cardgames.example") + "/mobile/terms.do",
                shadowOf(webView(terms)).getLastLoadedUrl());
        // A connection error shows a dialog with the store connection message, and its only button
        // closes the terms screen.
        shadowOf(webView(terms)).getWebViewClient().onReceivedError(webView(terms), WebViewClient.ERROR_CONNECT, "", "");
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.store_connection_error), ((TextView) error.findViewById(R.id.dialog_description)).getText());
        error.findViewById(R.id.dialog_button).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void feedbackSendsThePlayerAndLeadsToTheHelpPages() {
        GalrelioFeedback feedback = openFrom(options(), R.id.btnFeedback, GalrelioFeedback.class);
        String form = shadowOf(webView(feedback)).getLastLoadedUrl();
        // The feedback form URL carries the game, the player's fields and the app name, and ends
        // with the language.
        assertTrue(form, form.contains("game=BURACO&userNickname=+&userStatus=Basico&appName=Buraco%20Android"));
        assertTrue(form, form.endsWith("&lang=pt"));

        // The ajuda link loads the help page inside the same web view instead of starting an
        // activity.
        follow(feedback, "jogatinahelp://ajuda");
        assertEquals("file:///android_asset/ajuda.html", shadowOf(webView(feedback)).getLastLoadedUrl());
        String[][] links = {{"faq", FAQ.class.getName()}, {"regras", Rules.class.getName()},
                {"jogar-sozinho", PlayingWithBots.class.getName()}, {"jogando-online", PlayingOnline.class.getName()}};
        // Each help link starts its own screen, and taking the next started activity in each pass
        // checks them one at a time.
        for (String[] link : links) {
            follow(feedback, "jogatinahelp://" + link[0]);
            assertEquals(link[1], shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        }
        // After following links that start other screens, the feedback screen is finishing.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void rankingShowsTheGamesRankingForTwoOrFourPlayers() {
        // The lobby passes the game name, which goes into the ranking URL unchanged.
        Intent fromLobby = new Intent(app, WebRankingActivity.class).putExtra("gameName", "BURACO_FECHADO");
        WebRankingActivity ranking = Robolectric.buildActivity(WebRankingActivity.class, fromLobby).setup().get();
        String twoPlayers = shadowOf(webView(ranking)).getLastLoadedUrl();
        assertEquals(System.getProperty("buraco.host.www.cardgames.example")
                + "/topranking/mobile.do?action=view&userId=&gameName=BURACO_FECHADO&lang=pt&maxResults=100&numPlayersRanking=2", twoPlayers);
        // The four-player menu item reloads the same ranking with four players in place of two.
        shadowOf(ranking).clickMenuItem(R.id.four_player_button);
        assertTrue(shadowOf(webView(ranking)).getLastLoadedUrl().endsWith("&numPlayersRanking=4"));
    }
}
