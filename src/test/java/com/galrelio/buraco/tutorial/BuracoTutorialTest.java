/*
 * Walks the tutorial end to end with real touches and checks that it refuses moves it does not ask
 * for. open() lets SPNewGame start the tutorial, builds it from that Intent, and reads its private
 * fields by reflection to find the shapes to tap. tap turns a point on a shape into scene
 * coordinates and sends a down and an up event to the render view. idle advances the main looper's
 * clock after each touch so animations and delayed steps run before the next assertion. Both tests
 * end by checking that Buraco was started and that the tutorial is finishing.
 */
package com.galrelio.buraco.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrelio.buraco.Buraco;
import com.galrelio.buraco.R;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.singleplayer.SPNewGame;

import java.lang.reflect.Field;
import java.time.Duration;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIns;

/** Drives the tutorial by touches on its RenderSurfaceView, started with the Intent SPNewGame builds the first time. */
@RunWith(RobolectricTestRunner.class)
public class BuracoTutorialTest {

    /**
     * Set by open(), which each test calls before touching the tutorial.
     */
    private BuracoTutorial tutorial;

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void touchesWalkTheStepsRefuseOtherCardsAndOpenTheNextActivity() throws Exception {
        open();
        for (int i = 0; i < 5; i++) {
            tapBalloonButton(); // welcome, stock, discard pile, pots, how to draw
        }
        // Drawing from the stock leaves twelve cards in the hand once the deal animation has had
        // three seconds.
        tap((RectangularShape) get("stockTouchArea"), 0.5f);
        idle(3000);
        PlayerHandTutorial hand = (PlayerHandTutorial) get("humanPlayerHand");
        assertEquals(12, hand.getNumCards());
        tapBalloonButton(); // how to meld
        Deck sixOfDiamonds = (Deck) get("enabledDiscardCard");
        // A card is tapped at a tenth of its width because the hand overlaps cards and only their
        // left strip shows.
        tap(CardSpriteManager.get(sixOfDiamonds.getTop()), 0.1f);
        tap(((MeldsOnTable) get("playerMelds")).touchArea, 0.5f);
        idle(3000);
        // The six of diamonds is enabled only for the discard step, so the meld step rejects it:
        // the selection is cleared and the hand keeps all twelve cards.
        assertEquals("a card the meld step does not ask for is refused", 0, hand.getSelectedCards().numCards);
        assertEquals(12, hand.getNumCards());
        Deck hearts = (Deck) get("enabledPlayerCards");
        // Each card the meld step enables is selected before the meld area is tapped.
        for (int i = 0; i < hearts.numCards; i++) {
            tap(CardSpriteManager.get(hearts.get(i)), 0.1f);
        }
        tap(((MeldsOnTable) get("playerMelds")).touchArea, 0.5f);
        idle(3000);
        // Going from 12 to 7 cards means five cards left the hand, all in the single new meld.
        assertEquals(7, hand.getNumCards());
        assertEquals(1, ((MeldsOnTable) get("playerMelds")).melds.size());
        for (int i = 0; i < 3; i++) {
            tapBalloonButton(); // melded, rivals' area, learn to discard
        }
        // The six of diamonds kept from the refused meld is now the card the discard step enables.
        tap(CardSpriteManager.get(sixOfDiamonds.getTop()), 0.1f);
        tap(((MeldSprite) get("discardPile")).touchArea, 0.5f);
        idle(3000);
        assertEquals(6, hand.getNumCards());
        assertTrue(((MeldSprite) get("discardPile")).meld.hasCard(sixOfDiamonds.getTop()));
        tapBalloonButton(); // discarded
        tap((RectangularShape) get("orderCardsButton"), 0.5f);
        idle(1000);
        tapBalloonButton(); // order cards, shown once they were ordered
        tapBalloonButton(); // play now

        // The last balloon starts Buraco and closes the tutorial.
        assertEquals(Buraco.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void leavingThroughTheDialogOpensTheNextActivity() {
        open();
        // The back key brings up a confirm dialog, and its positive button leaves the tutorial the
        // same way the last step does.
        tutorial.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_button).performClick();

        assertEquals(Buraco.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    private void open() {
        // setup() runs SPNewGame up to resumed so that onClick2Players can start the next
        // activity.
        SPNewGame game = Robolectric.buildActivity(SPNewGame.class).setup().get();
        game.onClick2Players(null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The tutorial is started in place of the game only the first time, and the test relies on
        // that.
        assertEquals(BuracoTutorial.class.getName(), intent.getComponent().getClassName());
        tutorial = Robolectric.buildActivity(BuracoTutorial.class, intent).setup().get();
        // Half a second lets the tutorial build its scene and show the first balloon.
        idle(500);
    }

    private void tapBalloonButton() throws Exception {
        tap((RectangularShape) get("baloonButton"), 0.5f);
        idle(3000);
    }

    /**
     * The field names must match the tutorial's declared names exactly, spelling included, or
     * getDeclaredField throws and the test fails.
     */
    private Object get(String name) throws Exception {
        Field field = BuracoTutorial.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(tutorial);
    }

    private static void idle(long ms) {
        // Runs every main-looper task that comes due within the given time, which drives the
        // tutorial's timed steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the scene point at fraction fx of the shape's width, halfway down (left strip for overlapped cards). */
    private void tap(RectangularShape shape, float fx) {
        // Scene-to-local is affine, so mapping the scene origin and the two unit points gives the
        // local origin o and how one scene unit moves in x (a, c) and in y (b, d).
        float[] o = shape.convertSceneToLocalCoordinates(0, 0);
        float[] ex = shape.convertSceneToLocalCoordinates(1, 0);
        float[] ey = shape.convertSceneToLocalCoordinates(0, 1);
        float a = ex[0] - o[0], b = ey[0] - o[0], c = ex[1] - o[1], d = ey[1] - o[1];
        // The wanted local point is (fx·width, height/2), taken relative to o; Cramer's rule then
        // solves the 2×2 system for the scene point.
        float tx = fx * shape.getWidth() - o[0], ty = 0.5f * shape.getHeight() - o[1];
        float det = a * d - b * c;
        // Example: an unscaled shape at scene (100,200) gives o=(-100,-200) and a=d=1, b=c=0, so
        // det=1; with width 85, height 122 and fx 0.5 the tap lands at scene (142.5, 261).
        float x = (d * tx - b * ty) / det, y = (a * ty - c * tx) / det;
        // The content's first child is the render view; the scene point is passed straight to it
        // as the touch position.
        View view = ((ViewGroup) tutorial.findViewById(android.R.id.content)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 40 ms between down and up, and after up, lets the engine see each event on its own.
        idle(40);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle(40);
    }
}
