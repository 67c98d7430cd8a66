package com.galrelio.buraco;
import android.util.TypedValue;
import android.widget.LinearLayout;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.multiplayer.server.IServerCommandCallBack;
import org.anddev.andengine.ui.activity.BaseGameActivity;

// Screen layout constants for the landscape, inverted landscape and portrait orientations:
// player positions, the stock, the discard pile, the pot, arrows and the meld areas.
public class Buraco extends BaseGameActivity implements IServerCommandCallBack {

    /**
     * invertXAxis and invertYAxis mirror against these values, so they must be the same as when
     * the landscape constants were computed.
     */
    private static int CAMERA_WIDTH = 800;
    private static int CAMERA_HEIGHT = 480;

    //--- Player distribution Coordinates -----------------------------------
    public static int[] DIST_PLAYER_X = { 0, 0, 0, 0 };
    public static int[] DIST_PLAYER_Y = { 0, 0, 0, 0 };
    public static int[] DIST_PLAYER_R = { 0, 0, 0, 0 };
    public static int[] DIST_PLAYER_ALIGN = { 0, 0, 0, 0 };
    
    //--- Shuffle Coordinates ------------------------------------------------
    public static float SHUFFLE_X = 0;
    public static float SHUFFLE_Y = 0;
    public static float SHUFFLE_R = 0;

    //--- Stock Coordinates -------------------------------------------------
    public static float STOCK_X = 0;
    public static float STOCK_Y = 0;
    public static float STOCK_R = 0;

    //--- Arrow Coordinates -------------------------------------------------
    public static float ARROW_STOCK_X = 0;
    public static float ARROW_STOCK_Y = 0;
    public static float ARROW_STOCK_Y_END = 0;
    public static float ARROW_STOCK_R = 0;
    public static float ARROW_DISCARD_X = 0;
    public static float ARROW_DISCARD_Y = 0;
    public static float ARROW_DISCARD_Y_END = 0;
    public static float ARROW_DISCARD_R = 0;

    //--- Pot Coordinates --------------------------------------------------
    public static float[] POT_X = { 0, 0 };
    public static float[] POT_Y = { 0, 0 };
    public static float[] POT_R = { 0, 0 };

    //--- Discard Coordinates -----------------------------------------------
    public static float DISCARD_X = 0;
    public static float DISCARD_Y = 0;
    public static float DISCARD_R = 0;
    public static float DISCARD_W = 0;

    //--- Player melds area coordinates ----------------------------------------
    public static float PLAYER_MELDS_AREA_X = 0;
    public static float PLAYER_MELDS_AREA_Y = 0;
    public static float PLAYER_MELDS_AREA_WIDTH = 0;
    public static float PLAYER_MELDS_AREA_HEIGHT = 0;
    public static float PLAYER_MELDS_AREA_ROT = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_X = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_Y = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0;
    public static float PLAYER_MELDS_AREA_MARGIN_END_Y = 0;

    //--- Rival melds area coordinates ----------------------------------------
    public static float RIVAL_MELDS_AREA_X = 0;
    public static float RIVAL_MELDS_AREA_Y = 0;
    public static float RIVAL_MELDS_AREA_WIDTH = 0;
    public static float RIVAL_MELDS_AREA_HEIGHT = 0;
    public static float RIVAL_MELDS_AREA_ROT = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_X = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_Y = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0;
    public static float RIVAL_MELDS_AREA_MARGIN_END_Y = 0;
    
    private IPlayerHand[] players;

    private float cardWidth;
    private float cardHalfWidth;
    private float cardHeight;
    private float cardHalfHeight;
    private float cardScale;

    private LinearLayout adContainerLayout;
    private float adScaleDownPlayerMeldAreaFactor;

