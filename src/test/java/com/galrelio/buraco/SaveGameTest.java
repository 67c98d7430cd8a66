/*
 * Round-trips a dealt hand and the remaining stock through SaveGameManager, reloads both from a
 * new deck, and checks that the same cards come back and that the new deck ends up empty.
 */
package com.galrelio.buraco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.TestCards;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.savegame.SaveGameManager;

import java.util.Arrays;

import org.anddev.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {

    /** The cards of a saved string, in order and without deck ids (load takes any copy of a card). */
    private static String cardsOf(String saved, boolean sort) {
        // Strips the one-digit deck id in parentheses, so "3C(0),4C(1)," gives [3C, 4C]; split
        // drops the trailing empty string.
        String[] codes = saved.replaceAll("\\(\\d\\)", "").split(",");
        if (sort) {
            Arrays.sort(codes);
        }
        return Arrays.toString(codes);
    }

    @Test
    public void savedHandAndStockComeBackFromAFreshDeck() {
        Context context = RuntimeEnvironment.getApplication();
        // Card sprites are set up before any hand exists, with the same 85 by 122 card size the
        // hands are given.
        CardSpriteManager.init(new Entity(), 85, 122, 1);
        Deck deck = TestCards.buracoDeck();
        deck.shuffle();
        IPlayerHand hand = new AIHand(2, 130, 400, 480, 800, 85, 122);
        hand.add(deck.removeTopDeck(11));

        SavedGame game = new SavedGame();
        game.playersCards = new String[] {hand.save()};
        game.stock = deck.save();
        SaveGameManager.saveGame(context, game);
        assertTrue(SaveGameManager.hasSavedGame(context));

        SavedGame loaded = (SavedGame) SaveGameManager.getSavedGame(context);
        Deck fresh = TestCards.buracoDeck();
        IPlayerHand loadedHand = new AIHand(2, 130, 400, 480, 800, 85, 122);
        // Loading takes each named card out of fresh, which is why fresh must hold no cards once
        // both the hand and the stock are rebuilt.
        loadedHand.load(loaded.playersCards[0], fresh);
        Deck stock = new Deck();
        stock.load(loaded.stock, fresh);
        // The hand is compared as a sorted list, so only the stock's order is checked.
        assertEquals(cardsOf(hand.save(), true), cardsOf(loadedHand.save(), true));
        assertEquals(cardsOf(deck.save(), false), cardsOf(stock.save(), false));
        assertEquals(0, fresh.numCards);

        SaveGameManager.clearSavedGame(context);
        assertFalse(SaveGameManager.hasSavedGame(context));
    }
}
