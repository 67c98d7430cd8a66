/*
 * Plays whole single-player Buraco matches through the activity. A match is either started from
 * SPNewGame or resumed from a SavedGame laid out by arranged, and the human's moves are made by
 * touching scene points, which are turned into MotionEvents on the render view. Game state is read
 * from the activity's private fields by reflection through field and f, so every helper needs
 * launch to have set game first. Looper time moves in 16 ms steps, and waitFor also sleeps for
 * real while the AI plays on other threads.
 */
package com.galrelio.buraco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.tutorial.BuracoTutorialManager;
import com.galrelio.help.OptionsActivity;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.singleplayer.SPNewGame;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** A single-player match on the AndEngine stand-in, played by touches on the scene. */
@RunWith(RobolectricTestRunner.class)
public class SinglePlayerMatchTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by launch; every reflective helper reads from this activity.
     */
    private Buraco game;

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    // ---- the game's state, read as a test can only read it

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        // Searches from the object's own class up through its superclasses and returns the first
        // field with that name, so a field declared in a subclass hides one of the same name
        // higher up.
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /**
     * The cast is unchecked: asking for the wrong type fails only where the value is used, with a
     * ClassCastException.
     */
    private <T> T f(String name) {
        return field(game, name);
    }

    private HandReleaseMultipleExpand hand() {
        return f("humanPlayerHand");
    }

    /**
     * Seat 0 is the human, whose turn is turn 0; in a two-player match seats 1 and 3 stay empty.
     */
    private IPlayerHand seat(int i) {
        return this.<IPlayerHand[]>f("players")[i];
    }

    private MeldSprite pile() {
        return f("discardPile");
    }

    private MeldsOnTable melds(String side) {
        return f(side);
    }

    private int turn() {
        return f("turn");
    }

    /** Every card of the two decks and the four jokers stays somewhere on the table. */
    private int cardsOnTable() {
        // Tests compare this sum to 108 after the AI has played, to show that no card was lost or
        // doubled.
        int n = this.<Deck>f("deck").numCards + this.<Deck>f("potTop").numCards + this.<Deck>f("potBottom").numCards
                + pile().meld.cards.numCards;
        for (int i = 0; i < 4; i++) {
            n += seat(i).getNumCards();
        }
        for (String side : new String[] {"playerMelds", "rivalMelds"}) {
            for (MeldSprite m : melds(side).melds) {
                n += m.meld.cards.numCards;
            }
        }
        return n;
    }

    private String tableCodes() {
        // A snapshot for comparing a match before leaving and after resuming: the pile and pots in
        // order, the stock only as a count, and seats 1 to 3 sorted, since the human's hand is
        // compared on its own.
        StringBuilder out = new StringBuilder(codes(pile().meld.cards) + "|" + codes(f("potTop")) + "|" + codes(f("potBottom")) + "|" + this.<Deck>f("deck").numCards);
        for (int i = 1; i < 4; i++) {
            out.append('|').append(sorted(seat(i).getCards()));
        }
        return out.toString();
    }

    private static String sorted(Deck d) {
        String[] cards = codes(d).split(",");
        Arrays.sort(cards);
        return Arrays.toString(cards);
    }

    private static String codes(Deck d) {
        // Drops the deck ids but keeps the order and the trailing comma: "3C(0),4C(1)," becomes
        // "3C,4C,".
        return d.save().replaceAll("\\(\\d\\)", "");
    }

    // ---- time and touches

    private static void idle(long ms) {
        // Steps of 16 ms round the time up to a multiple of 16: idle(700) runs 44 steps, which is
        // 704 ms.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The AI thinks on threads of its own and ends its turn from a java.util.Timer: real time passes too. */
    private static void waitFor(String what, BooleanSupplier done) {
        // At most 4000 rounds, each of 16 ms of looper time plus at least 1 ms of real sleep, so
        // about 64 s of looper time pass before the assertion fails.
        for (int t = 0; t < 4000 && !done.getAsBoolean(); t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("waiting for " + what, done.getAsBoolean());
    }

    private void waitForPlayersTurn() {
        // mustBuy true on turn 0 means the human must now draw; the extra 600 ms lets main-thread
        // work still queued run before the next touch.
        waitFor("the player's turn", () -> turn() == 0 && Boolean.TRUE.equals(f("mustBuy")) && Boolean.TRUE.equals(f("hasGameStarted")));
        idle(600);
    }

    /** Scene point of a local point of an entity (its transform is affine). */
    private static float[] toScene(Entity e, float lx, float ly) {
        // o, a and b are the local images of the scene origin and unit axes, so local = o +
        // X*(a-o) + Y*(b-o), and Cramer's rule solves for X and Y. For an entity only moved by
        // (10, 20): o = (-10, -20), the axes are (1, 0) and (0, 1), det is 1, and local (5, 5)
        // gives scene (15, 25).
        float[] o = e.convertSceneToLocalCoordinates(0, 0);
        float[] a = e.convertSceneToLocalCoordinates(1, 0);
        float[] b = e.convertSceneToLocalCoordinates(0, 1);
        float ax = a[0] - o[0], ay = a[1] - o[1], bx = b[0] - o[0], by = b[1] - o[1];
        float tx = lx - o[0], ty = ly - o[1], det = ax * by - bx * ay;
        return new float[] {(tx * by - bx * ty) / det, (ax * ty - tx * ay) / det};
    }

    /** A point of the area that the scene offers to it first and that passes the check. */
    private float[] spot(RectangularShape area, Predicate<float[]> ok) {
        // The last area in the scene's list that contains a point is taken as the one that
        // receives it, so areas later in the list count as lying on top.
        List<Scene.ITouchArea> areas = field(f("mScene"), "mTouchAreas");
        // Rows run outward from the middle in pairs (50, 50), (57, 43), (64, 36) and so on;
        // columns go from 50 to 98 in steps of 3, then wrap through fx % 100 to 1, 4 and on up to
        // 49.
        for (int fy = 50; fy < 100; fy += 7) {
            for (int fx = 50; fx < 150; fx += 3) {
                for (int sy : new int[] {fy, 100 - fy}) {
                    float[] p = toScene(area, area.getWidth() * (fx % 100) / 100f, area.getHeight() * sy / 100f);
                    Scene.ITouchArea first = null;
                    for (int i = areas.size() - 1; i >= 0 && first == null; i--) {
                        first = areas.get(i).contains(p[0], p[1]) ? areas.get(i) : null;
                    }
                    if (first == area && ok.test(p)) {
                        return p;
                    }
                }
            }
        }
        throw new AssertionError("no free spot on " + area);
    }

    private void touch(int action, float[] p) {
        RenderSurfaceView view = f("mRenderSurfaceView");
        Camera camera = game.getEngine().getEngineOptions().getCamera();
        // Maps the camera's rectangle linearly onto the view's pixels: with a camera 480 wide
        // starting at x 0 and a view 960 pixels wide, scene x 100 becomes pixel 200.
        float x = (p[0] - camera.getMinX()) * view.getWidth() / camera.getWidth();
        float y = (p[1] - camera.getMinY()) * view.getHeight() / camera.getHeight();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Three 16 ms steps let the touch be handled before the next event is sent.
        idle(48);
    }

    private void tap(float[] p) {
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        // 700 ms more for whatever the tap sets moving to finish.
        idle(700);
    }

    private void tap(RectangularShape area) {
        tap(spot(area, p -> true));
    }

    private void tapStock() {
        tap((RectangularShape) f("stockTouchArea"));
    }

    private void tapPile() {
        tap(pile().touchArea);
    }

    /** Touches the card, then the pile; the next seat may take the pile soon after, so little time passes. */
    private void discard(String card) {
        select(card);
        float[] p = spot(pile().touchArea, q -> true);
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        idle(100);
    }

    /** Touches each card of the hand with these codes (e.g. "3C") where no card above it lies. */
    private void select(String... cards) {
        // The card index is looked up again for each code, because earlier taps can change the
        // hand; a code matches the first card whose text starts with it.
        for (String code : cards) {
            Deck in = hand().getCards();
            int i = 0;
            while (!in.get(i).toString().startsWith(code)) {
                i++;
            }
            final int index = i;
            tap(spot(hand().touchArea, p -> {
                // A point counts only if it lies on this card and on no card after it in the hand,
                // since those are taken to lie above it.
                boolean onTop = CardSpriteManager.get(in.get(index)).contains(p[0], p[1]);
                for (int j = index + 1; j < in.numCards; j++) {
                    onTop &= !CardSpriteManager.get(in.get(j)).contains(p[0], p[1]);
                }
                return onTop;
            }));
        }
    }

    private void tapTable() {
        MeldsOnTable table = melds("playerMelds");
        // A point on the player's meld area but off every meld; the tests use it to lay down a new
        // meld.
        tap(spot(table.touchArea, p -> table.melds.stream().noneMatch(m -> m.contains(p[0], p[1]))));
    }

    private void tapMeld(MeldSprite meld) {
        // A point inside the given meld, used to add the selected cards to it.
        tap(spot(melds("playerMelds").touchArea, p -> meld.contains(p[0], p[1])));
    }

    private void tapButton(int index) {
        // An index into the screen buttons: the tests use 0 for the options overlay, 1 for undo
        // and 2 for sorting.
        tap((RectangularShape) this.<ButtonPositionManager>f("screenButtonsPositionManager").buttons.get(index));
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return ctx.getString(id);
    }

    // ---- starting a match

    /** As SPNewGame starts it: variant button (1 Aberto, 2 Fechado, 3 STBL), then 2 or 4 players. */
    private void startFromMenu(int variant, boolean fourPlayers) {
        // The tutorial flag and the speed are stored before SPNewGame is built, so they are
        // already set when the match starts.
        BuracoTutorialManager.INSTANCE.registerTutorialShown(ctx);
        PreferenceInterface.setSpeed(ctx, "fast");
        SPNewGame menu = Robolectric.buildActivity(SPNewGame.class).setup().get();
        // Index 0 is a filler, so that variant numbers 1 to 3 pick their button directly.
        menu.findViewById(new int[] {0, R.id.btnBuracoAberto, R.id.btnBuracoFechado, R.id.btnBuracoSTBL}[variant]).performClick();
        menu.findViewById(fourPlayers ? R.id.btn4Players : R.id.btn2Players).performClick();
        launch(shadowOf(menu).getNextStartedActivity());
    }

    private void launch(Intent intent) {
        assertEquals(Buraco.class.getName(), intent.getComponent().getClassName());
        game = Robolectric.buildActivity(Buraco.class, intent).setup().get();
        // Waits until the deal is over and the human holds the turn.
        waitFor("the match", () -> Boolean.TRUE.equals(f("hasGameStarted")) && turn() == 0);
        idle(600);
    }

    /**
     * A 2-player round saved as loadGame reads it, the human to play: his hand and melds, the pile, the stock's top
     * card; the rest of the two decks is dealt from a fixed shuffle to the rival, the pots and the stock.
     */
    private SavedGame arranged(boolean open, String hand, String discard, String stockTop, String... playerMelds) {
        // The pool of 108 saved codes: for each deck id, the 13 ranks in each of the four suits,
        // plus "01" and "02".
        List<String> rest = new ArrayList<>();
        for (int d = 0; d < 2; d++) {
            for (char s : "POEC".toCharArray()) {
                for (char r : "23456789TJQKA".toCharArray()) {
                    rest.add("" + r + s + "(" + d + ")");
                }
            }
            rest.addAll(Arrays.asList("01(" + d + ")", "02(" + d + ")"));
        }
        // Each group is taken from the pool in this order, so no card appears twice; stockTop is
        // later put in front of the stock.
        hand = take(rest, hand);
        discard = take(rest, discard);
        stockTop = take(rest, stockTop);
        for (int i = 0; i < playerMelds.length; i++) {
            playerMelds[i] = take(rest, playerMelds[i]);
        }
        // A fixed seed gives the same rival hand, pots and stock on every run.
        Collections.shuffle(rest, new Random(7));
        SavedGame g = new SavedGame();
        g.roundNum = 1;
        g.pointsPlayerPerRound = new int[0];
        g.pointsRivalPerRound = new int[0];
        g.aiType = AIManager.TYPE_HARD;
        g.turn = 0;
        g.mustBuy = true;
        // Seat 2 gets the first 11 cards of the rest, the pots the next 22, and the stock the
        // remainder after stockTop, so tapStock draws stockTop; with 10 cards taken, as in the
        // first turn test, the stock holds 1 + 65 cards.
        g.playersCards = new String[] {hand, "", String.join(",", rest.subList(0, 11)) + ",", ""};
        g.potTop = String.join(",", rest.subList(11, 22)) + ",";
        g.potBottom = String.join(",", rest.subList(22, 33)) + ",";
        g.stock = stockTop + String.join(",", rest.subList(33, rest.size())) + ",";
        g.discardPile = discard;
        g.playerMelds = playerMelds;
        g.rivalMelds = new String[0];
        g.prefNumPlayers = 2;
        g.prefDirection = 1;
        g.prefTotalPoints = -1;
        g.prefAllowGroup = !open;
        g.prefOpenDiscard = open;
        g.prefAllowHalfCleanRuns = false;
        g.prefGoOutCond = open ? 2 : 1;
        return g;
    }

    /** The saved codes ("3C(0)") of these cards ("3C"), taken out of the pool. */
    private static String take(List<String> pool, String cards) {
        StringBuilder out = new StringBuilder();
        for (String c : cards.split(",")) {
            if (!c.isEmpty()) {
                // Takes the first pooled copy whose code starts with the card; asking for a card
                // more times than the pool holds it ends the test with an AssertionError.
                String code = pool.stream().filter(x -> x.startsWith(c)).findFirst().orElseThrow(AssertionError::new);
                pool.remove(code);
                out.append(code).append(',');
            }
        }
        return out.toString();
    }

    private void resume(SavedGame saved) {
        // The intent carries no extras; the tests expect the activity, with gameMode 1, to resume
        // the save just written.
        BuracoGameManager.gameMode = 1;
        PreferenceInterface.setSpeed(ctx, "fast");
        SaveGameManager.saveGame(ctx, saved);
        launch(new Intent(ctx, Buraco.class));
    }

    private String textOf(int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        return d;
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialog_title)).getText().toString();
    }

    private void press(int keyCode) {
        // Calls onKeyDown directly rather than dispatching the key through the view.
        game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(300);
    }

    // ---- the jobs

    @Test
    public void eachVariantDealsAndTheAIPlaysAtEachLevel() {
        // Six matches: each variant with two and with four players, the difficulty cycling easy,
        // normal, hard, so the AI type expected is n % 3 + 1.
        String[] levels = {"easy", "normal", "hard"};
        int n = 0;
        for (int variant = 1; variant <= 3; variant++) {
            for (boolean four : new boolean[] {false, true}) {
                PreferenceRules.setDifficult(ctx, levels[n % 3]);
                startFromMenu(variant, four);
                assertEquals(n++ % 3 + 1, AIManager.type);
                assertEquals(variant == 1, f("prefOpenDiscard"));
                // Only variant 2 is expected to set MeldsOnTable.RULES to 3.
                assertEquals(variant == 2 ? 3 : 1, MeldsOnTable.RULES);
                assertEquals(1, pile().meld.cards.numCards);
                assertEquals(11, this.<Deck>f("potTop").numCards);
                assertEquals(11, this.<Deck>f("potBottom").numCards);
                for (int i = 0; i < 4; i++) {
                    assertEquals(four || i % 2 == 0 ? 11 : 0, seat(i).getNumCards());
                }
                // The stock after the deal is 108, less the pile's one card, two pots of 11, and
                // 11 per player: 63 with two players and 41 with four.
                int stock = 108 - 1 - 22 - 11 * (four ? 4 : 2);
                assertEquals(stock, this.<Deck>f("deck").numCards);

                tapStock();
                assertEquals(12, hand().getNumCards());
                assertEquals(stock - 1, this.<Deck>f("deck").numCards);
                // The first two characters of the sixth card's text, the code that select and
                // discard match by.
                String card = hand().getCards().get(5).toString().substring(0, 2);
                discard(card);
                assertEquals(11, hand().getNumCards());
                assertTrue(pile().meld.cards.getBottom().toString().startsWith(card));

                waitForPlayersTurn();
                // After the AI's turns every card must still be somewhere on the table.
                assertEquals(108, cardsOnTable());
                assertTrue(pile().meld.cards.numCards > 0);
                // Finished before the next iteration starts a new activity.
                game.finish();
            }
        }
    }

    @Test
    public void aTurnTakesThePileMeldsAddsUndoesSortsExpandsDiscardsThenTheAIPlays() {
        // An open pile of two cards on a seven-card hand, so taking it gives 9 cards and clears
        // mustBuy.
        resume(arranged(true, "3C,4C,5C,6C,KP,9O,JE", "7C,QO", "2P"));
        tapPile();
        assertEquals(9, hand().getNumCards());
        assertEquals(0, pile().meld.cards.numCards);
        assertFalse(f("mustBuy"));

        select("3C", "4C", "5C");
        tapTable();
        MeldsOnTable table = melds("playerMelds");
        assertEquals(1, table.melds.size());
        assertEquals("3C,4C,5C,", codes(table.melds.get(0).meld.cards));
        // 6C and 7C extend the run to five cards and leave 4 in the hand.
        select("6C", "7C");
        tapMeld(table.melds.get(0));
        assertEquals(5, table.melds.get(0).meld.cards.numCards);
        assertEquals(4, hand().getNumCards());

        // Each undo takes back one move: first the two added cards, then the new meld, which
        // returns all 9 cards to the hand.
        tapButton(1);
        assertEquals(3, table.melds.get(0).meld.cards.numCards);
        tapButton(1);
        assertEquals(0, table.melds.size());
        assertEquals(9, hand().getNumCards());
        assertFalse(this.<ButtonSprite>f("undoButton").isEnabled);

        // Button 2 sets sort type 1, under which ranks rise along the hand.
        tapButton(2);
        assertEquals(1, hand().sortType);
        Deck sorted = hand().getCards();
        for (int i = 1; i < sorted.numCards; i++) {
            assertTrue(sorted.get(i - 1).rank <= sorted.get(i).rank);
        }

        // Expanding the hand dims the table with blackScreen, and the back key collapses it again.
        tap((RectangularShape) f("sptBtnExpandCards"));
        assertTrue(hand().isExpanded);
        assertTrue(this.<Entity>f("blackScreen").isVisible());
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(hand().isExpanded);
        idle(500);

        discard("KP");
        assertEquals(8, hand().getNumCards());
        assertEquals("KP,", codes(pile().meld.cards));
        waitForPlayersTurn();
        assertEquals(108, cardsOnTable());
        // The rival draws and discards, so its hand and melds together come back to 11.
        int rival = seat(2).getNumCards();
        for (MeldSprite m : melds("rivalMelds").melds) {
            rival += m.meld.cards.numCards;
        }
        assertEquals(11, rival);
    }

    @Test
    public void theClosedPileGivesItsTopCardToAGroupAtOnce() {
        // Closed variant: tapping the pile leaves the hand at 5 and holds the top card, KP, apart;
        // melding KC and KE with it puts the rest of the pile, QO, into the hand.
        resume(arranged(false, "KC,KE,3C,9O,JE", "QO,KP", "2P"));
        tapPile();
        assertEquals(5, hand().getNumCards());
        assertTrue(f("discardPileTop").toString().startsWith("KP"));
        select("KC", "KE");
        tapTable();
        assertEquals("[KC, KE, KP]", sorted(melds("playerMelds").melds.get(0).meld.cards));
        assertEquals(0, pile().meld.cards.numCards);
        assertEquals(4, hand().getNumCards());
        assertTrue(codes(hand().getCards()).contains("QO"));
        assertFalse(f("mustBuy"));
    }

    @Test
    public void theCardTakenFromTheOpenPileCannotBeDiscarded() {
        // Taking the one-card open pile makes 6 cards; 7C then cannot go straight back, and only a
        // hint toast appears.
        resume(arranged(true, "3P,4P,5P,9O,JE", "7C", "2P"));
        tapPile();
        discard("7C");
        assertEquals(text(R.string.hint_cant_discard), lastToast());
        select("7C", "3P", "4P", "5P");
        tapTable();
        assertEquals(1, melds("playerMelds").melds.size());

        // Discarding 7C after melding opens a refusal dialog; confirming it takes the meld back,
        // so the hand holds 6 cards again and the pile stays empty.
        discard("7C");
        Dialog refused = dialog();
        assertEquals(text(R.string.dialog_cant_discard), title(refused));
        refused.findViewById(R.id.dialog_positive_button).performClick();
        idle(500);
        assertEquals(0, melds("playerMelds").melds.size());
        assertEquals(6, hand().getNumCards());
        assertEquals(0, pile().meld.cards.numCards);
    }

    @Test
    public void goingOutWithoutACleanCanastaIsRefused() {
        // The pot is moved into the stock and playerGotPot is set to 0, so discarding 9P would
        // empty the hand; the only meld on the table holds a 2P.
        SavedGame saved = arranged(true, "9P", "7C", "JO", "3C,4C,5C,6C,7C,8C,2P");
        saved.mustBuy = false;
        saved.playerGotPot = 0;
        saved.stock += saved.potTop;
        saved.potTop = "";
        resume(saved);
        discard("9P");
        Dialog refused = dialog();
        assertEquals(text(R.string.dialog_cant_go_out), title(refused));
        // The negative button leaves 9P in the hand and 7C alone on the pile, with the
        // hint_cant_undo toast shown.
        refused.findViewById(R.id.dialog_negative_button).performClick();
        idle(300);
        assertEquals(text(R.string.hint_cant_undo), lastToast());
        assertEquals(1, hand().getNumCards());
        assertEquals("7C,", codes(pile().meld.cards));
    }

    @Test
    public void thePotIsTakenWhenTheHandEmpties() {
        // Drawing 6C from the stock and melding all three cards empties the hand, which then
        // receives the whole of potTop, and the dead dialog opens.
        resume(arranged(true, "4C,5C", "7P", "6C"));
        String pot = sorted(f("potTop"));
        tapStock();
        select("4C", "5C", "6C");
        tapTable();
        assertEquals(pot, sorted(hand().getCards()));
        assertEquals(0, this.<Deck>f("potTop").numCards);
        assertEquals(0, (int) f("playerGotPot"));
        Dialog dead = dialog();
        assertEquals(text(R.string.dead), title(dead));
        dead.findViewById(R.id.dialog_button).performClick();
        assertFalse(dead.isShowing());
        assertFalse(f("mustBuy"));
    }

    @Test
    public void aRoundPlayedToItsEndShowsTheScores() {
        // A clean seven-card run, TC on top of the stock and KP as the only card in hand, with the
        // pot already moved out: adding TC and discarding KP ends the round.
        SavedGame saved = arranged(true, "KP", "7P", "TC", "3C,4C,5C,6C,7C,8C,9C");
        saved.playerGotPot = 0;
        saved.stock += saved.potTop;
        saved.potTop = "";
        resume(saved);
        tapStock();
        select("TC");
        tapMeld(melds("playerMelds").melds.get(0));
        discard("KP");
        EndRoundView end = f("endRoundView");
        waitFor("the end of the round", end::isShown);
        assertEquals("100", textOf(R.id.player_goingOut));
        assertEquals("55", textOf(R.id.player_melded));
        assertEquals("200", textOf(R.id.player_clean));
        assertEquals("-100", textOf(R.id.rival_pot));
        // The player's total of 355 is the sum 100 + 55 + 200 of the three lines above.
        assertEquals("355", textOf(R.id.player_total));
        assertEquals("0", textOf(R.id.rival_total));
        assertEquals(355, (int) this.<Integer>f("pointsPlayerGame"));
        assertEquals(text(R.string.player_wins), textOf(R.id.winner));
        assertFalse(SaveGameManager.hasSavedGame(ctx));
        // Statistics are reloaded from storage and filed under hard, the arranged AI type, in the
        // two-player hand tab.
        Stats.load(ctx);
        String tab = text(R.string.stats_tab_hand_2p), hard = text(R.string.stats_group_hard);
        assertEquals(1f, Stats.gameStats.getValue(hard, text(R.string.stats_hand_num), tab).getValue(), 0);
        assertEquals(1f, Stats.gameStats.getValue(hard, text(R.string.stats_hand_won), tab).getValue(), 0);
        assertEquals(355f, Stats.gameStats.getValue(hard, text(R.string.stats_hand_highscore), tab).getValue(), 0);

        // After the wait, share opens a dialog, lobby starts MainMenu, and play again finishes
        // this activity and starts a fresh one with a new deal.
        idle(3500);
        game.findViewById(R.id.shareBtn).performClick();
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        game.findViewById(R.id.lobbyBtn).performClick();
        assertEquals(MainMenu.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        game.findViewById(R.id.playAgainBtn).performClick();
        assertTrue(game.isFinishing());
        launch(shadowOf(game).getNextStartedActivity());
        assertEquals(11, hand().getNumCards());
        assertEquals(0, melds("playerMelds").melds.size());
    }

    @Test
    public void leavingSavesTheMatchAndTheMainMenuResumesIt() {
        // Closed variant with four players: after one draw, the hand and table are recorded, the
        // back key's leave dialog is confirmed, and the match is saved.
        startFromMenu(2, true);
        tapStock();
        String held = codes(hand().getCards()), table = tableCodes();
        press(KeyEvent.KEYCODE_BACK);
        Dialog leave = dialog();
        assertEquals(text(R.string.leave_game), title(leave));
        leave.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(game.isFinishing());
        assertTrue(SaveGameManager.hasSavedGame(ctx));

        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Single player in the menu offers the save in a dialog; confirming starts Buraco, which
        // must restore the same hand and table, with the draw already made.
        menu.onClickSinglePlayer(null);
        idle(300);
        dialog().findViewById(R.id.dialog_positive_button).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(Buraco.class.getName(), next.getComponent().getClassName());
        launch(next);
        assertEquals(held, codes(hand().getCards()));
        assertEquals(table, tableCodes());
        assertEquals(0, turn());
        assertFalse(f("mustBuy"));
    }

    @Test
    public void theOptionsOverlayChangesThePreferences() {
        // Each control of the options overlay is checked through the preference it writes and the
        // game state it changes.
        startFromMenu(1, false);
        tapButton(0);
        OptionsMenuView options = f("optionsMenu");
        assertTrue(options.isShown());
        options.findViewById(R.id.dialog_opt_table_2).performClick();
        assertEquals(2, PreferenceInterface.getBkg(ctx));
        assertSame(f("bkgTexture2"), field(f("mScene"), "mBackground"));
        options.findViewById(R.id.dialog_opt_slow).performClick();
        assertEquals("slow", PreferenceInterface.getSpeed(ctx));
        assertEquals(1.4f, AnimationSpeed.cardMove, 0);
        options.findViewById(R.id.dialog_opt_deck_3).performClick();
        // Deck 3 moves the card-back region; the test expects x 170 in the texture.
        assertEquals(170, this.<TextureRegion>f("cardBackTexture").getTexturePositionX());
        ((Spinner) options.findViewById(R.id.dialog_opt_orientation)).setSelection(2);
        // The spinner's third entry stores landscape and turns the screen buttons by -90.
        idle(500);
        assertEquals("landscape", PreferenceInterface.getOrientation(ctx));
        assertEquals(-90f, Buraco.BUTTONS_SCREEN_R, 0);
        boolean sound = GameSoundsManager.INSTANCE.isSoundEnabled();
        options.findViewById(R.id.preference_sound).performClick();
        assertEquals(!sound, GameSoundsManager.INSTANCE.isSoundEnabled());
        options.findViewById(R.id.preference_help).performClick();
        assertEquals(OptionsActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        options.findViewById(R.id.preference_close).performClick();
        assertFalse(options.isShown());
    }
}