    /**
     * This overwrites shared static layout fields. cardWidth, cardHeight, their halves and
     * cardScale must already be set.
     */
    private void setLandscapeConstants() {
        // players[2] must be an AIHand or this cast throws. It is skipped while players is null,
        // for example before hands exist.
        if (this.players != null && this.players[2] != null) {
            ((AIHand) players[2]).setShowDist(cardHeight / 7);
        }
        // ------------------------------------------------------------------------

        // Distribution
        DIST_PLAYER_X[0] = 0;
        DIST_PLAYER_X[1] = (int) (CAMERA_WIDTH / 2 - (cardWidth / 2));
        // Player 2 starts past the right edge by one card height plus 5.
        DIST_PLAYER_X[2] = (int) (CAMERA_WIDTH + cardHeight + 5);
        DIST_PLAYER_X[3] = (int) (CAMERA_WIDTH / 2 - cardWidth / 2);

        DIST_PLAYER_Y[0] = (int) (CAMERA_WIDTH / 2 + (cardWidth / 2));
        DIST_PLAYER_Y[1] = 0;
        DIST_PLAYER_Y[2] = DIST_PLAYER_Y[0];
        DIST_PLAYER_Y[3] = CAMERA_HEIGHT;

        DIST_PLAYER_R[0] = 90;
        DIST_PLAYER_R[1] = 180;
        DIST_PLAYER_R[2] = 90;
        DIST_PLAYER_R[3] = 0;

        DIST_PLAYER_ALIGN[0] = 1;
        DIST_PLAYER_ALIGN[1] = 2;
        DIST_PLAYER_ALIGN[2] = 3;
        DIST_PLAYER_ALIGN[3] = 4;

        // ------------------------------------------------------------------------

        // Shuffle
        SHUFFLE_X = CAMERA_WIDTH / 2 - cardHalfHeight;
        SHUFFLE_Y = CAMERA_HEIGHT / 2 + cardHalfWidth;
        SHUFFLE_R = -90;

        // ------------------------------------------------------------------------

        // Stock
        STOCK_X = CAMERA_WIDTH - cardWidth / 3 - (cardHeight - cardWidth) / 2 - 5;
        STOCK_Y = cardHeight / 7 + (5 * cardScale) + cardHeight;
        STOCK_R = 180;

        // ------------------------------------------------------------------------

        // Pot
        POT_X[0] = CAMERA_WIDTH - cardWidth / 3;
        POT_Y[0] = 0;
        POT_R[0] = 0;

        POT_X[1] = CAMERA_WIDTH - cardWidth / 3 - (cardHeight - cardWidth) / 2;
        POT_Y[1] = cardHeight - (cardHeight - cardWidth) / 2;
        POT_R[1] = -90;

        // ------------------------------------------------------------------------

        // Discard
        DISCARD_X = STOCK_X - cardWidth - 5;
        DISCARD_Y = STOCK_Y;
        DISCARD_R = 180;

        // This is the horizontal room left of the discard pile, less one card height and 10.
        DISCARD_W = DISCARD_X - cardHeight - 10;

        // ------------------------------------------------------------------------

        // Arrow
        ARROW_STOCK_X = STOCK_X - cardHalfWidth + (44 * cardScale * 0.5f);
        // With cardScale 1 the offset is 22, so the arrow starts 44 below STOCK_Y and ends 22
        // below it.
        ARROW_STOCK_Y = STOCK_Y + (((44 * cardScale * 0.5f)) * 2);
        ARROW_STOCK_Y_END = ARROW_STOCK_Y - (44 * cardScale * 0.5f);
        ARROW_STOCK_R = STOCK_R;

        ARROW_DISCARD_X = DISCARD_X - cardHalfWidth + (44 * cardScale * 0.5f);
        ARROW_DISCARD_Y = DISCARD_Y + (((44 * cardScale * 0.5f)) * 2);
        ARROW_DISCARD_Y_END = ARROW_DISCARD_Y - (44 * cardScale * 0.5f);
        ARROW_DISCARD_R = DISCARD_R;
        
        // ------------------------------------------------------------------------

        // Borders

        PLAYER_MELDS_AREA_X = CAMERA_WIDTH - cardHeight / 7 - 5;
        // Areas are rotated 90 degrees, so WIDTH runs down the screen. The space below the stock
        // is halved between player and rival, with 5 left between them.
        PLAYER_MELDS_AREA_Y = STOCK_Y + 5;
        PLAYER_MELDS_AREA_WIDTH = (CAMERA_HEIGHT - PLAYER_MELDS_AREA_Y) / 2 - 5;
        PLAYER_MELDS_AREA_HEIGHT = (CAMERA_WIDTH - cardHeight - 5) - (cardHeight / 7 + 5);
        PLAYER_MELDS_AREA_ROT = 90;
        PLAYER_MELDS_AREA_MARGIN_X = 0;
        PLAYER_MELDS_AREA_MARGIN_Y = 0;
        PLAYER_MELDS_AREA_MARGIN_END_X = 0;
        PLAYER_MELDS_AREA_MARGIN_END_Y = 0;

        RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
        // The rival area starts where the player's rotated width ends, so it depends on the two
        // lines above.
        RIVAL_MELDS_AREA_Y = PLAYER_MELDS_AREA_Y + PLAYER_MELDS_AREA_WIDTH;
        RIVAL_MELDS_AREA_WIDTH = PLAYER_MELDS_AREA_WIDTH;
        RIVAL_MELDS_AREA_HEIGHT = PLAYER_MELDS_AREA_HEIGHT;
        RIVAL_MELDS_AREA_ROT = 90;
        RIVAL_MELDS_AREA_MARGIN_X = 0;
        RIVAL_MELDS_AREA_MARGIN_Y = 0;
        RIVAL_MELDS_AREA_MARGIN_END_X = 0;
        RIVAL_MELDS_AREA_MARGIN_END_Y = 0;

        // ------------------------------------------------------------------------
    }

