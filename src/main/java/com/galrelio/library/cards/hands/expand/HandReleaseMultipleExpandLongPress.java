/*
 * Manages one player's hand of cards along a screen edge. It keeps the hand in sort order, holds a
 * separate selection, and turns touches into highlighting, selection and expand or collapse
 * actions. A translucent rectangle serves as both the background and the touch area. Collapsed,
 * the cards lie in one row; expanded, they spread over several rows, with key sprites for
 * collapse, select all, select none and, with the eleven-argument constructor, sort by rank or
 * suit. Most state changes run update(), which writes each card's toX, toY and toRot, and then
 * CardsAnimation moves the sprites there. A long-press timer selects a whole rank, and an optional
 * shrinking bar shows a turn time-out.
 */
package com.galrelio.library.cards.hands.expand;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseStrongOut;

/**
 * setAlign recomputes startX, startY, rotation, width, dirX, dirY, cardsPerLine and firstLineY
 * together, and expand() and update() read them. The decks, the highlighted card and the
 * highlighted key are changed by the touch handler, the long-press timer and the IPlayerHand
 * methods.
 */
public class HandReleaseMultipleExpandLongPress implements IPlayerHand {

    /**
     * Edge code. Cases 1, 3 and 4 have their own branch in setAlign and any other value takes the
     * default branch. expand() moves the area only for 1 and 4.
     */
    public int align = 4;
    public Rectangle touchArea = null;
    public float cardWidth = 1, cardHeight = 1;
    /**
     * width is the hand's length along its edge: the screen width for align 4 and the default, the
     * screen height for 1 and 3. height is one card height.
     */
    public float width = 0, height = 0;
    protected float startX, startY;
    public float rotation;
    public Deck cards = null;
    /**
     * usingSortKeys is true only in the constructor that receives the two sort keys. Every use of
     * keySortRank and keySortSuit in expand, compress and setAlign is guarded by it, because they
     * stay null otherwise.
     */
    public boolean isExpanded, usingSortKeys;
    public Sprite icon = null;
    public String name ="";
    public boolean mIsActive =false;
    public Text turnWarningText;
    public Entity turnWarning;
    public Rectangle turnWarningBkg = null;

    public Rectangle timeOutBkg = null;
    /**
     * timeOutSeconds counts down from timeOutMaxSeconds. While it is above zero, the 0.05 s timer
     * keeps rescheduling itself and rescaling the bar.
     */
    public float timeOutSeconds = 0, timeOutMaxSeconds = 0;
    /**
     * Wall-clock milliseconds at which the current time-out started. The timer tick measures
     * elapsed time from here.
     */
    public long timeOutCurrentTime;
    public TimerHandler timeOutTimer;
    /**
     * When true, the tick leaves the bar's color alone instead of switching codes as time runs
     * low.
     */
    public boolean timeOutFixedColor = false;
    /**
     * Margin in scene units. It pads the cards from the area's ends, separates rows and spaces the
     * keys.
     */
    public static final int BACKGROUND_BORDER = 5;

    protected Sprite keyDown;
    protected Sprite keyAll;
    protected Sprite keyNone;
    protected Sprite keySortRank;
    protected Sprite keySortSuit;

    /**
     * Seconds a card must stay highlighted before the long-press callback selects every card of
     * its rank.
     */
    public static final float LONG_PRESS_TIME = 1.2f;
    protected TimerHandler longPressTimer;
    /**
     * Card the long-press timer was last restarted for. The callback acts only if this is still
     * the highlighted card.
     */
    protected Card longPressCard;
    /**
     * Set once a long press has acted in the current gesture. It blocks further hit tests and the
     * tap toggle on release until the next ACTION_DOWN clears it.
     */
    protected boolean wasLongPressProcessed;

    protected boolean isTouchedDown = false;
    /**
     * Throttle for hit tests: a test runs only when numEvts reaches maxEvts, then numEvts returns
     * to 0.
     */
    protected int numEvts = 0;
    protected int maxEvts = 5;

    /**
     * Unit direction of a row on screen: (1,0) for align 4, (0,1) for 1, (0,-1) for 3 and (-1,0)
     * otherwise. update() multiplies offsets by these, so one formula serves every edge.
     */
    protected int dirX;
    protected int dirY;
    /**
     * Cross-axis coordinate of the first expanded row. Further rows are placed whole multiples of
     * lineSpace away from it.
     */
    private float firstLineY;
    public int numLines;
    /**
     * Card currently under the finger, shown with the preview tint, or null when none.
     */
    public Card evidenceCard = null;
    public Deck selectedCards = null;

    private int screenWidth, screenHeight;
    /**
     * Current sort code for sort() and sort(Deck): 1 to 10, or 0 for no sorting. It starts at 9,
     * the same code the suit key uses.
     */
    private int cardsSortType = 9;
    /**
     * How many cards fit side by side without overlapping: width / cardWidth, truncated. Rows
     * holding more cards overlap instead of leaving gaps.
     */
    private int cardsPerLine = 0;
    /**
     * Highlight state that compress() restores. expand() dims the area through the two-argument
     * highlightBackground without changing this flag.
     */
    private boolean isHighlighted = false;
    private float lineSpace;
    private float timeOutScale= 0;
    /**
     * Key sprite currently under the finger, tinted. Its action runs again on ACTION_UP.
     */
    private Sprite selectedKey;
    protected Engine mEngine;
    private CardsAnimation cardsAnimation = new CardsAnimation(null);

    /**
     * Builds a hand without sort keys. The order of steps matters. turnWarning must exist before
     * setAlign, which positions it. setAlign must run before touchArea is created, because the
     * area is built from the startX and startY it computes. With touchArea still null, setAlign
     * skips its touch-area and icon branches. The keys are assigned before setAlign because it
     * rotates them at its end.
     */
    public HandReleaseMultipleExpandLongPress(int mAlign, int mScreenWidth, int mScreenHeight,
            float mCardWidth, float mCardHeight, Engine pEngine,
            Sprite mKeyDown, Sprite mKeyAll, Sprite mKeyNone)
    {
        screenWidth = mScreenWidth;
        screenHeight = mScreenHeight;

        cardWidth = mCardWidth;
        cardHeight = mCardHeight;
        cards = new Deck(11);
        selectedCards = new Deck(11);
        width = screenWidth;
        height = cardHeight;
        mEngine = pEngine;

        isExpanded = false;
        keyAll =mKeyAll;
        keyDown =mKeyDown;
        keyNone = mKeyNone;
        selectedKey = null;
        // Distance between neighbouring rows in the expanded layout: one card height plus the
        // border.
        lineSpace = cardHeight+BACKGROUND_BORDER;
        wasLongPressProcessed = false;
        longPressCard = null;
        usingSortKeys = false;

        // a long press on a card selects every card of the same rank
        longPressTimer = new TimerHandler(LONG_PRESS_TIME, new ITimerCallback()
        {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler)
            {
                // Acts only if the card held when the timer was last reset is still highlighted,
                // and only once per gesture. An expiry with no card held does nothing.
                if(!wasLongPressProcessed && evidenceCard == longPressCard && longPressCard!=null) {
                    // A long press replaces the selection. Everything is untinted and cleared
                    // first, then every card whose rank equals the held card's, the held one
                    // included, is added and tinted.
                    deselectAll();

                    cards.startLoop();
                    while(cards.next()) {
                        if(cards.card.rank == evidenceCard.rank) {
                            selectedCards.addBottom(cards.card);
                            CardSpriteManager.get(cards.card).setColor(0.83f, 0.75f, 0.43f);
                        }
                    }
                    // Blocks the tap toggle on the coming release, which would otherwise undo the
                    // held card's new selection, and stops hit tests for the rest of the gesture.
                    wasLongPressProcessed = true;
                }
            }
        });
        // Registered once for the hand's lifetime. The hit test calls longPressTimer.reset() each
        // time a different card becomes highlighted, which restarts the count.
        mEngine.registerUpdateHandler(longPressTimer);

        // The warning strip is three quarters of a card high and spans the hand. Its real position
        // comes from setAlign, since startX and startY are still zero here.
        turnWarningBkg = new Rectangle(0, 0, width, cardHeight*0.75f);
        turnWarningBkg.setColor(0.498f, 0.157f, 0.157f, 0.8f);
        turnWarningBkg.setRotationCenter(0, 0);
        turnWarning = new Entity(startX, startY+cardHeight*0.75f);
        turnWarning.attachChild(turnWarningBkg);
        turnWarning.setVisible(false);
        CardSpriteManager.addEntity(turnWarning);
        // Must come before touchArea is built below. It sets startX, startY and width for the
        // chosen edge and positions turnWarning.
        setAlign(mAlign);

