/*
 * Runs a real Engine on a scene and checks that CardsAnimation calls back only when its moves are
 * done. The test fills the sprite manager with card faces and two back pools, then registers the
 * manager's update handler, the deal timer and the callback queue on the engine. Time passes only
 * when the main looper's clock is advanced. A deal of three cards to an AIHand must call back
 * once, only after its animation. A move asked for during a flip must wait for the flip, end at a
 * 90-degree rotation and call back, while the other dealt cards end on their toX and toY.
 */
package com.galrelio.library.cards.animation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.TestCards;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.manager.CardSpriteManager;

import java.time.Duration;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardsAnimationTest {

    @Test
    public void dealCallsBackOnceWhenTheClockHasRun() {
        Scene scene = new Scene();
        Entity layer = new Entity();
        scene.attachChild(layer);
        // A 480×800 portrait camera frames the scene; the AIHand below is laid out within the same
        // 480×800 area.
        Engine engine = new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT,
                new FillResolutionPolicy(), new Camera(0, 0, 480, 800)));
        // The scene is handed to the engine before start, so the registered handlers have
        // something to update.
        engine.onLoadComplete(scene);
        CardSpriteManager.init(layer, 85, 122, 1);
        TextureRegion face = new TextureRegion(new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA), 0, 0, 85, 122);
        // Both back-card pools get 8 sprites from the same texture region before any card is
        // dealt.
        CardSpriteManager.createBackCardsPool(face, 8);
        CardSpriteManager.createBackCardsPool2(face, 8);
        Deck stock = TestCards.cards("3C,4C,5C,6C");
        // Each stock card gets its own face sprite, so CardSpriteManager.get returns a sprite for
        // every dealt card.
        for (int i = 0; i < stock.numCards; i++) {
            CardSpriteManager.add(stock.get(i), new Sprite(0, 0, face));
        }
        // As Buraco wires it: the sprite manager, the deal timer and the callback queue on the engine.
        CardsAnimation animation = new CardsAnimation(stock);
        engine.registerUpdateHandler(CardSpriteManager.updateHandler);
        engine.registerUpdateHandler(animation.timedTimer);
        engine.registerUpdateHandler(animation.callBackHandler);
        engine.start();
        AIHand hand = new AIHand(2, 130, 400, 480, 800, 85, 122);
        // A one-element array lets the lambdas change the count, since captured locals must be
        // effectively final.
        final int[] calls = {0};

        animation.dealToPlayer(hand, 3, () -> calls[0]++);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // 300 ms is too short for the deal, so no callback has run yet.
        assertEquals(0, calls[0]);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, calls[0]);
        // A move asked for during a flip runs once the flip is over, and calls back.
        Card flipped = hand.get(0);
        // The flip passes a null callback, so only the deal and the move can add to the count.
        animation.flip(flipped, null);
        animation.move(flipped, 200, 300, 90, () -> calls[0]++);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The engine is stopped before the checks so the sprites stay where the animations left
        // them.
        engine.stop();

        assertEquals(2, calls[0]);
        // 90 is the rotation passed to move, which shows the move ran after the flip rather than
        // being dropped.
        assertEquals(90, CardSpriteManager.get(flipped).getRotation(), 0.01f);
        assertEquals(3, hand.getNumCards());
        // Index 0 was moved, so only the other two cards are checked against the targets the deal
        // gave them.
        for (int i = 1; i < 3; i++) {
            Card card = hand.get(i);
            Sprite sprite = CardSpriteManager.get(card);
            assertEquals(card.toX, sprite.getX(), 0.01f);
            assertEquals(card.toY, sprite.getY(), 0.01f);
        }
    }
}