    private void setInvertedLandscapeConstants() {

        // The landscape layout is computed first and then mirrored through the screen centre.
        // Every value it sets that is not reassigned below (the sizes, margins, DISCARD_W) carries
        // over unchanged.
        setLandscapeConstants();

        STOCK_X = invertXAxis(STOCK_X);
        STOCK_Y = invertYAxis(STOCK_Y);
        STOCK_R = invertRotation(STOCK_R);

        DISCARD_X = invertXAxis(DISCARD_X);
        DISCARD_Y = invertYAxis(DISCARD_Y);
        DISCARD_R = invertRotation(DISCARD_R);

        DIST_PLAYER_X[0] = (int) invertXAxis(DIST_PLAYER_X[0]);
        DIST_PLAYER_X[1] = (int) invertXAxis(DIST_PLAYER_X[1]);
        DIST_PLAYER_X[2] = (int) invertXAxis(DIST_PLAYER_X[2]);
        DIST_PLAYER_X[3] = (int) invertXAxis(DIST_PLAYER_X[3]);

        DIST_PLAYER_Y[0] = (int) invertYAxis(DIST_PLAYER_Y[0]);
        DIST_PLAYER_Y[1] = (int) invertYAxis(DIST_PLAYER_Y[1]);
        DIST_PLAYER_Y[2] = (int) invertYAxis(DIST_PLAYER_Y[2]);
        DIST_PLAYER_Y[3] = (int) invertYAxis(DIST_PLAYER_Y[3]);

        DIST_PLAYER_R[0] = (int) invertRotation(DIST_PLAYER_R[0]);
        DIST_PLAYER_R[1] = (int) invertRotation(DIST_PLAYER_R[1]);
        DIST_PLAYER_R[2] = (int) invertRotation(DIST_PLAYER_R[2]);
        DIST_PLAYER_R[3] = (int) invertRotation(DIST_PLAYER_R[3]);

        // Alignment codes are reassigned rather than mirrored; each player takes the code of the
        // player two seats away in the landscape order.
        DIST_PLAYER_ALIGN[0] = 3;
        DIST_PLAYER_ALIGN[1] = 4;
        DIST_PLAYER_ALIGN[2] = 1;
        DIST_PLAYER_ALIGN[3] = 2;

        SHUFFLE_X = invertXAxis(SHUFFLE_X);
        SHUFFLE_Y = invertYAxis(SHUFFLE_Y);
        SHUFFLE_R = invertRotation(SHUFFLE_R);

        POT_X[0] = invertXAxis(POT_X[0]);
        POT_Y[0] = invertYAxis(POT_Y[0]);
        POT_R[0] = invertRotation(POT_R[0]);

        POT_X[1] = invertXAxis(POT_X[1]);
        POT_Y[1] = invertYAxis(POT_Y[1]);
        POT_R[1] = invertRotation(POT_R[1]);

        PLAYER_MELDS_AREA_X = invertXAxis(PLAYER_MELDS_AREA_X);
        PLAYER_MELDS_AREA_Y = invertYAxis(PLAYER_MELDS_AREA_Y);
        PLAYER_MELDS_AREA_ROT = invertRotation(PLAYER_MELDS_AREA_ROT);

        // This copies the mirrored player X instead of inverting the rival X, so it must stay
        // after the PLAYER_MELDS_AREA_X inversion.
        RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
        RIVAL_MELDS_AREA_Y = invertYAxis(RIVAL_MELDS_AREA_Y);
        RIVAL_MELDS_AREA_ROT = invertRotation(RIVAL_MELDS_AREA_ROT);

        // The arrows are rebuilt from the already mirrored stock and discard with every offset
        // sign flipped, so they must come after STOCK_* and DISCARD_* are inverted.
        ARROW_STOCK_X = STOCK_X + cardHalfWidth - (44 * cardScale * 0.5f);
        ARROW_STOCK_Y = STOCK_Y - (((44 * cardScale * 0.5f)) * 2);
        ARROW_STOCK_Y_END = ARROW_STOCK_Y + (44 * cardScale * 0.5f);
        ARROW_STOCK_R = STOCK_R;

        ARROW_DISCARD_X = DISCARD_X + cardHalfWidth - (44 * cardScale * 0.5f);
        ARROW_DISCARD_Y = DISCARD_Y - (((44 * cardScale * 0.5f)) * 2);
        ARROW_DISCARD_Y_END = ARROW_DISCARD_Y + (44 * cardScale * 0.5f);
        ARROW_DISCARD_R = DISCARD_R;
    }