        // The area spans the card row plus BACKGROUND_BORDER on each side across its height. For
        // example, a card height of 100 gives a height of 110, starting BACKGROUND_BORDER before
        // startY.
        touchArea = new Rectangle(startX, startY-BACKGROUND_BORDER, width, BACKGROUND_BORDER*2+height)
        {
            // Gesture state kept between the down and up events of one touch.
            boolean doSlide;
            float x1,x2,y1,y2;
            long timeBetweenDownAndUp;

            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                try {
                    switch (pSceneTouchEvent.getAction())
                    {
                        // Moves leave the switch and reach the throttled hit test below.
                        case TouchEvent.ACTION_MOVE: {
                            break;
                        }
                        case TouchEvent.ACTION_DOWN: {
                            // Setting the counter to maxEvts makes the increment below reach the
                            // threshold, so the down event is hit-tested at once.
                            numEvts = maxEvts;
                            // Each new gesture may start a fresh long press and clears the
                            // previous one's lock.
                            wasLongPressProcessed = false;
                            longPressCard = null;

                            x1 = pSceneTouchEvent.getX();
                            y1 = pSceneTouchEvent.getY();
                            // Holds the down time until ACTION_UP turns it into a duration.
                            timeBetweenDownAndUp = System.currentTimeMillis();

                            doSlide = false;

                            break;
                        }
                        case TouchEvent.ACTION_UP: {
                            x2 = pSceneTouchEvent.getX();
                            y2 = pSceneTouchEvent.getY();

                            timeBetweenDownAndUp = System.currentTimeMillis() - timeBetweenDownAndUp;

                            // A quick swipe closes an expanded hand. At rotation 0 the finger must
                            // move down by more than a fifth of screenWidth with less than that
                            // sideways. At other rotations it must move toward smaller X by that
                            // amount. Example: screenWidth 800 gives 160, so a drag from y 300 to
                            // 480 with 40 of drift inside 300 ms collapses the hand.
                            if(isExpanded)
                            {
                                if(rotation == 0) {
                                    if(y2 - y1 > screenWidth*0.2f && Math.abs(x2 - x1) < screenWidth*0.2f) {
                                        doSlide = true;
                                    }
                                } else {
                                    if(x1 - x2 > screenWidth*0.2f && Math.abs(y2 - y1) < screenWidth*0.2f) {
                                        doSlide = true;
                                    }
                                }
                                if(doSlide && timeBetweenDownAndUp < 500) {
                                    // Puts the highlighted card back to the tint of its real
                                    // selection state before collapsing, so no card keeps the
                                    // preview tint.
                                    if(evidenceCard != null) {
                                        if(selectedCards.indexOf(evidenceCard) >= 0) {
                                            CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f,
                                                    0.43f);
                                        } else {
                                            CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
                                        }
                                        evidenceCard = null;
                                        update();
                                        cardsAnimation.animate(cards, false, null);
                                    }
                                    if(selectedKey != null) {
                                        selectedKey.setColor(1, 1, 1);
                                        selectedKey = null;
                                    }
                                    // The early return keeps the swipe from also toggling a card
                                    // or firing a key action further down.
                                    compress();
                                    update();
                                    cardsAnimation.animate(cards, false, null);
                                    return true;
                                }
                            }

                            // A tap toggles the card under the finger. The preview showed the
                            // opposite of its selection tint, so this makes the shown tint the
                            // real state. It is skipped after a long press, whose selection the
                            // release must not undo.
                            if(evidenceCard != null && !wasLongPressProcessed)
                            {
                                if(selectedCards.indexOf(evidenceCard) >= 0) {
                                    selectedCards.remove(evidenceCard);
                                    CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
                                } else {
                                    selectedCards.addBottom(evidenceCard);
                                    CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
                                }
                            }
                            else if( selectedKey != null )
                            {
                                if(selectedKey == keyDown) {
                                    compress();
                                } else if(selectedKey == keyAll) {
                                    selectAll();
                                } else if(selectedKey == keyNone) {
                                    deselectAll();
                                }

                                selectedKey.setColor(1,1,1);
                            }

                            // Every release ends with no card or key highlighted. The relayout
                            // after it removes the extra gap the highlighted card had in the
                            // collapsed row.
                            evidenceCard = null;
                            selectedKey = null;

                            update();
                            cardsAnimation.animate(cards, false, null);

                            return true;
                        }
                        // Other actions are consumed without further handling.
                        default:
                            return true;
                    }

                    // Once a long press has acted, moves no longer change the highlight.
                    if(wasLongPressProcessed) {
                        return true;
                    }

                    // After a hit test numEvts is 0, so moves 1 to 4 only count and the 5th runs
                    // the test. This cuts the sprite scans and relayouts done during a drag to one
                    // in maxEvts.
                    numEvts++;
                    if(numEvts >= maxEvts)
                    {
                        boolean found = false;
                        // Scans from the last card down. expand() raises cards in ascending order,
                        // so where sprites overlap the later card is the one in front. The found
                        // flag stops the scan at the first hit.
                        for(int i=cards.numCards -1; i >=0 && !found; --i)
                        {
                            Sprite spt = CardSpriteManager.get(cards.get(i));
                            if(spt.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
                            {
                                found = true;

                                // Work only when the finger reaches a different card. Restore the
                                // old card's tint, give the new one the tint opposite its
                                // selection state as a preview of what a tap would do, and restart
                                // the long-press count for it.
                                if(evidenceCard != cards.get(i)) {
                                    if(evidenceCard != null) {
                                        if(selectedCards.indexOf(evidenceCard)>=0) {
                                            CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
                                        } else {
                                            CardSpriteManager.get(evidenceCard).setColor(1,1,1);
                                        }
                                    }

                                    if(selectedCards.indexOf(cards.get(i))<0) {
                                        spt.setColor(0.83f, 0.75f, 0.43f);
                                    } else {
                                        spt.setColor(1,1,1);
                                    }
                                    evidenceCard = cards.get(i);

                                    longPressCard = evidenceCard;
                                    longPressTimer.reset();

                                    // Relayout so that, when collapsed, the cards after the
                                    // highlighted one shift to reveal it fully.
                                    update();
                                    cardsAnimation.animate(cards, false, null);
                                }

                                // A card under the finger takes precedence over any key, so a key
                                // highlight is dropped.
                                if(selectedKey != null) {
                                    selectedKey.setColor(1,1,1);
                                    selectedKey = null;
                                }
                            }
                        }
                        // The finger is over no card. Drop any card preview, then either expand a
                        // collapsed hand or check the key sprites of an expanded one.
                        if(!found) {
                            if(evidenceCard != null) {
                                if(selectedCards.indexOf(evidenceCard)>=0) {
                                    CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
                                } else {
                                    CardSpriteManager.get(evidenceCard).setColor(1,1,1);
                                }
                                evidenceCard = null;

                                update();
                                cardsAnimation.animate(cards, false, null);
                            }
                            if( selectedKey != null )
                            {
                                selectedKey.setColor(1, 1, 1);
                                selectedKey = null;
                            }
                            if(!isExpanded)
                            {
                                // A collapsed hand expands only when the touch has a negative
                                // local Y in the area's own frame.
                                if(pTouchAreaLocalY < 0) {
                                    expand();
                                }
                            }
                            else
                            {
                                // Keys act as soon as the finger reaches them, once per entry; the
                                // selectedKey check stops repeats on the throttled moves that
                                // follow. keyDown collapses the hand at once. keyAll and keyNone
                                // only change tints and the selection, so they need no relayout.
                                if(keyDown.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                    if(selectedKey != keyDown) {
                                        if(selectedKey != null) {
                                            selectedKey.setColor(1, 1, 1);
                                        }
                                        selectedKey = keyDown;
                                        selectedKey.setColor(0.83f, 0.75f, 0.43f);
                                        compress();
                                        update();
                                        cardsAnimation.animate(cards, false, null);
                                    }
                                } else if(keyAll.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                    if(selectedKey != keyAll) {
                                        if(selectedKey != null) {
                                            selectedKey.setColor(1, 1, 1);
                                        }
                                        selectedKey = keyAll;
                                        selectedKey.setColor(0.83f, 0.75f, 0.43f);
                                        selectAll();
                                    }
                                } else if(keyNone.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                    if(selectedKey != keyNone) {
                                        if(selectedKey != null) {
                                            selectedKey.setColor(1, 1, 1);
                                        }
                                        selectedKey = keyNone;
                                        selectedKey.setColor(0.83f, 0.75f, 0.43f);
                                        deselectAll();
                                    }
                                }
                            }
                        }
                        // Restart the throttle count after every hit test, whether or not
                        // something was hit.
                        numEvts=0;
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                // Touches that reach the area are always consumed.
                return true;
            }
        };

        keyDown.setVisible(false);
        keyAll.setVisible(false);
        keyNone.setVisible(false);
        CardSpriteManager.addEntity(keyDown);
        CardSpriteManager.addEntity(keyAll);
        CardSpriteManager.addEntity(keyNone);

        touchArea.setVisible(false);
        touchArea.setScaleCenter(0, 0);
        touchArea.setRotationCenter(0, 0);
        highlightBackground(false);
        CardSpriteManager.addEntity(touchArea);
    }

