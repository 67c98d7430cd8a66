/*
 * Plays one bot turn for each difficulty against a shuffled 108-card deck and checks every move
 * the bot asks for against the test's own hand, stock and discard pile. playTurn sets the static
 * game state, deals the hand and hands the pile and stock to AIManager, then polls getNextAction
 * until the bot discards or plays its last card. Each action is applied to the test's model so
 * later moves are checked against the cards the bot really holds. The bot signals that it has
 * finished thinking through the callback given to init, which releases a semaphore.
 */
package com.galrelio.buraco.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.PreferenceRules;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.TestCards;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.anddev.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One bot turn on a dealt hand, driven as Buraco.handleAIPlayer drives it, until the bot discards. */
@RunWith(RobolectricTestRunner.class)
public class AITest {

    @Test
    public void easyBotPlaysALegalTurn() throws InterruptedException {
        playTurn(AIManager.TYPE_EASY);
    }

    @Test
    public void normalBotPlaysALegalTurn() throws InterruptedException {
        playTurn(AIManager.TYPE_NORMAL);
    }

    @Test
    public void hardBotPlaysALegalTurn() throws InterruptedException {
        playTurn(AIManager.TYPE_HARD);
    }

    private static void playTurn(int type) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // AIManager, MeldsOnTable and CardSpriteManager keep static state, so every turn sets the
        // rules, sprite size, sort order and wild ranks again before dealing.
        BuracoGameManager.setRules(context, BuracoGameManager.BURACO_CLOSED);
        CardSpriteManager.init(new Entity(), 85, 122, 1);
        MeldsOnTable.SORT_TYPE = Meld.SORT_BY_VALUE_SUIT_ASC;
        MeldsOnTable.WILD_RANKS.add(7);
        MeldsOnTable.WILD_RANKS.add(-1);
        // 3 turns on groups next to sequences and 1 leaves sequences only, matching the
        // areGroupsAllowed flag set below.
        MeldsOnTable.RULES = PreferenceRules.getAllowGroup(context) ? 3 : 1;
        MeldsOnTable botMelds = new MeldsOnTable(0, 0, 0, 480, 300, 0, 0, 0, 0, 85, 122);
        Deck stock = TestCards.buracoDeck();
        stock.shuffle();
        Meld discardPile = new Meld();
        // The bot gets 11 cards and the pile starts with one card, so both buy actions have
        // something to take.
        Deck hand = stock.removeTopDeck(11);
        discardPile.add(stock.removeTop());

        // The semaphore starts with no permits, so each ACTION_WAIT blocks until the bot's
        // callback releases one.
        final Semaphore processed = new Semaphore(0);
        AIManager.init(discardPile, stock, 2, processed::release);
        AIManager.setType(type);
        AIManager.isDiscardOpen = PreferenceRules.getDiscardOpen(context);
        AIManager.areGroupsAllowed = PreferenceRules.getAllowGroup(context);
        AIManager.start(hand, botMelds.melds, new ArrayList<MeldSprite>(), 0, true, false, false, 0, 11, true);

        // The 100-step cap turns a bot that never discards into a failure rather than an endless
        // loop.
        for (int step = 0; step < 100; step++) {
            int action = AIManager.getNextAction();
            switch (action) {
            case AIManager.ACTION_WAIT:
                // A WAIT takes one permit and fails the test if the callback has not fired within
                // 20 seconds.
                assertTrue("bot never finished thinking", processed.tryAcquire(20, TimeUnit.SECONDS));
                break;
            case AIManager.ACTION_BUY_STOCK:
                hand.addBottom(stock.removeTop());
                break;
            case AIManager.ACTION_BUY_DISCARD:
                hand.join(discardPile.removeAll());
                break;
            // No break: after the whole pile is taken, the case falls through so the top card is
            // melded like any other meld.
            case AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD:
                hand.join(discardPile.removeAll());
                // then melds with it, as below
            case AIManager.ACTION_CREATE_MELD:
            case AIManager.ACTION_ADD_TO_MELD:
                // Every card the bot melds must still be in the hand, which catches a bot reusing
                // cards it already laid down.
                assertTrue(AIManager.deck.toString(), hand.hasCards(AIManager.deck));
                // A null target meld means a new meld; otherwise the cards are added to the meld
                // the bot chose, and the table rules must accept either one.
                if (AIManager.meld == null) {
                    assertNotNull("illegal meld " + AIManager.deck, botMelds.createNewMeld(AIManager.deck));
                } else {
                    assertTrue("illegal addition " + AIManager.deck, botMelds.addToMeld(AIManager.meld, AIManager.deck));
                }
                // The melded cards leave the hand only after the table accepted them, so the hand
                // stays in step with the bot's view.
                AIManager.deck.startLoop();
                while (AIManager.deck.next()) {
                    hand.remove(AIManager.deck.card);
                }
                break;
            case AIManager.ACTION_DISCARD:
                assertTrue(AIManager.card + " is not in " + hand, hand.hasCard(AIManager.card));
                return;
            case AIManager.ACTION_USED_ALL:
                assertEquals(0, hand.numCards);
                return;
            default:
                fail("unknown action " + action);
            }
        }
        fail("the bot never ended its turn");
    }
}