    private float invertXAxis(float actualXPos) {
        return CAMERA_WIDTH - actualXPos;
    }

    private float invertYAxis(float actualYPos) {
        return CAMERA_HEIGHT - actualYPos;
    }

    /**
     * Turns a rotation half a turn while keeping it within -180..180: 90 becomes -90, -90 becomes
     * 90, 180 becomes 0, and 0 becomes -180 because zero takes the subtracting branch.
     */
    private float invertRotation(float actualRot) {
        return (actualRot >= 0) ? (actualRot - 180) : (actualRot + 180);
    }

    private void setPortraitConstants() {

        // Stays 0 without an ad container. View.getHeight also gives 0 before layout, so top-side
        // positions only shift once the ad has been measured.
        int factor = 0;

        // The ad height pushes down everything anchored at the top: player 2's start, the pots and
        // the rival melds.
        if (adContainerLayout != null) {
            factor = adContainerLayout.getHeight();
        }

        if (this.players != null && this.players[2] != null) {
            ((AIHand) players[2]).setShowDist(cardHeight / 7 + factor);
        }
        // ------------------------------------------------------------------------

        int borderDistXInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, this.getResources().getDisplayMetrics() );
        float pushDownMeldsBy = cardHeight * 0.45f;
        float sizeBoarderEndMeldToCardNotAboveScore = cardHeight * 0.25f;

        // Distribution
        DIST_PLAYER_X[0] = (int) (CAMERA_WIDTH / 2 - cardWidth / 2);
        DIST_PLAYER_X[1] = 0;
        DIST_PLAYER_X[2] = DIST_PLAYER_X[0];
        DIST_PLAYER_X[3] = CAMERA_WIDTH + 5;

        DIST_PLAYER_Y[0] = CAMERA_HEIGHT;
        DIST_PLAYER_Y[1] = (int) (CAMERA_WIDTH / 2 + (cardWidth / 2));
        DIST_PLAYER_Y[2] = factor;
        DIST_PLAYER_Y[3] = DIST_PLAYER_Y[1];

        DIST_PLAYER_R[0] = 0;
        DIST_PLAYER_R[1] = 90;
        DIST_PLAYER_R[2] = 180;
        DIST_PLAYER_R[3] = -90;

        DIST_PLAYER_ALIGN[0] = 4;
        DIST_PLAYER_ALIGN[1] = 1;
        DIST_PLAYER_ALIGN[2] = 2;
        DIST_PLAYER_ALIGN[3] = 3;

        // ------------------------------------------------------------------------

        // Shuffle
        SHUFFLE_X = CAMERA_WIDTH / 2 - cardHalfHeight;
        SHUFFLE_Y = CAMERA_HEIGHT / 2 + cardHalfWidth;
        SHUFFLE_R = -90;

        // ------------------------------------------------------------------------

        // Stock