    /**
     * Builds a hand with two extra keys that sort by code 1 (keySortRank) or code 9 (keySortSuit).
     * Otherwise it is built in the same order as the nine-argument constructor. usingSortKeys is
     * set true before setAlign runs, so the sort keys are rotated and positioned with the others.
     */
    public HandReleaseMultipleExpandLongPress(int mAlign, int mScreenWidth, int mScreenHeight,
            float mCardWidth, float mCardHeight, Engine pEngine,
            Sprite mKeyDown, Sprite mKeyAll, Sprite mKeyNone, Sprite mKeySortRank, Sprite mKeySortSuit)
    {
        screenWidth = mScreenWidth;
        screenHeight = mScreenHeight;

        cardWidth = mCardWidth;
        cardHeight = mCardHeight;
        cards = new Deck(11);
        selectedCards = new Deck(11);
        width = screenWidth;
        height = cardHeight;
        mEngine = pEngine;

        isExpanded = false;
        keyAll =mKeyAll;
        keyDown =mKeyDown;
        keyNone = mKeyNone;
        keySortRank = mKeySortRank;
        keySortSuit = mKeySortSuit;
        selectedKey = null;
        lineSpace = cardHeight+BACKGROUND_BORDER;
        wasLongPressProcessed = false;
        longPressCard = null;
        usingSortKeys = true;

        // a long press on a card selects every card of the same rank
        longPressTimer = new TimerHandler(LONG_PRESS_TIME, new ITimerCallback()
        {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler)
            {
                if(!wasLongPressProcessed && evidenceCard == longPressCard && longPressCard!=null) {
                    deselectAll();

                    cards.startLoop();
                    while(cards.next()) {
                        if(cards.card.rank == evidenceCard.rank) {
                            selectedCards.addBottom(cards.card);
                            CardSpriteManager.get(cards.card).setColor(0.83f, 0.75f, 0.43f);
                        }
                    }
                    wasLongPressProcessed = true;
                }
            }
        });
        mEngine.registerUpdateHandler(longPressTimer);

        turnWarningBkg = new Rectangle(0, 0, width, cardHeight*0.75f);
        turnWarningBkg.setColor(0.498f, 0.157f, 0.157f, 0.8f);
        turnWarningBkg.setRotationCenter(0, 0);
        turnWarning = new Entity(startX, startY+cardHeight*0.75f);
        turnWarning.attachChild(turnWarningBkg);
        turnWarning.setVisible(false);
        CardSpriteManager.addEntity(turnWarning);
        setAlign(mAlign);

        touchArea = new Rectangle(startX, startY-BACKGROUND_BORDER, width, BACKGROUND_BORDER*2+height)
        {
            boolean doSlide;
            float x1,x2,y1,y2;
            long timeBetweenDownAndUp;


            @Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                                         final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                // Same gesture handling as in the nine-argument constructor. Only the two sort
                // keys are added, both on release and on first touch.
                try {
                    switch (pSceneTouchEvent.getAction())
                    {
                        case TouchEvent.ACTION_MOVE: {
                            break;
                        }
                        case TouchEvent.ACTION_DOWN: {
                            numEvts = maxEvts;
                            wasLongPressProcessed = false;
                            longPressCard = null;

                            x1 = pSceneTouchEvent.getX();
                            y1 = pSceneTouchEvent.getY();
                            timeBetweenDownAndUp = System.currentTimeMillis();

                            doSlide = false;
                            break;
                        }
                        case TouchEvent.ACTION_UP: {
                            x2 = pSceneTouchEvent.getX();
                            y2 = pSceneTouchEvent.getY();

                            timeBetweenDownAndUp = System.currentTimeMillis() - timeBetweenDownAndUp;

                            if(isExpanded)
                            {
                                if(rotation == 0) {
                                    if(y2 - y1 > screenWidth*0.2f && Math.abs(x2 - x1) < screenWidth*0.2f) {
                                        doSlide = true;
                                    }
                                } else {
                                    if(x1 - x2 > screenWidth*0.2f && Math.abs(y2 - y1) < screenWidth*0.2f) {
                                        doSlide = true;
                                    }
                                }
                                if(doSlide && timeBetweenDownAndUp < 500) {
                                    if(evidenceCard != null) {
                                        if(selectedCards.indexOf(evidenceCard) >= 0) {
                                            CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f,
                                                    0.43f);
                                        } else {
                                            CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
                                        }
                                        evidenceCard = null;
                                        update();
                                        cardsAnimation.animate(cards, false, null);
                                    }
                                    if(selectedKey != null) {
                                        selectedKey.setColor(1, 1, 1);
                                        selectedKey = null;
                                    }
                                    compress();
                                    update();
                                    cardsAnimation.animate(cards, false, null);
                                    return true;
                                }
                            }

                            if(evidenceCard != null && !wasLongPressProcessed)
                            {
                                if(selectedCards.indexOf(evidenceCard) >= 0) {
                                    selectedCards.remove(evidenceCard);
                                    CardSpriteManager.get(evidenceCard).setColor(1, 1, 1);
                                } else {
                                    selectedCards.addBottom(evidenceCard);
                                    CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
                                }
                            }
                            else if( selectedKey != null )
                            {
                                if(selectedKey == keyDown) {
                                    compress();
                                } else if(selectedKey == keyAll) {
                                    selectAll();
                                } else if(selectedKey == keyNone) {
                                    deselectAll();
                                } else if(selectedKey == keySortRank) {
                                    // Sorts only when the order would change. animate receives
                                    // true for this reorder, while every other call in the handler
                                    // passes false.
                                    if(cardsSortType != 1) {
                                        sortBy(1);
                                        update();
                                        cardsAnimation.animate(cards, true, null);
                                    }
                                } else if(selectedKey == keySortSuit) {
                                    if(cardsSortType != 9) {
                                        sortBy(9);
                                        update();
                                        cardsAnimation.animate(cards, true, null);
                                    }
                                }

                                selectedKey.setColor(1,1,1);
                            }

                            evidenceCard = null;
                            selectedKey = null;

                            update();
                            cardsAnimation.animate(cards, false, null);

                            return true;
                        }
                        default:
                            return true;
                    }

                    if(wasLongPressProcessed) {
                        return true;
                    }

                    numEvts++;
                    if(numEvts >= maxEvts)
                    {
                        boolean found = false;
                        for(int i=cards.numCards -1; i >=0 && !found; --i)
                        {
                            Sprite spt = CardSpriteManager.get(cards.get(i));
                            if(spt.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()))
                            {
                                found = true;

                                if(evidenceCard != cards.get(i)) {
                                    if(evidenceCard != null) {
                                        if(selectedCards.indexOf(evidenceCard)>=0) {
                                            CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
                                        } else {
                                            CardSpriteManager.get(evidenceCard).setColor(1,1,1);
                                        }
                                    }

                                    if(selectedCards.indexOf(cards.get(i))<0) {
                                        spt.setColor(0.83f, 0.75f, 0.43f);
                                    } else {
                                        spt.setColor(1,1,1);
                                    }
                                    evidenceCard = cards.get(i);

                                    longPressCard = evidenceCard;
                                    longPressTimer.reset();

                                    update();
                                    cardsAnimation.animate(cards, false, null);
                                }

                                if(selectedKey != null) {
                                    selectedKey.setColor(1,1,1);
                                    selectedKey = null;
                                }
                            }
                        }
                        if(!found) {
                            if(evidenceCard != null) {
                                if(selectedCards.indexOf(evidenceCard)>=0) {
                                    CardSpriteManager.get(evidenceCard).setColor(0.83f, 0.75f, 0.43f);
                                } else {
                                    CardSpriteManager.get(evidenceCard).setColor(1,1,1);
                                }
                                evidenceCard = null;

                                update();
                                cardsAnimation.animate(cards, false, null);
                            }
                            if( selectedKey != null )
                            {
                                selectedKey.setColor(1, 1, 1);
                                selectedKey = null;
                            }
                            if(!isExpanded)
                            {
                                if(pTouchAreaLocalY < 0) {
                                    expand();
                                }
                            }
                            else
                            {
                                if(keyDown.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                    if(selectedKey != keyDown) {
                                        if(selectedKey != null) {
                                            selectedKey.setColor(1, 1, 1);
                                        }
                                        selectedKey = keyDown;
                                        selectedKey.setColor(0.83f, 0.75f, 0.43f);
                                        compress();
                                        update();
                                        cardsAnimation.animate(cards, false, null);
                                    }
                                } else if(keyAll.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                    if(selectedKey != keyAll) {
                                        if(selectedKey != null) {
                                            selectedKey.setColor(1, 1, 1);
                                        }
                                        selectedKey = keyAll;
                                        selectedKey.setColor(0.83f, 0.75f, 0.43f);
                                        selectAll();
                                    }
                                } else if(keyNone.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                    if(selectedKey != keyNone) {
                                        if(selectedKey != null) {
                                            selectedKey.setColor(1, 1, 1);
                                        }
                                        selectedKey = keyNone;
                                        selectedKey.setColor(0.83f, 0.75f, 0.43f);
                                        deselectAll();
                                    }
                                } else if(keySortRank.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                    if(selectedKey != keySortRank) {
                                        if(selectedKey != null) {
                                            selectedKey.setColor(1, 1, 1);
                                        }

                                        selectedKey = keySortRank;
                                        selectedKey.setColor(0.83f, 0.75f, 0.43f);

                                        if(cardsSortType != 1) {
                                            sortBy(1);
                                            update();
                                            cardsAnimation.animate(cards, true, null);
                                        }
                                    }
                                } else if(keySortSuit.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
                                    if(selectedKey != keySortSuit) {
                                        if(selectedKey != null) {
                                            selectedKey.setColor(1, 1, 1);
                                        }

                                        selectedKey = keySortSuit;
                                        selectedKey.setColor(0.83f, 0.75f, 0.43f);

                                        if(cardsSortType != 9) {
                                            sortBy(9);
                                            update();
                                            cardsAnimation.animate(cards, true, null);
                                        }
                                    }
                                }
                            }
                        }
                        numEvts=0;
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        };