        STOCK_X = cardHeight / 7 + 5;
        // This centres vertically in the height left after the scaled-down card band, then shifts
        // up half a card and down by pushDownMeldsBy. For example, height 480, cardHeight 100 and
        // factor 1 give 190 - 50 + 5 + 45 = 190.
        STOCK_Y = (CAMERA_HEIGHT - cardHeight * adScaleDownPlayerMeldAreaFactor) / 2
                - cardHalfHeight + 5 + pushDownMeldsBy;
        
        STOCK_R = 0;

        // ------------------------------------------------------------------------

        // Pot
        POT_X[0] = -(cardWidth / 6 * 5);
        POT_Y[0] = factor;
        POT_R[0] = 0;

        POT_X[1] = -(cardWidth / 5 * 4) - (cardHeight - cardWidth);
        POT_Y[1] = cardHeight - (cardHeight - cardWidth) / 2 + factor;
        POT_R[1] = -90;

        // ------------------------------------------------------------------------

        // Discard
        DISCARD_X = STOCK_X + cardWidth + 5;
        DISCARD_Y = STOCK_Y;
        DISCARD_R = STOCK_R;

        // The space right of the discard pile, less a right margin equal to the stock's left
        // margin.
        DISCARD_W = CAMERA_WIDTH - DISCARD_X - STOCK_X;

        // ------------------------------------------------------------------------

        // Arrow
        ARROW_STOCK_X = STOCK_X + cardHalfWidth - (44 * cardScale * 0.5f);
        ARROW_STOCK_Y = STOCK_Y - (((44 * cardScale * 0.5f)) * 2);
        ARROW_STOCK_Y_END = ARROW_STOCK_Y + (44 * cardScale * 0.5f);
        ARROW_STOCK_R = STOCK_R;

        ARROW_DISCARD_X = DISCARD_X + cardHalfWidth - (44 * cardScale * 0.5f);
        ARROW_DISCARD_Y = DISCARD_Y - (((44 * cardScale * 0.5f)) * 2);
        ARROW_DISCARD_Y_END = ARROW_DISCARD_Y + (44 * cardScale * 0.5f);
        ARROW_DISCARD_R = DISCARD_R;
        
        // ------------------------------------------------------------------------

        // Borders

        PLAYER_MELDS_AREA_X = borderDistXInDp;
        // Starts 5 below the bottom of the stock card.
        PLAYER_MELDS_AREA_Y = STOCK_Y + cardHeight + 5;
        PLAYER_MELDS_AREA_WIDTH = CAMERA_WIDTH - 2 * borderDistXInDp;
        // The same ad band and push-down as STOCK_Y, so the area stays below the stock and 10
        // short of the bottom.
        PLAYER_MELDS_AREA_HEIGHT = CAMERA_HEIGHT - cardHeight * adScaleDownPlayerMeldAreaFactor - PLAYER_MELDS_AREA_Y - 10 + pushDownMeldsBy;
        PLAYER_MELDS_AREA_ROT = 0;
        PLAYER_MELDS_AREA_MARGIN_X = borderDistXInDp;
        PLAYER_MELDS_AREA_MARGIN_Y = 0;
        PLAYER_MELDS_AREA_MARGIN_END_X = borderDistXInDp;
        PLAYER_MELDS_AREA_MARGIN_END_Y = sizeBoarderEndMeldToCardNotAboveScore;

        RIVAL_MELDS_AREA_X = borderDistXInDp;
        RIVAL_MELDS_AREA_Y = cardHeight / 7 + 5 + factor;
        RIVAL_MELDS_AREA_WIDTH = CAMERA_WIDTH - 2 * borderDistXInDp;
        // The rival area ends 5 above the stock, so this needs STOCK_Y and RIVAL_MELDS_AREA_Y set
        // first.
        RIVAL_MELDS_AREA_HEIGHT = STOCK_Y - 5 - RIVAL_MELDS_AREA_Y;
        RIVAL_MELDS_AREA_ROT = 0;
        RIVAL_MELDS_AREA_MARGIN_X = borderDistXInDp;
        RIVAL_MELDS_AREA_MARGIN_Y = 0;
        RIVAL_MELDS_AREA_MARGIN_END_X = borderDistXInDp;
        RIVAL_MELDS_AREA_MARGIN_END_Y = sizeBoarderEndMeldToCardNotAboveScore;

        // ------------------------------------------------------------------------
    }
}