        keyDown.setVisible(false);
        keyAll.setVisible(false);
        keyNone.setVisible(false);
        keySortRank.setVisible(false);
        keySortSuit.setVisible(false);
        CardSpriteManager.addEntity(keyDown);
        CardSpriteManager.addEntity(keyAll);
        CardSpriteManager.addEntity(keyNone);
        CardSpriteManager.addEntity(keySortRank);
        CardSpriteManager.addEntity(keySortSuit);

        touchArea.setVisible(false);
        touchArea.setScaleCenter(0, 0);
        touchArea.setRotationCenter(0, 0);
        highlightBackground(false);
        CardSpriteManager.addEntity(touchArea);
    }

    /**
     * Applies the current sort code to any deck. add() uses it on a temporary deck to find where
     * new cards belong. Codes pair up, odd passing true and even passing false: 1-2 sortByRank,
     * 3-4 sortByPoints, 5-6 sortByValue, 7-8 sortByPointsSuit, 9-10 sortByValueSuit. Code 0 leaves
     * the deck unchanged.
     */
    private void sort(Deck mDeck) {
        switch(cardsSortType) {
            case 1: {
                mDeck.sortByRank(true);
                break;
            }
            case 2: {
                mDeck.sortByRank(false);
                break;
            }
            case 3: {
                mDeck.sortByPoints(true);
                break;
            }
            case 4: {
                mDeck.sortByPoints(false);
                break;
            }
            case 5: {
                mDeck.sortByValue(true);
                break;
            }
            case 6: {
                mDeck.sortByValue(false);
                break;
            }
            case 7: {
                mDeck.sortByPointsSuit(true);
                break;
            }
            case 8: {
                mDeck.sortByPointsSuit(false);
                break;
            }
            case 9: {
                mDeck.sortByValueSuit(true);
                break;
            }
            case 10: {
                mDeck.sortByValueSuit(false);
                break;
            }
        }
    }

    /**
     * Opens the hand into rows and shows its keys. Called while already expanded, as setAlign
     * does, it stops running animations and snaps the area, icon and bar to their final places.
     * Otherwise it sets isExpanded, animates the area growing and shows the keys when the move
     * finishes.
     */
    public void expand()
    {
        // Dims the background without touching isHighlighted, so compress() can restore the
        // earlier highlight.
        highlightBackground(false, false);
        int maxLines;
        // Rows that fit across the screen after reserving half a card for the keys. Example:
        // screenHeight 480 and cardHeight 100 give (480 - 50) / 105 = 4.09, so 4 rows.
        if(align==4 || align ==2) {
            maxLines = (int) ((screenHeight - cardHeight*0.5)/(cardHeight+BACKGROUND_BORDER));
        } else {
            maxLines = (int) ((screenWidth - cardHeight*0.5)/(cardHeight+BACKGROUND_BORDER));
        }
        // Rows needed to keep every row within cardsPerLine, capped at maxLines. Example: 13 cards
        // with 11 per line need ceil(13/11) = 2 rows. An empty hand gives 0, which update() raises
        // to 1.
        numLines = (int) Math.ceil((float) cards.numCards / cardsPerLine);
        if (numLines > maxLines) {
            numLines = maxLines;
        }
        // Extra depth the expanded area needs: one lineSpace for each row beyond the first, plus
        // the half-card key strip and a border. Example: 2 rows with cardHeight 100 give 105 + 55
        // = 160.
        float expandedDelta = (float) ((numLines - 1) * (cardHeight + BACKGROUND_BORDER)
                + (cardHeight * 0.5 + BACKGROUND_BORDER));
        // Y scale that stretches the area by expandedDelta. Example: a height of 110 plus 160
        // gives 270 / 110, about 2.45.
        float exandedHeightScale = (touchArea.getHeight() + expandedDelta) / touchArea.getHeight();
        // Step between the five key slots, spread so the last key ends BACKGROUND_BORDER before
        // the far end. Example: width 800 and a 60-wide key give 182.5, so slots start at 5,
        // 187.5, 370, 552.5 and 735. keyAll takes slot 0, keyNone 1, the sort keys 2 and 3, and
        // keyDown 4.
        float spacingMiddle = (width - 2*BACKGROUND_BORDER - keyDown.getWidthScaled())/4;

        if(isExpanded)
        {
            // Cancel the running expand or compress animations first, or they would keep moving
            // the entities after the positions below are set.
            touchArea.clearEntityModifiers();
            if(icon!=null)
            {
                icon.clearEntityModifiers();
            }
            if(timeOutBkg!=null) {
                timeOutBkg.clearEntityModifiers();
            }

            switch(align) {
                case 1: {
                    // For align 1 the keys run along Y in the same slots as align 4. X uses the
                    // same half-card-strip centering term, added to the key's scaled height
                    // instead of subtracted from screenHeight.
                    keyDown.setPosition((cardHeight*0.5f-keyDown.getHeightScaled())*0.5f+keyDown.getHeightScaled(),
                            BACKGROUND_BORDER+(4*spacingMiddle));
                    keyAll.setPosition((cardHeight*0.5f-keyAll.getHeightScaled())*0.5f+keyAll.getHeightScaled(),
                            BACKGROUND_BORDER);
                    keyNone.setPosition((cardHeight*0.5f-keyNone.getHeightScaled())*0.5f+keyNone.getHeightScaled(),
                            BACKGROUND_BORDER+spacingMiddle);
                    if(usingSortKeys) {
                        keySortRank.setPosition((cardHeight*0.5f-keySortRank.getHeightScaled())*0.5f+keySortRank.getHeightScaled(),
                            BACKGROUND_BORDER+(2*spacingMiddle));
                        keySortSuit.setPosition((cardHeight*0.5f-keySortSuit.getHeightScaled())*0.5f+keySortSuit.getHeightScaled(),
                                BACKGROUND_BORDER+(3*spacingMiddle));
                    }
                    // Shifts the area along X by expandedDelta and stretches it. Rotated 90
                    // degrees about its corner, the stretched side runs along X.
                    touchArea.setPosition(startX+expandedDelta, startY);
                    touchArea.setScaleY(exandedHeightScale);

                    if(icon!=null)
                    {
                        icon.setPosition(startX+expandedDelta, icon.getY());
                    }
                    if(timeOutBkg!=null) {
                        timeOutBkg.setPosition(startX + expandedDelta, startY);
                    }
                    break;
                }
                case 4: {
                    // Keys are centred across the bottom half-card strip. Example: cardHeight 100
                    // and a key height of 40 give screenHeight - 5 - 40, so the key spans 5 to 45
                    // above the bottom edge of a 50-high strip.
                    keyDown.setPosition(BACKGROUND_BORDER+(4*spacingMiddle),
                            screenHeight-(cardHeight*0.5f-keyDown.getHeightScaled())*0.5f-keyDown.getHeightScaled());
                    keyAll.setPosition(BACKGROUND_BORDER,
                            screenHeight-(cardHeight*0.5f-keyAll.getHeightScaled())*0.5f-keyAll.getHeightScaled());
                    keyNone.setPosition(BACKGROUND_BORDER+spacingMiddle,
                            screenHeight-(cardHeight*0.5f-keyNone.getHeightScaled())*0.5f-keyNone.getHeightScaled());
                    if(usingSortKeys) {
                        keySortRank.setPosition(BACKGROUND_BORDER + (2 * spacingMiddle),
                                screenHeight - (cardHeight * 0.5f - keySortRank.getHeightScaled()) * 0.5f - keySortRank.getHeightScaled());
                        keySortSuit.setPosition(BACKGROUND_BORDER + (3 * spacingMiddle),
                                screenHeight - (cardHeight * 0.5f - keySortSuit.getHeightScaled()) * 0.5f - keySortSuit.getHeightScaled());
                    }
                    // Places the area's top expandedDelta above startY and stretches it. With its
                    // scale centre at (0,0), the stretch grows from that top edge downward.
                    touchArea.setPosition(startX, startY-expandedDelta);
                    touchArea.setScaleY(exandedHeightScale);

                    if(icon!=null)
                    {
                        icon.setPosition(icon.getX(), startY-expandedDelta);
                    }
                    if(timeOutBkg!=null) {
                        timeOutBkg.setPosition(startX, startY - expandedDelta);
                    }
                }
            }
            keyDown.setVisible(true);
            keyAll.setVisible(true);
            keyNone.setVisible(true);
            if(usingSortKeys) {
                keySortRank.setVisible(true);
                keySortSuit.setVisible(true);
            }
            // Raised from back to front: area, keys, cards in hand order, icon, warning, then the
            // time-out bar. Each setTop brings its entity above the ones before it, so the cards
            // cover the stretched background.
            CardSpriteManager.setTop(touchArea);
            CardSpriteManager.setTop(keyDown);
            CardSpriteManager.setTop(keyAll);
            CardSpriteManager.setTop(keyNone);
            if(usingSortKeys) {
                CardSpriteManager.setTop(keySortRank);
                CardSpriteManager.setTop(keySortSuit);
            }
            for(int i=0; i<cards.numCards; ++i)
            {
                CardSpriteManager.setTop(cards.get(i));
            }
            if(icon!=null)
            {
                CardSpriteManager.setTop(icon);
            }
            CardSpriteManager.setTop(turnWarning);
            if(timeOutBkg!=null) {
                CardSpriteManager.setTop(timeOutBkg);
            }
        }
        else
        {
            // Set before update() runs below, because update() reads isExpanded to choose the
            // multi-row layout.
            isExpanded = true;

            switch(align) {
                case 1: {
                    keyDown.setPosition((cardHeight*0.5f-keyDown.getHeightScaled())*0.5f+keyDown.getHeightScaled(),
                            BACKGROUND_BORDER+(4*spacingMiddle));
                    keyAll.setPosition((cardHeight*0.5f-keyAll.getHeightScaled())*0.5f+keyAll.getHeightScaled(),
                            BACKGROUND_BORDER);
                    keyNone.setPosition((cardHeight*0.5f-keyNone.getHeightScaled())*0.5f+keyNone.getHeightScaled(),
                            BACKGROUND_BORDER+spacingMiddle);

                    if(usingSortKeys) {
                        keySortRank.setPosition((cardHeight*0.5f-keySortRank.getHeightScaled())*0.5f+keySortRank.getHeightScaled(),
                            BACKGROUND_BORDER+(2*spacingMiddle));
                        keySortSuit.setPosition((cardHeight*0.5f-keySortSuit.getHeightScaled())*0.5f+keySortSuit.getHeightScaled(),
                                BACKGROUND_BORDER+(3*spacingMiddle));
                    }
                    // For align 1 only X moves. The keys stay hidden until this move ends, so they
                    // do not show over a half-open area.
                    touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                            touchArea.getX(), startX+expandedDelta, touchArea.getY(), touchArea.getY(),
                            new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    keyDown.setVisible(true);
                                    keyAll.setVisible(true);
                                    keyNone.setVisible(true);
                                    if(usingSortKeys) {
                                        keySortRank.setVisible(true);
                                        keySortSuit.setVisible(true);
                                    }
                                }
                            }, EaseStrongOut.getInstance()));
                    // ScaleModifier takes from and to values for X, then for Y. Here X stays at 1
                    // and Y grows from 1 to exandedHeightScale over the same duration as the move.
                    touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.cardMove,
                            1, 1, 1, exandedHeightScale, EaseStrongOut.getInstance()));

                    if(icon!=null)
                    {
                        icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                                icon.getX(), icon.getX()+expandedDelta, icon.getY(), icon.getY(),
                                EaseStrongOut.getInstance()));
                    }
                    if(timeOutBkg!=null) {
                        timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                                timeOutBkg.getX(), startX + expandedDelta, timeOutBkg.getY(), timeOutBkg.getY(),
                                EaseStrongOut.getInstance()));
                    }
                    break;
                }
                case 4: {
                    keyDown.setPosition(BACKGROUND_BORDER+(4*spacingMiddle),
                            screenHeight-(cardHeight*0.5f-keyDown.getHeightScaled())*0.5f-keyDown.getHeightScaled());
                    keyAll.setPosition(BACKGROUND_BORDER,
                            screenHeight-(cardHeight*0.5f-keyAll.getHeightScaled())*0.5f-keyAll.getHeightScaled());
                    keyNone.setPosition(BACKGROUND_BORDER+spacingMiddle,
                            screenHeight-(cardHeight*0.5f-keyNone.getHeightScaled())*0.5f-keyNone.getHeightScaled());

                    if(usingSortKeys) {
                        keySortRank.setPosition(BACKGROUND_BORDER + (2 * spacingMiddle),
                                screenHeight - (cardHeight * 0.5f - keySortRank.getHeightScaled()) * 0.5f - keySortRank.getHeightScaled());
                        keySortSuit.setPosition(BACKGROUND_BORDER + (3 * spacingMiddle),
                                screenHeight - (cardHeight * 0.5f - keySortSuit.getHeightScaled()) * 0.5f - keySortSuit.getHeightScaled());
                    }
                    // For align 4 only Y moves, up to startY - expandedDelta. The keys again
                    // appear when this move finishes.
                    touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                            touchArea.getX(), touchArea.getX(), touchArea.getY(), startY-expandedDelta,
                            new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    keyDown.setVisible(true);
                                    keyAll.setVisible(true);
                                    keyNone.setVisible(true);
                                    if(usingSortKeys) {
                                        keySortRank.setVisible(true);
                                        keySortSuit.setVisible(true);
                                    }
                                }
                            }, EaseStrongOut.getInstance()));
                    touchArea.registerEntityModifier(new ScaleModifier(AnimationSpeed.cardMove,
                            1, 1, 1, exandedHeightScale, EaseStrongOut.getInstance()));

                    if(icon!=null)
                    {
                        icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                                icon.getX(), icon.getX(), icon.getY(), startY-expandedDelta,
                                EaseStrongOut.getInstance()));
                    }
                    if(timeOutBkg!=null) {
                        timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                                timeOutBkg.getX(), timeOutBkg.getX(), timeOutBkg.getY(), startY - expandedDelta,
                                EaseStrongOut.getInstance()));
                    }
                }
            }
            CardSpriteManager.setTop(touchArea);
            CardSpriteManager.setTop(keyDown);
            CardSpriteManager.setTop(keyAll);
            CardSpriteManager.setTop(keyNone);
            if(usingSortKeys) {
                CardSpriteManager.setTop(keySortRank);
                CardSpriteManager.setTop(keySortSuit);
            }
            // Cards are raised in hand order, so later cards sit in front of earlier ones. The
            // touch hit test relies on this by scanning from the end.
            for(int i=0; i<cards.numCards; ++i)
            {
                CardSpriteManager.setTop(cards.get(i));
            }
            if(icon!=null)
            {
                CardSpriteManager.setTop(icon);
            }
            // Layout and animation start together with the area animation, so the cards spread
            // into rows while the background grows.
            update();
            cardsAnimation.animate(this, false, null);
            CardSpriteManager.setTop(turnWarning);
            if(timeOutBkg!=null) {
                CardSpriteManager.setTop(timeOutBkg);
            }
        }
    }

    /**
     * Collapses an expanded hand back to one row and hides its keys. It does nothing when the hand
     * is already collapsed. It does not relayout the cards; callers run update() and animate
     * afterwards, as the touch handler does.
     */
    public void compress()
    {
        if(isExpanded)
        {
            isExpanded = false;
            // One row, so update()'s expanded branch is not used until expand() recomputes
            // numLines.
            numLines = 1;

            // Keys are hidden at once rather than after the move, so they never float over the
            // shrinking area.
            keyDown.setVisible(false);
            keyAll.setVisible(false);
            keyNone.setVisible(false);
            if(usingSortKeys) {
                keySortRank.setVisible(false);
                keySortSuit.setVisible(false);
            }
            switch(align) {
                case 1: {
                    // Move targets match the collapsed positions that setAlign uses for align 1:
                    // the area and bar at startX + BACKGROUND_BORDER, the icon at startX.
                    touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                            touchArea.getX(), startX+BACKGROUND_BORDER, touchArea.getY(), touchArea.getY(),
                            EaseStrongOut.getInstance()));
                    if(icon!=null)
                    {
                        icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                                icon.getX(), startX, icon.getY(), icon.getY(),
                                EaseStrongOut.getInstance()));

                    }
                    if(timeOutBkg!=null) {
                        timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                                timeOutBkg.getX(), startX + BACKGROUND_BORDER, timeOutBkg.getY(), timeOutBkg.getY(),
                                EaseStrongOut.getInstance()));
                    }
                    break;
                }
                case 4: {
                    touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                            touchArea.getX(), touchArea.getX(), touchArea.getY(), startY-BACKGROUND_BORDER,
                            EaseStrongOut.getInstance()));
                    if(icon!=null)
                    {
                        icon.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                                icon.getX(), icon.getX(), icon.getY(), startY,
                                EaseStrongOut.getInstance()));
                    }
                    if(timeOutBkg!=null) {
                        timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove,
                                timeOutBkg.getX(), timeOutBkg.getX(), timeOutBkg.getY(), startY - BACKGROUND_BORDER,
                                EaseStrongOut.getInstance()));
                    }
                }
            }
            // Restores the saved highlight, which expand() had dimmed. The one-argument form also
            // shows or hides the turn warning to match.
            highlightBackground(isHighlighted);
        }
    }

    /**
     * Adds only cards not yet selected, so repeated calls never put a card in selectedCards twice.
     * Positions are untouched; only tints change.
     */
    public void selectAll()
    {
        cards.startLoop();
        while(cards.next())
        {
            if(selectedCards.indexOf(cards.card)<0) {
                selectedCards.addBottom(cards.card);
                CardSpriteManager.get(cards.card).setColor(0.83f, 0.75f, 0.43f);
            }
        }
    }

    // #########################################################################
    // implementing interface methods ...
    // #########################################################################

    @Override
    public void reset()
    {
        // Untints the selection before emptying the hand. Then it dims the background, hides the
        // icon and hides the background even for an empty hand.
        deselectAll();
        cards.reset();

        highlightBackground(false);
        showIcon(false);
        showBackground(false, true);
    }

    /**
     * Inserts one card at its sorted place without re-sorting the cards already held, so it
     * assumes they are already in sort order. Example: hand 2, 5, 9 plus a 7 gives a temporary
     * deck of 2, 5, 7, 9, so 7 goes in at index 2. With sort code 0 the temporary deck stays
     * unsorted and the card goes at the end.
     */
    @Override
    public void add(Card card)
    {
        if(card!=null) {
            Deck cardsTemp = cards.clone();
            cardsTemp.addBottom(card);
            sort(cardsTemp);
            cards.addAt(card, cardsTemp.indexOf(card));
        }
    }

    @Override
    public void add(Deck deck)
    {
        // Sort the old cards plus the added cards.
        Deck cardsTemp = cards.clone();
        // Null entries of the incoming deck are skipped.
        deck.startLoop();
        while(deck.next()) {
            if(deck.card!=null) {
                cardsTemp.addBottom(deck.card);
            }
        }
        sort(cardsTemp);

        // Check all the cards in the sorted deck and add the corresponding
        // ones from the added deck.
        cardsTemp.startLoop();
        while(cardsTemp.next()) {
            if(deck.indexOf(cardsTemp.card) >= 0) {
                // Walking the sorted deck in ascending order fills the lower slots first, so each
                // target index is valid when it is used. Example: hand 2, 9 plus 5 and 7 gives 2,
                // 5, 7, 9; 5 goes in at 1, then 7 at 2.
                cards.addAt(cardsTemp.card, cardsTemp.indexOf(cardsTemp.card));
            }
        }
    }

    @Override
    public Card get(int index)
    {
        return cards.get(index);
    }

    @Override
    public Deck getCards()
    {
        return cards;
    }

    /**
     * Hands out selectedCards.clone() rather than the field, while getCards returns the hand's own
     * deck.
     */
    @Override
    public Deck getSelectedCards()
    {
        return selectedCards.clone();
    }

    @Override
    public int getNumCards()
    {
        return cards.numCards;
    }

    /**
     * If the card was selected, its tint is cleared and it leaves the selection.
     */
    @Override
    public void remove(Card card)
    {
        if(selectedCards.indexOf(card)>=0) {
            CardSpriteManager.get(card).setColor(1, 1, 1);
            selectedCards.remove(card);
        }
        cards.remove(card);
    }

    /**
     * Applies remove(Card)'s steps to each card of deck. Cards not in the hand are passed to
     * cards.remove all the same.
     */
    @Override
    public void remove(Deck deck)
    {
        deck.startLoop();
        while(deck.next())
        {
            if(selectedCards.indexOf(deck.card)>=0) {
                CardSpriteManager.get(deck.card).setColor(1, 1, 1);
                selectedCards.remove(deck.card);
            }
            cards.remove(deck.card);
        }
    }

    /**
     * The clone is taken before reset() empties cards.
     */
    @Override
    public Deck removeAll()
    {
        Deck out = cards.clone();
        reset();
        return out;
    }

    @Override
    public Deck removeSelectedCards()
    {
        // Works on a clone of the selection, because remove(Deck) takes cards out of selectedCards
        // while it loops over its argument.
        Deck out = selectedCards.clone();
        remove(out);
        selectedCards.reset();
        return out;
    }

    /**
     * Untints every selected card, then empties the selection. The cards stay in the hand and keep
     * their positions.
     */
    @Override
    public void deselectAll()
    {
        selectedCards.startLoop();
        while(selectedCards.next())
        {
            CardSpriteManager.get(selectedCards.card).setColor(1, 1, 1);
        }
        selectedCards.reset();
    }

    /**
     * Writes target positions for every card; cardsAnimation then moves the sprites. When
     * expanded, the cards are split over numLines rows, and the first row takes the extra cards.
     * When collapsed, they form one row, and if that row overlaps, the cards after the highlighted
     * card are pushed aside so it shows whole.
     */
    @Override
    public void update()
    {
        int cardsNormalLine;
        int cardsFirstLine;

        float spacingFirst;
        float spacingMiddle;
        float selectedBias;

        int i = 0;

        // A negative index, meaning no highlighted card or one not in the hand, turns off the
        // collapsed-row bias.
        int evidenceIndex = cards.indexOf(evidenceCard);

        if(isExpanded)
        {
            // Guards the divisions below. numLines is 0 when expand() ran on an empty hand.
            if(numLines <= 0) {
                numLines = 1;
            }
            // Splits the cards over the rows. Example: 13 cards on 2 rows give 6 per row with 1
            // left over, and 7 fits in 11, so the first row holds 7 and the second 6. With 25
            // cards, 12 plus 1 is over 11, so the normal rows take 13 and the first row gets 25 -
            // 13 = 12.
            cardsNormalLine = cards.numCards / numLines;
            int remaingCards = cards.numCards % numLines;
            if(remaingCards != 0)
            {
                if(cardsNormalLine + remaingCards <= cardsPerLine) {
                    cardsFirstLine = cardsNormalLine + remaingCards;
                } else {
                    cardsNormalLine++;
                    cardsFirstLine = (cards.numCards - ((numLines-1) * cardsNormalLine));
                }
            }
            else
            {
                cardsFirstLine = cardsNormalLine;
            }

            float spacingFirstLineStart;
            float spacingFirstLineMiddle;
            // A row holding more than cardsPerLine overlaps: it starts at BACKGROUND_BORDER and
            // its last card ends a border before the far end. A row that fits gets equal gaps.
            // Example: width 800, cardWidth 70 and 7 cards give a start of (800 - 490) / 8 = 38.75
            // and a step of 108.75.
            if(cardsFirstLine>cardsPerLine) {
                spacingFirstLineStart = BACKGROUND_BORDER;
                spacingFirstLineMiddle= (touchArea.getWidth()-(2*spacingFirstLineStart)-cardWidth)/(cardsFirstLine-1);
            } else {
                spacingFirstLineStart =(touchArea.getWidth()-(cardWidth*cardsFirstLine))/(cardsFirstLine+1);
                spacingFirstLineMiddle = spacingFirstLineStart+cardWidth;
            }

            float spacingNormalLineStart;
            float spacingNormalLineMiddle;
            if(cardsNormalLine>cardsPerLine) {
                spacingNormalLineStart = BACKGROUND_BORDER;
                spacingNormalLineMiddle = (touchArea.getWidth() - (2 * spacingNormalLineStart) - cardWidth) / (cardsNormalLine - 1);
            } else {
                spacingNormalLineStart = (touchArea.getWidth() - (cardWidth * cardsNormalLine))/(cardsNormalLine+1);
                spacingNormalLineMiddle = spacingNormalLineStart+cardWidth;
            }

            cards.startLoop();
            while(cards.next())
            {
                // The first row lies at firstLineY. Each later row moves one lineSpace further,
                // for align 4 upward away from the keys. Example with the 13-card split: card 9 is
                // in the next row, at y = firstLineY - 105, in column 2.
                if(i < cardsFirstLine)
                {
                    cards.card.toX = dirX*(startX+spacingFirstLineStart+((i%cardsFirstLine)*spacingFirstLineMiddle))+
                            dirY*firstLineY;
                    cards.card.toY = dirX*firstLineY+
                            dirY*(spacingFirstLineStart+((i%cardsFirstLine)*spacingFirstLineMiddle));
                }
                else
                {
                    cards.card.toX = dirX*(startX+spacingNormalLineStart+(((i-cardsFirstLine)%cardsNormalLine)*spacingNormalLineMiddle))+
                            dirY*(firstLineY+(((i-cardsFirstLine)/cardsNormalLine)+1)*lineSpace);
                    cards.card.toY = dirX*(firstLineY-(((i-cardsFirstLine)/cardsNormalLine)+1)*lineSpace)+
                            dirY*(spacingNormalLineStart+(((i-cardsFirstLine)%cardsNormalLine)*spacingNormalLineMiddle));
                }
                cards.card.toRot = rotation;
                i++;
            }
        }
        else
        {
            // An overflowing collapsed row overlaps. Example: width 800, cardWidth 70 and 15 cards
            // give a step of 720 / 14 = 51.43. The bias is 70 - 51.43 = 18.57, so with card 4
            // highlighted, card 5 moves from 262.1 to 280.7 and card 4 shows whole.
            if(cards.numCards > cardsPerLine)
            {
                spacingFirst = BACKGROUND_BORDER;
                spacingMiddle = (width-(2*spacingFirst)-cardWidth)/(cards.numCards-1);
                selectedBias = cardWidth-spacingMiddle;

                cards.startLoop();
                while(cards.next())
                {
                    if(i>evidenceIndex && evidenceIndex>=0)
                    {
                        cards.card.toX = startX + dirX*(((i%cards.numCards)*spacingMiddle)+spacingFirst+selectedBias);
                        cards.card.toY = startY + dirY*(((i%cards.numCards)*spacingMiddle)+spacingFirst+selectedBias);
                    }
                    else
                    {
                        cards.card.toX = startX + dirX*(((i%cards.numCards)*spacingMiddle)+spacingFirst);
                        cards.card.toY = startY + dirY*(((i%cards.numCards)*spacingMiddle)+spacingFirst);
                    }
                    cards.card.toRot = rotation;
                    i++;
                }
            } else {
                // A row that fits gets equal gaps at both ends and between cards. Card i sits at
                // (i + 1) gaps plus i card widths. Example: width 800, cardWidth 70 and 5 cards
                // give a gap of 75, so the cards start at 75, 220, 365, 510 and 655. An empty hand
                // skips the loop.
                spacingMiddle = (width-(cardWidth*cards.numCards))/(cards.numCards+1);
                cards.startLoop();
                while(cards.next())
                {
                    cards.card.toX = startX + dirX*(((i%cards.numCards+1)*spacingMiddle)+((i%cards.numCards)*cardWidth))
                            ;
                    cards.card.toY = startY + dirY*(((i%cards.numCards+1)*spacingMiddle)+((i%cards.numCards)*cardWidth))
                            ;
                    cards.card.toRot = rotation;
                    i++;
                }
            }
        }
    }

    /**
     * Codes 1 to 10 are kept; any other value becomes 0, under which sort() leaves the order
     * unchanged. The hand is re-sorted at once. Callers must still run update() and animate to
     * move the sprites.
     */
    @Override
    public void sortBy(int mSortType)
    {
        switch(mSortType) {
            case 1: case 2: case 3:
            case 4: case 5: case 6:
            case 7: case 8: case 9:
            case 10: {
                cardsSortType = mSortType;
                break;
            }
            default: {
                cardsSortType = 0;
                break;
            }
        }
        sort();
    }

    /**
     * Same mapping as sort(Deck), applied to the hand itself.
     */
    @Override
    public void sort()
    {
        switch(cardsSortType) {
            case 1: {
                cards.sortByRank(true);
                break;
            }
            case 2: {
                cards.sortByRank(false);
                break;
            }
            case 3: {
                cards.sortByPoints(true);
                break;
            }
            case 4: {
                cards.sortByPoints(false);
                break;
            }
            case 5: {
                cards.sortByValue(true);
                break;
            }
            case 6: {
                cards.sortByValue(false);
                break;
            }
            case 7: {
                cards.sortByPointsSuit(true);
                break;
            }
            case 8: {
                cards.sortByPointsSuit(false);
                break;
            }
            case 9: {
                cards.sortByValueSuit(true);
                break;
            }
            case 10: {
                cards.sortByValueSuit(false);
                break;
            }
        }
    }

    /**
     * Recomputes the layout for an edge and moves the area, icon, warning and time-out bar to it.
     * Each branch sets the row origin, rotation, length, direction, per-line capacity and first
     * expanded row. An expanded hand is then re-expanded in place; a collapsed one has its keys
     * hidden and its area snapped to the collapsed spot. The touchArea null check lets the
     * constructor call it before the area exists.
     */
    @Override
    public void setAlign(int mAlign)
    {
        align = mAlign;

        switch(align)
        {
            case 1:
            {
                // Align 1: the row runs along Y from 0, startX is one card height plus the border
                // in from the left, and sprites are rotated 90 degrees.
                startX = height+BACKGROUND_BORDER;
                startY = 0;
                rotation = 90;
                width = screenHeight;
                dirX = 0;
                dirY = 1;
                // Example: a width of 480 and cardWidth 70 give 6 cards per row before
                // overlapping.
                cardsPerLine = (int) (width/cardWidth);
                firstLineY = 1.5f*cardHeight+BACKGROUND_BORDER;

                if(touchArea!=null)
                {
                    if(icon!=null)
                    {
                        icon.clearEntityModifiers();
                        icon.setPosition(startX, screenHeight-icon.getWidthScaled());
                    }
                    touchArea.setWidth(width+BACKGROUND_BORDER);
                    touchArea.setRotation(rotation);

                    // Re-running expand() while expanded snaps the area and keys to the new edge
                    // without animation.
                    if(isExpanded)
                    {
                        expand();
                    }
                    else
                    {
                        keyDown.setVisible(false);
                        keyAll.setVisible(false);
                        keyNone.setVisible(false);
                        if(usingSortKeys) {
                            keySortRank.setVisible(false);
                            keySortSuit.setVisible(false);
                        }
                        touchArea.clearEntityModifiers();
                        touchArea.setPosition(startX+BACKGROUND_BORDER, startY);
                    }
                }
                // The warning strip sits three quarters of a card before the hand's row on the
                // screen side.
                turnWarning.setPosition(startX-cardHeight*0.75f, startY);
                turnWarningBkg.setWidth(width+BACKGROUND_BORDER);
                if(turnWarningText!=null) {
                    turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
                }
                if(timeOutBkg!=null) {
                    timeOutBkg.setWidth(width+BACKGROUND_BORDER);
                    if(!isExpanded) {
                        timeOutBkg.setPosition(startX+BACKGROUND_BORDER, startY);
                    }
                }
                break;
            }
            case 4:
            {
                // Align 4: the row sits one card height plus the border above the bottom. Example:
                // screenHeight 480 and cardHeight 100 give startY 375.
                startX = 0;
                startY = screenHeight-height-BACKGROUND_BORDER;
                rotation = 0;
                width = screenWidth;
                dirX = 1;
                dirY = 0;
                cardsPerLine = (int) (width/cardWidth);
                // The first expanded row sits half a card above the collapsed row, leaving the
                // bottom half-card strip for the keys. Example: 480 - 150 - 5 = 325, and the next
                // row is at 220.
                firstLineY = screenHeight-1.5f*cardHeight-BACKGROUND_BORDER;

                if(touchArea!=null)
                {
                    if(icon!=null)
                    {
                        icon.clearEntityModifiers();
                        icon.setPosition((screenWidth-icon.getWidthScaled()), startY);
                    }
                    touchArea.setWidth(width);
                    touchArea.setRotation(rotation);

                    if(isExpanded)
                    {
                        expand();
                    }
                    else
                    {
                        keyDown.setVisible(false);
                        keyAll.setVisible(false);
                        keyNone.setVisible(false);
                        if(usingSortKeys) {
                            keySortRank.setVisible(false);
                            keySortSuit.setVisible(false);
                        }
                        touchArea.clearEntityModifiers();
                        touchArea.setPosition(startX, startY-BACKGROUND_BORDER);
                    }
                }
                turnWarning.setPosition(startX, startY+cardHeight*0.75f);
                turnWarningBkg.setWidth(width+BACKGROUND_BORDER);
                if(turnWarningText!=null) {
                    turnWarningText.setPosition((width - turnWarningText.getWidth()) * 0.5f, 0);
                }
                if(timeOutBkg!=null) {
                    timeOutBkg.setWidth(width+BACKGROUND_BORDER);
                    if(!isExpanded) {
                        timeOutBkg.setPosition(startX, startY-BACKGROUND_BORDER);
                    }
                }
                break;
            }
            // Align 3: the row runs along the right edge from screenHeight toward 0, rotated -90
            // degrees. This branch leaves the warning and time-out bar where they are.
            case 3:
            {
                startX = screenWidth-height-BACKGROUND_BORDER;
                startY = screenHeight;
                rotation = -90;
                width = screenHeight;
                dirX = 0;
                dirY = -1;
                cardsPerLine = (int) (width/cardWidth);
                firstLineY = screenWidth-1.5f*cardHeight-BACKGROUND_BORDER;

                if(touchArea!=null)
                {
                    if(icon!=null)
                    {
                        icon.clearEntityModifiers();
                        icon.setPosition(startX, icon.getWidthScaled());
                    }
                    touchArea.setWidth(width);
                    touchArea.setRotation(rotation);

                    if(isExpanded)
                    {
                        expand();
                    }
                    else
                    {
                        keyDown.setVisible(false);
                        keyAll.setVisible(false);
                        keyNone.setVisible(false);
                        if(usingSortKeys) {
                            keySortRank.setVisible(false);
                            keySortSuit.setVisible(false);
                        }

                        touchArea.clearEntityModifiers();
                        touchArea.setPosition(startX, startY);
                    }
                }
                break;
            }
            // Any other code, including 2: the row runs right to left from screenWidth near the
            // top, rotated 180 degrees. The warning and time-out bar are not moved here.
            default:
            {
                startX = screenWidth;
                startY = height+BACKGROUND_BORDER;
                rotation = 180;
                width = screenWidth;
                dirX = -1;
                dirY = 0;
                cardsPerLine = (int) (width/cardWidth);
                firstLineY = (0.5f*cardHeight)+BACKGROUND_BORDER;

                if(touchArea!=null)
                {
                    if(icon!=null)
                    {
                        icon.clearEntityModifiers();
                        icon.setPosition(icon.getWidthScaled(), startY);
                    }
                    touchArea.setWidth(width);
                    touchArea.setRotation(rotation);

                    if(isExpanded)
                    {
                        expand();
                    }
                    else
                    {
                        keyDown.setVisible(false);
                        keyAll.setVisible(false);
                        keyNone.setVisible(false);
                        if(usingSortKeys) {
                            keySortRank.setVisible(false);
                            keySortSuit.setVisible(false);
                        }
                        touchArea.clearEntityModifiers();
                        touchArea.setPosition(startX, startY);
                    }
                }
            }
        }

        // Rotation is applied to the keys, icon, warning and bar on every path, including the
        // constructor's call.
        keyDown.setRotation(rotation);
        keyAll.setRotation(rotation);
        keyNone.setRotation(rotation);
        if(usingSortKeys) {
            keySortRank.setRotation(rotation);
            keySortSuit.setRotation(rotation);
        }
        if(icon!=null)
        {
            icon.setRotation(rotation);
        }

        turnWarning.setRotation(rotation);
        if(timeOutBkg!=null) {
            timeOutBkg.setRotation(rotation);
        }
    }

    /**
     * This hand always reports its cards as face up.
     */
    @Override
    public boolean areCardsFacedUp()
    {
        return true;
    }

    @Override
    public IShape getTouchShape()
    {
        return touchArea;
    }

    @Override
    public String save()
    {
        // The saved form is whatever Deck.save() produces for the hand, without the selection.
        // load() reads it back.
        return cards.save();
    }

    /**
     * Rebuilds the hand from a save string by taking matching cards out of mDeck. Each
     * comma-separated code is decoded to a rank and a suit. The first card in mDeck with both is
     * added at its sorted place and removed from mDeck. Codes with no match are skipped. It
     * returns true in every case.
     */
    @Override
    public boolean load(String cardString, Deck mDeck)
    {
        reset();

        String[] cardsCode = cardString.split(",");
        for(int i=0; i<cardsCode.length; ++i)
        {
            // An empty hand is saved as "", which splits into one empty code.
            if(cardsCode[i].length() == 0) continue;
            int rank = SaveGameManager.decodeRank(cardsCode[i]);
            int suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);

            mDeck.startLoop();
            while(mDeck.next())
            {
                // The break after the removal leaves the loop right after changing mDeck. It also
                // ensures each code takes only one card.
                if(mDeck.card.rank == rank && mDeck.card.suit == suit)
                {
                    add(mDeck.card);
                    mDeck.remove(mDeck.card);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * When showing an empty hand, showWithoutCards decides whether the background appears. Hiding,
     * or showing a hand with cards, follows doShow.
     */
    @Override
    public void showBackground(boolean doShow, boolean showWithoutCards)
    {
        if(doShow && cards.numCards==0)
        {
            touchArea.setVisible(showWithoutCards);
        }
        else
        {
            touchArea.setVisible(doShow);
        }
    }

    @Override
    public void showBackground(boolean doShow)
    {
        touchArea.setVisible(doShow);
    }

    /**
     * saveFlag false changes the look but not isHighlighted, which lets expand() dim the area
     * while compress() can still restore it.
     */
    public void highlightBackground(boolean doHighlight, boolean saveFlag)
    {
        if(doHighlight) {
            touchArea.setColor(0.83f, 0.75f, 0.43f, 1f);
        } else {
            touchArea.setColor(0, 0, 0, 0.5f);
        }
        if(saveFlag) {
            isHighlighted = doHighlight;
        }
    }

    /**
     * Records the highlight, colors the area, and shows or hides the turn warning along with it.
     */
    @Override
    public void highlightBackground(boolean doHighlight)
    {
        isHighlighted = doHighlight;
        if(doHighlight)
        {
            touchArea.setColor(0.83f, 0.75f, 0.43f, 1f);
        }
        else
        {
            touchArea.setColor(0, 0, 0, 0.5f);
        }
        showTurnWarning(doHighlight);
    }

    /**
     * Re-runs setAlign so the icon is positioned and rotated for the current edge. For an expanded
     * hand this also re-runs expand().
     */
    @Override
    public void showIcon(boolean doShow)
    {
        if(icon!=null)
        {
            icon.setVisible(doShow);
            setAlign(align);
        }
    }

    @Override
    public Sprite getIcon()
    {
        return icon;
    }

    /**
     * Pivot and scale centres at (0,0) match the touch area, so the icon rotates about the same
     * corner. It stays hidden until showIcon(true).
     */
    @Override
    public void setIcon(Sprite mIcon)
    {
        icon = mIcon;
        icon.setScaleCenter(0, 0);
        icon.setRotationCenter(0, 0);
        icon.setRotation(rotation);
        icon.setVisible(false);
        CardSpriteManager.addEntity(icon);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String pName)
    {
        name = pName;
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public void setActive(boolean pIsActive) {
        mIsActive = pIsActive;
    }

    /**
     * Screen offsets have no effect on this hand.
     */
    @Override
    public void setXOffset(float xScreenOffset) {}

    @Override
    public void setYOffset(float yScreenOffset) {}

    /**
     * The allow methods do nothing here; any card may be selected.
     */
    @Override
    public void allowAll() {}

    @Override
    public void allowNone() {}

    @Override
    public void allowSuit(int suit) {}

    @Override
    public void allowRank(int rank) {}

    @Override
    public void allowCards(Deck allowedCards) {}

    /**
     * Raises the warning above everything first, so it is not hidden behind cards raised later by
     * expand().
     */
    @Override
    public void showTurnWarning(boolean doShow) {
        CardSpriteManager.setTop(turnWarning);
        turnWarning.setVisible(doShow);
    }

    @Override
    public IEntity getTurnWarning() {
        return turnWarning;
    }

    /**
     * Attached as a child of turnWarning, so it moves and rotates with the strip. It is centred
     * along the hand's current width, and setAlign re-centres it for align 1 and 4.
     */
    public void setTurnWarningText(Text pText) {
        turnWarningText = pText;
        turnWarningText.setScaleCenter(0, 0);
        turnWarningText.setRotationCenter(0, 0);
        turnWarningText.setPosition((width-turnWarningText.getWidth())*0.5f, 0);
        turnWarning.attachChild(turnWarningText);
    }

    /**
     * Creates the time-out bar and its timer on the first call. Later calls return the same timer.
     * The timer is not registered with the engine here, so it ticks only once the caller registers
     * it. The bar starts hidden until resetTimeOut shows it.
     */
    @Override
    public TimerHandler setupTimeOut() {
        if(timeOutBkg==null) {
            timeOutBkg = new Rectangle(0, 0, 1, 5);
            timeOutBkg.setColor(1, 0.847f, 0, 1);
            timeOutBkg.setRotationCenter(0, 0);
            timeOutBkg.setScaleCenter(0, 0);
            timeOutBkg.setVisible(false);
            timeOutSeconds = 0;
            CardSpriteManager.addEntity(timeOutBkg);
            timeOutTimer = new TimerHandler(0.05f, new ITimerCallback() {
                @Override
                public void onTimePassed(final TimerHandler pTimerHandler) {
                    if(timeOutSeconds>0) {
                        // The elapsed time is rounded down to whole seconds by long division, so
                        // the bar shrinks in one-second steps. Example: max 10 and 3700 ms elapsed
                        // give 10 - 3 = 7, so a scale of 0.7.
                        timeOutSeconds = timeOutMaxSeconds - ((System.currentTimeMillis()-timeOutCurrentTime)/1000);
                        timeOutSeconds = timeOutSeconds<0?0:timeOutSeconds;
                        timeOutScale = timeOutSeconds / timeOutMaxSeconds;
                        if(!timeOutFixedColor) {
                            // With variable colors, code 2 applies below half the time and code 3
                            // below a quarter. Example: 4 of 10 seconds left gives 0.4 and code 2;
                            // 2 left gives 0.2 and code 3.
                            if (timeOutScale < 0.25f) {
                                setTimeOutColor(3);
                            } else if (timeOutScale < 0.5f) {
                                setTimeOutColor(2);
                            }
                        }
                        timeOutBkg.setScaleX(timeOutScale);
                        // The timer restarts itself only while time remains. When timeOutSeconds
                        // reaches 0, the next tick hides the bar and stops rescheduling until a
                        // resetTimeOut call.
                        timeOutTimer.reset();
                    }
                    else
                    {
                        timeOutBkg.setVisible(false);
                    }
                }
            });
        }
        return timeOutTimer;
    }

    /**
     * Starts a countdown of pSeconds whose color changes as time runs out. It raises the bar above
     * the hand, restarts the clock and shows the bar at color code 1. It requires setupTimeOut()
     * to have run so the timer exists.
     */
    @Override
    public void resetTimeOut(float pSeconds) {
        CardSpriteManager.setTop(timeOutBkg);

        timeOutMaxSeconds = pSeconds;
        timeOutSeconds = pSeconds;
        timeOutFixedColor = false;
        timeOutCurrentTime = System.currentTimeMillis();

        Log.d("Hand", "start up timeout of " + pSeconds + " seconds, variable colors, time: " + timeOutCurrentTime);

        if(timeOutBkg!=null) {
            setTimeOutColor(1);
            timeOutBkg.setVisible(true);
            timeOutTimer.reset();
        }
    }

    /**
     * Starts a countdown of pSeconds that keeps color code pColor for its whole run, since
     * timeOutFixedColor stops the tick from recoloring.
     */
    @Override
    public void resetTimeOut(float pSeconds, int pColor) {
        Log.d("Hand", "start up timeout of " + pSeconds + " seconds, color "+pColor+", time: " + timeOutCurrentTime);

        CardSpriteManager.setTop(timeOutBkg);

        timeOutMaxSeconds = pSeconds;
        timeOutSeconds = pSeconds;
        timeOutFixedColor = true;
        timeOutCurrentTime = System.currentTimeMillis();

        if(timeOutBkg!=null) {
            setTimeOutColor(pColor);
            timeOutBkg.setVisible(true);
            timeOutTimer.reset();
        }
    }

    /**
     * Codes 1 to 4 each set a tint on the bar; any other code leaves its color unchanged.
     */
    public void setTimeOutColor(int pColor)
    {
        switch(pColor)
        {
            case 1: {
                timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
                break;
            }
            case 2: {
                timeOutBkg.setColor(1, 0.847f, 0);
                break;
            }
            case 3: {
                timeOutBkg.setColor(0.9922f, 0, 0);
                break;
            }
            case 4: {
                timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
                break;
            }
        }
    }

    @Override
    public IEntity getTimeOut() {
        return timeOutBkg;
    }

    /**
     * Zeroing the remaining time makes the next tick hide the bar and stop the timer.
     */
    @Override
    public void cancelTimeOut() {
        timeOutSeconds = 0;
    }

    /**
     * This hand exposes no expanded-button list and returns null.
     */
    @Override
    public ArrayList<IEntity> getExpandedButtons() {
        return null;
    }
}
