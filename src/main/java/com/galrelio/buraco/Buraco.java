package com.galrelio.buraco;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.SparseArray;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.lormeren.buraco.model.GameState;
import com.lormeren.buraco.model.GameStateJson;
import com.lormeren.buraco.model.Team;
import com.lormeren.buraco.model.Turn;
import com.lormeren.smartads.SmartAds;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.ChatView;
import com.galrelio.multiplayer.commands.model.MatchProfilesData;
import com.galrelio.multiplayer.server.IServerCommandCallBack;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartconsole.SCBannerType;
import com.lormeren.smartconsole.SCLogger;
import com.lormeren.smartconsole.SmartConsole;
import com.lormeren.smartconsole.SmartConsoleListener;
import com.lormeren.smartconsole.commands.SCCommand;
import com.lormeren.smartconsole.commands.SCCommandBannerAction;
import com.lormeren.smartconsole.commands.SCCommandRequestEndGame;
import com.galrelio.buraco.options.menu.IOptionsMenuClickHandler;
import com.galrelio.buraco.stores.StoresConfigs;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.multiplayer.server.ServerManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.ImmersiveUtil;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.Surface;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.ai.IAIProcessFinished;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.expand.IHandExpandCallBack;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.IMeldAreaSelectCallBack;
import com.galrelio.library.cards.melds.IMeldSelectCallBack;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.util.GLHelper;
import android.view.KeyEvent;
import com.lormeren.ui.button.IButtonCallBack;
import com.galrelio.buraco.sound.GameSoundsManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import com.crashlytics.android.Crashlytics;
import com.lormeren.playgames.GooglePlayGames;
import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.library.cards.savegame.SaveGameManager;
import com.galrelio.menu.MainMenu;
import com.galrelio.multiplayer.login.GameSelection;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.share.ShareManager;
import com.galrelio.share.ShareOptions;
import com.galrelio.buraco.ai.AIAction;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import android.util.Log;
import com.galrelio.library.cards.melds.Meld;
import java.util.Timer;
import java.util.TimerTask;
import android.util.TypedValue;
import android.view.Gravity;
import com.lormeren.buraco.model.TurnState;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.commands.model.PickupOpenDiscardPileData;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.HashMap;
import java.util.List;
import sfs2x.client.core.BaseEvent;
import com.lormeren.buraco.model.BuracoPlayer;
import com.lormeren.buraco.model.Score;
import com.galrelio.multiplayer.commands.model.FinishMatchData;
import com.galrelio.multiplayer.commands.model.GameStateData;
import com.galrelio.multiplayer.commands.model.PlayerCardsData;
import com.galrelio.multiplayer.commands.model.ScoreTeam;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.commands.model.PotTakenData;
import com.galrelio.multiplayer.commands.model.TurnData;
import com.lormeren.buraco.model.BuracoType;
import com.galrelio.multiplayer.Lobby;
import com.galrelio.multiplayer.commands.model.ConnectLobbyData;
import com.galrelio.multiplayer.commands.model.ConnectPlayerData;
import com.galrelio.multiplayer.commands.model.ConnectServerData;
import com.galrelio.multiplayer.commands.model.DisconnectPlayerData;
import com.galrelio.multiplayer.commands.model.PlayerData;
import com.galrelio.multiplayer.commands.model.ProfileData;
import com.galrelio.multiplayer.commands.model.QuitPlayerData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;
import com.galrelio.multiplayer.playerprofile.GameInfoDetails;
import com.galrelio.onlineservice.KeepAliveInternetConnection;
import com.galrelio.util.HostSettings;
import android.os.CountDownTimer;
import com.lormeren.billing.BillingManager;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.gamesapplication.helper.GamesApplicationInformationHelper;

/**
 * Implements IServerCommandCallBack so that ServerManager can hand server events to
 * onCommandReceived, which acts on them at once, and to onCommandReceivedOnQueue, which sends
 * game-flow commands to the queue drained by mpProcessServerCommandOnQueue.
 */
public class Buraco extends BaseGameActivity implements IServerCommandCallBack {
	/**
	 * Static, so it outlives a single activity instance; onDestroy sets it back to false so the
	 * next game activity starts with the flag cleared.
	 */
	private static boolean isMatchStartBannerShowed = false;
	
	/* camera dimensions */
	private static int		CAMERA_WIDTH = 800;
	/**
	 * Not final: onLoadEngine overwrites both values with the display size and swaps them so that
	 * width never exceeds height, and every layout setter reads them afterwards.
	 */
	private static int		CAMERA_HEIGHT = 480;
	
	/* dimensions relative to the card vs camera dimensions */
	public static final float CARD_REL_DIM = 0.17f;
	/**
	 * Evaluated once at class load from the initial 800 by 480 values, before onLoadEngine
	 * replaces them, so it holds sqrt(800*800 + 480*480) = sqrt(870400), about 932.96, on every
	 * device.
	 */
	public static final float CARD_REL_DIAGONAL = (float) Math.sqrt(CAMERA_WIDTH * CAMERA_WIDTH + CAMERA_HEIGHT * CAMERA_HEIGHT);
	
	/* dialog ids */
	public static final int DIALOG_EXIT = 1;
	/**
	 * Dialog ids are passed to showDialog, showDialogOnUi and removeDialog and resolved by the
	 * switch in onCreateDialog; each id names one dialog that is rebuilt from scratch every time
	 * it is shown.
	 */
	public static final int DIALOG_END_ROUND = 2;
	public static final int DIALOG_CANT_GO_OUT = 3;
	public static final int DIALOG_ALERT = 4;
	public static final int DIALOG_OPTIONS = 6;
	public static final int DIALOG_CANT_DISCARD = 7;
	public static final int DIALOG_LOADING = 8;
	public static final int DIALOG_CONNECTION_LOST = 9;
	public static final int DIALOG_EXITING_TO_LOBBY = 10;
	public static final int DIALOG_SHARE = 11;
	public static final int DIALOG_POT = 12;
	
	/* going out types */
	public static final int GO_OUT_NONE = 0;
	/**
	 * Compared with prefGoOutCond in canUseAllCards and in the meld handlers: NONE lets a team
	 * empty its hand freely, DIRTY requires some meld of at least 7 cards, CLEAN requires a clean
	 * meld of at least 7 cards.
	 */
	public static final int GO_OUT_DIRTY = 1;
	public static final int GO_OUT_CLEAN = 2;
	
	/* player positions and referencial positions */
	public static final int PLAYER_POS = 0;
	/**
	 * Seat indexes into players and the DIST_PLAYER arrays. Seat 0 is the local hand; seats 0 and
	 * 2 form the local team in a four-player game, while with two players only seats 0 and 2 are
	 * dealt, so seat 2 is the single opponent.
	 */
	public static final int RIVAL_POS = 1;
	public static final int PARTNER_POS = 2;
	public static final int RIVAL_PARTNER_POS = 3;
	
	/**
	 * Per-seat hand anchor: X, Y, rotation in degrees and alignment code, filled in by
	 * setLandscapeConstants, setInvertedLandscapeConstants or setPortraitConstants; the alignment
	 * is handed to each hand when it is built and again through setAlign in updateScreenEntities.
	 */
	public static int[] DIST_PLAYER_X  = {0, 0, 0, 0};
	public static int[] DIST_PLAYER_Y  = {0, 0, 0, 0};
	public static int[] DIST_PLAYER_R  = {0, 0, 0, 0};
	public static int[] DIST_PLAYER_ALIGN = {0, 0, 0, 0};
	
	/**
	 * Shuffle spot, rewritten by each orientation setter together with the other layout fields.
	 */
	public static float SHUFFLE_X = 0;
	public static float SHUFFLE_Y = 0;
	public static float SHUFFLE_R = 0;

	/**
	 * Top-left anchor and rotation of the stock pile; stockTouchArea, moveStock and the
	 * pot-to-stock animations all target these values.
	 */
	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	public static float STOCK_R = 0;
	
	/**
	 * Each arrow bobs between its Y and Y_END values under arrowTimerHandler; the END value is
	 * offset from the start by 22 times cardScale, toward the pile in portrait and the other way
	 * in the inverted layout.
	 */
	public static float ARROW_STOCK_X = 0;
	public static float ARROW_STOCK_Y = 0;
	public static float ARROW_STOCK_Y_END = 0;
	public static float ARROW_STOCK_R = 0;
	public static float ARROW_DISCARD_X = 0;
	public static float ARROW_DISCARD_Y = 0;
	public static float ARROW_DISCARD_Y_END = 0;
	public static float ARROW_DISCARD_R = 0;
	
	/**
	 * Index 0 holds the bottom pot and index 1 the top pot; the top pot is drawn rotated by -90
	 * degrees so that it crosses the bottom one.
	 */
	public static float[] POT_X = {0, 0};
	public static float[] POT_Y = {0, 0};
	public static float[] POT_R = {0, 0};
	
	/**
	 * DISCARD_W is the width the open discard pile may fan out over; the same value becomes the
	 * fixed width of its touch area and the limit passed to setMaxWidth.
	 */
	public static float DISCARD_X = 0;
	public static float DISCARD_Y = 0;
	public static float DISCARD_R = 0;
	public static float DISCARD_W = 0;

	/**
	 * Rectangle of the local team's meld area. updateScreenEntities subtracts the END margins from
	 * the width and height before giving them to playerMelds, and the portrait setter uses
	 * MARGIN_END_Y to keep the last row of melds clear of the points caption.
	 */
	public static float PLAYER_MELDS_AREA_X = 0;
	public static float PLAYER_MELDS_AREA_Y = 0;
	public static float PLAYER_MELDS_AREA_WIDTH = 0;
	public static float PLAYER_MELDS_AREA_HEIGHT = 0;
	public static float PLAYER_MELDS_AREA_ROT = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_X = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_Y = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_END_Y = 0;

	/**
	 * Rectangle of the opposing team's meld area, built the same way as the local team's one and
	 * applied to rivalMelds by updateScreenEntities.
	 */
	public static float RIVAL_MELDS_AREA_X = 0;
	public static float RIVAL_MELDS_AREA_Y = 0;
	public static float RIVAL_MELDS_AREA_WIDTH = 0;
	public static float RIVAL_MELDS_AREA_HEIGHT = 0;
	public static float RIVAL_MELDS_AREA_ROT = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_X = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_Y = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_Y = 0;

	/**
	 * Anchor and rotation handed to ButtonPositionManager.setPosition, which lays out the menu,
	 * chat or undo, and sort buttons from this point.
	 */
	public static float BUTTONS_SCREEN_X = 0;
	public static float BUTTONS_SCREEN_Y = 0;
	public static float BUTTONS_SCREEN_R = 0;
	
	/**
	 * Position of the stock card counter text; the three setStockNumCards setters fill these
	 * values in for the current orientation.
	 */
	public static float DECK_NUM_X = 0;
	public static float DECK_NUM_Y = 0;
	public static float DECK_NUM_R = 0;
	
	/**
	 * Position of the discard pile caption, filled in by the three setDiscardLegend setters.
	 */
	public static float DISCARD_LEGEND_X = 0;
	public static float DISCARD_LEGEND_Y = 0;
	public static float DISCARD_LEGEND_R = 0;

	/**
	 * Shared converter used by every multiplayer handler to turn payloads into command objects and
	 * command objects into JSON for sending.
	 */
	public static GameStateJson jSonConverter = new GameStateJson();

	/**
	 * Parallel lookup tables used by createCards: the face index r picks suitOrder[r / 13] and,
	 * for r % 13, the same slot in the rank, points and value tables. For example r = 14 gives
	 * suit 2, rank 8, 5 points and value 2.
	 */
	private final int[] suitOrder = new int[] { 4, 2, 1, 3 };
	private final int[] rankOrder = new int[] { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
	private final int[] pointsOrder = new int[] { 10, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 15 };
	private final int[] valueOrder = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };

	/* number of constants */
	public static final int MAX_CARDS = 108;
	/**
	 * MAX_CARDS matches createCards, which makes two copies of 52 faces plus four jokers: 2 * 52 +
	 * 4 = 108, the size given to deck and deckOriginal.
	 */
	public static final int MAX_PLAYERS = 4;
	public static final int MAX_CARDS_ON_MELD = 14;
	
	/* cards dimensions */
	public static final int CARD_TEXTURE_WIDTH = 85;
	/**
	 * Size of one card cell in the atlases; createCards and the card-back regions step through the
	 * images in units of 85 by 122 pixels.
	 */
	public static final int CARD_TEXTURE_HEIGHT = 122;
	/**
	 * Card size in camera pixels, derived in onLoadEngine from cardScale; every layout formula and
	 * hand is expressed in these values.
	 */
	private float cardWidth;
	private float cardHeight;
	private float cardHalfWidth;
	private float cardHalfHeight;
	private float cardScale;
	private final float PERCENT_OF_CARD_OUT_OF_SCREEN				=0.55f;
	
	/**
	 * mFont is an AndEngine bitmap font sized from cardScale and drawn on the scene, while font is
	 * an Android Typeface loaded from the assets.
	 */
	private Font mFont;
	private BitmapTextureAtlas mFontTexture;
	public Typeface font;
	
	/**
	 * Three 512 by 512 atlases, each holding one deck image; faces are cut from them in
	 * createCards and the backs and jokers come from the third one.
	 */
	private BitmapTextureAtlas[] cardTexture = new BitmapTextureAtlas[3];
	private BitmapTextureAtlas keyTexture;
	private BitmapTextureAtlas arrowTextureAtlas;
	private BitmapTextureAtlas buttonsTextureAtlas;
	private RepeatingSpriteBackground bkgTexture1;
	private RepeatingSpriteBackground bkgTexture2;
	private RepeatingSpriteBackground bkgTexture3;
	private RepeatingSpriteBackground bkgTexture4;
	private BitmapTextureAtlas thinkingTexture;
	
	/* card back texture */
	private TextureRegion cardBackTexture;
	/**
	 * Two back designs shared by every face-down card; the deck preference moves these regions
	 * inside atlas 2 instead of creating new ones, so every pooled back sprite changes at once.
	 */
	private TextureRegion cardBackTexture2;

	/**
	 * Key sprites given to the human hand constructor; both are cut from keyTexture and scaled by
	 * cardScale.
	 */
	private Sprite keyNone;
	private Sprite keyDown;

	/**
	 * Expand button texture and sprite; touching the sprite expands the human hand, and the hand's
	 * expand callback dims the table.
	 */
	private BitmapTextureAtlas btnExpandCardsTextureAtlas;
	private Sprite sptBtnExpandCards;
	private TextureRegion btnExpandCardsTextureRegion;
	
	/**
	 * Bouncing arrows that point at the stock and discard pile while the local player must still
	 * draw or discard.
	 */
	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	private Sprite sptMenuBackground;

	private TextureRegion mMenuBackgroundTextureRegion;
	private TextureRegion arrowTextureRegion;
	private Camera mCamera;

	/**
	 * Sensor listener created in onLoadEngine; it forwards raw degrees to onChangeOrientation and
	 * is disabled in onDestroy.
	 */
	private OrientationEventListener orientationListener;

	/**
	 * Root Android layout: the render surface first, then the optional ad container and the
	 * overlay views, so later children draw above the game.
	 */
	private RelativeLayout relativeLayout;
	private RelativeLayout.LayoutParams layersViewLayoutParams;

	/**
	 * Full-screen spinner shown while multiplayer start-up data or a server hand-off is pending.
	 */
	private LoadingSpinView loadingSpinView;

	private Scene mScene;
	private IEntity mLayer;

	/**
	 * Times in seconds: the waiting overlay appears 1.3 s after a request with no answer, the
	 * connection is dropped 15 s after the overlay is shown, and a quit request with no answer for
	 * 15 s opens the connection-lost dialog.
	 */
	private static final float MP_WAITING_SERVER_TIMEOUT = 15;
	private static final float MP_WAITING_SERVER_SHOW_DELAY = 1.3f;
	private static final float MP_QUIT_GAME_TIMEOUT = 15;
	/**
	 * Half-transparent overlay with a centred text that blocks table touches while the client
	 * waits for the server.
	 */
	private Rectangle waitingServerScreen;
	private Text waitingServerText;
	private TimerHandler waitingServerTimer;
	private TimerHandler mpWaitingServerTimeoutTimer;
	private AnimatedSprite thinkingSprite;
	private TiledTextureRegion thinkingTextureRegion;

	/**
	 * Half-transparent black rectangle shown over the table while the human hand is expanded.
	 */
	private Rectangle blackScreen;

	/**
	 * Set when the menu button opens the options view; onResumeGame clears it and only then
	 * recomputes the layout.
	 */
	private boolean returningFromOptions = false;
	/**
	 * screenOrientation holds a code from 1 to 4 as produced by onChangeOrientation or forced by
	 * the preference; landscapeOrientation1 and landscapeOrientation2 hold the two codes that mean
	 * landscape for the current device and invert preference. The initial values are replaced in
	 * onLoadEngine.
	 */
	private int screenOrientation = ORIENTATION_AUTO;
	private int landscapeOrientation1 = ORIENTATION_PORTRAIT;
	private int landscapeOrientation2 = ORIENTATION_LANDSCAPE;
	/**
	 * Gate for sensor-driven relayout: it is false while dealing, loading, pot moves or end
	 * screens run, so a rotation cannot move entities in the middle of an animation.
	 */
	private boolean canChangeOrientation = false;
	/**
	 * 1 follows the sensor, 2 forces portrait and 3 forces landscape, matching the auto, portrait
	 * and landscape preference strings.
	 */
	private int prefOrientationType = ORIENTATION_AUTO;

	/**
	 * Stock pile; in single-player it is rebuilt from deckOriginal at each round, and in
	 * multiplayer it holds face-down placeholders taken from mpDecksFake.
	 */
	private Deck deck;
	/**
	 * Master copy of every card in play, riffled once after createCards; newRound copies it into
	 * deck and shuffles that copy, so the master order is never dealt directly.
	 */
	private Deck deckOriginal;
	/**
	 * Holds the four jokers while the rules exclude them; newGame and loadGame move them between
	 * this deck and deckOriginal.
	 */
	private Deck jokers;
	/**
	 * The two 11-card pots; potTop is taken before potBottom whenever a hand empties or the stock
	 * runs out.
	 */
	private Deck potTop;
	private Deck potBottom;
	/**
	 * Card whose sprite represents the whole pot on the table; it is set to the first card of the
	 * pot when dealt and nulled once the pot is taken or joined to the stock.
	 */
	private Card potTopBackCard = null;
	private Card potBottomBackCard = null;
	/**
	 * The discard pile drawn as a meld sprite, so it can fan out, be framed and receive touches;
	 * type 1 shows it open and type 3 closed.
	 */
	private MeldSprite discardPile;
	private ChangeableText deckNumCards;
	private Text discardLegend;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private HandReleaseMultipleExpand humanPlayerHand;
	/**
	 * Multiplayer lookups: a server player id to its local seat, and a server meld id to its
	 * sprite for each team; the reverse map gives the id to send when the local team adds to a
	 * meld.
	 */
	private Map<String, Integer> playerPosFromId;
	/**
	 * Keyed by the server's meld id, so doMeld can find the sprite when a later command adds cards
	 * to that meld.
	 */
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;
	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;

	/**
	 * Captions attached to the meld area frames that show each team's melded points.
	 */
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	/**
	 * Animates card sprites toward their targets and owns the stock sprites; the deck passed to
	 * its constructor is the pile it treats as the stock.
	 */
	private CardsAnimation cardsAnimation;
	private EndRoundView endRoundView;
	
	/**
	 * A single Toast is reused so quick hints replace each other instead of queueing.
	 */
	private Toast toast = null;
	private Toast avatarToast = null;
	private View toastLayout = null;
	
	/* ads */
	private SmartAds smartAds;
	/**
	 * True only for portrait layouts; updateOrientationConstants and removeInGameBanner rewrite
	 * it.
	 */
	private boolean isIngameBannerAllowedToBeShown = false;
	/**
	 * Multiplies cardHeight in the portrait stock and meld formulas; the shown code only ever sets
	 * it to 1.
	 */
	private float adScaleDownPlayerMeldAreaFactor = 1.0f;
	/**
	 * Black container that receives the banner; when ads are off it is never attached and its
	 * height stays 0, so portrait layout reserves no space for it.
	 */
	private LinearLayout adContainerLayout;
	private static final int AD_COUNT_TO_SHOW_REMOVE_BANNER = 10;
	private boolean isAdAvailable = false;
	private OptionsMenuView optionsMenu;
	private String alertTextString;
	
	/**
	 * arrowTimerHandler repeats every 0.5 s and is registered only while arrows are visible;
	 * newRoundTimer is a one-shot that starts the game.
	 */
	private TimerHandler arrowTimerHandler;
	/**
	 * One-shot, one-second timer registered at the end of onLoadComplete; when it fires it calls
	 * initGame.
	 */
	public TimerHandler newRoundTimer;

	/**
	 * Time in milliseconds of the last orientation change that was applied; changes within 500 ms
	 * of it are ignored.
	 */
	private long orientationDelay = 0;
	/**
	 * Debounce window in milliseconds for sensor orientation changes.
	 */
	private static final int ORIENTATION_DELAY = 500;
	/**
	 * These codes overlap in value (PORTRAIT and LEFT are both 2, LANDSCAPE and RIGHT are both 3,
	 * AUTO and UP are both 1), so comparisons with screenOrientation depend only on the number.
	 */
	private static final int ORIENTATION_PORTRAIT = 2;
	private static final int ORIENTATION_LANDSCAPE = 3;
	private static final int ORIENTATION_LEFT = 2;
	private static final int ORIENTATION_RIGHT = 3;
	private static final int ORIENTATION_UP = 1;
	private static final int ORIENTATION_DOWN = 4;
	private static final int ORIENTATION_AUTO = 1;

	/**
	 * Two decks of 52 face-down placeholders, one per server deck id, used for cards whose faces
	 * this client does not see: other hands, the stock and the pots.
	 */
	private Deck[] mpDecksFake = new Deck[2];
	/**
	 * Pool of real face cards not yet placed on the table; each time the server reveals a card it
	 * is removed from here by GameTranslator.
	 */
	private Deck mpDeck;
	/**
	 * Turn received from the server: whose turn it is and whether that player must draw or may
	 * meld and discard.
	 */
	private Turn mpTurn;
	/**
	 * Hand per seat: index 0 is the expandable human hand and the others are AIHand views, in both
	 * game modes.
	 */
	private IPlayerHand[] players = new IPlayerHand[MAX_PLAYERS];
	private Team playerTeam;
	private Team rivalTeam;
	private GameState gameState;
	/**
	 * Time of the last draw, discard or pickup; cmdTurn subtracts the seconds passed since then
	 * from the meld-and-discard timeout.
	 */
	private long mpTimeOutCurrentTime = 0;
	/**
	 * Set once dealing or loading has finished; AITimer ticks and queued server commands are
	 * ignored until then.
	 */
	private boolean hasGameStarted = false;

	private Random random = new Random();

	/**
	 * turn is the seat that is playing; turnInc is the step added by nextTurn, 2 in a two-player
	 * game so play alternates between seats 0 and 2.
	 */
	private int turn;
	/**
	 * Computed as 1 or 2 times prefDirection, which updateRules sets to 1.
	 */
	private int turnInc;
	private int roundNum = 0;
	/**
	 * Once true, the next handleAIPlayer call ends the bot's turn instead of asking AIManager for
	 * another action.
	 */
	private boolean hasAIFinished;
	private TimerHandler AITimer;
	private boolean rivalWentOut;
	private boolean playerWentOut;
	/**
	 * -1 while the team has not taken a pot; otherwise the seat that took it, which also decides
	 * who gets the pot icon.
	 */
	private int rivalGotPot = -1;
	private int playerGotPot = -1;
	
	/**
	 * Invisible rectangle over the stock that turns taps into draws; isStockSelected tracks
	 * whether the finger is still inside it.
	 */
	private Rectangle stockTouchArea = null;
	private boolean isStockTouchedDown = false;
	private boolean isStockSelected;
	private boolean isArrowTimeHandlerRegistered = false;
	/**
	 * Phase flags for the two bouncing arrows, flipped on every tick of arrowTimerHandler.
	 */
	private boolean arrowMove1 = true;
	private boolean arrowMove2 = true;
	
	/**
	 * Copy of the discard pile taken at the start of a turn; undoLast uses it to tell which cards
	 * in the hand came from the pile.
	 */
	private Deck savedDiscard;
	private ButtonSprite undoButton;
	/**
	 * Places the screen buttons as a group; the buttons themselves are created in
	 * configureScreenButtons.
	 */
	private ButtonPositionManager screenButtonsPositionManager;
	private ButtonSprite orderCardsButton;
	private ButtonSprite chatButton;
	
	private ChatView mpChatView;

	/**
	 * Profiles by seat as seen at match start; end screen avatars, sharing and achievements read
	 * this copy.
	 */
	private SparseArray<GamePlayerProfile> originalPlayersProfiles;
	/**
	 * Profiles by seat as currently shown; disconnect and quit commands overwrite entries here
	 * with bot details.
	 */
	private SparseArray<GamePlayerProfile> playersProfiles;
	private TimerHandler keepAliveConnectionTimer;
	private TimerHandler AITimerPot;
	private TimerHandler mpPlayerTimeoutLimitTimer;
	private TimerHandler mpCommandTimer;

	/**
	 * Undo stack of the local player's melds in this turn, with room for 100 actions; it is
	 * cleared whenever a move cannot be undone.
	 */
	private AIActionList savedActions;

	/**
	 * Handler whose pending callbacks are all removed in onStop.
	 */
	private Handler mpConnectedCheckHandler;

	private Runnable mpConnectedChecker;

	/**
	 * When true, a lost connection opens the connection-lost dialog; cmdConnectServer clears it
	 * before dropping the connection on purpose.
	 */
	private boolean mustShowDisconnectionAlert;

	/**
	 * True until the current player draws from the stock or takes the discard pile.
	 */
	private boolean mustBuy = false;
	
	/**
	 * Set when the round must end; endTurn then calls endRound instead of passing the turn.
	 */
	private boolean isLastTurn;
	
	/**
	 * Seat that opens each round; newGame sets it to 0.
	 */
	public int firstPlayer = -1;

	/**
	 * Points per round for each team, kept for the saved game and summed back into the game totals
	 * by loadGame.
	 */
	private ArrayList<Integer> pointsPlayerPerRound;

	private ArrayList<Integer> pointsRivalPerRound;

	/**
	 * The single card taken from an open discard pile of one card; the local player may not
	 * discard it or keep it as the only card left in that turn.
	 */
	private Card cardBought;

	/**
	 * Set when a bot took only the top of the discard pile to meld it; the next handleAIPlayer
	 * call moves the rest of the pile into that bot's hand.
	 */
	private boolean remainingCards;
	
	/**
	 * Popup flags: isPopupMenuOpened is set by the chat and options callbacks; dialog keeps the
	 * last dialog built by onCreateDialog, which updateBannerState checks.
	 */
	private boolean isFullScreenOpened;
	private boolean isPopupMenuOpened;
	private Dialog dialog;

	/**
	 * Top discard card selected, with a closed discard pile, to be melded before the pile is
	 * taken; null when nothing is selected.
	 */
	private Card discardPileTop;

	/**
	 * Profiles sent by the server; mpCheckAndStartTheGame copies them into the seat profiles.
	 */
	private MatchProfilesData matchProfiles;

	/**
	 * Read by the stock touch area; it is false while the hand is expanded or the waiting overlay
	 * is up.
	 */
	private boolean isStockTouchEnabled;

	/**
	 * Minimum points the team must meld before discarding; 0 means no minimum.
	 */
	private int minPointsToMeldPlayer;

	private int minPointsToMeldRival;

	//indicates whether the players have melded
	private int playerMeldedPoints;
	/**
	 * Points currently on the table for each team, refreshed by updateMeldedPoints or
	 * mpUpdateMeldedPoints.
	 */
	private int rivalMeldedPoints;

	private static final boolean ROBOT_SHOULD_PLAY_AS_PLAYER = false;
	/**
	 * True until the first turn of the round ends; it enables the first-turn rule for discarding
	 * the card just bought.
	 */
	private boolean isFirstTurn = true;
	/**
	 * Whether the waiting-for-server overlay is currently up.
	 */
	private boolean isWaitingServerVisible;

	/**
	 * Copied into the saved game; endRound records statistics only when the saved copy's flag is
	 * still false.
	 */
	private boolean doSaveStats;
	/**
	 * Snapshot written by saveGame and restored by loadGame; createSPBot also reassigns it from
	 * storage.
	 */
	private SavedGame savedGameState = new SavedGame();

	/**
	 * Maps each server player id to the hand drawn in its seat.
	 */
	private Map<String, IPlayerHand> mpPlayers;
	/**
	 * Set once the match has finished; later disconnect and quit commands are then ignored.
	 */
	private boolean mpHasGameFinished;

	/**
	 * Round totals and their parts for both teams, filled by calculatePoints in single-player or
	 * by cmdFinishMatch, and shown by showEndGameScreen.
	 */
	private int pointsPlayerRound;

	private int pointsRivalRound;

	private int pointsPlayerGame;

	private int pointsRivalGame;

	private int pointsPlayerGoingOut;

	private int pointsPlayerCleanRuns;

	private int pointsPlayerDirtyRuns;

	private int pointsPlayerRunsAK;

	private int pointsPlayerRunsAA;

	private int pointsPlayerCardsMelded;

	private int pointsPlayerCardsHands;

	/**
	 * Pot penalty for each team: 0 when the team took a pot, -100 when only the other team did.
	 */
	private int pointsPlayerPot;
	private int pointsRivalGoingOut;
	private int pointsRivalCleanRuns;
	private int pointsRivalDirtyRuns;
	private int pointsRivalRunsAK;
	private int pointsRivalRunsAA;
	private int pointsRivalCardsMelded;
	private int pointsRivalCardsHands;
	private int pointsRivalPot;

	//preferences
	private boolean prefShowHints = true;
	/**
	 * Frame and points visibility preferences, reapplied in onResumeGame.
	 */
	private boolean prefShowMeldArea = true;
	private boolean prefShowMeldPoints = true;
	private int prefNumPlayers = 4;
	/**
	 * prefDirection scales turnInc; prefTotalPoints enables the minimum-meld thresholds only when
	 * positive, and updateRules sets it to -1.
	 */
	private int prefDirection = 0;
	/**
	 * Target game score; newRound and loadGame compare each team's total with half of it.
	 */
	private int prefTotalPoints = 0;
	
	//specific rules
	private boolean prefAllowJoker = true;
	/**
	 * Rule preferences set by updateRules or loadGame and written to the saved game by saveGame.
	 */
	private boolean prefAllowGroup = true;
	private boolean prefOpenDiscard = true;
	private boolean prefDiscardFirstAuto = true;
	private boolean pref2AWorth500 = true;
	private boolean prefAAWorth1000 = true;
	private boolean prefAllowAA = true;
	/**
	 * Added to MeldsOnTable.RULES by loadGame.
	 */
	private int prefAceUsage = 0;
	private boolean prefAllowHalfCleanRuns = true;
	/**
	 * One of the GO_OUT constants; updateRules only ever sets DIRTY or CLEAN.
	 */
	private int prefGoOutCond = GO_OUT_NONE;
	/**
	 * Minimum points to meld for a team below, or at and above, half of prefTotalPoints; 0
	 * disables the minimum.
	 */
	private int prefMinPointsToMeldLowScore = 0;
	private int prefMinPointsToMeldHighScore = 0;
	private boolean prefOrientationInvert = false;
	
	/**
	 * Seat that last triggered a pot; showPopupFullAdWithText uses it to word the pot message.
	 */
	private int potTurn = -1;
	/**
	 * Set by mpPrepareStart; command handlers that move cards ignore input until then.
	 */
	private boolean mpHasGameStarted = false;

	/**
	 * True while queued server commands are being drained; onCommandReceivedOnQueue only starts
	 * draining when it is false.
	 */
	private boolean mpIsProcessing = false;
	/**
	 * The multiplayer game starts only after the game state, the match profiles and the local
	 * cards have all arrived; each flag also stops a second copy of its command from being
	 * applied.
	 */
	private boolean mpHasGameStateReceived = false;
	private boolean mpHasMatchProfileReceived = false;
	private boolean mpHasPlayerCardsReceived = false;
	
	/**
	 * Set when the player abandons a match so that the server's later connectLobby command does
	 * not open the lobby.
	 */
	private boolean ignoreLobbyCommand = false;
	
	/**
	 * Touches are blocked between receiving a turn command (start = now, end = Long.MAX_VALUE) and
	 * applying it in cmdTurn (end = now).
	 */
	private long turnGuardTimeStart = 0;
	private long turnGuardTimeEnd = 0;

	/**
	 * Becomes false as soon as any player votes against a rematch, and then hides the play-again
	 * button.
	 */
	private boolean mpAllPlayersAvailable;

	/**
	 * Ensures the quit command is sent only once per match.
	 */
	private boolean isMpQuitPlayerCommandSent;

	/**
	 * Mirrors the end-round view visibility through its open and close callbacks.
	 */
	private boolean isEndRoundPopupShowed;
	
	
	/**
	 * Touch is allowed only outside the turn guard time window.
	 * @return true when the current time is before the guard start or after its end
	 */
	private boolean isMpTouchAllowed() {
		// Example: a turn command at 1000 ms sets the window to 1000 up to Long.MAX_VALUE, so a
		// touch at 1500 ms is refused; once cmdTurn sets the end to 2000 ms, a touch at 2500 ms is
		// accepted. Both fields start at 0, so any positive time passes before the first turn
		// command.
		long now = System.currentTimeMillis();
		return (now < turnGuardTimeStart || now > turnGuardTimeEnd);
	}

    /**
     * Log tag for the console messages.
     */
    private static final String TAG = "Buraco Game";

    // Set activity content view with all the layers
    @Override
    public void onSetContentView() {
        // smartAds stays null when the store configuration disables ads, which is why every later
        // use checks it for null.
        if (StoresConfigs.instance().isToUseSmartAds()) {
          smartAds = new SmartAds(this);
        }

        // Builds the whole view tree by hand, so the render surface is created and attached here
        // instead of by the base activity.
        this.relativeLayout = new RelativeLayout(this);
        FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Chat overlay; its callbacks mark a popup as open and show the system bars while it is
        // visible.
        this.mpChatView = new ChatView(this);
        this.mpChatView.refreshDrawableState();
        // The chat flips isPopupMenuOpened directly, whereas the options view also calls
        // updateBannerState.
        this.mpChatView.setCallbackAds(new ChatView.CallbackAds() {
            @Override
            public void onShow() {
                isPopupMenuOpened = true;
                ImmersiveUtil.showSystemUI(Buraco.this.getWindow());
            }

            @Override
            public void onHide() {
                isPopupMenuOpened = false;
                ImmersiveUtil.hideSystemUI(Buraco.this.getWindow());
            }
        });

        // Loading spinner overlay, hidden at the end of this method.
        this.loadingSpinView = new LoadingSpinView(this);
        this.loadingSpinView.refreshDrawableState();

        // End-of-round view; its open and close callbacks keep isEndRoundPopupShowed and the
        // banner in step.
        this.endRoundView = new EndRoundView(this);
        // Opening or closing the end view changes whether the banner may show, so both callbacks
        // rerun updateBannerState.
        this.endRoundView.setiEndRoundView(new EndRoundView.IEndRoundView() {
            @Override
            public void onCloseViewListener() {
                isEndRoundPopupShowed = false;
                updateBannerState();
            }

            @Override
            public void onOpenViewListener() {
                isEndRoundPopupShowed = true;
                updateBannerState();
            }
        });

        this.endRoundView.refreshDrawableState();

        /**
         * Options menu callbacks
         */
        this.optionsMenu = new OptionsMenuView(this, new IOptionsMenuClickHandler() {

            @Override
            public void onChangeTable(int optionId) {
                // Background preference 1 to 4 picks a felt texture loaded in onLoadResources; any
                // other value gives a plain black background.
                if (PreferenceInterface.getBkg(getApplicationContext()) == 1) {
                    Buraco.this.mScene.setBackground(bkgTexture1);
                } else if (PreferenceInterface.getBkg(getApplicationContext()) == 2) {
                    Buraco.this.mScene.setBackground(bkgTexture2);
                } else if (PreferenceInterface.getBkg(getApplicationContext()) == 3) {
                    Buraco.this.mScene.setBackground(bkgTexture3);
                } else if (PreferenceInterface.getBkg(getApplicationContext()) == 4) {
                    Buraco.this.mScene.setBackground(bkgTexture4);
                } else {
                    // Background color options
                    Buraco.this.mScene.setBackground(new ColorBackground(0, 0, 0));
                }

            }

            @Override
            public void onChangeSpeed(String speed) {
                // After the speed preference changes, the AI pacing or command spacing is rescaled
                // from the new card move time: 1.35 times cardMove for AITimer in single-player,
                // 1.3 times for mpCommandTimer in multiplayer. Each timer exists only in its own
                // mode, which is why the mode picks the timer.
                if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow"))
                    AnimationSpeed.setDuration(AnimationSpeed.SLOW);
                else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal"))
                    AnimationSpeed.setDuration(AnimationSpeed.NORMAL);
                else
                    AnimationSpeed.setDuration(AnimationSpeed.FAST);

                // Adjust the move timers to the new speed
                if (BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE)
                    AITimer.setTimerSeconds(1.35f * AnimationSpeed.cardMove);
                else
                    mpCommandTimer.setTimerSeconds(
                            1.3f * AnimationSpeed.cardMove);
            }

            @Override
            public void onChangeDeck(int deckOption) {
                // Moves both back regions to another pair of 85 by 122 cells in atlas 2; for
                // example option 1 uses (0,122) and (85,122). Every face-down sprite shares these
                // regions, so all of them change together.
                if (deckOption == 1) {
                    Buraco.this.cardBackTexture.setTexturePosition(0, 122);
                    Buraco.this.cardBackTexture2.setTexturePosition(85, 122);
                } else if (deckOption == 2) {
                    Buraco.this.cardBackTexture.setTexturePosition(0, 244);
                    Buraco.this.cardBackTexture2.setTexturePosition(85, 244);
                } else if (deckOption == 3) {
                    Buraco.this.cardBackTexture.setTexturePosition(170, 122);
                    Buraco.this.cardBackTexture2.setTexturePosition(255, 122);
                } else {
                    Buraco.this.cardBackTexture.setTexturePosition(340, 122);
                    Buraco.this.cardBackTexture2.setTexturePosition(425, 122);
                }

            }

            @Override
            public void onChangeOrientation(int optionId) {
                // Recomputes which codes mean landscape for this device, using the same table as
                // onLoadEngine and onResumeGame. On a device whose natural rotation is portrait,
                // without inversion, the landscape codes are 2 and 3 and portrait is 1; inversion
                // swaps to 1 and 4 with portrait 2.
                int portraitOrientation;
                // The invert preference is read before the table because it selects the branch.
                prefOrientationInvert = PreferenceInterface.getOrientationInv(getApplicationContext());
                // get the display from the window manager and check the rotation
                Display display = getWindowManager().getDefaultDisplay();
                // ROTATION_0 or ROTATION_180 means the display is in its natural rotation, which
                // is treated as portrait.
                if (display.getOrientation() == Surface.ROTATION_0 || display.getOrientation() == Surface.ROTATION_180) // portrait based device
                {
                    if (!prefOrientationInvert) {
                        landscapeOrientation1 = 2;
                        landscapeOrientation2 = 3;
                        portraitOrientation = 1;
                    } else {
                        landscapeOrientation1 = 1;
                        landscapeOrientation2 = 4;
                        portraitOrientation = 2;
                    }
                } else // landscape based device
                {
                    if (!prefOrientationInvert) {
                        landscapeOrientation1 = 1;
                        landscapeOrientation2 = 4;
                        portraitOrientation = 2;
                    } else {
                        landscapeOrientation1 = 2;
                        landscapeOrientation2 = 3;
                        portraitOrientation = 1;
                    }
                }

                // Auto keeps screenOrientation as the sensor last set it; portrait and landscape
                // force screenOrientation to a fixed code.
                if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) {
                    prefOrientationType = 1;
                } else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) {
                    prefOrientationType = 2;

                    screenOrientation = portraitOrientation;
                } else {
                    prefOrientationType = 3;

                    screenOrientation = landscapeOrientation1;
                }
                // Relayout only when the table is not in the middle of an animation; otherwise the
                // new codes wait for the next allowed relayout.
                if (canChangeOrientation) {
                    updateOrientationConstants();
                    updateScreenEntities();
                }

                // Landscape hides the banner, so its state is re-evaluated after every orientation
                // change.
                updateBannerState();
            }

            @Override
            public void onChangeOrientationInv(boolean isChecked) {
                // Same recomputation as onChangeOrientation; the invert toggle changes which codes
                // count as landscape, so the whole table is rebuilt.
                int portraitOrientation;
                prefOrientationInvert = PreferenceInterface.getOrientationInv(getApplicationContext());
                // get the display from the window manager and check the rotation
                Display display = getWindowManager().getDefaultDisplay();
                if (display.getOrientation() == Surface.ROTATION_0 || display.getOrientation() == Surface.ROTATION_180) // portrait based device
                {
                    if (!prefOrientationInvert) {
                        landscapeOrientation1 = 2;
                        landscapeOrientation2 = 3;
                        portraitOrientation = 1;
                    } else {
                        landscapeOrientation1 = 1;
                        landscapeOrientation2 = 4;
                        portraitOrientation = 2;
                    }
                } else // landscape based device
                {
                    if (!prefOrientationInvert) {
                        landscapeOrientation1 = 1;
                        landscapeOrientation2 = 4;
                        portraitOrientation = 2;
                    } else {
                        landscapeOrientation1 = 2;
                        landscapeOrientation2 = 3;
                        portraitOrientation = 1;
                    }
                }

                if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) {
                    prefOrientationType = 1;
                } else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) {
                    prefOrientationType = 2;

                    screenOrientation = portraitOrientation;
                } else {
                    prefOrientationType = 3;

                    screenOrientation = landscapeOrientation1;
                }

                if (canChangeOrientation) {
                    updateOrientationConstants();
                    updateScreenEntities();
                }

                updateBannerState();
            }

        });
        // The options view marks a popup as open or closed and refreshes the banner, which stays
        // hidden while a popup is visible.
        this.optionsMenu.setCallbackAds(new OptionsMenuView.CallbackAds() {
            @Override
            public void onOptionsShow() {
                isPopupMenuOpened = true;
                updateBannerState();
            }

            @Override
            public void onOptionsHide() {
                isPopupMenuOpened = false;
                updateBannerState();
            }
        });
        this.optionsMenu.refreshDrawableState();

        // The render surface is made here because this override replaces the base activity's own
        // content setup; the engine acts as its renderer.
        this.mRenderSurfaceView = new RenderSurfaceView(this);
        this.mRenderSurfaceView.setRenderer(this.mEngine);


        // Centred surface whose size comes from the base activity's helper.
        RelativeLayout.LayoutParams surfaceViewLayoutParams = new RelativeLayout.LayoutParams(
                super.createSurfaceViewLayoutParams());
        surfaceViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Overlays use MATCH_PARENT in both directions so that they cover the whole surface.
        this.layersViewLayoutParams = new RelativeLayout.LayoutParams(
                super.createSurfaceViewLayoutParams());
        this.layersViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.layersViewLayoutParams.height = LayoutParams.MATCH_PARENT;
        this.layersViewLayoutParams.width = LayoutParams.MATCH_PARENT;

        // The surface is added first, so every later child draws above the game.
        this.relativeLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
        // The container gets a fixed id so that layout rules elsewhere can refer to it.
        this.adContainerLayout = new LinearLayout(this);
        this.adContainerLayout.setBackgroundResource(android.R.color.black);
        this.adContainerLayout.setId(R.id.ad_container);
        this.adContainerLayout.setOrientation(LinearLayout.VERTICAL);
        // The banner container is attached only when ads are active, the remove-ads purchase has
        // not been made and the player is not VIP; its height then equals the banner height in
        // pixels.
        if(smartAds != null && !smartAds.isRemoveAdsPurchased() && !GalrelioPlayerManager.INSTANCE.isVip(this)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, smartAds.getBannerSize().getHeightInPixels(this));
            this.adContainerLayout.setLayoutParams(params);
            this.relativeLayout.addView(this.adContainerLayout);
        }else{
            // Left unattached with its bottom at 0, so its height reads 0 and the portrait layout
            // reserves no ad space.
            this.adContainerLayout.setBottom(0);
        }

        // Chat, end round, options and loading are added in that order, so loading draws on top of
        // them all.
        this.relativeLayout.addView(this.mpChatView, this.layersViewLayoutParams);
        this.relativeLayout.addView(this.endRoundView, this.layersViewLayoutParams);
        // Posted to the UI thread, so it runs after this method finishes.
        updateBannerState();
        this.relativeLayout.addView(this.optionsMenu, this.layersViewLayoutParams);
        this.relativeLayout.addView(this.loadingSpinView, this.layersViewLayoutParams);

        // The content view is set with the root layout and full-screen parameters.
        this.setContentView(this.relativeLayout, relativeLayoutLayoutParams);

        // A match-start interstitial is opened only in single-player mode and only when ads are
        // enabled.
        if(BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE && smartAds != null){
            BannerActivity.startBannerActivity(this,
                    Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART);
        }
        // The overlays are hidden only after being attached, so their layout parameters already
        // apply.
        this.mpChatView.hide();
        this.endRoundView.hide();
        this.optionsMenu.hide();
        this.loadingSpinView.hide();
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        // The activity is locked to portrait and the camera is portrait too; landscape play comes
        // from rotating entities inside the scene.
        super.onCreate(pSavedInstanceState);

        // Force portrait orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Meld captions are static on MeldsOnTable, so they are set before any meld area is built.
        MeldsOnTable.cleanLegend = getString(R.string.clean);
        MeldsOnTable.dirtyLegend = getString(R.string.dirty);
        // Hides the system bars from the start.
        ImmersiveUtil.hideSystemUI(this.getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Restores immersive mode each time the window regains focus, because dialogs and other
        // windows bring the bars back.
        super.onWindowFocusChanged(hasFocus);
        // Only a regained focus hides the bars again.
        if (hasFocus)
            ImmersiveUtil.hideSystemUI(this.getWindow());
    }

    /**
     * Console request to end the game at once, run on the UI thread: multiplayer ends through
     * cmdFinishMatchTest, which also disconnects, and single-player scores the round through
     * endRound.
     */
    private void executeRequestEndGame(final SCCommandRequestEndGame command) {

        // Console commands arrive outside the UI thread, so the work is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Force end round / match
                if (BuracoGameManager.gameMode == BuracoGameManager.MODE_MULTIPLAYER)
                    cmdFinishMatchTest();
                else
                    endRound();
            }
        });
    }

    /**
     * Console banner command, run on the UI thread and dispatched by action type to show, hide or
     * refresh.
     */
    private void executeBannerAction(final SCCommandBannerAction command) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any other action type is ignored.
                switch (command.getActionType()) {
                    case SHOW:
                        showBanner(command.getBannerType());
                        break;
                    case HIDE:
                        hideBanner(command.getBannerType());
                        break;
                    case REFRESH:
                        refreshBanner(command.getBannerType());
                        break;
                }
            }
        });
    }

    /**
     * The standard banner is shown by re-evaluating updateBannerState; the full-screen types each
     * open BannerActivity with the matching banner type.
     */
    private void showBanner(SCBannerType bannerType) {

        // Each case logs the request before acting.
        switch (bannerType) {
            case STANDARD:
                SCLogger.instance().log(TAG, "Trying to show standard banner! :)");
                updateBannerState();
                break;
            case SP_MATCH_START:
                SCLogger.instance().log(TAG, "Trying to show match start banner! :)");
                BannerActivity.startBannerActivity(this,
                        Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART);
                break;
            case MP_MATCH_START:
                SCLogger.instance().log(TAG, "Trying to show match start banner! :)");
                BannerActivity.startBannerActivity(this,
                        Types.BannerType.BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART);
                break;
            case SP_MATCH_END:
                SCLogger.instance().log(TAG, "Trying to show match end banner! :)");
                BannerActivity.startBannerActivity(this,
                        Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND);
                break;
            case MP_MATCH_END:
                SCLogger.instance().log(TAG, "Trying to show match end banner! :)");
                BannerActivity.startBannerActivity(this,
                        Types.BannerType.BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND);
                break;
        }
    }

    /**
     * Only the standard banner can be hidden, and only when ads exist; full-screen types are just
     * logged.
     */
    private void hideBanner(SCBannerType bannerType) {

        // Start and end full-screen banners share a log message.
        switch (bannerType) {
            case STANDARD:
                SCLogger.instance().log(TAG, "Trying to hide standard banner! :)");
                if(smartAds != null) {
                  smartAds.setBannerHidden(true);
                }
                break;
            case SP_MATCH_START:
            case MP_MATCH_START:
                SCLogger.instance().log(TAG, "Fullscreen banners cannot be hidden! :(");
                break;
            case SP_MATCH_END:
            case MP_MATCH_END:
                SCLogger.instance().log(TAG, "Fullscreen banners cannot be hidden! :(");
                break;
        }
    }

    /**
     * The standard banner refreshes by being disabled and enabled again; other types are only
     * logged.
     */
    private void refreshBanner(SCBannerType bannerType) {

        // The default branch covers every full-screen type.
        switch (bannerType) {
            case STANDARD:
                SCLogger.instance().log(TAG, "Trying to refresh standard banner! :)");
                if(smartAds != null) {
                  smartAds.disableBanner();
                  smartAds.enableBanner();
                }
                break;
            default:
                SCLogger.instance().log(TAG, "Refresh only supported by STANDARD BANNER! :)");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The base class tears down first, then the sensor listener stops and the engine reference
        // is dropped.
        super.onDestroy();
        // Stops sensor callbacks that would otherwise reach a destroyed activity.
        orientationListener.disable();
        this.mEngine = null;
        // Clears the static flag so a new activity instance starts clean.
        isMatchStartBannerShowed = false;
    }

    @Override
    protected void onResume() {
        // Every resume makes this activity the server command receiver again, since other screens
        // may have replaced it.
        super.onResume();
        // Re-registering here matters because ServerManager is a shared instance.
        ServerManager.INSTANCE.setCommandCallBack(this);
        // The sound button may have changed while the activity was away, so it is refreshed.
        optionsMenu.updateSoundButton();
        if(this.smartAds != null) {
          this.smartAds.resume(this);
        }
        // Resuming can change dialog or popup state, so the banner is re-evaluated.
        updateBannerState();
    }

    @Override
    public void onPause() {
        // Ads are paused with the activity.
        super.onPause();
        if(this.smartAds != null) {
          this.smartAds.pause();
        }
    }

    /**
     * Registers a console listener for the activity's visible lifetime; onStop removes it.
     */
    @Override public void onStart() {
        super.onStart();

        // Banner and end-game commands are handled; any other command type is logged as not
        // implemented.
        SmartConsole.instance().setListener(new SmartConsoleListener() {

            @Override
            public void onSmartConsoleCommandReceived(SmartConsole smartConsole,
                    SCCommand scCommand) {

                // Each command is wrapped in its typed class before being executed on the UI
                // thread.
                switch (scCommand.getCommandType()) {
                    case BANNER_ACTION:
                        executeBannerAction(new SCCommandBannerAction(scCommand));
                        break;
                    case REQUEST_END_GAME:
                        executeRequestEndGame(new SCCommandRequestEndGame(scCommand));
                        break;
                    default:
                        SCLogger.instance()
                                .log(TAG, "Command " + scCommand.getCommandType().toString()
                                        + " not implemented...");
                        break;
                }
            }
        });
    }

    @Override public void onStop() {
        // Undoes onStart and stops pending callbacks, then closes popups so none stays open on
        // return.
        super.onStop();

        // Removing the listener stops console commands from reaching a stopped activity.
        SmartConsole.instance().setListener(null);

        // Drops pending connection checks; the handler may never have been created, hence the null
        // check.
        if (this.mpConnectedCheckHandler != null) {
            this.mpConnectedCheckHandler.removeCallbacksAndMessages(null);
        }

        // Only the options and chat overlays are closed here.
        closeAllPopups();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the social login helper and, when present, to the ad helper.
        super.onActivityResult(requestCode, resultCode, data);
        FacebookManager.instance().onActivityResult(requestCode, resultCode, data);
        if(this.smartAds != null) {
          this.smartAds.onActivityResult(this, requestCode, resultCode, data);
        }
    }
	
	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	
	@Override
	public Engine onLoadEngine() {		
		
		//Sets volume control to music
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//sets listener for orientation updates
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
		{
			// Sensor callback that hands the raw angle in degrees to onChangeOrientation, which
			// applies the gates and the debounce.
			@Override
			public void onOrientationChanged(int orientation) {
				// The angle can be ORIENTATION_UNKNOWN, which the handler rejects first.
				onChangeOrientation(orientation);
	        }
		};
		
		// Without an orientation sensor the listener stays off and the layout follows only the
		// preference.
		if(orientationListener.canDetectOrientation())
			orientationListener.enable();
		
		//Defines the orientation right now
		Display display = getWindowManager().getDefaultDisplay();
		// The camera is sized to the display in pixels, then swapped into portrait shape: a 1280
		// by 720 display reports in landscape and becomes width 720, height 1280.
		CAMERA_WIDTH = display.getWidth();
		CAMERA_HEIGHT = display.getHeight();
		
		display.getRotation();
		
		//This makes sure that CAMERA_WIDTH is never greater than CAMERA_HEIGHT (portrait view)
		if(CAMERA_WIDTH > CAMERA_HEIGHT) {
			// The swap keeps CAMERA_WIDTH no larger than CAMERA_HEIGHT, as the portrait engine
			// options require.
			int tmp = CAMERA_HEIGHT;
			CAMERA_HEIGHT = CAMERA_WIDTH;
			CAMERA_WIDTH = tmp;
		}
		
		//Defines camera with viewport width and height
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		
		
		//Deck scale for different resolutions
		float wishCardWidth = CAMERA_WIDTH * CARD_REL_DIM;
		// The card width is capped at this physical width; multiplied by the horizontal dpi it
		// gives a pixel limit, for example 0.5906 * 320 = 189 px.
		double relativeWishCardWidth = 0.5905511811023622; // maximum card width in inches
		
		// Used only to turn the inch limit into pixels.
		float XDpi = getResources().getDisplayMetrics().xdpi;
		
		
		//Devices reporting a too low XDPI use the density DPI instead
		if(XDpi < 120)
			XDpi = getResources().getDisplayMetrics().densityDpi;
		/* this max width is used to limit card size on tablet */
		if(!PreferenceInterface.getRemoveScaleTablet(getApplicationContext()))
			if(wishCardWidth > (float) (relativeWishCardWidth * XDpi)) //If the wish width is greater the the defined value
				wishCardWidth = (float) (relativeWishCardWidth * XDpi); //sets the wish width to the defined value
		

		// Example with a 720 px wide camera and xdpi 320: the wished width is 720 * 0.17 = 122.4
		// px, under the 189 px cap, so cardScale = 122.4 / 85 = 1.44, the card is 122.4 by 175.68
		// px and the halves are 61.2 and 87.84.
		cardScale = wishCardWidth / CARD_TEXTURE_WIDTH; //85 is default card width
		cardWidth = CARD_TEXTURE_WIDTH * cardScale; //85 is default card width
		cardHalfWidth = cardWidth / 2;
		cardHeight = CARD_TEXTURE_HEIGHT * cardScale; //122 is default card height
		cardHalfHeight = cardHeight / 2;
		
		//Defines initial orientation on app;
		int portraitOrientation;
		// Same table as the options callbacks; it runs before any entity exists so that the first
		// layout is already correct.
		if((display.getOrientation() == Surface.ROTATION_0) || (display.getOrientation() == Surface.ROTATION_180))
		{
			// prefOrientationInvert still has its field default of false at this point.
			if(!prefOrientationInvert)
			{
				landscapeOrientation1 = 2;
				landscapeOrientation2 = 3;
				portraitOrientation = 1;
			}
			else
			{
				landscapeOrientation1 = 1;
				landscapeOrientation2 = 4;
				portraitOrientation = 2;
			}
		}
		else //unknown, left or right (landscape)
		{
			if(!prefOrientationInvert)
			{
				landscapeOrientation1 = 1;
				landscapeOrientation2 = 4;
				portraitOrientation = 2;
			}
			else
			{
				landscapeOrientation1 = 2;
				landscapeOrientation2 = 3;
				portraitOrientation = 1;
			}
		}
			
		// Auto leaves screenOrientation at its default code; portrait or landscape force it.
		if(PreferenceInterface.getOrientation(getApplicationContext()).equals("auto"))
			prefOrientationType = 1;
		else if(PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait"))
		{
			// Forcing portrait sets screenOrientation to the portrait code from the table.
			prefOrientationType = 2;
			screenOrientation = portraitOrientation;
		}
		else
		{
			prefOrientationType = 3;
			screenOrientation = landscapeOrientation1;
		}

		
		// Fills every layout field now, because onLoadComplete builds the meld areas, discard pile
		// and stock from them.
		updateOrientationConstants();
		updateBannerState();
		
		// Engine fixed in portrait with the fill policy, which stretches the camera over the
		// surface.
		EngineOptions engineOptions = new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new FillResolutionPolicy(), mCamera);
		// Touch events are delivered on the update thread, so touch handlers run on the same
		// thread as scene updates.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);
		return new Engine(engineOptions);

	}

	
	
	@Override
	public void onLoadResources() {
		
		//Loads textures into texturemanager
		cardTexture[0] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// All three atlases use premultiplied-alpha bilinear filtering like the deck images they
		// hold.
		cardTexture[1] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		cardTexture[2] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Each deck image fills its own atlas from the origin; createCards later cuts the cells
		// out of them.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);

		// The three atlases are loaded in one call.
		mEngine.getTextureManager().loadTextures(cardTexture[0], cardTexture[1], cardTexture[2]);

		
		
		//Splash Background
		BitmapTextureAtlas splashBkgTextureAtlas = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Table gradient used as the scene's first child; a 480 by 800 region is cut from offset
		// (2,2) of a 512 by 1024 atlas.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(splashBkgTextureAtlas, this, "gfx/Gradiante_Mesa.png", 0, 0);
        // The region starts 2 px in from the atlas edge.
        this.mMenuBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(splashBkgTextureAtlas, 2, 2, 480, 800, false);
        getEngine().getTextureManager().loadTexture(splashBkgTextureAtlas);

	    
		//"Thinking" animated icon
		this.thinkingTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The thinking image is split into 8 frames in one row.
		this.thinkingTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(this.thinkingTexture, this, "gfx/thinking.png", 0, 0, 8, 1);
		
		mEngine.getTextureManager().loadTexture(this.thinkingTexture);
		
		//Buttons
		String appName = this.getString(R.string.gfx_asset_name);
		
		// One atlas holds two images: the key actions at x 0 and the pot icon at x 290.
		// onLoadComplete cuts keyNone (0,0,210,66), keyDown (210,0,75,64) and the icon
		// (290,0,19,19) from it.
		this.keyTexture = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The key image path is prefixed with an app-specific asset folder name from resources.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, appName + "/key_actions.png", 0, 0);
		// The pot icon sits to the right of the key image in the same atlas.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.keyTexture, this, "gfx/pot_card_icon.png", 290, 0);
		
		mEngine.getTextureManager().loadTexture(this.keyTexture);
		
		//Loads all backgrounds
		bkgTexture1 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.jpg"));
		// Each background repeats its texture over a camera-sized area and loads it through the
		// texture manager.
		bkgTexture2 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_blue_felt.jpg"));
		bkgTexture3 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_gray_felt.jpg"));
		bkgTexture4 = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_red_felt.jpg"));


		/* Game Font */
		mFontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        // The font height follows the card size: 28 * cardScale, or about 40 px at scale 1.44.
        mFont = FontFactory.create(mFontTexture, Typeface.DEFAULT_BOLD, (int) (28 * cardScale), true, Color.WHITE);
        
        mEngine.getTextureManager().loadTexture(this.mFontTexture);
        mEngine.getFontManager().loadFont(this.mFont);
        
        //Default Font
    	font = Typeface.createFromAsset(getAssets(), "fonts/KOMIKAX_0.ttf");
    	
    	/* Load arrow texture */
    	arrowTextureAtlas = new BitmapTextureAtlas(64, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The arrow is cut as a 42 by 25 region starting at (1,1).
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.arrowTextureAtlas, this, "gfx/seta_amarela.png", 0, 0);
        mEngine.getTextureManager().loadTexture(this.arrowTextureAtlas);
	    // Arrow region used by both bouncing arrows.
	    this.arrowTextureRegion = TextureRegionFactory.extractFromTexture(this.arrowTextureAtlas, 1, 1, 42, 25, false);

    	/* Load expand cards button */
        this.btnExpandCardsTextureAtlas = new BitmapTextureAtlas(128, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The expand button is cut as an 84 by 47 region from offset (1,1).
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.btnExpandCardsTextureAtlas, this, "gfx/btn_expand_cards.png", 0, 0);
		mEngine.getTextureManager().loadTexture(this.btnExpandCardsTextureAtlas);
	    // Region used by sptBtnExpandCards.
	    this.btnExpandCardsTextureRegion = TextureRegionFactory.extractFromTexture(this.btnExpandCardsTextureAtlas, 1, 1, 84, 47, false);
        
		// A strip of 56 by 56 button cells: sort at x 0 and 56, undo at 112, chat at 168, menu at
		// 224, and a chat-notification look at 280.
		this.buttonsTextureAtlas = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.buttonsTextureAtlas, this, "gfx/actionbuttonssmall.png", 0, 0);

		mEngine.getTextureManager().loadTexture(this.buttonsTextureAtlas);
	}
	
	@Override
	public Scene onLoadScene() {
		// Binding keeps a touch with the area that received the down event, and front-to-back
		// traversal offers each touch to the topmost area first.
		mScene = new Scene();
		// Needed so that a drag started on the stock still reaches the stock touch area when the
		// finger leaves it.
		mScene.setTouchAreaBindingEnabled(true);
		// The topmost area gets each touch before the areas under it.
		mScene.setOnAreaTouchTraversalFrontToBack();

		return mScene;
	}

	@Override
	public void onLoadComplete() {
		// Background gradient drawn with dithering to reduce colour banding.
		sptMenuBackground = new Sprite(0,0,mMenuBackgroundTextureRegion){
		     @Override protected void onInitDraw(GL10 gl)
		     {
		         super.onInitDraw(gl);
		         GLHelper.enableDither(gl);
		     }
		 };
		 // Stretched to the camera size.
		 sptMenuBackground.setWidth(CAMERA_WIDTH);
		 sptMenuBackground.setHeight(CAMERA_HEIGHT);
		 mScene.attachChild(sptMenuBackground);
		
		
		// Every card sprite lives under this layer, which CardSpriteManager.init receives.
		mLayer = new Entity();
		mScene.attachChild(mLayer);

		// Create the decks :)
		deck = new Deck(108);
		// deck and deckOriginal can hold all 108 cards; each pot holds 11.
		deckOriginal = new Deck(108);
		potTop = new Deck(11);
		potBottom = new Deck(11);
		
		// Dealing animations always run at the fast speed, whatever the move-speed preference.
		AnimationSpeed.setDealingDuration(AnimationSpeed.FAST);
		// Static MeldsOnTable settings shared by both meld areas; RULES is rewritten later by
		// updateRules or loadGame.
		MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
		MeldsOnTable.RULES = 3;
		MeldsOnTable.SORT_TYPE = 9;
		// Twos and jokers are registered as wild cards in the static set.
		MeldsOnTable.WILD_RANKS.add(Card.TWO);
		MeldsOnTable.WILD_RANKS.add(Card.JOKER);
		MeldsOnTable.DIRECTION = 1;
		MeldsOnTable.HIGHLIGHT_COLOR_CLEAN = 3;
		MeldsOnTable.HIGHLIGHT_COLOR_500 = 5;
		MeldsOnTable.HIGHLIGHT_COLOR_1000 = 6;
		MeldsOnTable.HIGHLIGHT_COLOR_DIRTY = 4;
		MeldsOnTable.HIGHLIGHT_COLOR_HALFDIRTY = 4;
		
		// Built from the layout fields computed in onLoadEngine; updateScreenEntities reassigns
		// them on every relayout.
		playerMelds = new MeldsOnTable(PLAYER_MELDS_AREA_X, PLAYER_MELDS_AREA_Y, PLAYER_MELDS_AREA_ROT,PLAYER_MELDS_AREA_WIDTH, PLAYER_MELDS_AREA_HEIGHT, 
									   PLAYER_MELDS_AREA_MARGIN_X, PLAYER_MELDS_AREA_MARGIN_Y, PLAYER_MELDS_AREA_MARGIN_END_X, PLAYER_MELDS_AREA_MARGIN_END_Y, cardWidth, cardHeight);
		// Table and meld touches go to the single-player handlers or to their multiplayer
		// counterparts, depending on the mode.
		playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack(){
			@Override
			public void onSelect() {
				// The table callback means a new meld; the meld callback means adding to that
				// meld.
				if(BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE){
					onTouchMeldsTable();
				}else{
					try {
						mpTouchMeldTable();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}}, new IMeldSelectCallBack(){
			@Override
			public void onSelect(MeldSprite meld) {
				if(BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE){
					onTouchMeld(meld);
				}else{
					mpTouchMeld(meld);
				}
			}
			// A meld that compresses may cover the arrows and the expand button, so both are
			// raised again.
			@Override
			public void onMeldCompressed() 
			{
				// Arrows are raised first, then the expand button.
				setArrowsAtTop();
				CardSpriteManager.setTop(sptBtnExpandCards);
			}}) ;
		
		// draw playerMelds on top
		mScene.attachChild(playerMelds.touchArea);
		// Only the local team's area takes meld touches.
		mScene.registerTouchArea(playerMelds.touchArea);
		playerMelds.enableTouchMelds();
		playerMelds.enableTouchTable();
		playerMelds.createFrame(0.99f);
		playerMelds.showFrame(false);
		
		// The opposing area takes no selections, but its compressed callback still raises the
		// arrows and the expand button.
		rivalMelds = new MeldsOnTable(RIVAL_MELDS_AREA_X, RIVAL_MELDS_AREA_Y, RIVAL_MELDS_AREA_ROT,RIVAL_MELDS_AREA_WIDTH, RIVAL_MELDS_AREA_HEIGHT, 
				RIVAL_MELDS_AREA_MARGIN_X, RIVAL_MELDS_AREA_MARGIN_Y, RIVAL_MELDS_AREA_MARGIN_END_X, RIVAL_MELDS_AREA_MARGIN_END_Y, cardWidth, cardHeight);
		// Null callbacks: the rival area's touches do nothing.
		rivalMelds.setOnTouchCallBack(null,null);
		mScene.registerTouchArea(rivalMelds.touchArea);
		rivalMelds.createFrame(0.99f);
		rivalMelds.showFrame(false);
		// The selection callback is empty; only the compressed callback does work.
		rivalMelds.meldCallBack = new IMeldSelectCallBack(){
			@Override
			public void onSelect(MeldSprite meld) {
				
			}
			@Override
			public void onMeldCompressed() 
			{
				setArrowsAtTop();
				CardSpriteManager.setTop(sptBtnExpandCards);
			}
		};
		
		// Load Card images in memory :)
		cardBackTexture = TextureRegionFactory.extractFromTexture(cardTexture[2], 0, 122, 85, 122, false);
		// Default backs come from atlas 2 at (0,122) and (255,122); the deck preference moves them
		// later.
		cardBackTexture2 = TextureRegionFactory.extractFromTexture(cardTexture[2], 255, 122, 85, 122, false);
		// Must run before createCards, which registers each face sprite with CardSpriteManager.
		CardSpriteManager.init(mLayer,cardWidth,cardHeight,cardScale);
		// Each back design gets a pool of 48 sprites.
		CardSpriteManager.createBackCardsPool(cardBackTexture,48);
		CardSpriteManager.createBackCardsPool2(cardBackTexture2,48);
		
		// The sprite manager's updates run on every engine frame.
		mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
		
		// Create card animations :)
		cardsAnimation = new CardsAnimation(deck);
		// The animation timers and callbacks are driven by the engine.
		mEngine.registerUpdateHandler(cardsAnimation.timedTimer);
		mEngine.registerUpdateHandler(cardsAnimation.callBackHandler);
		// Fills deck with the 104 two-copy faces and sets the four jokers aside in jokers.
		createCards();
				
		// Discard touches go to onTouchDiscardPile in single-player or mpTouchDiscard in
		// multiplayer.
		discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y,DISCARD_R, new IMeldSelectCallBack(){
			@Override
			public void onSelect(MeldSprite meld)
			{
				if(BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE){
					onTouchDiscardPile();
				}else{
					mpTouchDiscard();
				}	
			}

			@Override
			public void onMeldCompressed() {
								
			}});
		// Type 1 draws the pile open; updateRules switches it to 3 when the discard pile is
		// closed.
		discardPile.setType(1);
		discardPile.setDirection(1);
		// The pile keeps the order in which cards were added.
		discardPile.meld.sortBy(0);
		// The touch area keeps the full DISCARD_W width even when the pile is short.
		discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
		discardPile.setMaxWidth(DISCARD_W);
		
		// The touch area is attached on its own; the frame goes in at index 0 so it draws behind
		// the cards.
		mScene.attachChild(discardPile.touchArea);
		// Index 0 is the back of the scene.
		mScene.attachChild(discardPile.frame,0);
		discardPile.showFrame(false);
		mScene.registerTouchArea(discardPile.touchArea);
									  			
		// Both arrows scale and rotate about their top-left corner so that the layout coordinates
		// are their anchor.
		sptArrowStock = new Sprite(0,0,arrowTextureRegion);
		// Scaling from (0,0) keeps the anchor fixed as cardScale changes.
		sptArrowStock.setScaleCenter(0, 0);
		sptArrowStock.setRotationCenter(0,0);
		sptArrowStock.setScale(cardScale);
		sptArrowStock.setVisible(false);
		CardSpriteManager.addEntity(sptArrowStock);
		sptArrowStock.setPosition(ARROW_STOCK_X, ARROW_STOCK_Y);
		sptArrowStock.setRotation(ARROW_STOCK_R);

		sptArrowDiscardPile = new Sprite(0,0,arrowTextureRegion);
		sptArrowDiscardPile.setScaleCenter(0, 0);
		sptArrowDiscardPile.setRotationCenter(0,0);
		sptArrowDiscardPile.setScale(cardScale);
		sptArrowDiscardPile.setVisible(false);
		CardSpriteManager.addEntity(sptArrowDiscardPile);
    	sptArrowDiscardPile.setPosition(ARROW_DISCARD_X, ARROW_DISCARD_Y);
    	sptArrowDiscardPile.setRotation(ARROW_DISCARD_R);

    	// Every 0.5 s each arrow starts a 0.5 s move in the opposite direction. The stock arrow
    	// begins at Y and moves to Y_END, while the discard arrow begins at Y_END and moves to Y,
    	// so the two bounce in opposite phase.
    	arrowTimerHandler = new TimerHandler(0.5f,true, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// Modifiers are cleared first so that consecutive moves never stack.
				if(arrowMove1){
					sptArrowStock.clearEntityModifiers();
					sptArrowStock.registerEntityModifier(new MoveYModifier(0.5f, ARROW_STOCK_Y, ARROW_STOCK_Y_END));
					arrowMove1 = false;
				}else{
					sptArrowStock.clearEntityModifiers();
					sptArrowStock.registerEntityModifier(new MoveYModifier(0.5f, ARROW_STOCK_Y_END, ARROW_STOCK_Y));
					arrowMove1 = true;
				}
				
				// arrowMove2 drives the discard arrow independently of the stock arrow.
				if(arrowMove2){
					sptArrowDiscardPile.clearEntityModifiers();
					sptArrowDiscardPile.registerEntityModifier(new MoveYModifier(0.5f, ARROW_DISCARD_Y_END, ARROW_DISCARD_Y));
					arrowMove2 = false;
				}else{
					sptArrowDiscardPile.clearEntityModifiers();
					sptArrowDiscardPile.registerEntityModifier(new MoveYModifier(0.5f, ARROW_DISCARD_Y, ARROW_DISCARD_Y_END));
					arrowMove2 = true;
				}
				
			}});
    	
    	// Invisible stock button: a down event tints the top stock card, a drag outside the bounds
    	// untints it and a drag back in re-tints it, and lifting the finger while still tinted
    	// makes the draw happen on the UI thread.
    	stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, cardWidth, cardHeight) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// While touches are disabled, any remaining selection is cleared so no tint is
				// left behind.
				if(isStockTouchEnabled){
					try {
						// The action decides how selection and tint change.
						switch(pSceneTouchEvent.getAction()) {
							// A down event tints the top card only when the stock has cards.
							case TouchEvent.ACTION_DOWN:
								if(cardsAnimation.stock.numCards>0){
									Sprite sprite = CardSpriteManager.get(cardsAnimation.stock.getTop()) ;
									if(sprite!=null){
										sprite.setColor(0.83f, 0.75f, 0.43f);
									}
								}
								isStockTouchedDown = true;
								isStockSelected = true;
								break;
							// Drags are checked only after a down event on this area.
							case TouchEvent.ACTION_MOVE:
								if(isStockTouchedDown){	
									// Local coordinates outside (0, width) and (0, height) mean
									// the finger has left the stock.
									if(pTouchAreaLocalX<stockTouchArea.getWidth() && pTouchAreaLocalX>0 && pTouchAreaLocalY<stockTouchArea.getHeight() && pTouchAreaLocalY>0 ){
										if(!isStockSelected){
											if(cardsAnimation.stock.numCards>0){
												Sprite sprite = CardSpriteManager.get(cardsAnimation.stock.getTop()) ;
												if(sprite!=null){
													sprite.setColor(0.83f, 0.75f, 0.43f);
												}
											}
											isStockSelected = true;
										}
									} else{
										if(isStockSelected){
											if(cardsAnimation.stock.numCards>0){
												Sprite sprite = CardSpriteManager.get(cardsAnimation.stock.getTop()) ;
												if(sprite!=null){
													sprite.setColor(1,1,1);
												}
											}
											isStockSelected = false;
										}
									}
									// This break is reached only while a down event is being
									// tracked; without one the drag returns true at once.
									break;
								}
								// Consumes a stray drag that had no preceding down event.
								return true;
							// Lifting with the tint still on counts as a tap; lifting outside the
							// stock cancels.
							case TouchEvent.ACTION_UP:
								if(isStockSelected){	
									if(cardsAnimation.stock.numCards>0){
										Sprite sprite = CardSpriteManager.get(cardsAnimation.stock.getTop()) ;
										if(sprite!=null){
											sprite.setColor(1,1,1);
										}
									}
									isStockSelected = false;
									// The draw runs on the UI thread because the handlers show
									// toasts and dialogs.
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											if(BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE){
												onTouchStock();
											}else{
												mpTouchStock();
											}
										}
									});
								}
								// The down tracking ends on every up event.
								isStockTouchedDown = false;
								break;
							// A cancelled gesture removes the tint and clears both flags without
							// drawing.
							case TouchEvent.ACTION_CANCEL:
								if(cardsAnimation.stock.numCards>0){
									Sprite sprite = CardSpriteManager.get(cardsAnimation.stock.getTop()) ;
									if(sprite!=null){
										sprite.setColor(1.0f, 1.0f, 1.0f);
									}
								}
								isStockSelected = false;
								isStockTouchedDown = false;
								break;
						}
			        } catch (Exception e) 
			        {
			        	// Any exception is printed and the touch is still consumed.
			        	e.printStackTrace();
			        	return true;
			        }
				}else{
					// Reached only when touches are disabled, to clean up a half-finished
					// selection.
					if(isStockSelected){
						if(cardsAnimation.stock.numCards>0){
							Sprite sprite = CardSpriteManager.get(cardsAnimation.stock.getTop()) ;
							if(sprite!=null){
								sprite.setColor(1,1,1);
							}
						}
						isStockSelected = false;
						isStockTouchedDown = false;
					}
				}
				// false lets the touch reach areas behind the stock.
				return false;
			}
		};
		// The rectangle is never drawn; it only receives touches.
		stockTouchArea.setVisible(false);
		stockTouchArea.setRotationCenter(0,0);
		mScene.attachChild(stockTouchArea);
		mScene.registerTouchArea(stockTouchArea);
		
		// deckOriginal becomes a riffled copy of the full deck; newRound copies it back into deck
		// and shuffles that copy.
		deckOriginal.copyFrom(deck);
		deckOriginal.riffle();
		
		//init AI Manager
		AIManager.init(discardPile.meld,deck,prefNumPlayers,new IAIProcessFinished(){
			// AIManager calls handleAIPlayer when it has finished computing a move.
			@Override
			public void onProcessFinished() {
				handleAIPlayer();
			}});
		
		// Discard caption drawn with alpha blending at 70 percent opacity.
		discardLegend = new Text(0, 0, mFont, getResources().getString(R.string.dialog_discard_pile));
		discardLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		discardLegend.setAlpha(0.7f);
		discardLegend.setVisible(false);
		discardLegend.setRotationCenter(0,0);
		CardSpriteManager.addEntity(discardLegend);
						
		// The counter starts as "00" with room for 3 characters.
		deckNumCards = new ChangeableText(0, 0, mFont, "00",3);
		deckNumCards.setVisible(false);
		deckNumCards.setRotationCenter(0,0);
		CardSpriteManager.addEntity(deckNumCards);
		
		// Both texts exist now, so their positions can be computed from their measured size.
		updateDiscardLegendPosition();
		updateStockNumCardsPosition();
		
		// Meld points captions start off screen and hidden; the meld frames receive them at the
		// end of this method.
		playerMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 12);
		playerMeldPointsText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		playerMeldPointsText.setAlpha(0.7f);
		playerMeldPointsText.setVisible(false);
		
		rivalMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 12);
		rivalMeldPointsText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		rivalMeldPointsText.setAlpha(0.7f);
		rivalMeldPointsText.setVisible(false);
		
		// Meld highlights draw text in the game font.
		MeldHighlightManager.setTextFont(mFont);
		
		// One-shot 1 s timer registered on the engine; when it fires, initGame starts or restores
		// the game.
		newRoundTimer = new TimerHandler(1.0f, false, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				Buraco.this.initGame();				
			}
		});
		mEngine.registerUpdateHandler(newRoundTimer);
		
		//Thinking Dots;
		this.thinkingSprite = new AnimatedSprite(0, 0, thinkingTextureRegion);
		// The thinking sprite runs its 8 frames at 120 ms each but starts hidden and ignores
		// updates.
		this.thinkingSprite.setScale(cardScale);
		this.thinkingSprite.animate(120);
		this.thinkingSprite.setVisible(false);
		this.thinkingSprite.setIgnoreUpdate(true);
		mScene.attachChild(thinkingSprite);
						
		// Saved actions
		savedActions = new AIActionList(100);
		// Undo helpers: a 100-slot action list and an empty discard snapshot.
		savedDiscard = new Deck();
		pointsPlayerPerRound = new ArrayList<Integer>();
		pointsRivalPerRound = new ArrayList<Integer>();
		
		// Exactly one pacing timer exists, chosen by the mode: mpCommandTimer spaces server
		// commands in multiplayer and AITimer paces bot moves in single-player.
		if(BuracoGameManager.gameMode == BuracoGameManager.MODE_MULTIPLAYER){
			// Starts every 0.1 s, then mpCheckAndStartTheGame stretches it to 1.3 times cardMove.
			mpCommandTimer = new TimerHandler(0.1f,new ITimerCallback(){
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					mpProcessServerCommandOnQueue();
				}});
			// Marked triggered so it stays idle until mpProcessServerCommandOnQueue resets it
			// after a command; queued commands are therefore spaced by the timer period.
			mpCommandTimer.setTimerCallbackTriggered(true);
			mEngine.registerUpdateHandler(mpCommandTimer);
		}else{
			// Fires once after 1.35 times cardMove; each AI step resets it to schedule the next
			// handleAIPlayer call.
			AITimer = new TimerHandler(AnimationSpeed.cardMove*1.35f, new ITimerCallback(){
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					if(Buraco.this.hasGameStarted)
						Buraco.this.handleAIPlayer();					
				}
			});
			// AITimer ticks are ignored until hasGameStarted is set.
			mEngine.registerUpdateHandler(AITimer);
			
		}
		
		// keyDown shows a 75 by 64 region from the key atlas, scaled by cardScale from its
		// top-left corner.
		TextureRegion keyTR = TextureRegionFactory.extractFromTexture(keyTexture, 210, 0, 75, 64, false);
		keyDown = new Sprite(0, 0, keyTR);
		keyDown.setRotationCenter(0,0);
		keyDown.setScaleCenter(0,0);
		keyDown.setScale(cardScale);
				
		// keyNone shows the 210 by 66 region at the atlas origin.
		TextureRegion keyTR3 = TextureRegionFactory.extractFromTexture(keyTexture, 0, 0, 210, 66, false);
		keyNone = new Sprite(0, 0, keyTR3);
		keyNone.setRotationCenter(0,0);
		keyNone.setScaleCenter(0,0);
		keyNone.setScale(cardScale);
		
		// 19 by 19 pot icon region shared by every seat.
		TextureRegion potIconTexRegion = TextureRegionFactory.extractFromTexture(keyTexture, 290, 0, 19, 19, false);
		
		// Any touch on this sprite expands the human hand and is consumed.
		this.sptBtnExpandCards = new Sprite(0,0,btnExpandCardsTextureRegion){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Down, move and up events all call expand.
				humanPlayerHand.expand();
				return true;
			}
		};
		sptBtnExpandCards.setScaleCenter(0,0);
		sptBtnExpandCards.setRotationCenter(0,0);
		sptBtnExpandCards.setScale(cardScale);
		sptBtnExpandCards.setVisible(false);
		mScene.attachChild(sptBtnExpandCards);
		mScene.registerTouchArea(sptBtnExpandCards);
		
		// Both profile arrays get keys 0 to 3 in order, which mpCheckAndStartTheGame relies on
		// when it writes by index.
		playersProfiles = new SparseArray<GamePlayerProfile>();
		originalPlayersProfiles = new SparseArray<GamePlayerProfile>();
		
		// Builds one hand per seat, each with its own pot icon sprite and timeout; seat 0 is the
		// human hand in both modes.
		for(int i = 0; i < 4;i++){
			
			Sprite potIcon = new Sprite(0, 0, potIconTexRegion);
			// Seat 0 builds the human hand with its expand button and keys and registers its touch
			// shape.
			if(i == 0){				
				// Scales the 19 px icon to cardHeight / 7; at a card height of 175.68 that is
				// about 25.1 px, a scale of about 1.32.
				potIcon.setScale((cardHeight/7.0f)/potIcon.getWidth());
				// Built with seat 0's alignment from the current layout fields.
				humanPlayerHand = new HandReleaseMultipleExpand(DIST_PLAYER_ALIGN[i], CAMERA_WIDTH, CAMERA_HEIGHT , cardWidth,cardHeight, mEngine, this.keyDown, this.keyNone, this.sptBtnExpandCards);
				players[i] = humanPlayerHand;
				mScene.registerTouchArea(players[i].getTouchShape());
				playersProfiles.put(i, createHumanPlayerProfile());
				originalPlayersProfiles.put(i, createHumanPlayerProfile());
				
				((HandReleaseMultipleExpand)players[i]).setMarginBottonScaleFactor(0.55f);
			}
			else{
				// Other seats use AIHand with a visible strip of cardHeight / 7 and a width of two
				// borders plus 65 percent of the camera.
				players[i] = new AIHand(DIST_PLAYER_ALIGN[i], (cardHeight/7.0f), (AIHand.BACKGROUND_BORDER*2) + (CAMERA_WIDTH * 0.65f), CAMERA_WIDTH, CAMERA_HEIGHT,cardWidth,cardHeight);			
				playersProfiles.put(i,createSPBot(i));
				originalPlayersProfiles.put(i,createSPBot(i));
			}
			
			// Every hand gets an icon and its timeout is set up.
			players[i].setIcon(potIcon);
			players[i].setupTimeOut();
		}
		
		// Recomputed now that players[2] exists, because both layout setters adjust that hand's
		// visible strip.
		updateOrientationConstants();
		updateBannerState();
		
		// While the hand is expanded, stock, discard and meld touches are off and the table is
		// dimmed; compressing reverses all of it.
		IHandExpandCallBack handExpandCallBack = new IHandExpandCallBack(){
			@Override
			public void onExpand() {
				enableTouchDiscardPile(false);
				enableTouchMelds(false);
				enableTouchStock(false);
				showBlackScreen();
			}
			@Override
			public void onCompress() 
			{
				enableTouchDiscardPile(true);
				enableTouchMelds(true);
				enableTouchStock(true);
				hideBlackScreen();
			}
		};
		humanPlayerHand.setExpandCallBack(handExpandCallBack);
							
		// These need the scene, the piles and the meld areas built above: the buttons, the dimming
		// overlay, the rules, which change the discard pile type, and the menu.
		configureScreenButtons();
		// The black screen is created hidden.
		setupBlackScreen();
		// Reads the rule preferences into fields and static rule holders.
		updateRules();
		configurePreferenceMenu();
		
		// Only multiplayer builds the waiting overlay and the timeout timer; resetting the waiting
		// timer shows the overlay if the server stays silent for 1.3 s.
		if(BuracoGameManager.gameMode == BuracoGameManager.MODE_MULTIPLAYER){
			// The overlay must exist before the timers that show it.
			setupWaitingServerScreen();
			setupPlayerTimeoutLimit();
			// Arms the waiting timer for the first server data.
			waitingServerTimer.reset();
		}
		
		// Each frame is inserted just below the last child, so it draws under that child.
		mScene.attachChild(playerMelds.frame,mScene.getChildCount()-1);
		mScene.attachChild(rivalMelds.frame,mScene.getChildCount()-1);
		// The points captions travel with their meld frames.
		playerMelds.addFrameText(playerMeldPointsText, 1);
		rivalMelds.addFrameText(rivalMeldPointsText, 1);
		updateBannerState();
	}
	
	/**
	 * Builds the 52 faces, two copies each, then the four jokers, registering every card with its
	 * sprite.
	 */
	private void createCards() {
		// 24 card faces per texture atlas, laid out 6 per row
		for (int r = 0; r < 52; r++) {
			// Each atlas holds 24 faces laid out 6 per row.
			int indexTex = r / 24;
			int indexX = (r % 6) * 85;
			// Trace for r = 30: atlas 1, x = 0, y = 5 * 122 - 488 = 122, suit index 2, rank index
			// 4. The subtraction of 488 = 4 * 122 restarts the rows in each atlas.
			int indexY = (r / 6) * 122 - indexTex * 488;
			// Suit and rank indexes select entries from the four order tables.
			int sIndex= r / 13;
			int rIndex = (r % 13);
			TextureRegion cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[indexTex], indexX, indexY, 85, 122, false);


			// The last argument (0 or 1) tells the two copies apart; both copies use the same
			// texture region.
			Card cardTemp =new Card(suitOrder[sIndex], rankOrder[rIndex], pointsOrder[rIndex], valueOrder[rIndex],0);
			// Captured so the sprite's toString shows its card.
			final String cardString = cardTemp.toString();
			Sprite faceTemp = new Sprite(0, 0, cardTexture) {
				@Override
				protected void onInitDraw(GL10 pGL) {
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
				@Override
				public String toString() {		        
					return cardString;
				}
			};

			// The second copy gets its own sprite, with the same face.
			Card cardTemp2 = new Card(suitOrder[sIndex], rankOrder[rIndex], pointsOrder[rIndex], valueOrder[rIndex],1);
			final String cardString2 = cardTemp2.toString();
			Sprite faceTemp2 = new Sprite(0, 0, cardTexture) {
				@Override
				protected void onInitDraw(GL10 pGL) {
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
				@Override
				public String toString() {		        
					return cardString2;
				}
			};

			// Both copies go to the deck and to CardSpriteManager.
			deck.addTop(cardTemp);
			deck.addTop(cardTemp2);
			CardSpriteManager.add(cardTemp, faceTemp);
			CardSpriteManager.add(cardTemp2, faceTemp2);
		}
		// Jokers are kept in their own deck; newGame adds them to deckOriginal when the rules
		// allow jokers.
		jokers = new Deck(4);
		// Both jokers of the first kind share the region at (340,0) in atlas 2.
		TextureRegion cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 340, 0, 85, 122, false);
		// Suit 5, rank -1 and 50 points; the second joker kind uses suit 6 with the region at
		// (425,0).
		Card cardTemp = new Card(5, -1, 50, valueOrder[0],0);
		Sprite faceTemp = new Sprite(0, 0, cardTexture) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() {		        
				// Fixed names for the joker sprites.
				return "Z1(0)";
			}
		};
		Card cardTemp2 = new Card(5, -1, 50, valueOrder[0],1);
		Sprite faceTemp2 = new Sprite(0, 0, cardTexture) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() {		        
				return "Z1(1)";
			}
		};

		jokers.addTop(cardTemp);
		jokers.addTop(cardTemp2);
		CardSpriteManager.add(cardTemp, faceTemp);
		CardSpriteManager.add(cardTemp2, faceTemp2);
		// Second joker region, at (425,0) in atlas 2.
		cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 425, 0, 85, 122, false);
		 // Same rank and points as the first joker kind.
		 cardTemp = new Card(6, -1, 50, valueOrder[0],0);
		 faceTemp = new Sprite(0, 0, cardTexture) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() {		        
				return "Z2(0)";
			}
		};
		 cardTemp2 = new Card(6, -1, 50, valueOrder[0],1);
		 faceTemp2 = new Sprite(0, 0, cardTexture) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() {		        
				return "Z2(1)";
			}
		};
		jokers.addTop(cardTemp);
		jokers.addTop(cardTemp2);
		CardSpriteManager.add(cardTemp, faceTemp);
		CardSpriteManager.add(cardTemp2, faceTemp2);
	}

	/**
	 * Creates the button group and positions it, then adds the buttons in display order: menu,
	 * chat in multiplayer or undo in single-player, then sort.
	 */
	private void configureScreenButtons() {
		
		// The manager receives the scene and cardScale for sizing.
		screenButtonsPositionManager = new ButtonPositionManager(mScene, cardScale);
		// The anchor is set before any button exists.
		updateScreenButtonsPosition();

		// Menu button
		TextureRegion actionMenuBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 224, 0, 56, 56, false);		
		// Menu button at atlas x 224.
		ButtonSprite menuButton = new ButtonSprite(actionMenuBtnTexReg, new IButtonCallBack() {
			@Override
			public void onClick() {				
				// Marked so that onResumeGame recomputes the layout after the options close.
				returningFromOptions = true;
				runOnUiThread(new Runnable() {
					@Override public void run() {
						optionsMenu.show();
						GameSoundsManager.INSTANCE.playMenu();
					}
				});
			}
		});
		screenButtonsPositionManager.addButton(menuButton);

		// Chat/Undo button
		if (BuracoGameManager.gameMode == BuracoGameManager.MODE_MULTIPLAYER) {
			// Chat button at atlas x 168.
			TextureRegion actionChatBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 168, 0, 56, 56, false);		
			chatButton = new ButtonSprite(actionChatBtnTexReg, new IButtonCallBack() {
				@Override
				public void onClick() {
					runOnUiThread(new Runnable() {
						@Override 
						public void run() {
							mpChatView.openChat();
							// Opening the chat restores the normal chat look, clearing the
							// notification look at x 280 set by cmdPlayersMessage.
							chatButton.getTextureRegion().setTexturePosition(168, 0);
						}
					});
				}
			});

			screenButtonsPositionManager.addButton(chatButton);
		} else {
			// Undo button at atlas x 112.
			TextureRegion actionBackBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 112, 0, 56, 56, false);		
			undoButton = new ButtonSprite(actionBackBtnTexReg, new IButtonCallBack() {
				@Override
				public void onClick() {
					undoLast();
					GameSoundsManager.INSTANCE.playMenu();
				}
			});
			// Disabled until checkEnableUndoButton finds a saved action.
			undoButton.enable(false);

			screenButtonsPositionManager.addButton(undoButton);	
		}

		// Ordering cards button
		TextureRegion actionNipeBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 0, 0, 56, 56, false);		
		// Toggles between sort type 1 and type 9 and swaps the button face between x 56 and x 0 so
		// it shows the state.
		orderCardsButton = new ButtonSprite(actionNipeBtnTexReg, new IButtonCallBack() {
			@Override
			public void onClick() {
				// Sort type 1 switches to 9 and the face at x 0; any other type switches to 1 and
				// the face at x 56.
				if(humanPlayerHand.sortType == 1){
					humanPlayerHand.sortBy(9);
					orderCardsButton.getTextureRegion().setTexturePosition(0, 0);
				}else {
					humanPlayerHand.sortBy(1);
					orderCardsButton.getTextureRegion().setTexturePosition(56, 0);
				}
				
				// The hand is re-laid out and animated into its new order.
				humanPlayerHand.update();
				cardsAnimation.animate(humanPlayerHand.cards, true, null);
				GameSoundsManager.INSTANCE.playMenu();
			}
		});
		screenButtonsPositionManager.addButton(orderCardsButton);
	}

	private void checkEnableUndoButton() {
		// The undo button follows the action count: enabled when at least one action is saved.
		undoButton.enable(savedActions.numActions > 0);
	}
	
	@Override
	public void onResumeGame() {
		// Setting the speed of the animation with cards
		if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow"))  
			AnimationSpeed.setDuration(AnimationSpeed.SLOW);
		else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal"))  
			AnimationSpeed.setDuration(AnimationSpeed.NORMAL);
		else  
			AnimationSpeed.setDuration(AnimationSpeed.FAST);

		// AITimer is null in multiplayer, and may still be null if this runs before
		// onLoadComplete.
		if(BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE && AITimer != null)
			AITimer.setTimerSeconds(AnimationSpeed.cardMove*1.35f);
		// Setting hint
		prefShowHints = true;		

		// Setting extra info (melded points, etc)
		MeldsOnTable.DIRECTION = 1;
		// Hints are forced on here, while the meld frame and points visibility come from the
		// preferences.
		prefShowMeldArea = PreferenceInterface.getShowMeldArea(getApplicationContext());
		prefShowMeldPoints = PreferenceInterface.getShowMeldedPoints(getApplicationContext());
		
		// Frames and captions are shown only after dealing has started, so they do not appear on
		// an empty table.
		if(hasGameStarted){			
			playerMelds.showFrame(prefShowMeldArea);
			rivalMelds.showFrame(prefShowMeldArea);
			discardPile.showFrame(prefShowMeldArea);

			// melds points
			playerMeldPointsText.setVisible(prefShowMeldPoints);
			rivalMeldPointsText.setVisible(prefShowMeldPoints);
			
			// discard legend
			discardLegend.setVisible(prefShowMeldArea);
		}

		// Setting deck back
		if (PreferenceInterface.getDeck(getApplicationContext()) == 1) {
			// Same back-design table as onChangeDeck.
			cardBackTexture.setTexturePosition(0, 122);
			cardBackTexture2.setTexturePosition(85, 122);
		} else if (PreferenceInterface.getDeck(getApplicationContext()) == 2) {
			cardBackTexture.setTexturePosition(0, 244);
			cardBackTexture2.setTexturePosition(85, 244);
		} else if (PreferenceInterface.getDeck(getApplicationContext()) == 3) {
			cardBackTexture.setTexturePosition(170, 122);
			cardBackTexture2.setTexturePosition(255, 122);
		} else {
			cardBackTexture.setTexturePosition(340, 122);
			cardBackTexture2.setTexturePosition(425, 122);
		}

		// Setting background
		if (PreferenceInterface.getBkg(getApplicationContext()) == 1) {
			// Same background table as onChangeTable.
			mScene.setBackground(bkgTexture1);
		} else if (PreferenceInterface.getBkg(getApplicationContext()) == 2) {
			mScene.setBackground(bkgTexture2);
		} else if (PreferenceInterface.getBkg(getApplicationContext()) == 3) {
			mScene.setBackground(bkgTexture3);
		} else if (PreferenceInterface.getBkg(getApplicationContext()) == 4) {
			mScene.setBackground(bkgTexture4);
		} else {
			mScene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));
		}

		// Setting orientations
		prefOrientationInvert = PreferenceInterface.getOrientationInv(getApplicationContext());
		// Same orientation table as onLoadEngine, recomputed because the preferences may have
		// changed while away.
		final Display display = getWindowManager().getDefaultDisplay();
		int naturalOrientation;
		// The display rotation tells whether the device's natural rotation is portrait.
		int logicalScreenOrientation = display.getOrientation();
		// 0 or 180 degrees is treated as portrait-based.
		if (logicalScreenOrientation == Surface.ROTATION_0 
				|| logicalScreenOrientation == Surface.ROTATION_180) {			
			// display in natural or upside-down rotation
			if (prefOrientationInvert == false) {
				landscapeOrientation1 = 2;		
				landscapeOrientation2 = 3;
				naturalOrientation = 1;		
			}else {
				landscapeOrientation1 = 1;
				landscapeOrientation2 = 4;
				naturalOrientation = 2;
			}


		}
		else {
			// display rotated by 90 or 270 degrees
			if (prefOrientationInvert == false) {
				landscapeOrientation1 = 1;
				landscapeOrientation2 = 4;	
				naturalOrientation = 2;
			}else {
				landscapeOrientation1 = 2;
				landscapeOrientation2 = 3;	
				naturalOrientation = 1;
			}
		}

		// setting orientation

		if (PreferenceInterface.getOrientation(getApplicationContext()).equals("auto")) 
		{
			// Auto keeps the sensor's code; the forced modes overwrite screenOrientation.
			prefOrientationType = 1;
		} 
		else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) 
		{
			prefOrientationType = 2;
			screenOrientation = naturalOrientation;					
		}
		else
		{
			prefOrientationType = 3;
			screenOrientation = landscapeOrientation1;				
		}

		// The layout is rebuilt only when returning from the options menu, and only when no
		// animation forbids it.
		if(returningFromOptions){
			returningFromOptions = false;
			// If the gate is closed the flag is still cleared, and the new codes apply at the next
			// allowed relayout.
			if(canChangeOrientation){
				// update for right orientation
				updateOrientationConstants();
				updateBannerState();
			}
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// false means the key was consumed here; true passes it to the base class.
		boolean awnser = true;

		// The back key closes the topmost overlay first: options, then chat, then the end view,
		// then an expanded hand. Only when none is open does it ask to leave.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			// An exception also falls back to the exit dialog.
			try {
				//trying to close all overlays in order of priority
				if (optionsMenu.isShown()) {
					// Each branch that closes something consumes the key.
					optionsMenu.hide();
					awnser = false;
				} else if(mpChatView.isShown()){
					mpChatView.hide();
					awnser = false;
				} else if(endRoundView.isShown()) {
					// The end view handles back like its back button.
					onClickEndGameBack();
					awnser = false;
				} else if(humanPlayerHand.isExpanded){
					// The hand is compressed, re-laid out and animated back.
					humanPlayerHand.compress();
					humanPlayerHand.update();
					cardsAnimation.animate(humanPlayerHand, true, null);
					awnser = false;
				}else {
					// ask the player to confirm leaving the game
					showDialogOnUi(DIALOG_EXIT);
				}
			} catch( Exception e ) {		
				// If closing fails the exit dialog is shown and the key still goes to the base
				// class.
				e.printStackTrace();
				awnser = true;
				showDialogOnUi(DIALOG_EXIT);
			}
		} else if( keyCode == KeyEvent.KEYCODE_MENU ) {
			// The menu key opens options and is also passed on to the base class.
			optionsMenu.show();		
		}

		// The base class gets the key only when nothing here consumed it.
		if( awnser ) { 
			return super.onKeyDown( keyCode, event );
		} else {
			return true;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a new dialog for the id and keeps it in dialog; after the switch it attaches a
		// dismiss listener that removes the dialog, so it is rebuilt next time, and a show
		// listener that refreshes the banner.
		switch (id) {
		// Leave confirmation with one version per mode.
		case DIALOG_EXIT:
			GameSoundsManager.INSTANCE.playWarning();
			// Single-player leave: cancel the timeout, finish, return to the main menu with
			// clear-top, and then show the end-of-match interstitial when ads exist.
			if (BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE) {
				// Both buttons play a sound and remove the dialog first.
				dialog = DialogManager.INSTANCE.getAlertOptions(this,
						getResources().getString(R.string.leave_game),
						getResources().getString(R.string.your_game_will_be_saved),
						getResources().getString(R.string.leave),
						getResources().getString(R.string.cancel_b),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GameSoundsManager.INSTANCE.playAction();
								// Removed before finishing so the dialog does not outlive the
								// activity.
								Buraco.this.removeDialog(DIALOG_EXIT);
								Buraco.this.cancelPlayerTimeoutLimit();
								Buraco.this.finish();
								// Clear-top brings back the existing main menu instead of stacking
								// a new one.
								Buraco.this.startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
								if (smartAds != null) {
									showTheRightEndMatchInterstitial();
								}
						    }
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GameSoundsManager.INSTANCE.playAction();
								Buraco.this.removeDialog(DIALOG_EXIT);
						    }
						});
			} else {
				// Multiplayer abandon: send the quit command, clear the interrupted game, detach
				// from and disconnect the server, then open the main menu.
				dialog = DialogManager.INSTANCE.getAlertOptions(this,
						getResources().getString(R.string.abandon_game),
						getResources().getString(R.string.in_abandoning_game),
						getResources().getString(R.string.leave),
						getResources().getString(R.string.cancel_b),
						new View.OnClickListener() {
							@Override
    						public void onClick(View v) {
								GameSoundsManager.INSTANCE.playAction();
    							removeDialog(DIALOG_EXIT);
								// Set before sending the quit so that the server's lobby reply
								// does not also open the lobby.
								ignoreLobbyCommand = true;
    							mpExitGameAndGoBackToLobby();
    							// The match will not be offered for resuming later.
    							PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);
    							ServerManager.INSTANCE.setCommandCallBack(null);
    							ServerManager.INSTANCE.setConnectionCallBack(null);
    							// Callbacks are detached before disconnecting, so the drop does
    							// not also open the connection-lost dialog.
    							ServerManager.INSTANCE.disconnect();
    							cancelPlayerTimeoutLimit();
    							startActivity(new Intent(getApplicationContext(), MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    							if (smartAds != null) {
    								showTheRightEndMatchInterstitial();
    							}
						    }
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GameSoundsManager.INSTANCE.playAction();
								Buraco.this.removeDialog(DIALOG_EXIT);
						    }
						});
			}
			break;
		// Shown when the last card could not be played; both buttons undo the last action.
		case DIALOG_CANT_GO_OUT: {
			String message;
			// The message names the clean or the dirty run requirement, matching prefGoOutCond.
			if (prefGoOutCond == GO_OUT_CLEAN) {
				message = getResources().getString(R.string.hint_clean_run);
			} else {
				message = getResources().getString(R.string.hint_dirty_run);
			}
			dialog = DialogManager.INSTANCE.getAlertOptions(this,
					getResources().getString(R.string.dialog_cant_go_out),
					message,
					getResources().getString(R.string.dialog_undo),
					getResources().getString(R.string.dialog_undo_last),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buraco.this.removeDialog(DIALOG_CANT_GO_OUT);
							undoLast();
					    }
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buraco.this.removeDialog(DIALOG_CANT_GO_OUT);
							undoLast();
					    }
					});
			break;
		}
		// Generic warning that shows alertTextString, which showAlert sets before showing it.
		case DIALOG_ALERT:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this,
					getString(R.string.warning),
					alertTextString,
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							removeDialog(DIALOG_ALERT);
						}
				    });
			break;
		// Discard refused: undo or continue.
		case DIALOG_CANT_DISCARD:
			dialog = DialogManager.INSTANCE.getAlertOptions(this,
					getResources().getString(R.string.dialog_cant_discard),
					getResources().getString(R.string.hint_cant_discard_undo),
					getResources().getString(R.string.dialog_undo),
					getResources().getString(R.string.dialog_continue),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buraco.this.removeDialog(DIALOG_CANT_DISCARD);
							undoLast();
					    }
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buraco.this.removeDialog(DIALOG_CANT_DISCARD);
					    }
					});
			break;
		// Plain cancelable progress dialog.
		case DIALOG_LOADING: {
			ProgressDialog connectingDialog = new ProgressDialog(this);
			connectingDialog.setMessage(getResources().getString(R.string.loading));
			connectingDialog.setCancelable(true);
			dialog = connectingDialog;
			break;
		}
		// Connection-lost alert that cannot be cancelled; OK finishes this activity and returns to
		// game selection.
		case DIALOG_CONNECTION_LOST:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this,
					getResources().getString(R.string.lost_connection),
					getResources().getString(R.string.try_again_lost_connection),
					getResources().getString(R.string.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GameSoundsManager.INSTANCE.playAction();
							Buraco.this.removeDialog(DIALOG_CONNECTION_LOST);
							cancelPlayerTimeoutLimit();
							finish();
							startActivity(new Intent(getApplicationContext(), GameSelection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					    }
					});
			// Not cancelable, so the user must go back to game selection.
			dialog.setCancelable(false);
			break;
		// Non-cancelable progress shown while leaving for the lobby.
		case DIALOG_EXITING_TO_LOBBY:
			dialog = DialogManager.INSTANCE.getLoadingNoCancel(this, getResources().getString(R.string.leaving_to_lobby));
			break;
		// Share data comes from the match-start profiles and the last round totals; the player
		// counts as winner only with strictly more points.
		case DIALOG_SHARE:
			ShareOptions shareOptions = new ShareOptions();
			shareOptions.setSinglePlayer(BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE);
			if (BuracoGameManager.buracoType == BuracoGameManager.BURACO_OPEN) {
				shareOptions.setBuracoType(getString(R.string.game_name_aberto));
			} else if (BuracoGameManager.buracoType == BuracoGameManager.BURACO_CLOSED) {
				shareOptions.setBuracoType(getString(R.string.game_name_fechado));
			} else if (BuracoGameManager.buracoType == BuracoGameManager.BURACO_STBL) {
				shareOptions.setBuracoType(getString(R.string.game_name_stbl));
			}
			shareOptions.setPlayerName(originalPlayersProfiles.get(0).getUsername());
			// With two players seat 2 is the opponent; with four, seat 2 is the partner and seats
			// 1 and 3 are the rivals.
			if (prefNumPlayers == 2) {
				shareOptions.setRivalName(originalPlayersProfiles.get(2).getUsername());
			} else {
				shareOptions.setPartnerName(originalPlayersProfiles.get(2).getUsername());
				shareOptions.setRivalName(originalPlayersProfiles.get(1).getUsername());
				shareOptions.setRivalPartnerName(originalPlayersProfiles.get(3).getUsername());
			}
			shareOptions.setNumPlayers(prefNumPlayers);
			shareOptions.setPlayerPoints(pointsPlayerRound);
			shareOptions.setRivalPoints(pointsRivalRound);
			// A tie counts as not winning.
			shareOptions.setPlayerWinner(pointsPlayerRound > pointsRivalRound);
			dialog = ShareManager.INSTANCE.getShareOptionsDialog(this, shareOptions);
			break;
		// Pot notice with text from showPopupFullAdWithText; OK dismisses it and opens the
		// single-player in-game full banner.
		case DIALOG_POT:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlert(this,
					getString(R.string.dead),
					showPopupFullAdWithText(),
					new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Dismissed first so the banner opens over the table.
							dialog.dismiss();
							registerEventFullBannerInGameSP();
							Buraco.this.removeDialog(DIALOG_ALERT);
							updateBannerState();
						}
				    });
			// Not cancelable, so the banner step always runs through OK.
			dialog.setCancelable(false);
			break;
		}
		// Every dialog, whatever the id, gets the dismiss and show listeners.
		dialog.setOnDismissListener(onDismissListener(id));
		// The banner rule looks at dialog.isShowing, so it is re-evaluated once the dialog is up.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				updateBannerState();
			}
		});
		return dialog;
	}

	/**
	 * Callers run on the engine or timer threads, so showDialog is posted to the UI thread;
	 * failures, for example while the activity is finishing, are logged to Crashlytics instead of
	 * crashing.
	 */
	private void showDialogOnUi(final int typeDialog) {
		// The dialog id is captured as a final parameter.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					showDialog(typeDialog);
				} catch (Exception ex) {
					ex.printStackTrace();
					Crashlytics.logException(ex);
				}
			}
		});
	}

	/**
	 * Stores the text first, because onCreateDialog reads alertTextString when the dialog is
	 * built.
	 */
	public void showAlert(String message) {
		// A later showAlert before the dialog is built would replace the text.
		alertTextString = message;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					showDialog(DIALOG_ALERT);
				} catch (Exception ex) {
					ex.printStackTrace();
					Crashlytics.logException(ex);
				}
			}
		});
	}

	/**
	 * Builds the pot message: when neither team has a pot the pot went to the stock; otherwise
	 * potTurn says whether the player, the partner (seat 2) or a rival took it.
	 */
	private String showPopupFullAdWithText() {
		String textMessageWhoGot;
		String textMessagePot;

		// Example: the stock runs out with no pot taken yet; onTouchStock joins the top pot to the
		// stock, both GotPot values are still -1, and the stock wording is chosen.
		if (playerGotPot < 0 && rivalGotPot < 0) {
			textMessageWhoGot = getString(R.string.dialog_pot_stock);
		} else if (potTurn == 0) {
			textMessageWhoGot = getString(R.string.dialog_pot_player);
			// Achievements are only reported in Play Store builds.
			if (StoresConfigs.instance().isPlaystoreBuild()) {
				GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_helper);
				GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_specialist);
			}
		} else if (potTurn == 2) {
			textMessageWhoGot = getString(R.string.dialog_pot_partner);
		} else {
			textMessageWhoGot = getString(R.string.dialog_pot_rival);
		}

		// The fixed opening is placed before the who-got-it part.
		textMessagePot = getString(R.string.dialog_pot_first);

		return textMessagePot + " " + textMessageWhoGot;
	}

	/**
	 * Entry point fired by newRoundTimer: touches on, round flags cleared, then a saved
	 * single-player game is resumed, a new one started, or the multiplayer set-up begun.
	 */
	public void initGame() {
		// The analytics view name encodes mode and player count, for example "/GameSP_4P".
		AnalyticsManager.INSTANCE.sendView(createAnalyticsViewName());

		// All table touches are enabled first.
		enableTouchDiscardPile(true);
		enableTouchMelds(true);
		enableTouchStock(true);

		// Clears the AI's pending pile transfer and the stats flag.
		remainingCards = false;

		doSaveStats = false;

		// A saved game for single-player is resumed; without one a fresh SavedGame is made and a
		// new game starts.
		if (BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE) {
			// The stored object is cast to SavedGame; null means no saved game.
			savedGameState = (SavedGame) SaveGameManager.getSavedGame(this.getApplicationContext());
			// null starts a new game.
			if (savedGameState != null) {
				loadGame();
			} else {
				savedGameState = new SavedGame();
				newGame();
			}
		} else {
			// Multiplayer waits for the server data instead of dealing.
			mpInitGame();
		}
	}

	/**
	 * Starts a new single-player game: preferences are applied, jokers moved in or out of
	 * deckOriginal, the turn step chosen, totals cleared, and the first round dealt.
	 */
	public void newGame() {
		// Applies the display preferences before dealing.
		onResumeGame();

		// With jokers allowed, any set-aside jokers go back to the bottom of deckOriginal;
		// otherwise every joker is moved out into jokers.
		if (prefAllowJoker) {
			if (jokers.numCards != 0) {
				jokers.startLoop();
				while (jokers.next()) {
					deckOriginal.addBottom(jokers.card);
				}
				jokers.reset();
			}
		} else {
			// jokers are kept apart while they are not allowed
			deckOriginal.startLoop();
			// Jokers are recognised by rank Card.JOKER.
			while (deckOriginal.next()) {
				if (deckOriginal.card.rank == Card.JOKER) {
					jokers.addBottom(deckOriginal.remove(deckOriginal.card));
				}
			}
		}
		// deck becomes a copy of the adjusted master deck.
		deck.copyFrom(deckOriginal);

		isLastTurn = false;

		roundNum = 0;
		// Two players use seats 0 and 2 only, so the step is 2; four players step by 1.
		if (prefNumPlayers == 2) {
			turnInc = 2;
		} else {
			turnInc = 1;
		}
		// prefDirection is 1 from updateRules, so the step stays positive.
		turnInc *= prefDirection;
		// Seat 0 opens the first round.
		firstPlayer = 0;
		turn = firstPlayer;

		// The game totals and per-round lists restart from zero.
		pointsPlayerGame = 0;
		pointsRivalGame = 0;
		pointsPlayerPerRound.clear();
		pointsRivalPerRound.clear();

		// Dealing and the first turn follow.
		newRound();
	}

	/**
	 * Starts a round: fresh shuffled stock, flags and scores cleared, minimum meld thresholds
	 * chosen, hands and piles reset, then dealCards.
	 */
	public void newRound() {
		// The copy keeps deckOriginal's order untouched; only deck is shuffled.
		deck.copyFrom(deckOriginal);
		// deck is shuffled after copying.
		deck.shuffle();

		turn = firstPlayer;

		isLastTurn = false;

		// -1 means no team has taken a pot.
		playerGotPot = -1;
		rivalGotPot = -1;
		playerWentOut = false;
		rivalWentOut = false;
		// The round counter is saved with the game.
		roundNum++;

		deckNumCards.setVisible(false);
		// The counter text is set but hidden until dealing finishes.
		deckNumCards.setText(deck.numCards + "");

		// Enables the first-turn discard rule again.
		isFirstTurn = true;

		pointsPlayerRound = 0;
		pointsRivalRound = 0;
		playerMeldedPoints = 0;
		rivalMeldedPoints = 0;

		doSaveStats = false;

		// Thresholds apply only when prefTotalPoints is positive. Example: a target of 3000 with
		// the local team at 1600 (not below 1500) uses the high-score minimum, while a rival team
		// at 900 uses the low-score minimum.
		minPointsToMeldPlayer = 0;
		minPointsToMeldRival = 0;
		// updateRules sets prefTotalPoints to -1, so without a loaded target this block is
		// skipped.
		if (prefTotalPoints > 0) {
			// Each team is compared with half of the target.
			if (pointsPlayerGame < prefTotalPoints * 0.5) {
				if (prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
				}
			} else {
				if (prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
				}
			}

			if (pointsRivalGame < prefTotalPoints * 0.5) {
				if (prefMinPointsToMeldLowScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldLowScore;
				}
			} else {
				if (prefMinPointsToMeldHighScore > 0) {
					minPointsToMeldRival = prefMinPointsToMeldHighScore;
				}
			}
		}

		// Every hand is cleared before dealing.
		for (int i = 0; i < 4; i++) {
			players[i].reset();
		}

		// Old animation targets are cleared so no card flies back to a last-round spot.
		for (int i = 0; i < deckOriginal.numCards; i++) {
			deckOriginal.get(i).toX = 0;
			deckOriginal.get(i).toY = 0;
			deckOriginal.get(i).toRot = 0;
		}

		// Sprites, highlights, meld areas and the discard pile are cleared before the new deal.
		CardSpriteManager.clean();
		MeldHighlightManager.reset();
		playerMelds.reset();
		rivalMelds.reset();
		discardPile.reset();

		// dealCards deals and then schedules the first turn.
		dealCards();
	}

	/**
	 * Prepares a turn for the seat in turn: undo cleared, frames and captions shown, timeouts
	 * reset, discard snapshot taken, then either the human is enabled with arrows or AIManager is
	 * started for the bot.
	 */
	public void startTurn() {
		// The background highlight of the current seat is turned off.
		players[turn].highlightBackground(false);

		// Undo covers only the current turn.
		savedActions.reset();
		checkEnableUndoButton();

		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
		discardLegend.setVisible(prefShowMeldArea);
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);
		deckNumCards.setVisible(true);

		// Every hand's timeout is cancelled, then only the playing seat gets 30 s.
		for (int i = 0; i < 4; i++) {
			players[i].cancelTimeOut();
		}
		// 30 s for the current seat.
		players[turn].resetTimeOut(30.0f);

		// The discard snapshot lets undoLast return cards that came from the pile in this turn.
		savedDiscard = discardPile.meld.cards.clone();

		// Every turn starts in the draw phase.
		mustBuy = true;
		remainingCards = false;

		// Seat 0 is the local human; any other seat is a bot.
		if (turn == 0) {
			enableTouchStock(true);
			enableTouchDiscardPile(true);
			humanPlayerHand.setExpandEnabled(true);
			// mustBuy was set just above, so the arrows, vibration and turn sound always run here.
			if (mustBuy) {
				CardSpriteManager.setTop(sptArrowStock);
				CardSpriteManager.setTop(sptArrowDiscardPile);
				showStockAndDiscardArrows();
				GameSoundsManager.INSTANCE.vibrate();
				GameSoundsManager.INSTANCE.playTurnStart();
			} else {
				hideStockAndDiscardArrows();
			}
		} else {
			// The bot starts unfinished and the expand button is blocked for the human.
			hasAIFinished = false;
			humanPlayerHand.setExpandEnabled(false);

			// Each AIManager.start call gets the bot's cards, its team melds and the other team's
			// melds, the team's meld threshold, whether it may use all its cards, which teams have
			// pots, the partner and next-seat card counts, and whether both pots remain.
			if (prefNumPlayers == 4) {
				// Seat 2 is the local player's partner, so it melds into playerMelds with the
				// local team's threshold.
				if (turn == 2) { //partner's turn
					int next = nextTurn(turn);

					// The partner count passed is seat 0's.
					AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, minPointsToMeldPlayer, canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0, players[0].getNumCards(), players[next].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
				} else { //rivals
					// For a rival, next is the following seat (an opponent) and partner the one
					// after; for example turn 1 with step 1 gives next 2 and partner 3.
					int next = nextTurn(turn);
					// Two steps ahead is the bot's partner.
					int partner = nextTurn(next);

					// Rivals meld into rivalMelds with the rival threshold.
					AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, players[partner].getNumCards(), players[next].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
				}
			} else {
				// With two players there is no partner, so its count is 0 and seat 0 is the next
				// seat.
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival, canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 0, players[0].getNumCards(), potBottom.numCards > 0 && potTop.numCards > 0);
			}
		}

		// Rotation is allowed again once the turn is set up.
		canChangeOrientation = true;
	}

	/**
	 * Ends the current turn: the human hand is compressed and the discard pile unframed; then
	 * either the round is scored or play passes on with a save.
	 */
	public void endTurn() {
		// The first-turn rule no longer applies after this.
		isFirstTurn = false;

		// The hand returns to its normal layout before anything else moves.
		humanPlayerHand.compress();
		humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
		discardPile.showFrame(false);
		enableTouchDiscardPile(true);

		// When isLastTurn was set, for example by a hand emptying with no pot left or by the stock
		// running out, the round ends instead of passing the turn.
		if (isLastTurn) {
			saveGame();
			endRound();
		} else {
			// Meld points are refreshed and the next seat gets the turn.
			updateMeldedPoints();
			players[turn].highlightBackground(false);
			// nextTurn wraps the seat index.
			nextTurn();
			mustBuy = true;
			saveGame();
			startTurn();
		}
	}

	/**
	 * Ends a round: scores it, records stats at most once, clears the saved game, appends the
	 * round scores, sends analytics and shows the end screen.
	 */
	public void endRound() {
		// Stats are recorded only while the saved copy's flag is false; points are computed in
		// both branches.
		if (!savedGameState.doSaveStats) {
			calculatePoints();

			// Win means strictly more points than the rivals.
			Stats.endHand(getApplicationContext(),
					pointsPlayerRound > pointsRivalRound,
					prefNumPlayers,
					AIManager.type,
					playerWentOut,
					rivalWentOut,
					pointsPlayerRound);
		} else {
			// Stats were already recorded, so points are only computed.
			calculatePoints();
		}

		// Marks the round as finished.
		isLastTurn = true;

		// Any later save records that stats were written.
		doSaveStats = true;

		// The save is cleared, so a restart begins a new game.
		SaveGameManager.clearSavedGame(getApplicationContext());

		savedActions.reset();
		savedDiscard.reset();

		deckNumCards.setVisible(false);

		// Each finished round adds one entry to both lists.
		pointsPlayerPerRound.add(pointsPlayerRound);
		pointsRivalPerRound.add(pointsRivalRound);

		// The result label for analytics is win, lose or tie.
		String result = "";
		if (pointsPlayerRound > pointsRivalRound) {
			result = "win";
		} else if (pointsPlayerRound < pointsRivalRound) {
			result = "lose";
		} else {
			result = "tie";
		}

		// Landscape is reported when the current code is one of the two landscape codes.
		String orientation = "Portrait";
		// A forced landscape preference with a matching code also counts.
		if (screenOrientation == this.landscapeOrientation1 || screenOrientation == this.landscapeOrientation2) {
			orientation = "Landscape";
		}

		// Event names depend on the mode.
		if (BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE) {
			AnalyticsManager.INSTANCE.sendEvent("SPGameWinLoseRatio", result,  "WinLoseRatio", -1L);
			AnalyticsManager.INSTANCE.sendEvent("SPGameOrientation", orientation, "Orientation", -1L);
		} else {
			AnalyticsManager.INSTANCE.sendEvent("MPGameWinLoseRatio", result,  "WinLoseRatio", -1L);
			AnalyticsManager.INSTANCE.sendEvent("MPGameOrientation", orientation, "Orientation", -1L);
		}

		// Shows the scores on the end view.
		showEndGameScreen();
	}

	/**
	 * Tells whether a team may use all its cards. NONE is always yes. DIRTY and CLEAN are also yes
	 * while pots remain and the team has none. Otherwise the team needs a meld of at least 7
	 * cards, which must be clean under CLEAN. Example: DIRTY, the team has its pot and melds of 5
	 * and 7 cards, so the result is true.
	 */
	public  boolean canUseAllCards(final boolean isPlayerTeam, final boolean discardRule) {
		boolean canUse = true;
		int l;
		// No going-out condition: true.
		if (prefGoOutCond == GO_OUT_NONE) {
			canUse = true;
		} else if (prefGoOutCond == GO_OUT_DIRTY) {
			// Each team is checked against its own melds and pot flag.
			if (isPlayerTeam) {
				// With its pot already taken the team needs a qualifying meld.
				if (playerGotPot >= 0) {
					l = playerMelds.melds.size();
					canUse = false;
					for (int i = 0; i < l; i++) {
						if (playerMelds.melds.get(i).meld.cards.numCards >= 7) {
							// With discardRule true a qualifying meld gives false, so whenever a
							// meld is required the result is false; the calls shown pass false.
							if (discardRule) {
								canUse = false;
							} else
								canUse = true;
							break;
						}
					}
				} else {
					// Pots still on the table let the team empty its hand, because doing so takes
					// a pot.
					if (potTop.numCards > 0 || potBottom.numCards > 0) {
						canUse = true;
					} else {
						l = playerMelds.melds.size();
						canUse = false;
						for (int i = 0; i < l; i++) {
							if (playerMelds.melds.get(i).meld.cards.numCards >= 7) {
								if (discardRule) {
									canUse = false;
								} else
									canUse = true;
								break;
							}
						}
					}

				}
			} else {
				if (rivalGotPot >= 0) {
					l = rivalMelds.melds.size();
					canUse = false;
					for (int i = 0; i < l; i++) {
						if (rivalMelds.melds.get(i).meld.cards.numCards >= 7) {
							if (discardRule) {
								canUse = false;
							} else
								canUse = true;
							break;
						}
					}
				} else {
					if (potTop.numCards > 0 || potBottom.numCards > 0) {
						canUse = true;
					} else {
						l = rivalMelds.melds.size();
						canUse = false;
						for (int i = 0; i < l; i++) {
							if (rivalMelds.melds.get(i).meld.cards.numCards >= 7) {
								if (discardRule) {
									canUse = false;
								} else
									canUse = true;
								break;
							}
						}
					}
				}
			}
		} else {
			// CLEAN: the same checks, but the meld must also be clean.
			if (isPlayerTeam) {
				if (playerGotPot >= 0) {
					l = playerMelds.melds.size();
					canUse = false;
					for (int i = 0; i < l; i++) {
						// Both length and cleanliness are required.
						if (playerMelds.melds.get(i).meld.cards.numCards >= 7 && playerMelds.melds.get(i).meld.isClean) {
							if (discardRule) {
								canUse = false;
							} else
								canUse = true;
							break;
						}
					}
				} else {
					if (potTop.numCards > 0 || potBottom.numCards > 0) {
						canUse = true;
					} else {
						l = playerMelds.melds.size();
						canUse = false;
						for (int i = 0; i < l; i++) {
							if (playerMelds.melds.get(i).meld.cards.numCards >= 7 && playerMelds.melds.get(i).meld.isClean) {
								if (discardRule) {
									canUse = false;
								} else
									canUse = true;
								break;
							}
						}
					}

				}
			} else {
				if (rivalGotPot >= 0) {
					l = rivalMelds.melds.size();
					canUse = false;
					for (int i = 0; i < l; i++) {
						if (rivalMelds.melds.get(i).meld.cards.numCards >= 7 && rivalMelds.melds.get(i).meld.isClean) {
							if (discardRule) {
								canUse = false;
							} else
								canUse = true;
							break;
						}
					}
				} else {
					if (potTop.numCards > 0 || potBottom.numCards > 0) {
						canUse = true;
					} else {
						l = rivalMelds.melds.size();
						canUse = false;
						for (int i = 0; i < l; i++) {
							if (rivalMelds.melds.get(i).meld.cards.numCards >= 7 && rivalMelds.melds.get(i).meld.isClean) {
								if (discardRule) {
									canUse = false;
								} else
									canUse = true;
								break;
							}
						}
					}
				}
			}
		}
		// canUse starts true; only the branches above change it.
		return canUse;
	}

	/**
	 * Called when a hand empties. When the team already has a pot, or no pots are left, the round
	 * will end and that team went out. Otherwise the top pot, or failing that the bottom pot, goes
	 * into the hand, the team's pot seat is recorded, undo is cleared and the game is saved.
	 */
	public void handleEndCards(final boolean aiCallBack, final boolean aiFinished) {
		// The went-out flags are recomputed on each call.
		playerWentOut = false;
		rivalWentOut = false;
		boolean isLast = false;
		// Four players split teams by seats 0 and 2 versus 1 and 3; two players split seat 0
		// against the other seat.
		if (prefNumPlayers == 4) {
			// Seats 0 and 2 belong to the local team.
			if (turn == 0 || turn == 2) {
				// The team already has a pot, so emptying the hand ends the round.
				if (playerGotPot >= 0) {
					isLast = true;
					playerWentOut = true;
				} else if (potTop.numCards > 0) {
					isLast = false;
				} else if (potBottom.numCards > 0) {
					isLast = false;
				} else {
					// No pots remain, so emptying the hand ends the round.
					isLast = true;
					playerWentOut = true;
				}
			} else {
				if (rivalGotPot >= 0) {
					isLast = true;
					rivalWentOut = true;
				} else if (potTop.numCards > 0) {
					isLast = false;
				} else if (potBottom.numCards > 0) {
					isLast = false;
				} else {
					isLast = true;
					rivalWentOut = true;
				}
			}
		} else {
			// With two players seat 0 is the local team and any other seat the opponent.
			if (turn == 0) {
				if (playerGotPot >= 0) {
					isLast = true;
					playerWentOut = true;
				} else if (potTop.numCards > 0) {
					isLast = false;
				} else if (potBottom.numCards > 0) {
					isLast = false;
				} else {
					isLast = true;
					playerWentOut = true;
				}
			} else {
				if (rivalGotPot >= 0) {
					isLast = true;
					rivalWentOut = true;
				} else if (potTop.numCards > 0) {
					isLast = false;
				} else if (potBottom.numCards > 0) {
					isLast = false;
				} else {
					isLast = true;
					rivalWentOut = true;
				}
			}
		}
		// A bot that ended the round is marked finished, and the AI timer is reset so its next
		// tick ends the turn.
		if (isLast) {
			isLastTurn = true;
			// aiCallBack is true only when a bot triggered this.
			if (aiCallBack) {
				hasAIFinished = true;
				AITimer.reset();
			}
		} else {
			// The top pot is taken first, so the bottom pot stays for a second team.
			if (potTop.numCards > 0) {
				// The sprites are placed at the top pot position first, so the animation starts
				// from the pot instead of the old spots.
				potTop.startLoop();
				while (potTop.next()) {
					CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
					CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
				}
				// The icon marks the seat that took a pot.
				players[turn].showIcon(true);
				// The pot cards join the hand.
				players[turn].add(potTop);
				potTop.reset();
				// Recorded so the pot message names who took it.
				potTurn = turn;
				players[turn].update();
				// After the pot cards arrive, a bot resumes and the pot notice opens.
				cardsAnimation.animate(
						players[turn],
						true,
						new IAnimationCallBack() {
							// The done flag makes the body run once even if the callback fires
							// more than once.
							boolean done = false;
							@Override
							public void onAnimationEnd() {
								// The body runs only on the first call.
								if (!done) {
									done = true;
									potTopBackCard = null;
									if (aiCallBack) {
										canChangeOrientation = true;
										hasAIFinished = aiFinished;
										handleAIPlayer();
									}
									// The pot notice is shown only for the top pot.
									showDialogOnUi(DIALOG_POT);
								}
							}
						});
				// The taking team is recorded by seat.
				if (prefNumPlayers == 4) {
					if (turn == 0 || turn == 2) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				} else {
					if (turn == 0) {
						playerGotPot = turn;
					} else {
						rivalGotPot = turn;
					}
				}
				// Taking a pot cannot be undone, so the undo stack is cleared and the game saved.
				savedActions.reset();
				checkEnableUndoButton();
				// The saved game now includes the pot.
				saveGame();
				GameSoundsManager.INSTANCE.playPot();
			} else {
				// With no top pot left, the bottom pot is taken the same way, without the notice.
				if (potBottom.numCards > 0) {
					potBottom.startLoop();
					while (potBottom.next()) {
						CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
						CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
					}
					players[turn].showIcon(true);
					players[turn].add(potBottom);
					potBottom.reset();
					players[turn].update();
					// As above, a bot resumes after the animation.
					cardsAnimation.animate(
							players[turn],
							true,
							new IAnimationCallBack() {
								boolean done = false;
								@Override
								public void onAnimationEnd() {
									if (!done) {
										done = true;
										potBottomBackCard = null;
										if (aiCallBack) {
											canChangeOrientation = true;
											hasAIFinished = aiFinished;
											handleAIPlayer();
										}
									}
								}
							});
					if (prefNumPlayers == 4) {
						if (turn == 0 || turn == 2) {
							playerGotPot = turn;
						} else {
							rivalGotPot = turn;
						}
					} else {
						if (turn == 0) {
							playerGotPot = turn;
						} else {
							rivalGotPot = turn;
						}
					}
					savedActions.reset();
					checkEnableUndoButton();
					saveGame();
					GameSoundsManager.INSTANCE.playPot();
				}
			}
		}
	}

	/**
	 * Scores the round for both teams: going out, pot penalty, run bonuses for melds of 7 or more
	 * cards, melded card points and minus the points of cards still in hand. Each total is clamped
	 * at 0 and added to the game total.
	 */
	public void calculatePoints() {
		int l, k;
		// Going out is worth 100.
		if (playerWentOut) {
			pointsPlayerGoingOut = 100;
		} else {
			pointsPlayerGoingOut = 0;
		}
		if (rivalWentOut) {
			pointsRivalGoingOut = 100;
		} else {
			pointsRivalGoingOut = 0;
		}
		// A team that took a pot has no pot penalty; a team whose rivals took one while it did not
		// loses 100.
		if (playerGotPot >= 0) {
			pointsPlayerPot = 0;
		} else if (rivalGotPot >= 0) {
			pointsPlayerPot = -100;
		}
		// The rival pot penalty is set the same way.
		if (rivalGotPot >= 0) {
			pointsRivalPot = 0;
		} else if (playerGotPot >= 0) {
			pointsRivalPot = -100;
		}
		// The run and card tallies are reset before counting.
		pointsPlayerCleanRuns = 0;
		pointsPlayerDirtyRuns = 0;
		pointsPlayerRunsAK = 0;
		pointsPlayerRunsAA = 0;
		pointsPlayerCardsMelded = 0;
		// Player
		l = playerMelds.melds.size();
		// Every meld adds its card points, and melds of 7 or more cards also add a run bonus.
		for (int i = 0; i < l; i++) { 
			// k is the meld's card count.
			k = playerMelds.melds.get(i).meld.numCards;
			// Only melds of 7 or more cards earn bonuses.
			if (k >= 7) {
				// A meld that is not clean scores 100, except that a half-clean meld earns no
				// bonus when half-clean runs are allowed.
				if (!playerMelds.melds.get(i).meld.isClean) {
					// prefAllowHalfCleanRuns is false from updateRules, so every dirty run scores
					// 100 unless a loaded game says otherwise.
					if (prefAllowHalfCleanRuns) {
						if (!playerMelds.melds.get(i).meld.isHalfClean) {
							pointsPlayerDirtyRuns += 100;
						}
					} else {
						pointsPlayerDirtyRuns += 100;
					}
				} else {
					// Clean bonuses by length: 14 cards gives 1000 (or 200), 13 cards gives 500
					// (or 200), any other length from 7 gives 200.
					if (playerMelds.melds.get(i).meld.numCards == 14) {
						if (prefAAWorth1000)
							pointsPlayerRunsAA += 1000;
						else 
							pointsPlayerRunsAA += 200;
					} else if (playerMelds.melds.get(i).meld.numCards == 13) { 
						// pref2AWorth500 decides 500 or 200 for 13 cards.
						if (pref2AWorth500)
							pointsPlayerRunsAK += 500;
						else
							pointsPlayerRunsAK += 200;
					} else {
						// Other clean runs give 200.
						pointsPlayerCleanRuns += 200;
					}
				}
			}
			// Every melded card adds its points, whatever the meld length.
			playerMelds.melds.get(i).meld.cards.startLoop();
			while (playerMelds.melds.get(i).meld.cards.next())
				pointsPlayerCardsMelded += playerMelds.melds.get(i).meld.cards.card.points;
		}
		pointsRivalCleanRuns = 0;
		pointsRivalDirtyRuns = 0;
		// Rival - AI
		pointsRivalRunsAK = 0;
		pointsRivalRunsAA = 0;
		pointsRivalCardsMelded = 0;
		l = rivalMelds.melds.size();
		for (int i = 0; i < l; i++) {// Find the Runs
			k = rivalMelds.melds.get(i).meld.numCards;
			if (k >= 7) {
				if (!rivalMelds.melds.get(i).meld.isClean) {
					if (prefAllowHalfCleanRuns) {
						if (!rivalMelds.melds.get(i).meld.isHalfClean) {
							pointsRivalDirtyRuns += 100;
						}
					} else {
						pointsRivalDirtyRuns += 100;
					}
				} else {
					if (rivalMelds.melds.get(i).meld.numCards == 14) {
						if (prefAAWorth1000)
							pointsRivalRunsAA += 1000;
						else
							pointsRivalRunsAA += 200;
					} else if (rivalMelds.melds.get(i).meld.numCards == 13) {
						if (pref2AWorth500)
							pointsRivalRunsAK += 500;
						else
							pointsRivalRunsAK += 200;
					} else {
						pointsRivalCleanRuns += 200;
					}
				}
			}
			rivalMelds.melds.get(i).meld.cards.startLoop();
			while (rivalMelds.melds.get(i).meld.cards.next())
				pointsRivalCardsMelded += rivalMelds.melds.get(i).meld.cards.card.points;
		}
		// Cards still held are subtracted from the holding team.
		pointsPlayerCardsHands = 0;
		pointsRivalCardsHands = 0;
		Deck d;
		// With four players seats 0 and 2 count for the local team and 1 and 3 for the rivals;
		// with two, seat 0 against seat 2.
		if (prefNumPlayers == 4) {
			for (int i = 0; i < prefNumPlayers; i++) {
				d = players[i].getCards();
				// Each hand's points are subtracted from its team.
				if (i == 0 || i == 2) {
					d.startLoop();
					while (d.next())
						pointsPlayerCardsHands -= d.card.points;
				} else {
					d.startLoop();
					while (d.next())
						pointsRivalCardsHands -= d.card.points;
				}
			}
		} else {
			// Two players: seat 0 against seat 2.
			d = players[0].getCards();
			d.startLoop();
			while (d.next())
				pointsPlayerCardsHands -= d.card.points;
			d = players[2].getCards();
			d.startLoop();
			while (d.next())
				pointsRivalCardsHands -= d.card.points;
		}
		// PONTUAÇÃO RODADA
		pointsPlayerRound = 0;
		// Example: going out 100, one clean run 200, melded cards 180 and nothing left in hand
		// gives 480. A rival with -45 in hand, 60 melded and a -100 pot penalty totals -85 and is
		// clamped to 0.
		pointsPlayerRound += pointsPlayerGoingOut;
		pointsPlayerRound += pointsPlayerCardsHands;
		pointsPlayerRound += pointsPlayerCardsMelded;
		pointsPlayerRound += pointsPlayerCleanRuns;
		pointsPlayerRound += pointsPlayerDirtyRuns;
		pointsPlayerRound += pointsPlayerPot;
		pointsPlayerRound += pointsPlayerRunsAA;
		pointsPlayerRound += pointsPlayerRunsAK;
		// A negative round total is raised to 0.
		if (pointsPlayerRound < 0)
			pointsPlayerRound = 0;
		// The clamped round total is added to the game total.
		pointsPlayerGame += pointsPlayerRound;
		pointsRivalRound = 0;
		pointsRivalRound += pointsRivalGoingOut;
		pointsRivalRound += pointsRivalCardsHands;
		pointsRivalRound += pointsRivalCardsMelded;
		pointsRivalRound += pointsRivalCleanRuns;
		pointsRivalRound += pointsRivalDirtyRuns;
		pointsRivalRound += pointsRivalPot;
		pointsRivalRound += pointsRivalRunsAA;
		pointsRivalRound += pointsRivalRunsAK;
		if (pointsRivalRound < 0)
			pointsRivalRound = 0;
		pointsRivalGame += pointsRivalRound;
	}

	/**
	 * Clears the back card of the pot that was taken, then lets a bot continue when a bot
	 * triggered it.
	 */
	public void handleEndCardsAI(final boolean isTopPot, final boolean aiCallBack,
			final boolean aiFinished) {
		// The top or bottom back card is cleared according to isTopPot.
		if (isTopPot) {
			potTopBackCard = null;
		} else {
			potBottomBackCard = null;
		}
		// Only bot-triggered calls resume the AI.
		if (aiCallBack) {
			canChangeOrientation = true;
			hasAIFinished = aiFinished;
			handleAIPlayer();
		}
	}

	/**
	 * Reverts the last saved meld action of the human: cards leave the meld (or the new meld is
	 * removed) and go back to the hand, cards from the discard pile return to it if used, and the
	 * went-out state is cleared.
	 */
	public  void undoLast() {
		// Nothing saved: only a hint is shown.
		if (savedActions.numActions == 0) {
			this.showToast(getResources().getString(R.string.hint_cant_undo));
		} else {
			// The newest action is the last filled slot.
			AIAction lastAction = savedActions.actions[savedActions.numActions - 1];
			// dest set means cards were added to an existing meld; otherwise the action created a
			// new meld.
			if (lastAction.dest != null) {
				// The cards leave the meld, then the matching sprite is re-laid out by adding an
				// empty deck to it.
				lastAction.dest.meld.remove(lastAction.cards);	
				// Empty deck, used only to trigger the re-layout.
				Deck d = new Deck();
				MeldSprite m = null;
				for (int i = 0; i < playerMelds.melds.size(); i++) {
					MeldSprite sp = playerMelds.melds.get(i);
					if (sp.meld.equals(lastAction.dest.meld)) {
						m = sp;
						break;
					}
				}
				// The meld is re-laid out only if it is found among playerMelds.
				if (m != null) playerMelds.addToMeld(m, d);
			} else {
				// A new meld is removed whole.
				playerMelds.removeMeld(lastAction.createdMeld);
			}
			// The cards go back to seat 0 at normal scale.
			players[0].add(lastAction.cards);
			// Their scale returns to 1.
			CardSpriteManager.setScale(lastAction.cards, 1.0f);
			// When the discard pile was used, every hand card also found in the turn-start
			// snapshot goes back to the pile and the player must draw again.
			if (lastAction.hasDiscardUsed == 1) {
				// Card from the discard was used in a meld
				Deck playerCards = players[0].getCards();
				// The snapshot lists the pile as it was when the turn started.
				savedDiscard.startLoop();
				while (savedDiscard.next()) {
					if (playerCards.indexOf(savedDiscard.card) >= 0) {
						players[0].remove(savedDiscard.card);
						discardPile.add(savedDiscard.card);
					}
				}
				// The pile and stock can be touched again.
				mustBuy = true;
				enableTouchDiscardPile(true);
				enableTouchStock(true);
				discardPile.update();
				cardsAnimation.animate(discardPile, true, true,
						null);
			}
			// A card is back in hand, so the round can no longer be ending.
			isLastTurn = false;
			playerWentOut = false;
			players[0].deselectAll();
			// The action is removed and the button state and points refreshed.
			savedActions.remove(lastAction);
			checkEnableUndoButton();
			updateMeldedPoints();
			playerMelds.update();
			cardsAnimation.animate(playerMelds, true, null);
			players[0].update();
			cardsAnimation.animate(players[0], true, null);
		}
	}

	/**
	 * Human draw from the stock: allowed only in the local player's turn, before drawing, with
	 * cards left. When the last card is drawn the top pot (or else the bottom pot) becomes the
	 * stock; with no pots left the round will end.
	 */
	public void onTouchStock() {
		// Other seats' turns only show a hint.
		if (turn == 0) {
			// Both a pending draw and a non-empty stock are needed.
			if (mustBuy && deck.numCards > 0) {
				// The stock sprites are updated before the top card leaves.
				cardsAnimation.updateStockSprites();
				// Drawing cancels a closed-discard selection and its tint.
				if (discardPileTop != null) {
					Sprite top = CardSpriteManager.get(discardPileTop);
					if (top != null)
						top.setColor(1.0f, 1.0f, 1.0f);
					discardPileTop = null;
				}
				// The top card goes to seat 0.
				players[0].add(deck.removeTop());
				players[0].update();
				cardsAnimation.animate(
						players[0],
						true,
						new IAnimationCallBack() {
							@Override
							public void onAnimationEnd() {
								canChangeOrientation = true;
							}
						});
				// The player is now in the meld and discard phase.
				mustBuy = false;
				showOnlyDiscardArrow();
				enableTouchMelds(true);
				// The count is zero-padded below 10: 7 becomes "07".
				if (deck.numCards < 10) {
					deckNumCards.setText("0" + deck.numCards);
				} else {
					deckNumCards.setText("" + deck.numCards);
				}
				GameSoundsManager.INSTANCE.playCard();
				// The stock is empty after this draw.
				if (deck.numCards == 0) {
					// The top pot is joined to the stock, its back card flies onto the stock, and
					// the pot notice is shown.
					if (potTop.numCards > 0) {
						// The pot cards now form the stock.
						deck.join(potTop);
						potTop.reset();
						// At the end of the move the back card sinks under the stock and the
						// counter updates.
						cardsAnimation.move(
								potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
									@Override
									public void onAnimationEnd() {
										CardSpriteManager
										.setBottomLowLevel(potTopBackCard);
										if (deck.numCards < 10) {
											deckNumCards.setText("0"
													+ deck.numCards);
										} else {
											deckNumCards
											.setText("" + deck.numCards);
										}
										potTopBackCard = null;
									}
								});
						// Recorded so the message can say the pot went to the stock.
						potTurn = turn;
						showDialogOnUi(DIALOG_POT);
						// Returns before saveGame; the pot branches do not save here.
						return;
					} else if (potBottom.numCards > 0) {
						deck.join(potBottom);
						potBottom.reset();
						cardsAnimation.move(
								potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
									@Override
									public void onAnimationEnd() {
										CardSpriteManager
										.setBottomLowLevel(potBottomBackCard);
										if (deck.numCards < 10) {
											deckNumCards.setText("0"
													+ deck.numCards);
										} else {
											deckNumCards
											.setText("" + deck.numCards);
										}
										potBottomBackCard = null;
									}
								});
						// Returns before saveGame as well.
						return;
					} else {
						// No pots either: the round ends at the end of this turn.
						isLastTurn = true;
					}
				}
				// Saves after a normal draw.
				saveGame();
			} else {
				// The hint is skipped when the stock is empty.
				if (deck.numCards > 0)
					this.showToast(getString(R.string.already_bought_discard_one_card));
			}
		} else {
			this.showToast(getString(R.string.wait_your_time_to_play));
		}
	}
	
	/**
	 * Handles discard pile taps for the human. Before drawing, a tap picks up: with a closed pile
	 * it toggles selection of the top card for melding, with an open pile it takes the whole pile.
	 * After drawing, a tap discards the one selected card, subject to the going-out and
	 * bought-card rules.
	 */
	public void onTouchDiscardPile() {	
		if (turn == 0) {
			try {
				// Before drawing, the tap means picking up.
				if (mustBuy) {
					// An empty pile does nothing.
					if (discardPile.meld.numCards != 0) {
						// Closed pile: the tap only selects or deselects the top card; the pile
						// moves when that card is melded.
						if (!prefOpenDiscard) {
							// A second tap deselects and raises the stock arrow again.
							if (discardPileTop != null) { // clicking again on discard pile to return card
								Sprite top = CardSpriteManager.get(discardPileTop);
								if (top != null) {
									top.setColor(1, 1, 1);		
								}
								discardPileTop = null;
								CardSpriteManager.setTop(sptArrowStock);
							} else {
								// The top card is selected and tinted.
								discardPileTop = discardPile.meld.cards.last();
								Sprite top = CardSpriteManager.get(discardPileTop);
								if (top != null) {
									top.setColor(0.83f, 0.75f, 0.43f);									
								}
							}
						} else {
							// Open pile: the whole pile moves to the hand.
							cardBought = null;
							// A single card is remembered as cardBought. It cannot be taken when
							// the hand's only card is the same card.
							if (discardPile.meld.numCards == 1) {
								// Taking the single card in that case would leave nothing to
								// discard.
								if (players[0].getNumCards() == 1 && players[0].get(0).isSame(discardPile.meld.get(0))) {
									showToast(getResources().getString(R.string.hint_cant_pick_discard_single));
									return;
								}
								// cardBought is the one card taken.
								cardBought = discardPile.meld.get(0);
							}
							// The frame marks the pile as taken this turn.
							discardPile.showFrame(true);
							
							// removeAll empties the pile into the hand.
							players[0].add(discardPile.meld.removeAll());
							players[0].update();
							discardPile.update();	
							cardsAnimation.animate(players[0], true, null);	
							cardsAnimation.animate(discardPile, false, false, null);
							GameSoundsManager.INSTANCE.playCard();
							// The player has now drawn.
							mustBuy = false;
							showOnlyDiscardArrow();
						}
					}
				} else if (minPointsToMeldPlayer > 0 && savedActions.numActions > 0 && playerMeldedPoints < minPointsToMeldPlayer){
					// With a minimum set and melds started but below it, the tap is ignored.
					// Example: minimum 50, one action saved, 30 points melded.
					return;
				} else {
					// Exactly one card must be selected to discard.
					if (players[0].getSelectedCards().numCards == 1) {
						// Discarding the last card is refused when the team may not use all its
						// cards.
						if (players[0].getNumCards() == 1 && !canUseAllCards(true, false)) {
							showDialogOnUi(DIALOG_CANT_GO_OUT);
							return;
						} else if (players[0].getSelectedCards().getTop().isSame(cardBought)) {
							// The bought card on the first turn goes back, the player must draw
							// again, unless auto-discard applies.
							if (isFirstTurn) {
								// prefDiscardFirstAuto is true from updateRules, so this branch is
								// reached only in a loaded game that turned it off.
								if (!prefDiscardFirstAuto) {
									mustBuy = true;
									CardSpriteManager.setTop(sptArrowStock);
									hideStockAndDiscardArrows();
									showToast(getResources().getString(R.string.hint_buy_again));
									
									// The bought card is returned to the pile, with no end of
									// turn.
									if (discardPile.meld.add(players[0].getSelectedCards())) {
										players[0].removeSelectedCards();
										players[0].update();
										discardPile.update();
										cardsAnimation.animate(players[0], false, null);
										
										// Rotation is blocked during the animation.
										canChangeOrientation = false;
										cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {									
											@Override
											public void onAnimationEnd() {
												canChangeOrientation = true;											
											}
										});
									}
								} else {
									// With no melds this turn only a hint is shown; otherwise a
									// dialog offers undo.
									if (savedActions.numActions == 0) {
										showToast(getResources().getString(R.string.hint_cant_discard));								
									} else {
										showDialogOnUi(DIALOG_CANT_DISCARD);
									}
									return;
								}
							} else {
								if (savedActions.numActions == 0) {
									showToast(getResources().getString(R.string.hint_cant_discard));								
								} else {
									showDialogOnUi(DIALOG_CANT_DISCARD);
								}
								return;
							}
						} else {
							// A normal discard: the pile touch is disabled at once so that a
							// second tap cannot discard again.
							if (discardPile.meld.add(players[0].getSelectedCards())) {
								// Disabled until the turn ends.
								enableTouchDiscardPile(false);
								players[0].removeSelectedCards();
								players[0].update();
								discardPile.update();
								cardsAnimation.animate(players[0], false, null);
								
								canChangeOrientation = false;
								// The turn ends when the card lands on the pile.
								cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {									
									@Override
									public void onAnimationEnd() {
										canChangeOrientation = true;
										endTurn();
									}
								});
								
								// An emptied hand is handled now, before the animation ends, so
								// isLastTurn is set before endTurn reads it.
								if (players[0].getNumCards() == 0) {
									handleEndCards(false, false);
								}
								
								// The bought-card rule ends with the turn.
								cardBought = null;
								
								players[0].deselectAll();
								
								hideStockAndDiscardArrows();
								
								// A discard cannot be undone.
								savedActions.reset();
								checkEnableUndoButton();
								
								GameSoundsManager.INSTANCE.playCard();
							}
						}
					} else {
						showToast(getResources().getString(R.string.hint_discard_one));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else {
			showToast(getString(R.string.wait_your_time_to_play));
		}
	}
	
	/**
	 * Creates a new meld for the human from the selected cards, plus the closed pile's top card if
	 * selected. It refuses invalid or too small sets, sets that would leave only the bought card,
	 * and going out when not allowed.
	 */
	public void onTouchMeldsTable() {	
		// Only seat 0 may meld, and only after drawing or selecting the pile's top card.
		if (turn != 0) {
			if (humanPlayerHand.getSelectedCards().numCards > 0) {
				showToast(getString(R.string.wait_your_time_to_play));
			}
			return;
		}
		// A selected pile top counts as drawing for melding.
		if (mustBuy && discardPileTop == null) {
			if (humanPlayerHand.getSelectedCards().numCards > 0) {
				showToast(getString(R.string.need_to_buy_before_melding));
			}
			return;
		}
		// Any error is printed and the touch ignored.
		try {
			// deckTemp collects the proposed meld.
			Deck deckTemp = new Deck();
			
			// The pile's top card leads the meld when selected.
			if (discardPileTop != null) { // for use when buying from discard pile
				deckTemp.addBottom(discardPileTop);
			}
			
			deckTemp.join(players[0].getSelectedCards());
			
			// Fewer than 3 cards: a hint, unless nothing is selected at all.
			if (deckTemp.numCards < 3) {
				if (deckTemp.numCards != 0) {
					showToast(getResources().getString(R.string.hint_invalid_game));
				}
				setArrowsAtTop();
				return;
			}
			
			// Only a valid new meld goes on.
			if (playerMelds.canCreateMeld(deckTemp)) {
				// If one card would remain and it is the bought card, the meld is refused, since
				// that card could not be discarded.
				if (players[0].getNumCards() - deckTemp.numCards == 1 && cardBought != null) {
					Card leftCard = null;
					Deck cards = players[0].getCards();
					cards.startLoop();
					while (cards.next()) {
						if (deckTemp.indexOf(cards.card) < 0)
							leftCard = cards.card;
					}
					// The remaining card is compared with the bought one.
					if (cardBought.isSame(leftCard)) {
						showToast(getString(R.string.impossible_to_meld_cannot_discard));
						return;
					}
				}
				// The meld is created first and removed again if going out is not allowed.
				MeldSprite meld = playerMelds.createNewMeld(deckTemp);
				// The remaining count offsets itself: deckTemp includes the pile top, which is not
				// in the hand, but the pile count still includes that card. Example: hand 5, two
				// selected plus the top, pile 4 gives 5 - 3 + 4 = 6, that is 3 hand cards plus the
				// 3 other pile cards.
				int numRemainingCardsOnPlayerHands = players[0].getNumCards() - deckTemp.numCards;
				// Only a pile pickup adds the pile count.
				if (discardPileTop != null) numRemainingCardsOnPlayerHands += discardPile.meld.cards.numCards;
				
				// One card or fewer left with going out forbidden: the meld is undone with a hint
				// that names the required run.
				if (numRemainingCardsOnPlayerHands <= 1 && !canUseAllCards(true, false)) {
					if (prefGoOutCond == GO_OUT_DIRTY) {
						showToast(getString(R.string.need_dirty_canasta_to_end));
					} else if (prefGoOutCond == GO_OUT_CLEAN) {
						showToast(getString(R.string.need_clean_canasta_to_end));
					}
					// The new meld is removed and the pile top's scale restored.
					playerMelds.removeMeld(meld);
					if (discardPileTop != null) {
						CardSpriteManager.setScale(discardPileTop, 1.0f);
					}
					humanPlayerHand.update();
					cardsAnimation.animate(humanPlayerHand, false, null);
					return;
				} else {
					checkNewMeldSound(meld.meld);
				}
				
				// An action is recorded for undo only when the pile was not used; a pile pickup
				// cannot be undone.
				AIAction action = new AIAction(deckTemp, meld.meld);
				
				// The pile top is now in the meld and the rest of the pile goes to the hand.
				if (discardPileTop != null) {
					// The top leaves the pile first.
					discardPile.meld.remove(discardPileTop);
					discardPile.showFrame(true);
					// removeAll puts the rest in the hand.
					players[0].add(discardPile.meld.removeAll());
					discardPile.update();
					Sprite top = CardSpriteManager.get(discardPileTop);
					if (top != null) {
						top.setColor(1, 1, 1);
					}
					
					// The player has drawn by taking the pile.
					mustBuy = false;
					discardPileTop = null;
					// Marks that the pile was used.
					action.hasDiscardUsed = 1;
					
					showOnlyDiscardArrow();
				} else {
					// Only this branch pushes the action onto the undo stack.
					action.createdMeld = meld;
					savedActions.add(action);
					checkEnableUndoButton();
				}
				// Points, hand and meld area are refreshed.
				updateMeldedPoints();
				players[0].removeSelectedCards();
				players[0].update();
				cardsAnimation.animate(players[0], true, null);
				playerMelds.update();
				
				// An empty hand is handled by handleEndCards; otherwise the went-out flag is
				// cleared.
				if (players[0].getNumCards() == 0) {
					handleEndCards(false, false);
				} else {
					playerWentOut = false;
				}
				
				// Going out ends the turn once the meld animation finishes.
				if (playerWentOut) {
					canChangeOrientation = false;
					cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {									
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = true;
							endTurn();
						}
					});
				} else {
					cardsAnimation.animate(playerMelds, true, null);
				}
				GameSoundsManager.INSTANCE.playCard();
			} else if (deckTemp.numCards != 0) {
				showToast(getResources().getString(R.string.hint_invalid_game));
			}
			
			// Arrows stay above the new meld.
			setArrowsAtTop();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sound is played only for clean melds: 14 cards, 13 cards, or any other length of 7 or more.
	 */
	private void checkNewMeldSound(Meld meld) {
		// Dirty melds make no sound here.
		if (meld.isClean) {
			if (meld.numCards == 14) {
				GameSoundsManager.INSTANCE.playCanasta1000();
			} else if (meld.numCards == 13) {
				GameSoundsManager.INSTANCE.playCanasta500();
			} else if (meld.numCards >= 7) {
				GameSoundsManager.INSTANCE.playCanastaClean();
			}							
		}
	}
	
	/**
	 * Adds the selected cards, plus the closed pile's top card if selected, to an existing meld,
	 * with the same turn, bought-card and going-out checks as creating a meld.
	 */
	public void onTouchMeld(MeldSprite mMeld) {
		if (turn != 0) {
			if (humanPlayerHand.getSelectedCards().numCards > 0) {
				showToast(getString(R.string.wait_your_time_to_play));
			}
			return;
		}
		if (mustBuy && discardPileTop == null) {
			if (humanPlayerHand.getSelectedCards().numCards > 0) {
				showToast(getString(R.string.need_to_buy_before_melding));
			}
			return;
		}
		try {
			Deck deckTemp = new Deck();
			if (discardPileTop != null) { // for use when buying from discard pile
				deckTemp.addBottom(discardPileTop);
			}
			deckTemp.join(players[0].getSelectedCards());
			
			// Only cards the meld accepts are added.
			if (mMeld.meld.canBeAdded(deckTemp)) {
				// Same bought-card check as for a new meld.
				if (players[0].getNumCards() - deckTemp.numCards == 1 && cardBought != null) {
					Card leftCard = null;
					Deck cards = players[0].getCards();
					cards.startLoop();
					while (cards.next()) {
						if (deckTemp.indexOf(cards.card) < 0)
							leftCard = cards.card;
					}
					if (cardBought.isSame(leftCard)) {
						showToast(getString(R.string.impossible_to_meld_cannot_discard));
						return;
					}
				}
				
				// The meld's size and cleanliness before adding decide which sound to play.
				int beforeNumCards = mMeld.meld.numCards;
				boolean beforeClean = mMeld.meld.isClean;
				// The cards are added first and removed again if going out is not allowed.
				playerMelds.addToMeld(mMeld, deckTemp);
				
				checkAddCardsToMeldSound(beforeNumCards, beforeClean, mMeld.meld);
				
				// Same offsetting count as in onTouchMeldsTable.
				int numRemainingCardsOnPlayerHands = players[0].getNumCards() - deckTemp.numCards;
				if (discardPileTop != null) numRemainingCardsOnPlayerHands += discardPile.meld.cards.numCards;
				
				// Going out forbidden: the added cards are taken back out of the meld.
				if (numRemainingCardsOnPlayerHands <= 1 && !canUseAllCards(true, false)) {
					if (prefGoOutCond == GO_OUT_DIRTY) {
						showToast(getString(R.string.need_dirty_canasta_to_end));
					} else if (prefGoOutCond == GO_OUT_CLEAN) {
						showToast(getString(R.string.need_clean_canasta_to_end));					
					}
					// The meld gives up exactly the cards added.
					mMeld.meld.remove(deckTemp);
					if (discardPileTop != null) {
						CardSpriteManager.setScale(discardPileTop, 1.0f);
					}
					humanPlayerHand.update();
					cardsAnimation.animate(humanPlayerHand, false, null);
					return;
				}
				
				// This form of action records the target meld, which undoLast uses through dest.
				AIAction action = new AIAction(deckTemp, mMeld, mMeld.meld);
				
				// Same pile pickup as for a new meld.
				if (discardPileTop != null) {
					discardPile.meld.remove(discardPileTop);
					discardPile.showFrame(true);
					players[0].add(discardPile.meld.removeAll());
					discardPile.update();
					Sprite top = CardSpriteManager.get(discardPileTop);
					if (top != null) {
						top.setColor(1, 1, 1);
					}
					
					mustBuy = false;
					discardPileTop = null;
					action.hasDiscardUsed = 1;
					
					showOnlyDiscardArrow();
				} else {
					// Only additions without a pile pickup are saved for undo.
					savedActions.add(action);
					checkEnableUndoButton();
				}
				updateMeldedPoints();
				players[0].removeSelectedCards();
				players[0].update();
				cardsAnimation.animate(players[0], true, null);
				playerMelds.update();
				
				// An empty hand is handled the same way as for a new meld.
				if (players[0].getNumCards() == 0) {
					handleEndCards(false, false);
				} else {
					playerWentOut = false;
				}
				
				if (playerWentOut) {
					canChangeOrientation = false;
					cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {									
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = true;
							endTurn();
						}
					});
				} else {
					cardsAnimation.animate(playerMelds, true, null);
				}
				
				GameSoundsManager.INSTANCE.playCard();
			} else if (deckTemp.numCards != 0) {
				showToast(getResources().getString(R.string.hint_invalid_game));
			}
			
			setArrowsAtTop();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays a sound when a meld crosses 7 cards, reaches 14 or 13 cards, or turns clean. Example:
	 * 6 to 7 clean plays the clean sound; 12 to 13 plays the 500 sound; a dirty meld of 9 that
	 * becomes clean plays the clean sound.
	 */
	private void checkAddCardsToMeldSound(int beforeNumCards, boolean beforeClean, Meld meld) {
		// Crossing 7 cards.
		if (beforeNumCards < 7 && meld.numCards >= 7) {
			checkNewMeldSound(meld);
		}
		// Reaching 14 is checked separately, so a single addition can play more than one sound.
		if (beforeNumCards < 14 && meld.numCards == 14) {
			checkNewMeldSound(meld);
		}
		// Reaching 13, or else turning clean.
		if (beforeNumCards < 13 && meld.numCards == 13) {
			checkNewMeldSound(meld);
		} else if (beforeClean == false && meld.isClean) {
			checkNewMeldSound(meld);
		}
	}
	
	/**
	 * Read by the stock touch area at each touch.
	 */
	public void enableTouchStock(boolean enable) {
		isStockTouchEnabled = enable;
	}
	
	/**
	 * Passed to the pile sprite.
	 */
	public void enableTouchDiscardPile(boolean enable) {
		discardPile.setTouchEnabled(enable);
	}
	
	/**
	 * Meld touches of both areas are enabled or disabled together.
	 */
	public void enableTouchMelds(boolean enable) {
		playerMelds.setTouchEnabled(enable);
		rivalMelds.setTouchEnabled(enable);
	}
	
	// ========================================================================
	// AI Stuff
	// ========================================================================
	
	public void handleAIPlayer() {
		// Advances a bot's turn by one step, called by AITimer ticks and by AIManager when it
		// finishes thinking. Pending pile cards come first, then the end of the turn if the bot is
		// finished, else AIManager's next action.
		Log.d("AITimer", "handleAIPlayer: " + System.currentTimeMillis());
		// Points are refreshed at each step.
		updateMeldedPoints();
		// After melding the pile's top card, the rest of the pile moves into the bot's hand.
		if (remainingCards) {
			// take the rest of the discard pile after using its top card
			Log.d("AITimer", "handleAIPlayer remainingCards");
			// The rest of the pile goes into the bot's hand.
			players[turn].add(discardPile.meld.removeAll());
			remainingCards = false;
			players[turn].update();
			discardPile.update();
			discardPile.showFrame(true);
			cardsAnimation.animate(players[turn], true, null);
			// Schedules the next step.
			AITimer.reset();
		} else {
			// showThinkingAnimation has an empty body here.
			showThinkingAnimation(true);
			// The bot is finished: the turn ends 250 ms later on the UI thread.
			if (hasAIFinished) {
				Log.d("AITimer", "handleAIPlayer hasAIFinished");
				showThinkingAnimation(false);
				// One-shot java.util.Timer that cancels itself after running.
				final Timer timer = new Timer();
				// The 250 ms gap lets the last animation start first.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								endTurn();
							}
						});
					}
				}, 250L);
			} else {
				// Runs AIManager's next action; ACTION_WAIT does nothing until the next call.
				switch (AIManager.getNextAction()) {
					// Waits for the AI to finish thinking.
					case AIManager.ACTION_WAIT:
						Log.d("AITimer", "ACTION_WAIT");
						break;
					case AIManager.ACTION_DISCARD:
						showThinkingAnimation(false);
						AIDiscard();
						break;
					case AIManager.ACTION_CREATE_MELD:
						showThinkingAnimation(false);
						AICreateNewMeld();
						break;
					case AIManager.ACTION_ADD_TO_MELD:
						showThinkingAnimation(false);
						AIAddCardToMeld();
						break;
					// The bot used all its cards.
					case AIManager.ACTION_USED_ALL:
						showThinkingAnimation(false);
						handleEndCards(true, false);
						break;
					case AIManager.ACTION_BUY_DISCARD:
						showThinkingAnimation(false);
						AIBuyFromDiscardPile();
						break;
					case AIManager.ACTION_BUY_STOCK:
						showThinkingAnimation(false);
						AIBuyFromStock();
						break;
					// The bot takes only the pile's top card, melds it, and takes the rest of the
					// pile on the next step.
					case AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD:
						showThinkingAnimation(false);
						// The top card is removed from the pile before melding.
						discardPile.meld.remove(discardPile.meld.cards.last());
						// The rest of the pile moves on the next step.
						remainingCards = true;
						discardPile.update();
						// AIManager.meld null means a new meld; otherwise the card is added to
						// that meld.
						if (AIManager.meld == null) {
							AICreateNewMeld();
						} else {
							AIAddCardToMeld();
						}
						// The bot has drawn.
						mustBuy = false;
						break;
					default:
						showThinkingAnimation(false);
						Log.d("AITimer", "handleAIPlayer switch default, doing nothing from here...");
						break;
				}
			}
		}
	}
	
	/**
	 * The bot draws from the stock on the update thread; an empty stock is refilled from the top
	 * or bottom pot, or else the round is flagged to end.
	 */
	public void AIBuyFromStock() {
		// Nothing happens once the engine has been released.
		if (mEngine != null) {
			// Scene changes run on the update thread.
			mEngine.runOnUpdateThread(new Runnable() {				
				@Override
				public void run() {
					GameSoundsManager.INSTANCE.playCard();
					cardsAnimation.updateStockSprites();
					// The top card goes to the bot and the AI timer is reset.
					players[turn].add(deck.removeTop());
					players[turn].update();
					cardsAnimation.animate(players[turn], true, null);
					AITimer.reset();
					
					// Zero-padded count.
					if (deck.numCards < 10) deckNumCards.setText("0" + deck.numCards);
					else 					deckNumCards.setText("" + deck.numCards);
					
					// Same pot-to-stock handling as onTouchStock.
					if (deck.numCards == 0) {
						// The top pot goes first.
						if (potTop.numCards > 0) {
							// The notice is shown before the pot joins the stock.
							potTurn = turn;
							// Opened through the UI thread.
							showDialogOnUi(DIALOG_POT);
							deck.join(potTop);
							potTop.reset();					
							cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {										
								@Override
								public void onAnimationEnd() {
									CardSpriteManager.setBottomLowLevel(potTopBackCard);
									if (deck.numCards < 10) deckNumCards.setText("0" + deck.numCards);
									else                    deckNumCards.setText("" + deck.numCards);
									potTopBackCard = null;
								}
							});
						} else if (potBottom.numCards > 0) {				
							// Without a top pot the bottom pot becomes the stock, without the
							// notice.
							deck.join(potBottom);
							potBottom.reset();	
							cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
								@Override
								public void onAnimationEnd() {
									CardSpriteManager.setBottomLowLevel(potBottomBackCard);
									if (deck.numCards < 10) deckNumCards.setText("0" + deck.numCards);
									else                    deckNumCards.setText("" + deck.numCards);
									potBottomBackCard = null;
								}
							});
						} else {
							// No pots: the round ends at the end of this turn.
							isLastTurn = true;
						}
					}
				}
			});
		}
	}
	
	/**
	 * The bot takes the whole discard pile on the update thread.
	 */
	public void AIBuyFromDiscardPile()
	{
		// Nothing happens once the engine is gone.
		if(mEngine != null) {
			mEngine.runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					GameSoundsManager.INSTANCE.playCard();
					discardPile.onUnselected();
					discardPile.showFrame(true);
					
					// removeAll empties the pile into the bot's hand.
					players[turn].add(discardPile.meld.removeAll());
					players[turn].update();
					discardPile.update();
					mustBuy = false;

					cardsAnimation.animate(discardPile, true, false, null);
					cardsAnimation.animate(players[turn], true, null);
					// Schedules the next step.
					AITimer.reset();
				}
			});
		}
	}
	
	/**
	 * The bot lays AIManager.deck as a new meld of its team; failures only reset the timer so the
	 * bot moves on.
	 */
	public void AICreateNewMeld()
	{
		if(mEngine != null) {
			mEngine.runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The team's meld area is chosen by seat.
					MeldsOnTable teamMelds;
					// With four players seat 2 melds with the local team; every other bot seat,
					// and the only bot in a two-player game, melds into rivalMelds.
					if(prefNumPlayers == 4) {
						if(turn == 2) {
							teamMelds = playerMelds;
						}
						else {
							teamMelds = rivalMelds;
						}
					}
					else {
						teamMelds = rivalMelds;
					}
					
					// Returns null when the cards do not form a meld.
					MeldSprite newMeld = teamMelds.createNewMeld(AIManager.deck);
					// On success the cards leave the hand and both hand and melds animate.
					if (newMeld != null)
					{
						GameSoundsManager.INSTANCE.playCard();
						checkNewMeldSound(newMeld.meld);
						
						players[turn].remove(AIManager.deck);
						players[turn].update();
						cardsAnimation.animate(players[turn], true, null);
						
						// The timer is reset on success and on failure.
						AITimer.reset();
						
						teamMelds.update();
						cardsAnimation.animate(teamMelds, true, null);	
					}
					else {
						// On failure only the timer is reset.
						AITimer.reset();
					}
				}
			});
		}
	}
	
	/**
	 * The bot adds AIManager.deck to AIManager.meld in its team's area, with the same team choice
	 * and failure handling.
	 */
	public void AIAddCardToMeld()
	{
		if(mEngine != null) {
			mEngine.runOnUpdateThread(new Runnable()
			{
				public void run()
				{
					// Same team choice as for new melds.
					MeldsOnTable teamMelds;
					if(prefNumPlayers == 4) {
						if(turn == 2) {
							teamMelds = playerMelds;
						}
						else {
							teamMelds = rivalMelds;
						}
					}
					else {
						teamMelds = rivalMelds;
					}
					
					// Size and cleanliness before adding, for the sounds.
					int beforeNumCards = AIManager.meld.meld.numCards;
					boolean beforeClean = AIManager.meld.meld.isClean;
					// addToMeld returns false when the cards are rejected.
					if (teamMelds.addToMeld(AIManager.meld, AIManager.deck))
					{
						GameSoundsManager.INSTANCE.playCard();
						checkAddCardsToMeldSound(beforeNumCards, beforeClean, AIManager.meld.meld);
						players[turn].remove(AIManager.deck);
						players[turn].update();
						cardsAnimation.animate(players[turn], true, null);
						
						AITimer.reset();
						
						teamMelds.update();
						cardsAnimation.animate(teamMelds, true, null);
					}
					else {
						AITimer.reset();
					}
				}
			});
		}
	}
	
	/**
	 * The bot discards AIManager.card; an empty hand goes to handleEndCards, otherwise the bot is
	 * marked finished so the next tick ends its turn.
	 */
	public void AIDiscard()
	{
		if(mEngine != null) {
			mEngine.runOnUpdateThread(new Runnable()
			{
				@Override
				public void run()
				{
					GameSoundsManager.INSTANCE.playCard();
					// The card leaves the hand and goes on the pile.
					players[turn].remove(AIManager.card);
					players[turn].update();
					
					// The card is placed on the pile.
					discardPile.meld.add(AIManager.card);
					discardPile.update();

					// An emptied hand may take a pot or end the round.
					if (players[turn].getNumCards() == 0)
					{
						// Both flags true: a bot triggered it and the bot is finished.
						handleEndCards(true, true);
					}
					else
					{
						cardsAnimation.animate(players[turn], true, new IAnimationCallBack() {
							public void onAnimationEnd() {
								canChangeOrientation = true;
							}
						});
						// The next AI step ends the turn.
						hasAIFinished = true;
						AITimer.reset();
					}
					// The pile animates in every case.
					cardsAnimation.animate(discardPile, true, false, null);
				}
			});
		}
	}
	
	/**
	 * Deals a round: one card starts the discard pile, 11 cards to each pot and 11 to each seat in
	 * play. With four players and jokers, 108 - 1 - 22 - 44 leaves 41 in the stock; with two
	 * players 63 remain. The layout and the first turn follow after a delay.
	 */
	public void dealCards()
	{
		// The pile is cleared before its first card.
		discardPile.reset();
		// The first card opens the pile.
		discardPile.add(deck.removeTop());
		
		// Each pot takes 11 cards from the top.
		potTop.join(deck.removeTopDeck(11));
		potBottom.join(deck.removeTopDeck(11));
		
		// Each pot's first card stands for the pile on the table.
		potTopBackCard = potTop.first();
		potBottomBackCard = potBottom.first();
		
		// Four players deal to every seat; two players deal only to seats 0 and 2.
		if(prefNumPlayers == 4) {
			for (int j = 0; j < 4; j++)
			{
				players[j].reset();
				players[j].add(deck.removeTopDeck(11));
			}
		}
		else {
			// Seats 1 and 3 stay empty.
			players[0].reset();
			players[0].add(deck.removeTopDeck(11));
	
			players[2].reset();
			players[2].add(deck.removeTopDeck(11));
		}

		/*
		 * Erase melds on the table.
		 */
		playerMelds.reset();
		// Meld areas are cleared again before showing the frames.
		rivalMelds.reset();
		
		// Every seat shows its background.
		for (int i = 0; i < 4; i++)
		{
			players[i].showBackground(true);
		}
		
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
		discardLegend.setVisible(prefShowMeldArea);
		
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);
		
		// AI ticks are ignored until the delayed start.
		hasGameStarted = false;
		// Points captions restart at zero.
		updateMeldedPoints();
		
		deckNumCards.setText("" + deck.numCards);
		// Low-level sprite order is reset.
		CardSpriteManager.resetLowLevel();
		
		// Rotation is blocked until the first turn starts.
		canChangeOrientation = false;
		
		// After CARD_MOVE[0] seconds the cards move to their places, the game is marked started,
		// the first turn begins and the game is saved; the handler unregisters itself.
		TimerHandler delay = new TimerHandler(AnimationSpeed.CARD_MOVE[0], new ITimerCallback()
		{
			public void onTimePassed(final TimerHandler pTimerHandler)
			{
				try {
					// All sprites are hidden before they animate in.
					CardSpriteManager.hideAll();
					if(potBottomBackCard != null) {
						cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
					}
					if(potTopBackCard != null) {
						cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
						CardSpriteManager.setTop(potTopBackCard);
					}
					
					// Seats are animated from 3 down to 0, so the human hand goes last.
					for(int i = 3; i >= 0; i--) {
						players[i].update();
						cardsAnimation.animate(players[i], true, null);
					}
					
					// The pile takes its position from the current layout.
					discardPile.startX = DISCARD_X;
					discardPile.startY = DISCARD_Y;
					discardPile.rotation = DISCARD_R;
					discardPile.update();
					cardsAnimation.animate(discardPile, false, true, null);
					
					// The stock moves to its layout spot.
					cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);
					
					// The handler removes itself, so the delayed start runs once.
					mScene.unregisterUpdateHandler(pTimerHandler);
					// AI ticks are accepted from here on.
					hasGameStarted = true;
					deckNumCards.setText("" + deck.numCards);
					deckNumCards.setVisible(true);
					CardSpriteManager.setTop(deckNumCards);
					
					for (int i = 0; i < 4; i++)
					{
						players[i].showBackground(true);
					}
					
					// The first turn begins, then the game is saved with the turn already set up.
					startTurn();
					
					// Saved after startTurn.
					saveGame();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mScene.registerUpdateHandler(delay);
	}
	
	/**
	 * Writes the current round to storage: piles, hands and melds as saved strings, turn and pot
	 * state, rule preferences and the per-round scores.
	 */
	private void saveGame() {
		// Each pile saves itself as a string.
		savedGameState.discardPile = discardPile.meld.cards.save();
		savedGameState.firstPlayer = firstPlayer;
		savedGameState.roundNum = roundNum;
		savedGameState.mustBuy = mustBuy;
		savedGameState.stock = deck.save();
		savedGameState.potTop = potTop.save();
		savedGameState.potBottom = potBottom.save();
		savedGameState.turn = turn;
		savedGameState.aiType = AIManager.type;
		savedGameState.playerGotPot = playerGotPot;
		savedGameState.rivalGotPot = rivalGotPot;
		// hasRoundFinished carries isLastTurn, so a reload resumes straight into endRound.
		savedGameState.hasRoundFinished = isLastTurn;
		savedGameState.playerWentOut = playerWentOut;
		savedGameState.rivalWentOut = rivalWentOut;
		
		// The rule preferences travel with the save, so a reload uses the same rules.
		savedGameState.prefNumPlayers = prefNumPlayers;
		savedGameState.prefDirection = prefDirection;
		savedGameState.prefTotalPoints = prefTotalPoints;
		savedGameState.prefAllowJoker = prefAllowJoker;
		savedGameState.prefAllowGroup = prefAllowGroup;
		savedGameState.prefOpenDiscard = prefOpenDiscard;
		savedGameState.prefDiscardFirstAuto = prefDiscardFirstAuto;
		savedGameState.pref2AWorth500 = pref2AWorth500;
		savedGameState.prefAAWorth1000 = prefAAWorth1000;
		savedGameState.prefAllowAA = prefAllowAA;
		savedGameState.prefAceUsage = prefAceUsage;
		savedGameState.prefAllowHalfCleanRuns = prefAllowHalfCleanRuns;
		savedGameState.prefGoOutCond = prefGoOutCond;
		savedGameState.prefMinPointsToMeldLowScore = prefMinPointsToMeldLowScore;
		savedGameState.prefMinPointsToMeldHighScore = prefMinPointsToMeldHighScore;
		
		// The stats flag is saved so statistics are not recorded twice for one hand.
		savedGameState.doSaveStats = doSaveStats;
		// The lists are copied into plain int arrays.
		savedGameState.pointsPlayerPerRound = new int[pointsPlayerPerRound.size()];
		for(int i = 0; i < pointsPlayerPerRound.size(); i++) {
			savedGameState.pointsPlayerPerRound[i] = pointsPlayerPerRound.get(i);
		}
		savedGameState.pointsRivalPerRound = new int[pointsRivalPerRound.size()];
		for(int i = 0; i < pointsRivalPerRound.size(); i++) {
			savedGameState.pointsRivalPerRound[i] = pointsRivalPerRound.get(i);
		}
		// Four hand strings, one per seat, including empty ones.
		savedGameState.playersCards = new String[4];
		for (int i = 0; i < 4; i++)
		{
			savedGameState.playersCards[i] = players[i].save();
		}
		
		// Meld areas are saved last.
		savedGameState.playerMelds = playerMelds.save();
		savedGameState.rivalMelds = rivalMelds.save();
		
		// The snapshot is written through SaveGameManager.
		SaveGameManager.saveGame(getApplicationContext(), savedGameState);
	}

    private void loadGame() {
        // Restores a saved single-player game: state and rules from the snapshot, the full deck
        // rebuilt, every pile reloaded, totals summed, thresholds recomputed, and the turn resumed
        // after the cards settle.
        turn = savedGameState.turn;
        roundNum = savedGameState.roundNum;
        mustBuy = savedGameState.mustBuy;
        firstPlayer = savedGameState.firstPlayer;
        playerGotPot = savedGameState.playerGotPot;
        rivalGotPot = savedGameState.rivalGotPot;
        playerWentOut = savedGameState.playerWentOut;
        rivalWentOut = savedGameState.rivalWentOut;
        doSaveStats = savedGameState.doSaveStats;
        // The player count and rules come from the save, not from the current preferences.
        prefNumPlayers = savedGameState.prefNumPlayers;
        prefDirection = savedGameState.prefDirection;
        prefTotalPoints = savedGameState.prefTotalPoints;
        prefAllowJoker = savedGameState.prefAllowJoker;
        prefAllowGroup = savedGameState.prefAllowGroup;
        prefOpenDiscard = savedGameState.prefOpenDiscard;
        prefDiscardFirstAuto = savedGameState.prefDiscardFirstAuto;
        pref2AWorth500 = savedGameState.pref2AWorth500;
        prefAAWorth1000 = savedGameState.prefAAWorth1000;
        prefAllowAA = savedGameState.prefAllowAA;
        prefAceUsage = savedGameState.prefAceUsage;
        prefAllowHalfCleanRuns = savedGameState.prefAllowHalfCleanRuns;
        prefGoOutCond = savedGameState.prefGoOutCond;
        prefMinPointsToMeldLowScore = savedGameState.prefMinPointsToMeldLowScore;
        prefMinPointsToMeldHighScore = savedGameState.prefMinPointsToMeldHighScore;

        // Put the jokers back into the deck or take them out, as the rules ask
        if (prefAllowJoker) {
            // Same joker handling as newGame, based on the saved rule.
            if (jokers.numCards != 0) {
                jokers.startLoop();
                while (jokers.next()) {
                    deckOriginal.addBottom(jokers.card);
                }
                jokers.reset();
            }
        } else {
            deckOriginal.startLoop();
            while (deckOriginal.next()) {
                if (deckOriginal.card.rank == Card.JOKER) {
                    jokers.addBottom(deckOriginal.remove(deckOriginal.card));
                }
            }
        }
        // deck holds every card again before the piles are loaded from it.
        deck.copyFrom(deckOriginal);

        // RULES is 1, plus 2 with groups, plus the ace usage; for example groups allowed with ace
        // usage 0 give 3.
        MeldsOnTable.RULES = 1;
        if (prefAllowGroup) {
            MeldsOnTable.RULES += 2;
        }
        // Ace usage is added here; updateRules does not add it.
        MeldsOnTable.RULES += prefAceUsage;
        // Meld areas take the new rules.
        MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;
        playerMelds.updateRules();
        rivalMelds.updateRules();
        // Open pile type 1, closed type 3.
        if (prefOpenDiscard) {
            discardPile.setType(1);
        } else {
            discardPile.setType(3);
        }
        // Scoring and AI flags follow the saved rules.
        Points.doAKWorth500 = pref2AWorth500;
        Points.doAAWorth1000 = prefAAWorth1000;
        Points.isAAAlowed = prefAllowAA;
        Points.isHalfCleanAllowed = prefAllowHalfCleanRuns;
        // AI settings follow the saved rules and difficulty.
        AIManager.areGroupsAllowed = prefAllowGroup;
        AIManager.isDiscardOpen = prefOpenDiscard;
        // The saved difficulty restores the AI type.
        AIManager.setType(savedGameState.aiType);
        AIManager.numPlayers = prefNumPlayers;
        // The layout is recomputed before cards are placed.
        updateOrientationConstants();

        // Game totals are rebuilt from the saved rounds; for example rounds of 300 and 450 give
        // 750.
        pointsPlayerGame = 0;
        pointsRivalGame = 0;
        // Both arrays are read with the same index, so they must be the same length.
        for (int i = 0; i < savedGameState.pointsPlayerPerRound.length; i++) {
            pointsPlayerPerRound.add(Integer.valueOf(savedGameState.pointsPlayerPerRound[i]));
            pointsRivalPerRound.add(Integer.valueOf(savedGameState.pointsRivalPerRound[i]));
            pointsPlayerGame += savedGameState.pointsPlayerPerRound[i];
            pointsRivalGame += savedGameState.pointsRivalPerRound[i];
        }

        // The discard pile is loaded only when its saved string is not empty.
        if (savedGameState.discardPile != null && savedGameState.discardPile.length() > 0) {
            discardPile.load(savedGameState.discardPile, deck);
        }
        // Each pile is loaded by name, with deck as the card source.
        potTop.load(savedGameState.potTop, deck);
        potBottom.load(savedGameState.potBottom, deck);
        // The back cards are the pots' first cards.
        potTopBackCard = potTop.first();
        potBottomBackCard = potBottom.first();
        int i;
        // All four seats are loaded.
        for (i = 0; i < 4; i++) {
            players[i].load(savedGameState.playersCards[i], deck);
        }
        // Both meld areas are reloaded.
        playerMelds.load(savedGameState.playerMelds, deck);
        rivalMelds.load(savedGameState.rivalMelds, deck);
        // The stock is loaded last.
        deck.load(savedGameState.stock, deck);

        // isLastTurn is rebuilt; a finished round is handled in startTurnLoaded through
        // hasRoundFinished.
        isLastTurn = false;
        // Same turn step as newGame.
        if (prefNumPlayers == 2) {
            turnInc = 2;
        } else {
            turnInc = 1;
        }
        turnInc *= prefDirection;
        pointsPlayerRound = 0;
        pointsRivalRound = 0;
        // Undo starts empty and the discard snapshot is retaken.
        savedActions.reset();
        checkEnableUndoButton();
        // Snapshot for undo.
        savedDiscard = discardPile.meld.cards.clone();

        // Frames and captions follow the preferences.
        playerMelds.showFrame(prefShowMeldArea);
        rivalMelds.showFrame(prefShowMeldArea);
        discardPile.showFrame(prefShowMeldArea);
        discardLegend.setVisible(prefShowMeldArea);
        playerMeldPointsText.setVisible(prefShowMeldPoints);
        rivalMeldPointsText.setVisible(prefShowMeldPoints);

        // Minimum points to meld depend on whether the team is below half the target score
        minPointsToMeldPlayer = 0;
        // Same threshold rule as newRound.
        minPointsToMeldRival = 0;
        // Only a positive target enables the thresholds.
        if (prefTotalPoints > 0) {
            if (pointsPlayerGame < prefTotalPoints * 0.5) {
                if (prefMinPointsToMeldLowScore > 0) {
                    minPointsToMeldPlayer = prefMinPointsToMeldLowScore;
                }
            } else if (prefMinPointsToMeldHighScore > 0) {
                minPointsToMeldPlayer = prefMinPointsToMeldHighScore;
            }
            if (pointsRivalGame < prefTotalPoints * 0.5) {
                if (prefMinPointsToMeldLowScore > 0) {
                    minPointsToMeldRival = prefMinPointsToMeldLowScore;
                }
            } else if (prefMinPointsToMeldHighScore > 0) {
                minPointsToMeldRival = prefMinPointsToMeldHighScore;
            }
        }
        // Points captions are refreshed.
        updateMeldedPoints();

        // Pot icons are restored for the seats that took pots.
        if (playerGotPot >= 0) {
            players[playerGotPot].showIcon(true);
        }
        if (rivalGotPot >= 0) {
            players[rivalGotPot].showIcon(true);
        }
        // Rotation is blocked and the entities are moved into place.
        canChangeOrientation = false;
        // Applies the layout.
        updateScreenEntities();
        players[turn].highlightBackground(false);
        // The current seat gets a 30 s timeout.
        players[turn].resetTimeOut(30.0F);
        for (int j = 0; j < 4; j++) {
            players[j].showBackground(true);
        }
        // Zero-padded count.
        if (deck.numCards < 10) {
            deckNumCards.setText("0" + deck.numCards);
        } else {
            deckNumCards.setText("" + deck.numCards);
        }
        // Pot back cards move to their spots.
        if (potBottomBackCard != null) {
            cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
        }
        if (potTopBackCard != null) {
            cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
        }
        // Hands animate from seat 3 down to 0.
        for (i = 3; i >= 0; i--) {
            players[i].update();
            cardsAnimation.animate(players[i], true, null);
        }

        // Resume the turn once the cards have been dealt to their places
        TimerHandler delay = new TimerHandler(AnimationSpeed.CARD_MOVE[2], new ITimerCallback() {
            // After CARD_MOVE[2] seconds startTurnLoaded resumes the turn; the handler unregisters
            // itself first.
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // Runs once.
                Buraco.this.mScene.unregisterUpdateHandler(pTimerHandler);
                // Resumes the turn.
                Buraco.this.startTurnLoaded();
            }
        });
        // Registered on the scene.
        mScene.registerUpdateHandler(delay);
    }

    /**
     * Resumes a loaded turn: a finished round goes straight to endRound, the human continues in
     * its draw or meld phase, and a bot restarts AIManager with the same arguments as startTurn.
     */
    private void startTurnLoaded() {
        // Counter on, rotation allowed, AI ticks accepted.
        deckNumCards.setVisible(true);
        canChangeOrientation = true;
        hasGameStarted = true;
        // A save taken after the round ended shows the end screen again.
        if (savedGameState.hasRoundFinished) {
            endRound();
        } else if (turn == 0) {
            // Still in the draw phase: both arrows are shown.
            if (mustBuy) {
                enableTouchStock(true);
                enableTouchDiscardPile(true);
                CardSpriteManager.setTop(sptArrowStock);
                showStockAndDiscardArrows();
                CardSpriteManager.setTop(sptArrowDiscardPile);
                sptArrowDiscardPile.setVisible(true);
            } else {
                // Already drawn: only the discard arrow, with meld touches on.
                enableTouchDiscardPile(true);
                enableTouchMelds(true);
                showOnlyDiscardArrow();
                CardSpriteManager.setTop(sptArrowDiscardPile);
                sptArrowDiscardPile.setVisible(true);
            }
        } else {
            // Same bot start as in startTurn.
            hasAIFinished = false;
            // Four players: the partner or a rival as in startTurn.
            if (prefNumPlayers == 4) {
                // Seat 2 plays for the local team.
                if (turn == 2) {
                    int next = nextTurn(turn);
                    AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds,
                            minPointsToMeldPlayer, canUseAllCards(true, false), playerGotPot >= 0, rivalGotPot >= 0,
                            players[0].getNumCards(), players[next].getNumCards(),
                            potBottom.numCards > 0 && potTop.numCards > 0);
                } else {
                    // Rival seats: next and partner counts.
                    int next = nextTurn(turn);
                    // Two steps ahead is the partner.
                    int partner = nextTurn(next);
                    AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival,
                            canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0,
                            players[partner].getNumCards(), players[next].getNumCards(),
                            potBottom.numCards > 0 && potTop.numCards > 0);
                }
            } else {
                // Two players: no partner.
                AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, minPointsToMeldRival,
                        canUseAllCards(false, false), rivalGotPot >= 0, playerGotPot >= 0, 0, players[0].getNumCards(),
                        potBottom.numCards > 0 && potTop.numCards > 0);
            }
        }
    }

    /**
     * The arrow timer is registered once, guarded by a flag, so it is never added twice.
     */
    private void showStockAndDiscardArrows() {
        // The flag mirrors registration.
        if (!isArrowTimeHandlerRegistered) {
            mScene.registerUpdateHandler(arrowTimerHandler);
            isArrowTimeHandlerRegistered = true;
        }
        sptArrowStock.setVisible(true);
        sptArrowDiscardPile.setVisible(true);
    }

    /**
     * Only the discard arrow, with the same registration guard.
     */
    private void showOnlyDiscardArrow() {
        if (!isArrowTimeHandlerRegistered) {
            mScene.registerUpdateHandler(arrowTimerHandler);
            isArrowTimeHandlerRegistered = true;
        }
        sptArrowDiscardPile.setVisible(true);
        sptArrowStock.setVisible(false);
    }

    /**
     * Hides both arrows and stops the timer.
     */
    private void hideStockAndDiscardArrows() {
        if (isArrowTimeHandlerRegistered) {
            mScene.unregisterUpdateHandler(arrowTimerHandler);
            isArrowTimeHandlerRegistered = false;
        }
        sptArrowStock.setVisible(false);
        sptArrowDiscardPile.setVisible(false);
    }

    // Seat that plays after the given one, following the play direction
    private int nextTurn(int tempTurn) {
        // Example with step 1: seat 3 gives 4 % 4 = 0. With step -1: seat 0 gives -1 + 4 = 3. With
        // step 2: seat 2 gives 0.
        int outTurn = tempTurn + turnInc;
        // Negative values wrap by adding 4.
        if (outTurn < 0) {
            outTurn += 4;
        } else {
            // Positive values wrap with % 4.
            outTurn %= 4;
        }
        return outTurn;
    }

    /**
     * Moves turn to the next seat.
     */
    private void nextTurn() {
        turn = nextTurn(turn);
    }

    // Type 1 follows the current screen orientation, type 3 is always landscape
    private void updateOrientationConstants() {
        // Auto follows the current code: landscape, inverted landscape or portrait. Forced
        // landscape uses the normal landscape layout, and anything else uses portrait.
        if (prefOrientationType == 1) {
            if (screenOrientation == landscapeOrientation1) {
                // The in-game banner is allowed only in portrait.
                isIngameBannerAllowedToBeShown = false;
                setLandscapeConstants();
            } else if (screenOrientation == landscapeOrientation2) {
                isIngameBannerAllowedToBeShown = false;
                setInvertedLandscapeConstants();
            } else {
                isIngameBannerAllowedToBeShown = true;
                setPortraitConstants();
            }
        } else if (prefOrientationType == 3) {
            // Forced landscape.
            isIngameBannerAllowedToBeShown = false;
            setLandscapeConstants();
        } else {
            // Forced portrait, or any other type.
            isIngameBannerAllowedToBeShown = true;
            setPortraitConstants();
        }
    }

    /**
     * Lays out the table for landscape on the portrait camera, turning the table 90 degrees: the
     * human hand runs along the left edge, the stock and discard pile sit near the top right, and
     * both meld areas stack down the right side.
     */
    private void setLandscapeConstants() {
        // The opposite seat shows only its border strip, cardHeight / 7.
        if (this.players != null && this.players[2] != null) {
            ((AIHand) players[2]).setShowDist(cardHeight / 7);
        }
        // ------------------------------------------------------------------------

        // Distribution
        DIST_PLAYER_X[0] = 0;
        // Seats run around the table with rotations 90, 180, 90 and 0.
        DIST_PLAYER_X[1] = (int) (CAMERA_WIDTH / 2 - (cardWidth / 2));
        DIST_PLAYER_X[2] = (int) (CAMERA_WIDTH + cardHeight + 5);
        DIST_PLAYER_X[3] = (int) (CAMERA_WIDTH / 2 - cardWidth / 2);

        // Seats 0 and 2 share a Y.
        DIST_PLAYER_Y[0] = (int) (CAMERA_WIDTH / 2 + (cardWidth / 2));
        DIST_PLAYER_Y[1] = 0;
        DIST_PLAYER_Y[2] = DIST_PLAYER_Y[0];
        DIST_PLAYER_Y[3] = CAMERA_HEIGHT;

        // Hand rotations per seat.
        DIST_PLAYER_R[0] = 90;
        DIST_PLAYER_R[1] = 180;
        DIST_PLAYER_R[2] = 90;
        DIST_PLAYER_R[3] = 0;

        // Alignment codes per seat.
        DIST_PLAYER_ALIGN[0] = 1;
        DIST_PLAYER_ALIGN[1] = 2;
        DIST_PLAYER_ALIGN[2] = 3;
        DIST_PLAYER_ALIGN[3] = 4;

        // ------------------------------------------------------------------------

        // Shuffle
        SHUFFLE_X = CAMERA_WIDTH / 2 - cardHalfHeight;
        // The shuffle spot is the camera centre, offset by half a card.
        SHUFFLE_Y = CAMERA_HEIGHT / 2 + cardHalfWidth;
        SHUFFLE_R = -90;

        // ------------------------------------------------------------------------

        // Stock
        STOCK_X = CAMERA_WIDTH - cardWidth / 3 - (cardHeight - cardWidth) / 2 - 5;
        // Example with a 720 by 1280 camera and a card of 122.4 by 175.68: STOCK_X = 720 - 40.8 -
        // 26.64 - 5 = 647.56 and STOCK_Y = 25.1 + 7.2 + 175.68 = 207.98.
        STOCK_Y = cardHeight / 7 + (5 * cardScale) + cardHeight;
        STOCK_R = 180;

        // ------------------------------------------------------------------------

        // Pot
        POT_X[0] = CAMERA_WIDTH - cardWidth / 3;
        // The bottom pot sits at the top-right corner, partly off screen.
        POT_Y[0] = 0;
        POT_R[0] = 0;

        // The top pot sits beside it, rotated -90 degrees.
        POT_X[1] = CAMERA_WIDTH - cardWidth / 3 - (cardHeight - cardWidth) / 2;
        POT_Y[1] = cardHeight - (cardHeight - cardWidth) / 2;
        POT_R[1] = -90;

        // ------------------------------------------------------------------------

        // Discard
        DISCARD_X = STOCK_X - cardWidth - 5;
        // The discard pile sits one card width plus 5 px beside the stock.
        DISCARD_Y = STOCK_Y;
        DISCARD_R = 180;

        // The pile may spread until one card height plus 10 px from the left edge.
        DISCARD_W = DISCARD_X - cardHeight - 10;

        // ------------------------------------------------------------------------

        // Arrow
        ARROW_STOCK_X = STOCK_X - cardHalfWidth + (44 * cardScale * 0.5f);
        // The arrow sits 44 px (scaled) beyond the pile and bobs half that distance; at scale 1.44
        // the bob is 31.68 px.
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
        // The meld areas split the remaining height below the stock into two halves.
        PLAYER_MELDS_AREA_Y = STOCK_Y + 5;
        // Each half is the area width.
        PLAYER_MELDS_AREA_WIDTH = (CAMERA_HEIGHT - PLAYER_MELDS_AREA_Y) / 2 - 5;
        // The height runs from the hand strip to the far edge.
        PLAYER_MELDS_AREA_HEIGHT = (CAMERA_WIDTH - cardHeight - 5) - (cardHeight / 7 + 5);
        PLAYER_MELDS_AREA_ROT = 90;
        PLAYER_MELDS_AREA_MARGIN_X = 0;
        PLAYER_MELDS_AREA_MARGIN_Y = 0;
        PLAYER_MELDS_AREA_MARGIN_END_X = 0;
        PLAYER_MELDS_AREA_MARGIN_END_Y = 0;

        // The rival area continues after the player area.
        RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
        // It starts one area width further down.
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

    /**
     * Inverted landscape starts from the normal landscape and mirrors every point through the
     * camera centre (x to W - x, y to H - y) and turns every rotation by 180 degrees.
     */
    private void setInvertedLandscapeConstants() {

        // Base values come from the normal landscape.
        setLandscapeConstants();

        // Stock and discard are mirrored first; the arrows are placed from them afterwards.
        STOCK_X = invertXAxis(STOCK_X);
        STOCK_Y = invertYAxis(STOCK_Y);
        STOCK_R = invertRotation(STOCK_R);

        DISCARD_X = invertXAxis(DISCARD_X);
        DISCARD_Y = invertYAxis(DISCARD_Y);
        DISCARD_R = invertRotation(DISCARD_R);

        // Seats are mirrored too.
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

        // The alignments rotate by two places to match the flip.
        DIST_PLAYER_ALIGN[0] = 3;
        DIST_PLAYER_ALIGN[1] = 4;
        DIST_PLAYER_ALIGN[2] = 1;
        DIST_PLAYER_ALIGN[3] = 2;

        // Shuffle and pots are mirrored.
        SHUFFLE_X = invertXAxis(SHUFFLE_X);
        SHUFFLE_Y = invertYAxis(SHUFFLE_Y);
        SHUFFLE_R = invertRotation(SHUFFLE_R);

        // Bottom pot.
        POT_X[0] = invertXAxis(POT_X[0]);
        POT_Y[0] = invertYAxis(POT_Y[0]);
        POT_R[0] = invertRotation(POT_R[0]);

        POT_X[1] = invertXAxis(POT_X[1]);
        POT_Y[1] = invertYAxis(POT_Y[1]);
        POT_R[1] = invertRotation(POT_R[1]);

        // Meld areas are mirrored; the rival area reuses the player area's mirrored X.
        PLAYER_MELDS_AREA_X = invertXAxis(PLAYER_MELDS_AREA_X);
        PLAYER_MELDS_AREA_Y = invertYAxis(PLAYER_MELDS_AREA_Y);
        PLAYER_MELDS_AREA_ROT = invertRotation(PLAYER_MELDS_AREA_ROT);

        // Only X is shared; the rival Y is mirrored on its own.
        RIVAL_MELDS_AREA_X = PLAYER_MELDS_AREA_X;
        // Each area's Y is mirrored.
        RIVAL_MELDS_AREA_Y = invertYAxis(RIVAL_MELDS_AREA_Y);
        RIVAL_MELDS_AREA_ROT = invertRotation(RIVAL_MELDS_AREA_ROT);

        // The arrows are recomputed with the offsets reversed, so they still point at the mirrored
        // piles.
        ARROW_STOCK_X = STOCK_X + cardHalfWidth - (44 * cardScale * 0.5f);
        ARROW_STOCK_Y = STOCK_Y - (((44 * cardScale * 0.5f)) * 2);
        ARROW_STOCK_Y_END = ARROW_STOCK_Y + (44 * cardScale * 0.5f);
        ARROW_STOCK_R = STOCK_R;

        ARROW_DISCARD_X = DISCARD_X + cardHalfWidth - (44 * cardScale * 0.5f);
        ARROW_DISCARD_Y = DISCARD_Y - (((44 * cardScale * 0.5f)) * 2);
        ARROW_DISCARD_Y_END = ARROW_DISCARD_Y + (44 * cardScale * 0.5f);
        ARROW_DISCARD_R = DISCARD_R;
    }

    /**
     * Mirrors across the vertical centre line.
     */
    private float invertXAxis(float actualXPos) {
        return CAMERA_WIDTH - actualXPos;
    }

    /**
     * Mirrors across the horizontal centre line.
     */
    private float invertYAxis(float actualYPos) {
        return CAMERA_HEIGHT - actualYPos;
    }

    /**
     * Adds or subtracts 180 degrees: 90 becomes -90, -90 becomes 90 and 0 becomes -180.
     */
    private float invertRotation(float actualRot) {
        // Values of 0 or more are decreased, negative values increased.
        return (actualRot >= 0) ? (actualRot - 180) : (actualRot + 180);
    }

    /**
     * Lays out the table for portrait: the human hand at the bottom, the opposite seat at the top
     * below any banner, the stock and discard pile in a row across the middle, the rival melds
     * above them and the local team's melds below.
     */
    private void setPortraitConstants() {

        // factor is the banner container's height; it pushes the top seat, pots and rival area
        // down.
        int factor = 0;

        // The container may not exist yet.
        if (adContainerLayout != null) {
            // 0 when the container is not attached.
            factor = adContainerLayout.getHeight();
        }

        // The top seat's strip also clears the banner.
        if (this.players != null && this.players[2] != null) {
            ((AIHand) players[2]).setShowDist(cardHeight / 7 + factor);
        }
        // ------------------------------------------------------------------------

        int borderDistXInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, this.getResources().getDisplayMetrics() );
        // The stock row and the player meld area are pushed down by 45 percent of a card height;
        // the melds end a quarter card height early.
        float pushDownMeldsBy = cardHeight * 0.45f;
        // Quarter-card margin at the end of both meld areas.
        float sizeBoarderEndMeldToCardNotAboveScore = cardHeight * 0.25f;

        // Distribution
        DIST_PLAYER_X[0] = (int) (CAMERA_WIDTH / 2 - cardWidth / 2);
        // Side seats sit at the left and right edges.
        DIST_PLAYER_X[1] = 0;
        DIST_PLAYER_X[2] = DIST_PLAYER_X[0];
        // Seat 3 starts just beyond the right edge.
        DIST_PLAYER_X[3] = CAMERA_WIDTH + 5;

        // Seat 0 sits at the bottom edge, seat 2 at the banner height.
        DIST_PLAYER_Y[0] = CAMERA_HEIGHT;
        DIST_PLAYER_Y[1] = (int) (CAMERA_WIDTH / 2 + (cardWidth / 2));
        // Seat 2 starts below the banner.
        DIST_PLAYER_Y[2] = factor;
        DIST_PLAYER_Y[3] = DIST_PLAYER_Y[1];

        // Rotations: 0 at the bottom, 90 and -90 at the sides, 180 at the top.
        DIST_PLAYER_R[0] = 0;
        DIST_PLAYER_R[1] = 90;
        DIST_PLAYER_R[2] = 180;
        DIST_PLAYER_R[3] = -90;

        // Alignments per seat in portrait.
        DIST_PLAYER_ALIGN[0] = 4;
        DIST_PLAYER_ALIGN[1] = 1;
        DIST_PLAYER_ALIGN[2] = 2;
        DIST_PLAYER_ALIGN[3] = 3;

        // ------------------------------------------------------------------------

        // Shuffle
        SHUFFLE_X = CAMERA_WIDTH / 2 - cardHalfHeight;
        // Same shuffle spot formula as landscape.
        SHUFFLE_Y = CAMERA_HEIGHT / 2 + cardHalfWidth;
        SHUFFLE_R = -90;

        // ------------------------------------------------------------------------

        // Stock

        STOCK_X = cardHeight / 7 + 5;
        // Example with a 1280 px tall camera, a card height of 175.68 and factor 1: (1280 -
        // 175.68) / 2 - 87.84 + 5 + 79.06 = 548.38.
        STOCK_Y = (CAMERA_HEIGHT - cardHeight * adScaleDownPlayerMeldAreaFactor) / 2
                - cardHalfHeight + 5 + pushDownMeldsBy;
        
        // Upright stock.
        STOCK_R = 0;

        // ------------------------------------------------------------------------

        // Pot
        POT_X[0] = -(cardWidth / 6 * 5);
        // Pots hang partly off the left edge, below the banner.
        POT_Y[0] = factor;
        POT_R[0] = 0;

        // The top pot crosses the bottom one, rotated -90 degrees.
        POT_X[1] = -(cardWidth / 5 * 4) - (cardHeight - cardWidth);
        // Below the banner too.
        POT_Y[1] = cardHeight - (cardHeight - cardWidth) / 2 + factor;
        POT_R[1] = -90;

        // ------------------------------------------------------------------------

        // Discard
        DISCARD_X = STOCK_X + cardWidth + 5;
        // Discard on the same row as the stock.
        DISCARD_Y = STOCK_Y;
        DISCARD_R = STOCK_R;

        // The pile may spread to the right edge minus the stock's margin, so the row has equal
        // margins on both sides.
        DISCARD_W = CAMERA_WIDTH - DISCARD_X - STOCK_X;

        // ------------------------------------------------------------------------

        // Arrow
        ARROW_STOCK_X = STOCK_X + cardHalfWidth - (44 * cardScale * 0.5f);
        // The arrows sit above the piles and bob downward toward them.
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
        // The player meld area starts below the stock row.
        PLAYER_MELDS_AREA_Y = STOCK_Y + cardHeight + 5;
        // 7 dp margins on both sides.
        PLAYER_MELDS_AREA_WIDTH = CAMERA_WIDTH - 2 * borderDistXInDp;
        // Its height runs down to one card height above the bottom edge, plus the push-down.
        PLAYER_MELDS_AREA_HEIGHT = CAMERA_HEIGHT - cardHeight * adScaleDownPlayerMeldAreaFactor - PLAYER_MELDS_AREA_Y - 10 + pushDownMeldsBy;
        PLAYER_MELDS_AREA_ROT = 0;
        PLAYER_MELDS_AREA_MARGIN_X = borderDistXInDp;
        PLAYER_MELDS_AREA_MARGIN_Y = 0;
        PLAYER_MELDS_AREA_MARGIN_END_X = borderDistXInDp;
        // The end margin keeps the last row clear of the caption.
        PLAYER_MELDS_AREA_MARGIN_END_Y = sizeBoarderEndMeldToCardNotAboveScore;

        RIVAL_MELDS_AREA_X = borderDistXInDp;
        // The rival area runs from below the top seat and banner down to the stock row.
        RIVAL_MELDS_AREA_Y = cardHeight / 7 + 5 + factor;
        RIVAL_MELDS_AREA_WIDTH = CAMERA_WIDTH - 2 * borderDistXInDp;
        // Ends 5 px above the stock.
        RIVAL_MELDS_AREA_HEIGHT = STOCK_Y - 5 - RIVAL_MELDS_AREA_Y;
        RIVAL_MELDS_AREA_ROT = 0;
        RIVAL_MELDS_AREA_MARGIN_X = borderDistXInDp;
        RIVAL_MELDS_AREA_MARGIN_Y = 0;
        RIVAL_MELDS_AREA_MARGIN_END_X = borderDistXInDp;
        RIVAL_MELDS_AREA_MARGIN_END_Y = sizeBoarderEndMeldToCardNotAboveScore;

        // ------------------------------------------------------------------------
    }

	// Repositions all scene entities for the current orientation constants
	private void updateScreenEntities() {
		// Moves every entity to the current layout fields: pots, discard pile, stock, meld areas,
		// arrows, hands, overlays and buttons. Any exception, for example from an entity not built
		// yet, is printed and ignored.
		try {
			// Pot
			if (potBottomBackCard != null) {
				// Each pot back card is raised and moved to its spot.
				CardSpriteManager.setTop(potBottomBackCard);
				cardsAnimation.move(potBottomBackCard, Buraco.POT_X[0], Buraco.POT_Y[0], Buraco.POT_R[0], null);
			}

			// The top pot is raised after the bottom one, so it draws above it.
			if (potTopBackCard != null) {
				CardSpriteManager.setTop(potTopBackCard);
				cardsAnimation.move(potTopBackCard, Buraco.POT_X[1], Buraco.POT_Y[1], Buraco.POT_R[1], null);
			}

			// Discard pile
			discardPile.setMaxWidth(Buraco.DISCARD_W);
			// The discard pile takes its new width, touch area, anchor and rotation.
			discardPile.setFixedTouchArea(Buraco.DISCARD_W, cardHeight);
			discardPile.startX = Buraco.DISCARD_X;
			discardPile.startY = Buraco.DISCARD_Y;
			discardPile.rotation = Buraco.DISCARD_R;
			discardPile.update();
			cardsAnimation.animate(discardPile, true, false, null);

			// Stock Pile
			stockTouchArea.setPosition(Buraco.STOCK_X, Buraco.STOCK_Y);
			// The stock touch area follows the stock.
			stockTouchArea.setRotation(Buraco.STOCK_R);

			// The counter hides during the stock move and returns when it ends.
			deckNumCards.setVisible(false);
			updateDiscardLegendPosition();
			updateStockNumCardsPosition();
			// After the stock move the arrows are restored for the phase: both before drawing and
			// only the discard arrow after, read from mustBuy in single-player and from the server
			// turn in multiplayer.
			cardsAnimation.moveStock(Buraco.STOCK_X, Buraco.STOCK_Y, Buraco.STOCK_R, new IAnimationCallBack() {
				@Override
				public void onAnimationEnd() {
					// The counter is shown again.
					deckNumCards.setVisible(true);

					// Arrows are shown only on the local player's turn.
					if (BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE) {
						if (turn == 0) {
							if (mustBuy) {
								showStockAndDiscardArrows();
							} else {
								showOnlyDiscardArrow();
							}
						}
					} else {
						if (mpTurn != null) {
							// Draw state shows both arrows; the player's own turn in any other
							// state shows only the discard arrow.
							if (mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId()) && mpTurn.getTurnState() == TurnState.DRAW) {
								showStockAndDiscardArrows();
							} else if (mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
								showOnlyDiscardArrow();
							}
						}
					}
				}
			});

			// The meld area gets the layout values, with the end margins taken off its size.
			playerMelds.startX = Buraco.PLAYER_MELDS_AREA_X;
			playerMelds.startY = Buraco.PLAYER_MELDS_AREA_Y;
			playerMelds.rotation = Buraco.PLAYER_MELDS_AREA_ROT;
			// Width and height exclude the end margins.
			playerMelds.width = Buraco.PLAYER_MELDS_AREA_WIDTH - Buraco.PLAYER_MELDS_AREA_MARGIN_END_X;
			playerMelds.height = Buraco.PLAYER_MELDS_AREA_HEIGHT - Buraco.PLAYER_MELDS_AREA_MARGIN_END_Y;
			playerMelds.marginX = Buraco.PLAYER_MELDS_AREA_MARGIN_X;
			playerMelds.marginY = Buraco.PLAYER_MELDS_AREA_MARGIN_Y;
			playerMelds.marginEndX = Buraco.PLAYER_MELDS_AREA_MARGIN_END_X;
			playerMelds.marginEndY = Buraco.PLAYER_MELDS_AREA_MARGIN_END_Y;
			// Re-lays out the melds and the frame.
			playerMelds.update(true);
			// Frame follows the new size.
			playerMelds.updateFrame();
			cardsAnimation.animate(playerMelds, true, null);

			rivalMelds.startX = Buraco.RIVAL_MELDS_AREA_X;
			rivalMelds.startY = Buraco.RIVAL_MELDS_AREA_Y;
			rivalMelds.rotation = Buraco.RIVAL_MELDS_AREA_ROT;
			rivalMelds.width = Buraco.RIVAL_MELDS_AREA_WIDTH - Buraco.RIVAL_MELDS_AREA_MARGIN_END_X;
			rivalMelds.height = Buraco.RIVAL_MELDS_AREA_HEIGHT - Buraco.RIVAL_MELDS_AREA_MARGIN_END_Y;
			rivalMelds.marginX = Buraco.RIVAL_MELDS_AREA_MARGIN_X;
			rivalMelds.marginY = Buraco.RIVAL_MELDS_AREA_MARGIN_Y;
			rivalMelds.marginEndX = Buraco.RIVAL_MELDS_AREA_MARGIN_END_X;
			rivalMelds.marginEndY = Buraco.RIVAL_MELDS_AREA_MARGIN_END_Y;
			rivalMelds.update(true);
			rivalMelds.updateFrame();
			cardsAnimation.animate(rivalMelds, true, null);

			// Arrows
			sptArrowStock.setPosition(Buraco.ARROW_STOCK_X, Buraco.ARROW_STOCK_Y);
			// Both arrows take their new anchors and rotations.
			sptArrowStock.setRotation(Buraco.ARROW_STOCK_R);

			sptArrowDiscardPile.setPosition(Buraco.ARROW_DISCARD_X, Buraco.ARROW_DISCARD_Y);
			sptArrowDiscardPile.setRotation(Buraco.ARROW_DISCARD_R);

			// Hidden until the stock move's callback decides which to show.
			sptArrowStock.setVisible(false);
			sptArrowDiscardPile.setVisible(false);
			// Both arrows are raised to the top.
			setArrowsAtTop();

			// Players
			for (int i = 0; i < 4; i++) {
				// Every hand takes its new alignment.
				players[i].setAlign(DIST_PLAYER_ALIGN[i]);
				players[i].update();

				// The human hand is animated last, after the dimming overlay.
				if (i != 0) { // not player
					cardsAnimation.animate(players[i], true, null);
				}
			}

			// Black screen
			bringBlackScreenToTop();
			// The human hand stays above the overlay.
			cardsAnimation.animate(players[0], true, null);

			// The waiting overlay and buttons follow the new orientation.
			updateWaitingServerScreen();
			updateScreenButtonsPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps both arrows above the piles and melds.
	 */
	private void setArrowsAtTop() {
		CardSpriteManager.setTop(sptArrowStock);
		CardSpriteManager.setTop(sptArrowDiscardPile);
	}

	/**
	 * Portrait: the counter sits at the bottom-right corner of the stock card.
	 */
	private void setStockNumCardsPortrait() {
		// 41 px (scaled) in from the right edge.
		DECK_NUM_X = Buraco.STOCK_X
				+ cardWidth - 41 * cardScale;
		// Just above the bottom edge.
		DECK_NUM_Y = Buraco.STOCK_Y
				+ cardHeight
				- deckNumCards.getHeightScaled() - 2 * cardScale;
		DECK_NUM_R = 0;
	}

	/**
	 * Landscape: counter turned 90 degrees at the stock's corner.
	 */
	private void setStockNumCardsLandscape() {
		DECK_NUM_X = Buraco.STOCK_X
				- cardWidth + 3 * cardScale;
		DECK_NUM_Y = Buraco.STOCK_Y
				- cardHeight + 3 * cardScale;
		DECK_NUM_R = 90;
	}

	/**
	 * Inverted landscape: counter turned -90 degrees at the opposite corner.
	 */
	private void setStockNumCardsLandscapeInverted() {
		DECK_NUM_X = Buraco.STOCK_X + cardWidth
				- deckNumCards.getHeightScaled();
		DECK_NUM_Y = Buraco.STOCK_Y + cardHeight - 41 * cardScale;
		DECK_NUM_R = -90;
	}

	/**
	 * Picks the counter position with the same orientation choice as updateOrientationConstants
	 * and applies it.
	 */
	private void updateStockNumCardsPosition() {
		// Same choice as the layout.
		if (prefOrientationType == 1) {
			if (screenOrientation == landscapeOrientation1) {
				setStockNumCardsLandscape();
			} else if (screenOrientation == landscapeOrientation2) {
				setStockNumCardsLandscapeInverted();
			} else {
				setStockNumCardsPortrait();
			}
		} else if (prefOrientationType == 3) {
			setStockNumCardsLandscape();
		} else {
			setStockNumCardsPortrait();
		}

		// Applied to the text.
		deckNumCards.setRotation(Buraco.DECK_NUM_R);
		deckNumCards.setPosition(Buraco.DECK_NUM_X, Buraco.DECK_NUM_Y);
	}

	/**
	 * Portrait: caption centred across the camera and centred within the card height at the pile's
	 * Y.
	 */
	private void setDiscardLegendPortrait() {
		// Centred horizontally.
		DISCARD_LEGEND_X = (CAMERA_WIDTH - discardLegend.getWidth()) * 0.5f;
		DISCARD_LEGEND_Y = Buraco.DISCARD_Y
				+ (cardHeight - discardLegend.getHeight()) * 0.5f;
		DISCARD_LEGEND_R = 0;
	}

	/**
	 * Landscape: caption turned 90 degrees, starting near the far end of the pile's width.
	 */
	private void setDiscardLegendLandscape() {
		DISCARD_LEGEND_X = Buraco.DISCARD_X
				- DISCARD_W + discardLegend.getHeight() + 5;
		DISCARD_LEGEND_Y = Buraco.DISCARD_Y - discardLegend.getWidth()
				- (cardHeight - discardLegend.getWidth()) * 0.5f;
		DISCARD_LEGEND_R = 90;
	}

	/**
	 * Inverted landscape: caption turned -90 degrees.
	 */
	private void setDiscardLegendLandscapeInverted() {
		DISCARD_LEGEND_X = Buraco.DISCARD_X + DISCARD_W
				- discardLegend.getHeight() - 5;
		DISCARD_LEGEND_Y = Buraco.DISCARD_Y
				+ discardLegend.getWidth()
				+ (cardHeight - discardLegend.getWidth()) * 0.5f;
		DISCARD_LEGEND_R = -90;
	}

	/**
	 * Picks the caption position by orientation.
	 */
	private void updateDiscardLegendPosition() {
		if (prefOrientationType == 1) {
			if (screenOrientation == landscapeOrientation1) {
				setDiscardLegendLandscape();
			} else if (screenOrientation == landscapeOrientation2) {
				setDiscardLegendLandscapeInverted();
			} else {
				setDiscardLegendPortrait();
			}
		} else if (prefOrientationType == 3) {
			setDiscardLegendLandscape();
		} else {
			setDiscardLegendPortrait();
		}

		discardLegend.setRotation(Buraco.DISCARD_LEGEND_R);
		discardLegend.setPosition(Buraco.DISCARD_LEGEND_X, Buraco.DISCARD_LEGEND_Y);
	}

	/**
	 * Picks the button anchor by orientation and applies it once the manager exists.
	 */
	private void updateScreenButtonsPosition() {
		if (prefOrientationType == 1) {
			if (screenOrientation == landscapeOrientation1) {
				setScreenButtonsLandscape();
			} else if (screenOrientation == landscapeOrientation2) {
				setScreenButtonsLandscapeInverted();
			} else {
				setScreenButtonsPortrait();
			}
		} else if (prefOrientationType == 3) {
			setScreenButtonsLandscape();
		} else {
			setScreenButtonsPortrait();
		}

		// The manager is null before configureScreenButtons.
		if (screenButtonsPositionManager != null) {
			screenButtonsPositionManager.setPosition(BUTTONS_SCREEN_X, BUTTONS_SCREEN_Y, BUTTONS_SCREEN_R);
		}
	}

	/**
	 * Portrait: buttons at the top right, below the banner plus 7 dp.
	 */
	private void setScreenButtonsPortrait() {
		// 7 dp in pixels.
		int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());

		// Buttons under adContainerLayout
		y += adContainerLayout.getHeight();

		// 70 px (scaled) in from the right edge.
		BUTTONS_SCREEN_X = CAMERA_WIDTH - 70 * cardScale;
		BUTTONS_SCREEN_Y = y + (10 * cardScale);
		BUTTONS_SCREEN_R = 0;
	}

	/**
	 * Landscape: buttons along the right edge near the bottom, turned -90 degrees.
	 */
	private void setScreenButtonsLandscape() {
		BUTTONS_SCREEN_X = CAMERA_WIDTH - (10 * cardScale);
		BUTTONS_SCREEN_Y = CAMERA_HEIGHT - 70 * cardScale;
		BUTTONS_SCREEN_R = -90f;
	}

	/**
	 * Inverted landscape: buttons at the top left, turned 90 degrees.
	 */
	private void setScreenButtonsLandscapeInverted() {
		BUTTONS_SCREEN_X = (10 * cardScale);
		BUTTONS_SCREEN_Y = 70 * cardScale;
		BUTTONS_SCREEN_R = 90f;
	}

	// Player Melds box
	public void updateMeldedPoints() {
		// Sums Points.meldPoints over each team's melds and shows the totals as team or player
		// captions; any exception is printed.
		try {
			// Update rival melded points
			rivalMeldedPoints = 0;

			// Rival melds first.
			int jMax = rivalMelds.melds.size();
			int j;

			for (j = 0; j < jMax; j++) {
				rivalMeldedPoints += Points.meldPoints(rivalMelds.melds
						.get(j).meld);
			}

			// Four players show team captions; two players show individual captions.
			if (prefNumPlayers == 4) { // Bind rival and partner
				// melded points
				rivalMeldPointsText.setText(getResources().getString(
						R.string.dialog_rival_team)
						+ " - " + rivalMeldedPoints);
			} else {
				rivalMeldPointsText.setText(getResources().getString(
						R.string.dialog_rival)
						+ " - " + rivalMeldedPoints);
			}

			// The caption becomes the frame's last child with a Z index of -10.
			rivalMelds.frame.setChildIndex(rivalMelds.frameText,
					rivalMelds.frame.getChildCount() - 1);
			// Low Z index for the caption.
			rivalMelds.frameText.setZIndex(-10);
			rivalMelds.updateFrame();

			// Update player melded points
			playerMeldedPoints = 0;

			// Then the local team.
			jMax = playerMelds.melds.size();

			for (j = 0; j < jMax; j++) {
				playerMeldedPoints += Points.meldPoints(playerMelds.melds
						.get(j).meld);
			}

			if (prefNumPlayers == 4) { // Bind player and partner melded
				// points
				playerMeldPointsText.setText(getResources().getString(
						R.string.dialog_player_team)
						+ " - " + playerMeldedPoints);
			} else {
				playerMeldPointsText.setText(getResources().getString(
						R.string.dialog_player)
						+ " - " + playerMeldedPoints);
			}

			playerMelds.frame.setChildIndex(playerMelds.frameText,
					playerMelds.frame.getChildCount() - 1);
			playerMelds.frameText.setZIndex(-10);
			playerMelds.updateFrame();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateRules() {
		// Reads the rule preferences into fields and then into the static rule holders used by
		// melds, scoring and AI. Several rules are fixed here rather than read from preferences.
		if (PreferenceRules.getNumPlayers(getApplicationContext()).equals("2"))
			prefNumPlayers = 2;
		else
			prefNumPlayers = 4;

		// Direction is fixed at 1.
		prefDirection = 1;

		// Hard by default, then set from the difficulty preference.
		AIManager.setType(AIManager.TYPE_HARD);

		// Difficulty: easy, normal, or hard for any other value.
		if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy"))
			AIManager.setType(AIManager.TYPE_EASY);
		else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal"))
			AIManager.setType(AIManager.TYPE_NORMAL);
		else
			AIManager.setType(AIManager.TYPE_HARD);

		// A target of -1 disables the minimum meld thresholds.
		prefTotalPoints = -1;
		
		// The first-turn bought card is handled automatically.
		prefDiscardFirstAuto = true;

		// No minimum meld points.
		prefMinPointsToMeldLowScore = 0;
		prefMinPointsToMeldHighScore = 0;

		// Jokers and groups come from the preferences.
		if (PreferenceRules.getAllowJoker(getApplicationContext()))
			prefAllowJoker = true;
		else
			prefAllowJoker = false;

		if (PreferenceRules.getAllowGroup(getApplicationContext()))		
			prefAllowGroup = true;
		else
			prefAllowGroup = false;

		// An open pile uses discard type 1, a closed pile type 3; the AI is told which.
		if (PreferenceRules.getDiscardOpen(getApplicationContext())) {		
			prefOpenDiscard = true;

			discardPile.setType(1);
			AIManager.isDiscardOpen = true;
		} else {
			prefOpenDiscard = false;

			discardPile.setType(3);
			AIManager.isDiscardOpen = false;
		}

		// Fixed scoring: 500 and 1000 runs on, ace-to-ace allowed, half-clean runs off.
		pref2AWorth500 = true;
		prefAllowAA = true;
		prefAAWorth1000 = true;
		prefAllowHalfCleanRuns = false;

		// The going-out condition is CLEAN or DIRTY.
		if (PreferenceRules.getGoOutClean(getApplicationContext()))
			prefGoOutCond = GO_OUT_CLEAN;
		else
			prefGoOutCond = GO_OUT_DIRTY;

		// RULES is 1, plus 2 when groups are allowed.
		MeldsOnTable.RULES = 1;

		if (prefAllowGroup)
			MeldsOnTable.RULES += 2;

		// Half-clean checking follows the preference.
		MeldsOnTable.CHECK_HALF_CLEAN = prefAllowHalfCleanRuns;
		playerMelds.updateRules();
		rivalMelds.updateRules();

		// Scoring flags.
		Points.doAKWorth500 = pref2AWorth500;
		Points.doAAWorth1000 = prefAAWorth1000;
		Points.isAAAlowed = prefAllowAA;
		Points.isHalfCleanAllowed = prefAllowHalfCleanRuns;

		// AI flags.
		AIManager.areGroupsAllowed = prefAllowGroup;
		AIManager.numPlayers = prefNumPlayers;
	}

	/**
	 * Applies a sensor angle: ignored when unknown, when rotation is blocked, when the preference
	 * is not auto, or within 500 ms of the last change. Otherwise the angle maps to a code and a
	 * change relays out the table.
	 */
	private void onChangeOrientation(int degrees) {
		// Orientation not known (device flat or sensor unavailable)
		if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
			// Unknown angle.
			return;
		}
		
		// Check if user can change CURRENT screen orientation
		if (!canChangeOrientation) {
			// An animation is running.
			return;
		}
		
		// Verify preferences
		if (prefOrientationType != 1) {
			// Only auto follows the sensor.
			return;
		}

		// Ignore changes arriving too quickly after the previous one
		if ((System.currentTimeMillis() - orientationDelay) < ORIENTATION_DELAY) {
			// Within the 500 ms window.
			return;
		}

		// Angle bands: under 45 or over 315 degrees gives 1, 45 to 134 gives 3, 135 to 224 gives 4
		// (then treated as 1), 225 to 315 gives 2. For example 100 gives 3 and 270 gives 2.
		int newOrientation;

		// Near upright.
		if (degrees < 45 || degrees > 315) {
			newOrientation = 1;
		} else {
			// 45 to 134 degrees.
			if (degrees < 135) {
				newOrientation = 3;
			} else if (degrees < 225) {
				newOrientation = 4;
			} else {
				newOrientation = 2;
			}
		}

		// Upside down is treated as portrait
		if (newOrientation == 4) {
			// Upside down uses the portrait code.
			newOrientation = 1;
		}

		// Only a different code triggers a relayout.
		if (newOrientation != screenOrientation) {
			// Starts the debounce window.
			orientationDelay = System.currentTimeMillis();

			// Save new screen new orientation
			screenOrientation = newOrientation;

			// Change screen dimensions
			updateOrientationConstants();

			// Entities move, then the banner rule is re-evaluated.
			updateScreenEntities();
			updateBannerState();
		}
	}

	/**
	 * Shows a short hint above the human hand, reusing one Toast, but only when hints are on and
	 * the end view is not showing.
	 */
	private void showToast(final String out) {
		// End-view toasts are suppressed.
		if (prefShowHints && !endRoundView.isShown()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An existing toast only gets new text and duration.
					if (toast != null) {
						toast.setText(out);
						toast.setDuration(Toast.LENGTH_SHORT);
					} else {
						// The first toast is created and placed once.
						toast = Toast.makeText(getApplicationContext(), out,
								Toast.LENGTH_SHORT);

						// 5 dp above one card height from the bottom, so it clears the hand.
						int marginPadding = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 5, Buraco.this.getResources()
										.getDisplayMetrics());

						// Adjust Y from bottom
						toast.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.BOTTOM, 0, (int) (Buraco.this.cardHeight + marginPadding));
					}

					// Shown on the UI thread.
					toast.show();
				}
			});
		}
	}

	/**
	 * Shows whose turn it is; the avatar argument is not used.
	 */
	private void showAvatarToast(String username, String avatar) {
		// "Turn of" text plus the name.
		showToast(getString(R.string.turn_of) + " " + username);
	}
	

	/**
	 * Body is empty.
	 */
	private void showThinkingAnimation(boolean doShow) {
	}

	/**
	 * Shown on the UI thread.
	 */
	private void showLoadingSpin() {
		runOnUiThread(new Runnable() {
			public void run() {
				loadingSpinView.show();
			}
		});
	}
	
	/**
	 * Hidden on the UI thread.
	 */
	private void hideLoadingSpin() {
		runOnUiThread(new Runnable() {
			public void run() {
				loadingSpinView.hide();
			}
		});
	}

	/**
	 * Prepares a multiplayer table: clears the received flags, builds the two 52-card placeholder
	 * decks, makes mpDeck a copy of the full deck with jokers, moves every sprite off screen, then
	 * starts draining the server queue.
	 */
	public void mpInitGame() {
		
		// The game starts only after all three flags are set again.
		mpHasGameStateReceived = false;
		mpHasMatchProfileReceived = false;
		mpHasPlayerCardsReceived = false;
		
		// No vote against a rematch yet, and disconnection alerts are on.
		mpAllPlayersAvailable = true;
		// A lost connection shows the alert.
		mustShowDisconnectionAlert = true;
		
		//create 2 decks with 52 fake cards each, in order 
		//to show new objects moving from both pots
		mpDecksFake[0] = new Deck();
		// Placeholders with deck ids 0 and 1 match the server's deck ids.
		mpDecksFake[1] = new Deck();

		// 52 placeholders per deck id.
		for(int i=0; i < 52; i++) {
			// Rank 0 marks a placeholder; mpGetCardFromPlayerHand relies on this.
			Card card_temp = new Card(0,0,0,0,0);
			CardSpriteManager.addBackCard(card_temp);
			CardSpriteManager.get(card_temp).setPosition(-cardWidth, -cardHeight);
			mpDecksFake[0].addBottom(card_temp);
			
			// Same for deck id 1.
			card_temp = new Card(0,0,0,0,1);
			CardSpriteManager.addBackCard(card_temp);
			CardSpriteManager.get(card_temp).setPosition(-cardWidth, -cardHeight);
			mpDecksFake[1].addBottom(card_temp);
		}
		//adds jokers to regular cards
		if (jokers.numCards != 0) {
			// Multiplayer always adds the jokers.
			jokers.startLoop();
			
			while (jokers.next())
				deckOriginal.addBottom(jokers.card);
			
			jokers.reset();
		}
				
		//create a unique deck with the total cards (regular + jokers) 
		//and reset them out of the screen
		mpDeck = new Deck();
		// mpDeck starts with every real card; cards revealed by the server are removed from it.
		mpDeck.copyFrom(deckOriginal);
		// Every real card starts off screen.
		mpDeck.startLoop();
		while (mpDeck.next())
			CardSpriteManager.get(mpDeck.card).setPosition(-cardWidth, -cardHeight);

		// The layout is ready before cards arrive.
		updateOrientationConstants();
		
		
		//reset players
		mpPlayers = new HashMap<String, IPlayerHand>();

		// The stock starts empty; cmdGameState fills it with placeholders.
		deck.reset();
		
		// Set now so that queued commands are processed.
		hasGameStarted = true;
		
		
		//process the first queued server command
		mpProcessServerCommandOnQueue();
		
		
		
		// Arms the waiting overlay.
		waitingServerTimer.reset();
	}
	
	/**
	 * Starts a multiplayer game once all data is in: spinner hidden, entities laid out, counter,
	 * pots and hands placed, then mpStartGame after CARD_MOVE[1] seconds.
	 */
	public void mpPrepareStart() {
		
		// The spinner is hidden.
		hideLoadingSpin();
		
		// Card commands are accepted from here.
		mpHasGameStarted = true;
		
		// Rotation is blocked during layout.
		canChangeOrientation = false;
	
		// Entities move to the layout.
		updateScreenEntities();
			
		for(int i=0; i < 4; i++)
			players[i].showBackground(true);
		
		if (deck.numCards < 10)
			deckNumCards.setText("0" + deck.numCards);
		else
			deckNumCards.setText(""+deck.numCards);
				
		// Pot back cards move to their spots.
		if (potBottomBackCard != null) cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);		
		if (potTopBackCard != null) cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
		
		// Hands animate from seat 3 down to 0.
		for(int i = 3; i >= 0; i--) {
			players[i].update();
			cardsAnimation.animate(players[i], true, null);
		}
		
		
		// One-shot delay; the handler unregisters itself and calls mpStartGame.
		TimerHandler tHandler = new TimerHandler(AnimationSpeed.CARD_MOVE[1], new ITimerCallback()                      
		{
			public void onTimePassed(final TimerHandler pTimerHandler)
		    {
				// Runs once.
				mScene.unregisterUpdateHandler(pTimerHandler);		
				
				mpStartGame();
		    }    
		});
		mScene.registerUpdateHandler(tHandler);
	}
	
	/**
	 * Shows the table captions and pot icons, then enables the local player's touches and arrows
	 * according to the server turn state.
	 */
	public void mpStartGame() {
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		discardPile.showFrame(prefShowMeldArea);
		discardLegend.setVisible(prefShowMeldArea);
		playerMeldPointsText.setVisible(prefShowMeldPoints);
		rivalMeldPointsText.setVisible(prefShowMeldPoints);
		// Points come from the server scores.
		mpUpdateMeldedPoints();
		
		// Pot icons for the seats that took pots.
		if (playerGotPot >= 0)
			players[playerGotPot].showIcon(true);
		if (rivalGotPot >= 0)
			players[rivalGotPot].showIcon(true);	
		
		deckNumCards.setVisible(true);
		CardSpriteManager.setTop(deckNumCards);
		
		// Rotation is allowed.
		canChangeOrientation = true;
		
		// Only the local player's turn enables touches.
		if (mpTurn.isPlayerTurn(PlayerProfile.INSTANCE.getId())) {
			//if turn is draw then touch deck and discard pile
			if (mpTurn.getTurnState() == TurnState.DRAW) {
				// Draw state: stock and discard both enabled with arrows.
				enableTouchStock(true);
				CardSpriteManager.setTop(sptArrowStock);	//prevent covered by arrow
				showStockAndDiscardArrows();	//shows arrows till cards bought

				enableTouchDiscardPile(true);
				CardSpriteManager.setTop(sptArrowDiscardPile);	//prevent covered by arrow
				sptArrowDiscardPile.setVisible(true);
			}

			//if turn is meld or discard then touch only discard pile and melds
			else {
				// Meld or discard state: discard and melds enabled.
				enableTouchDiscardPile(true);
				CardSpriteManager.setTop(sptArrowDiscardPile);	//prevent covered by arrow
				sptArrowDiscardPile.setVisible(true);
				showOnlyDiscardArrow();	//always shows discard arrow
				enableTouchMelds(true);
			}
		}		
	}
	
	/**
	 * Sums the server-supplied meld points kept in each sprite, instead of recomputing them
	 * locally.
	 */
	private void mpUpdateMeldedPoints() {
		// Local team first.
		playerMeldedPoints = 0;
		
		// Every mapped meld counts.
		for (MeldSprite meldSprite : playerTeamMeldIdToMeld.values()) {
			playerMeldedPoints += meldSprite.meld.points;
		}
		
		if (prefNumPlayers == 4)
			playerMeldPointsText.setText(getResources().getString(R.string.dialog_player_team) + " - " + playerMeldedPoints);
		else
			playerMeldPointsText.setText(getResources().getString(R.string.dialog_player) + " - " + playerMeldedPoints);
		playerMelds.updateFrame();
		
		// Then the rivals.
		rivalMeldedPoints = 0;
		
		for (MeldSprite meldSprite : rivalTeamMeldIdToMeld.values()) {
			rivalMeldedPoints += meldSprite.meld.points;
		}
		
		if (prefNumPlayers == 4)
			rivalMeldPointsText.setText(getResources().getString(R.string.dialog_rival_team) + " - " + rivalMeldedPoints);
		else
			rivalMeldPointsText.setText(getResources().getString(R.string.dialog_rival) + " - " + rivalMeldedPoints);
		rivalMelds.updateFrame();
	}
	
	/**
	 * Requests a stock draw from the server; nothing changes locally until the drawStock command
	 * arrives.
	 */
	private void mpTouchStock() {
		// Refused during the turn guard window.
		if (isMpTouchAllowed()) {
			//allow touch stock only if it is the player's turn
			if (mpTurn == null || !mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
				showToast(getString(R.string.wait_your_time_to_play));
				
				return;
			}
			
			// Only the draw state may draw.
			if (mpTurn.getTurnState() == TurnState.DRAW) {
				CardSpriteManager.setTop(sptArrowDiscardPile);	//prevent covered by arrow
				
				// The command carries the player id.
				DrawStockData cmd = new DrawStockData();
				cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
				
				// Sent as JSON.
				ServerManager.INSTANCE.sendCommand("drawStock", jSonConverter.toJson(cmd));
				
				// The overlay appears if no answer comes.
				showWaitingServerScreen();
			} else
				showToast(getString(R.string.already_bought_discard_one_card));
		}
	}
	
	/**
	 * Discard pile tap in multiplayer: in the draw state an open pile is requested from the server
	 * and a closed pile top is selected or deselected locally; in other states the one selected
	 * card is sent as a discard unless it is the bought card.
	 */
	private void mpTouchDiscard() {
		// Guard window applies.
		if (isMpTouchAllowed()) {

			//check if it's the player's turn
			if (mpTurn == null || !mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
				showToast(getString(R.string.wait_your_time_to_play));
				
				return;
			}
			
			// Draw state: pickup.
			if (mpTurn.getTurnState() == TurnState.DRAW) {
				// Open pile: request.
				if (prefOpenDiscard) {
					CardSpriteManager.setTop(sptArrowDiscardPile);	//prevent covered by arrow
					
					// Command with the player id.
					PickupOpenDiscardPileData cmd = new PickupOpenDiscardPileData();
					cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
					ServerManager.INSTANCE.sendCommand("pickupOpenDiscardPile", jSonConverter.toJson(cmd));
					
					showWaitingServerScreen();
				} else {
					//unselect top discard card if already selected by touching on discard pile
					if (discardPileTop != null) {
						// Closed pile: a second tap clears the selection.
						Sprite sptOutline = CardSpriteManager.get(discardPileTop);
						if (sptOutline != null) sptOutline.setColor(1,1,1);
						discardPileTop = null;
						
						CardSpriteManager.setTop(sptArrowStock);	//prevent covered by arrow
						
					//select top discard card if not selected by touching on discard pile
					} else {
						// Select and tint the top card.
						discardPileTop = discardPile.meld.cards.last();
						if (discardPileTop != null) {
							Sprite sptOutline = CardSpriteManager.get(discardPileTop);			
							if (sptOutline != null) sptOutline.setColor(0.83f, 0.75f, 0.43f);							
						}
					}
				}
			} else {
				//if not exactly one card is selected in your hand
				if (mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards().numCards != 1) {
					// Exactly one card must be selected.
					showToast(getResources().getString(R.string.hint_discard_one));
					return;
				}
				
				// The selected card.
				com.galrelio.library.cards.Card cardToBeDiscarded = mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards().getTop();
				
				//if the card bought was from discard pile and user is trying to discard it, prevent
				if (cardBought != null && cardToBeDiscarded.isSameWithDeckId(cardBought)) {					
					// The bought card is compared by deck id too.
					showToast(getString(R.string.cannot_discard_bought_from_discard_pile));
					
				//otherwise allow discard
				} else {
					// Discard request.
					DiscardData cmd = new DiscardData();
					cmd.setCard(GameTranslator.createCardFromGame(mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards().getTop()));
					cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
					
					// A failed send opens the connection-lost dialog.
					if (ServerManager.INSTANCE.sendCommand("discard", jSonConverter.toJson(cmd))) {
						showWaitingServerScreen();
					} else {
						//cannot connect to server
						showDialogOnUi(DIALOG_CONNECTION_LOST);
					}
				}
			}
		}
	}
	
	/**
	 * Multiplayer new meld: validates locally, then sends a meld command with meld id -1, or a
	 * closed pickup command when the pile top is included.
	 */
	private void mpTouchMeldTable() {
		// Guard window applies.
		if (isMpTouchAllowed()) {
			//break if is not player's turn
			if (!mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
				if (humanPlayerHand.getSelectedCards().numCards > 0) {
					showToast(getString(R.string.wait_your_time_to_play));
				}
				
				return;
			}
			
			//if no cards selected in your hand and no discard card selected
			if (!(players[0].getSelectedCards().numCards > 0 || discardPileTop != null))
				return;
			
			//if you are not in the DISCARD phase (must buy first), prevent meld
			if (mpTurn.getTurnState() != TurnState.DISCARD && discardPileTop == null) {
				// Not in the discard state and no pile top selected: a hint.
				showToast(getString(R.string.need_to_buy_from_deck_or_discard_before_melding));
				
				return;
			}
			
			//create a deck to see if will be a valid game
			Deck newDeck_temp = new Deck();

			//adds card selected from discard pile
			if (discardPileTop != null)
				newDeck_temp.addBottom(discardPileTop);

			//adds cards selected from your hand
			newDeck_temp.join(mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards());
			
			//a new meld needs at least 3 cards
			if (newDeck_temp.numCards < 3) {
				// Fewer than 3 cards.
				showToast(getResources().getString(R.string.hint_invalid_game));
				
				return;
			}

			// Sent only when the local rules accept the meld.
			if (playerMelds.canCreateMeld(newDeck_temp)) {
				//send meld command
				if (discardPileTop == null) {
					// A plain meld from the hand.
					MeldData newMeld = new MeldData();
					
					// The team id comes from the game state.
					newMeld.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
					// -1 asks the server for a new meld.
					newMeld.setMeldIdFromClient(-1);
					List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
					
					// Cards are converted to the server card model.
					newDeck_temp.startLoop();
					while (newDeck_temp.next())
						cards.add(GameTranslator.createCardFromGame(newDeck_temp.card));
					
					newMeld.setCardsFromClient(cards);
					newMeld.setPlayerId(PlayerProfile.INSTANCE.getId());
					
					// The overlay appears only when the send succeeded.
					if (ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(newMeld))) {
						showWaitingServerScreen();
					}
				} else {
	   				//uncolor selected discard card
	   				Sprite sptOutline = CardSpriteManager.get(discardPileTop);
	   				// The tint is cleared before sending.
	   				if (sptOutline != null) sptOutline.setColor(1,1,1);
	   				
	   				// A closed pickup also creates a new meld, id -1.
	   				PickupClosedDiscardPileData pickUpClosedDiscardPileData = new PickupClosedDiscardPileData();
	   				pickUpClosedDiscardPileData.setPlayerId(PlayerProfile.INSTANCE.getId());
	   				pickUpClosedDiscardPileData.setTeamId(gameState.getOnePlayer(PlayerProfile.INSTANCE.getId()).getTeam().getId());
	   				// -1 means a new meld.
	   				pickUpClosedDiscardPileData.setMeldIdFromClient(-1);
	   				
	   				List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
					
					newDeck_temp.startLoop();
					while (newDeck_temp.next())
						cards.add(GameTranslator.createCardFromGame(newDeck_temp.card));
					
					pickUpClosedDiscardPileData.setCardsFromClient(cards);
					// Sent as JSON.
					if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jSonConverter.toJson(pickUpClosedDiscardPileData))) {
						showWaitingServerScreen();
					}
				}
			} else showToast(getResources().getString(R.string.hint_invalid_game));
		}
	}
	
	/**
	 * Multiplayer add to an existing meld: like mpTouchMeldTable, but the meld id comes from
	 * playerTeamMeldToMeldId.
	 */
	private void mpTouchMeld(MeldSprite meldSprite) {
		// Guard window applies.
		if (isMpTouchAllowed()) {
			//break if is not player's turn
			if (!mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
				if (humanPlayerHand.getSelectedCards().numCards > 0) {
					showToast(getString(R.string.wait_your_time_to_play));
				}
					
				return;
			}
			
			//cancel if no cards selected in player's hand and discard card unselected
			if (!(players[0].getSelectedCards().numCards > 0 || discardPileTop != null))
				return;

			//if you are not in the DISCARD phase (must buy first), prevent meld
			if (mpTurn.getTurnState() != TurnState.DISCARD && discardPileTop == null) {
				showToast(getString(R.string.need_to_buy_from_deck_or_discard_before_melding));
				
				return;
			}

			//create a deck to see if will be a valid game
			Deck newDeck_temp = new Deck();

			//adds card selected from discard pile
			if (discardPileTop != null)
				newDeck_temp.addBottom(discardPileTop);

			//adds cards selected from your hand
			newDeck_temp.join(mpPlayers.get(PlayerProfile.INSTANCE.getId()).getSelectedCards());			

			// Checked locally first.
			if (meldSprite.meld.canBeAdded(newDeck_temp)) {
				//add selected cards from your hand to one of your melds
	   			if (discardPileTop == null) {
	   				// A plain add, from the hand.
	   				MeldData newMeld = new MeldData();
	   				
	   				newMeld.setPlayerId(PlayerProfile.INSTANCE.getId());
	   				newMeld.setTeamId(playerTeam.getId());
	   				// The server id of the touched meld.
	   				newMeld.setMeldIdFromClient(playerTeamMeldToMeldId.get(meldSprite));
	   				
	   				List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
					
					newDeck_temp.startLoop();
					while (newDeck_temp.next())
						cards.add(GameTranslator.createCardFromGame(newDeck_temp.card));
					
	   				newMeld.setCardsFromClient(cards);

	   				if (ServerManager.INSTANCE.sendCommand("meld", jSonConverter.toJson(newMeld))) {
	   					showWaitingServerScreen();
	   				}
				} else {
	   				//uncolor selected discard card
	   				Sprite sptOutline = CardSpriteManager.get(discardPileTop);
	   				if (sptOutline != null) sptOutline.setColor(1,1,1);
	   				
	   				// An add that includes the pile top becomes a closed pickup.
	   				PickupClosedDiscardPileData pickUpClosedDiscardPileData = new PickupClosedDiscardPileData();
	   				pickUpClosedDiscardPileData.setPlayerId(PlayerProfile.INSTANCE.getId());
	   				pickUpClosedDiscardPileData.setTeamId(playerTeam.getId());
	   				pickUpClosedDiscardPileData.setMeldIdFromClient(playerTeamMeldToMeldId.get(meldSprite));
	   				
	   				List<com.lormeren.buraco.model.card.Card> cards = new ArrayList<com.lormeren.buraco.model.card.Card>();
					
					newDeck_temp.startLoop();
					while (newDeck_temp.next())
						cards.add(GameTranslator.createCardFromGame(newDeck_temp.card));
					
	   				pickUpClosedDiscardPileData.setCardsFromClient(cards);
	   				if (ServerManager.INSTANCE.sendCommand("pickupClosedDiscardPile", jSonConverter.toJson(pickUpClosedDiscardPileData))) {
	   					showWaitingServerScreen();
	   				}
				}
			} else showToast(getResources().getString(R.string.hint_invalid_game));
		}
	}
	
	
	/**
	 * Applies the next queued server command: the waiting overlay is hidden and the hand
	 * compressed, then the command is dispatched and mpCommandTimer reset to space the next one.
	 * An empty queue clears mpIsProcessing.
	 */
	private void mpProcessServerCommandOnQueue() {
		
		// Any pending overlay is hidden first.
		hideWaitingServerScreen();
		
		// The hand is compressed before cards move.
		humanPlayerHand.compress();
		humanPlayerHand.update();
		cardsAnimation.animate(humanPlayerHand, false, null);
		
		// One command per call.
		BaseEvent cmdEvent = ServerManager.INSTANCE.getCommandOnQueue();
		// null means the queue is empty.
		if (cmdEvent != null) {
			// Marks draining as busy.
			mpIsProcessing = true;
			// The payload is the cmdData string inside params.
			String jsonCmd = ((SFSObject)cmdEvent.getArguments().get("params")).getUtfString("cmdData");
			
			// Dispatched by command name.
			if (cmdEvent.getArguments().get("cmd").equals("gameState")) {
				cmdGameState(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("playerCards")) {
				cmdPlayerCards(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("discard")) {
				cmdDiscard(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("drawStock")) {
				cmdDrawStock(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("finishMatch")) {
				cmdFinishMatch(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("meld")) {
				cmdMeld(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("pickupOpenDiscardPile")) {
				cmdPickUpOpenDiscardPile(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("pickupClosedDiscardPile")) {
				cmdPickUpClosedDiscardPile(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("potTaken")) {
				cmdPotTaken(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("turn")) {
				// A turn command opens the guard window until cmdTurn closes it.
				turnGuardTimeStart = System.currentTimeMillis();
				// Open-ended until applied.
				turnGuardTimeEnd = Long.MAX_VALUE;
				
				cmdTurn(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("potToStock")) {
				cmdPotToStock(jsonCmd);
			} else if (cmdEvent.getArguments().get("cmd").equals("matchProfiles")) {
				cmdMatchProfiles(jsonCmd);
			}
			
			// The next command waits for the timer period.
			mpCommandTimer.reset();
		} else {
			// A new queued event restarts draining.
			mpIsProcessing = false;
		}
	}	

	/**
	 * Builds the table from the server's full game state once: rules, seats relative to the local
	 * player, placeholder hands, stock, real discard pile, pots, teams and both teams' melds with
	 * their ids.
	 */
	public void cmdGameState(final String jsonCmd) {

		// Ignored after the first one.
		if(mpHasGameStateReceived == false) {
			final String myPlayerId = PlayerProfile.INSTANCE.getId();
			// Parsed from JSON.
			GameStateData gameStateData = jSonConverter.fromJson(jsonCmd, GameStateData.class);
			// Kept for later lookups.
			gameState = gameStateData.getGameState();

			// Sets the rules for the server's game type before updateRules reads them.
			switch(gameStateData.getGameState().getBuracoType()) {
			case BURACO:
				BuracoGameManager.setRules(getApplicationContext(), BuracoGameManager.BURACO_OPEN);
				break;
			case BURACO_FECHADO:
				BuracoGameManager.setRules(getApplicationContext(), BuracoGameManager.BURACO_CLOSED);
				break;
			case BURACO_FECHADO_STBL:
				BuracoGameManager.setRules(getApplicationContext(), BuracoGameManager.BURACO_STBL);
				break;
			default:
				break;
			}

			// Rules are reapplied.
			updateRules();

			// Seat map and temporary hand.
			playerPosFromId = new HashMap<String, Integer>();
			// Reused for each opponent hand.
			Deck playerCards = new Deck();

			// The players list from the state.
			List<BuracoPlayer> gameStatePlayers = gameState.getPlayers();

			// players[0] is hardcoded player 1, fill all other players cards
			mpPlayers.put(myPlayerId, players[0]);
			// The timeout handler is registered on the scene.
			mScene.registerUpdateHandler(players[0].setupTimeOut());
			// The player count comes from the server.
			prefNumPlayers = gameStatePlayers.size();

			// Four players: seats relative to the local player's table position.
			if (prefNumPlayers == 4) {
				// myPos defaults to 0.
				int myPos = 0, playerPos;

				// Set my position 0 and map the others Ids to positions.
				for(int i = 0; i<gameStatePlayers.size(); i++) {
					// Finds the local player's table position.
					if(gameStatePlayers.get(i).getId().equals(myPlayerId)) {
						myPos = gameStatePlayers.get(i).getTablePos();
						break;
					}
				}

				// Others are placed relative to it.
				for(int i = 0; i<gameStatePlayers.size(); i++) {
					if(!gameStatePlayers.get(i).getId().equals(myPlayerId)) {
						// Example with myPos 2: position 3 gives seat 1, position 0 gives -2 + 4 =
						// 2, position 1 gives -1 + 4 = 3.
						playerPos = gameStatePlayers.get(i).getTablePos() - myPos;
						// Negative values wrap by the player count.
						if(playerPos < 0) {
							playerPos += prefNumPlayers;
						}
						// The seat is mapped to the id.
						playerPosFromId.put(gameStatePlayers.get(i).getId(), playerPos);
						// The hand for that seat.
						mpPlayers.put(gameStatePlayers.get(i).getId(), players[playerPos]);

						// The other player's cards are hidden, so placeholders of the same deck id
						// stand in.
						List<com.lormeren.buraco.model.card.Card> gameStatePlayerCards = gameStatePlayers.get(i).getCards();
						// The temporary deck is reused.
						playerCards.reset();

						// One placeholder per card.
						for (int j = 0; j < gameStatePlayerCards.size(); j++) {
							playerCards.addBottom (
									mpDecksFake[gameStatePlayerCards.get(j).getDeckId()].removeTop()
									);
						}

                        // Added to the seat.
                        players[playerPos].add(playerCards);

						// Each seat's timeout handler.
						mScene.registerUpdateHandler(players[playerPos].setupTimeOut());
					}
					else {
						// The local player is seat 0.
						playerPosFromId.put(gameStatePlayers.get(i).getId(), 0);
					}
				}


			} else {
				// Two players: the opponent sits in seat 2.
				for(int i = 0; i<gameStatePlayers.size(); i++) {
					if(!gameStatePlayers.get(i).getId().equals(myPlayerId)) {
						// Seat 2.
						playerPosFromId.put(gameStatePlayers.get(i).getId(), 2);
						mpPlayers.put(gameStatePlayers.get(i).getId(), players[2]);

						List<com.lormeren.buraco.model.card.Card> gameStatePlayerCards = gameStatePlayers.get(i).getCards();
						playerCards.reset();

						for (int j = 0; j < gameStatePlayerCards.size(); j++) {
							playerCards.addBottom(
									mpDecksFake[gameStatePlayerCards.get(j).getDeckId()].removeTop()
							);
						}

                        players[2].add(playerCards);

						mScene.registerUpdateHandler(players[2].setupTimeOut());
					}
					else {
						playerPosFromId.put(gameStatePlayers.get(i).getId(), 0);
					}
				}
			}

			// set this turn
			mpTurn = gameState.getTurn();

			// The old stock sprites are hidden and the stock rebuilt.
			CardSpriteManager.hide(deck);
			// Emptied.
			deck.reset();

			// set stock
			List<com.lormeren.buraco.model.card.Card> gameStateStockCards = gameState.getStock().getCards();
			// The stock is filled with placeholders from the bottom of the fake decks, walking the
			// server list backwards.
			for(int i = gameStateStockCards.size() - 1; i >= 0; i--) {
				deck.addBottom (
						mpDecksFake[gameStateStockCards.get(i).getDeckId()].removeBottom()
						);
			}

			// set discard pile
			CardSpriteManager.hide(discardPile.meld.cards);
			// The pile is rebuilt with real cards.
			discardPile.reset();
			List<com.lormeren.buraco.model.card.Card> gameStateDiscardPileCards = gameState.getDiscardPile().getCards();
			// Each card is removed from mpDeck.
			for(int i = 0; i < gameStateDiscardPileCards.size(); i++) {
				discardPile.add (
						mpDeck.remove (
								GameTranslator.convertCardFromServer (
										mpDeck, gameStateDiscardPileCards.get(i), true
										)
								)
						);
			}

			// set pots
			// if there is only one pot, put it in the bottom.
			if(gameState.getPots().size() == 2) {
				// fill top pot
				List<com.lormeren.buraco.model.card.Card> gameStatePotCards = gameState.getPots().get(1).getCards();
				// Two pots: server index 1 is the top pot and index 0 the bottom.
				for(int i = gameStatePotCards.size() - 1; i >= 0; i--) {
					potTop.addBottom (
							mpDecksFake[gameStatePotCards.get(i).getDeckId()].removeBottom()
							);
				}
				// Back card of the top pot.
				potTopBackCard = potTop.first();

				// fill bottom pot
				gameStatePotCards = gameState.getPots().get(0).getCards();
				// Bottom pot.
				for(int i = gameStatePotCards.size() - 1; i >= 0; i--) {
					potBottom.addBottom (
							mpDecksFake[gameStatePotCards.get(i).getDeckId()].removeBottom()
							);
				}
				// Back card of the bottom pot.
				potBottomBackCard = potBottom.first();
			} else if (gameState.getPots().size() == 1) {
				// fill bottom pot
				List<com.lormeren.buraco.model.card.Card> gameStatePotCards = gameState.getPots().get(0).getCards();
				// One pot: it becomes the bottom pot.
				for(int i = gameStatePotCards.size() - 1; i >= 0; i--) {
					potBottom.addBottom (
							mpDecksFake[gameStatePotCards.get(i).getDeckId()].removeBottom()
							);
				}
				// Its back card.
				potBottomBackCard = potBottom.first();

				// just to be sure no cards backs will be shown in the top pot
				potTopBackCard = null;
			} else {
				// just to be sure no cards backs will be shown in any pot
				potTopBackCard = null;
				// No pots left: no back cards.
				potBottomBackCard = null;
			}

			// get player team so far
			BuracoPlayer buracoPlayer = gameState.getOnePlayer(myPlayerId);

			// the local player may be missing from the game state
			if (buracoPlayer != null) {

				// The local player's team decides which team is ours.
				Team team = buracoPlayer.getTeam();
				// Its id.
				int playerTeamId = team.getId();

				// get teams
				List<Team> gameTeams = gameState.getTeams();
				// Every other team becomes rivalTeam.
				for (int i = gameTeams.size() - 1; i >= 0; i--) {
					// Matched by id.
					if (gameTeams.get(i).getId() == playerTeamId) {
						playerTeam = gameTeams.get(i);
					} else {
						rivalTeam = gameTeams.get(i);
					}
				}
			}

			// set melds on table
			playerTeamMeldToMeldId = new HashMap <MeldSprite, Integer>();
			// The id maps are rebuilt.
			playerTeamMeldIdToMeld = new HashMap <Integer, MeldSprite>();
			rivalTeamMeldIdToMeld = new HashMap <Integer, MeldSprite>();

			Map <Integer, com.lormeren.buraco.model.meld.Meld> gameStateMelds;
			com.lormeren.buraco.model.meld.Meld gameStateMeld;
			Deck deckMeld;
			MeldSprite meldSpriteRet;

			// Reused for each meld.
			deckMeld = new Deck ();
			// The local team's melds, keyed by server id.
			gameStateMelds = playerTeam.getMelds();
			// Each entry becomes a meld sprite.
			for(Map.Entry<Integer, com.lormeren.buraco.model.meld.Meld> entry : gameStateMelds.entrySet()) {
				gameStateMeld = entry.getValue();
				// The key is copied into the meld as its id.
				gameStateMeld.setId(entry.getKey());

				// Emptied per meld.
				deckMeld.reset();
				// Real cards taken from mpDeck.
				for(int i = gameStateMeld.getCards().size() - 1; i >= 0; i--) {
					deckMeld.addBottom(
							mpDeck.remove(
									GameTranslator.convertCardFromServer (
											mpDeck, gameStateMeld.getCards().get(i), true
											)
									)
							);
				}

				// Server points and both id directions are recorded when the sprite is created.
				meldSpriteRet = playerMelds.createNewMeld(deckMeld);
				if(meldSpriteRet != null) {
				    // Server score.
				    meldSpriteRet.meld.points = gameStateMeld.getTotalScore();
					// Both directions.
					playerTeamMeldToMeldId.put(meldSpriteRet, gameStateMeld.getId()); // insert the meld id
					playerTeamMeldIdToMeld.put(gameStateMeld.getId(), meldSpriteRet); // insert the meld id
				}
			}

			// The rival melds only need id to sprite.
			for(Map.Entry<Integer, com.lormeren.buraco.model.meld.Meld> entry : rivalTeam.getMelds().entrySet()) {
				gameStateMeld = entry.getValue();
				gameStateMeld.setId(entry.getKey());

				deckMeld.reset();
				for(int j = gameStateMeld.getCards().size() - 1; j >= 0; j--) {
					deckMeld.addBottom(
							mpDeck.remove(
									GameTranslator.convertCardFromServer (
											mpDeck, gameStateMeld.getCards().get(j), true
											)
									)
							);
				}

				// Created in rivalMelds.
				meldSpriteRet = rivalMelds.createNewMeld(deckMeld);
				if(meldSpriteRet != null) {
                    meldSpriteRet.meld.points = gameStateMeld.getTotalScore();
					rivalTeamMeldIdToMeld.put(gameStateMeld.getId(), meldSpriteRet); // insert the meld id
				}
			}

			// Marks the state as received.
			mpHasGameStateReceived = true; // set control variable
			// Starts the game when all data is in.
			mpCheckAndStartTheGame(); // check if we can start the game
		}
	}

	/**
	 * Receives the local hand once, taking the real cards out of mpDeck.
	 */
	public void cmdPlayerCards(String jsonCmd) {

		// Only the first copy is applied.
		if(mpHasPlayerCardsReceived == false) {
			// Parsed.
			PlayerCardsData playerCardData = jSonConverter.fromJson(jsonCmd, PlayerCardsData.class);
			List<com.lormeren.buraco.model.card.Card> cardsMp = playerCardData.getCards();

			// Each card goes to seat 0.
			for(int i = 0; i < cardsMp.size(); i++) {
				players [0].add(
						mpDeck.remove(
								GameTranslator.convertCardFromServer(mpDeck, cardsMp.get(i), true)
								)
						);
			}

			// Marks the cards as received.
			mpHasPlayerCardsReceived = true;
			mpCheckAndStartTheGame(); // check if we can start the game
		}
	}

	/**
	 * Applies a discard by any player on the update thread: the card, made real when it was a
	 * placeholder, moves from that hand to the pile.
	 */
	public void cmdDiscard(final String jsonCmd) {
		// Only after the game has started.
		if(mpHasGameStarted) {
			// Time of the action, for the next turn's timeout.
			mpTimeOutCurrentTime = System.currentTimeMillis(); // used to track time out messages
			// Runs on the update thread.
			runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// Parsed.
					DiscardData discardData = jSonConverter.fromJson(jsonCmd, DiscardData.class);
					// Unknown ids are ignored.
					IPlayerHand player = mpPlayers.get(discardData.getPlayerId());

					// Known player only.
					if(player != null) {
						// Finds the card, turning a placeholder into the real card.
						Card dCard = mpGetCardFromPlayerHand(player.getCards(), discardData.getCard());

						// Leaves the hand.
						player.remove(dCard);
						player.update();

						// Goes on the pile.
						discardPile.meld.add(dCard);
						discardPile.update();

						cardsAnimation.animate (player, true, null);
						cardsAnimation.animate (discardPile, true, false, null);
						// Overlay hidden.
						hideWaitingServerScreen();

						GameSoundsManager.INSTANCE.playCard ();
					}
				}
			});
		}
	}

	/**
	 * Finds a server card in a hand. A real copy already in the hand is returned; otherwise the
	 * real card is taken from mpDeck and swapped in for a placeholder with the same deck id,
	 * sprite included.
	 */
	private Card mpGetCardFromPlayerHand(Deck playerCards, com.lormeren.buraco.model.card.Card desiredCard) {
		// false: the search does not remove the card.
		Card returnCard = GameTranslator.convertCardFromServer(playerCards, desiredCard, false);

		// Not found among the real cards.
		if(returnCard == null) {
			// Taken from the pool.
			returnCard = mpDeck.remove (
					GameTranslator.convertCardFromServer(mpDeck, desiredCard, true)
					);

			// if it has not returned a card we have a problem.
			if(returnCard != null) {
				// Searches from the end for a placeholder.
				for(int i = playerCards.numCards - 1; i >= 0; i--) {
					// rank 0 marks a face-down card
					if(playerCards.get(i).rank == 0 && playerCards.get(i).deckId == desiredCard.getDeckId()) {
						// The sprite and the deck slot are swapped.
						CardSpriteManager.replaceBackCard(playerCards.get(i), returnCard);
						// Slot replaced.
						playerCards.replace (returnCard, i);

						return returnCard;
					}
				}
			}
		}

		// Can return null when neither search finds the card.
		return returnCard;
	}

	/**
	 * Applies a stock draw on the update thread: tints are cleared, the local player's draw
	 * reveals the real card in place of the placeholder, and the top card moves to the drawing
	 * hand.
	 */
	public void cmdDrawStock(final String jsonCmd) {
		// Ignored when the stock is empty.
		if(mpHasGameStarted && deck.numCards != 0) {

			mpTimeOutCurrentTime = System.currentTimeMillis(); // used to track time out messages
			// Runs on the update thread.
			runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// restore the colors of the stock and discard pile top cards
					Sprite sprite = CardSpriteManager.get(cardsAnimation.stock.getTop());
					// Stock and pile tints are cleared.
					if(sprite != null) {
						sprite.setColor(1, 1, 1);
					}
					if(discardPileTop != null) {
						sprite = CardSpriteManager.get(discardPileTop);
						if(sprite != null) {
							sprite.setColor(1, 1, 1);
						}
					}
					// Any closed selection is dropped.
					discardPileTop = null;

					// Parsed.
					DrawStockData drawStockData = jSonConverter.fromJson(jsonCmd, DrawStockData.class);
					// The local player's draw needs the real face.
					if(drawStockData != null) {
						// the local player drew the card
						if (drawStockData.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {

							// replace the top card for the real card
							Card pCard = mpDeck.remove(
									GameTranslator.convertCardFromServer(mpDeck, drawStockData.getCard(), true));
							// The top placeholder becomes the real card.
							CardSpriteManager.replaceBackCard(deck.getTop(), pCard);
							// Slot 0 of the stock.
							deck.replace(pCard, 0);

							// show arrow over discard pile only
							showOnlyDiscardArrow();
						}
					}

					// Stock sprites updated.
					cardsAnimation.updateStockSprites();

					// The top card goes to the player.
					IPlayerHand player = mpPlayers.get(drawStockData.getPlayerId());
					if(player != null) {
						// Added to the hand.
						player.add(deck.removeTop());
						player.update();
						cardsAnimation.animate(player, true, null);
					}

					// Counter raised and updated.
					CardSpriteManager.setTop(deckNumCards);
					if (deck.numCards < 10) {
						deckNumCards.setText("0" + deck.numCards);
					}
					else {
						deckNumCards.setText("" + deck.numCards);
					}

					GameSoundsManager.INSTANCE.playCard ();
					hideWaitingServerScreen();
				}
			});
		}
	}

	/**
	 * Ends the match without server scores and drops the connection; used by the console end-game
	 * command.
	 */
	private void cmdFinishMatchTest() {

		// Marks the match finished.
		this.mpHasGameFinished = true;
		this.isLastTurn = true;

		deckNumCards.setVisible(false);
		// Nothing to resume.
		PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);

		// Detached and disconnected.
		ServerManager.INSTANCE.setCommandCallBack(null);
		ServerManager.INSTANCE.setConnectionCallBack(null);
		ServerManager.INSTANCE.disconnect();

		// End screen.
		hideWaitingServerScreen();
		showEndGameScreen();

	}

	/**
	 * Receives the final scores: each team's parts are stored by team id, then the end screen
	 * opens. Missing data skips the whole update, and null entries are skipped.
	 */
	public void cmdFinishMatch(String jsonCmd) {
		// Parsed.
		FinishMatchData finishMatchData = jSonConverter.fromJson(jsonCmd, FinishMatchData.class);
		// Per-team scores.
		List<ScoreTeam> scores = finishMatchData.getScoreTeams();

		// Nothing to show without scores or a known team.
		if (scores == null || playerTeam == null) { // In case of invalid json, we cannot set the scores
			return;
		}

		// Each entry is matched by team id.
		for (int i = scores.size() - 1; i >= 0; i--) {
			ScoreTeam actualScore = scores.get(i);

			// Null entries are skipped.
			if (actualScore == null) {
				continue;
			}

			final Score score = actualScore.getScore();

			if (score == null) {
				continue;
			}

			// Our team's entry.
			if (actualScore.getTeamId() == playerTeam.getId()) {
				// Total and parts.
				pointsPlayerRound = score.getTotal();
				pointsPlayerGoingOut = score.getGoingOutPoints();
				pointsPlayerCardsHands = score.getHandCardsPenalty();
				pointsPlayerCardsMelded = score.getTableCards();
				pointsPlayerCleanRuns = score.getCleanCanasta();
				pointsPlayerDirtyRuns = score.getDirtyCanasta();
				pointsPlayerPot = score.getPotPenalty();
				pointsPlayerRunsAA = score.getAceToAceCanasta();
				pointsPlayerRunsAK = score.getAceToKingCanasta();
			} else {
				// Any other team fills the rival fields.
				pointsRivalRound = score.getTotal();
				pointsRivalGoingOut = score.getGoingOutPoints();
				pointsRivalCardsHands = score.getHandCardsPenalty();
				pointsRivalCardsMelded = score.getTableCards();
				pointsRivalCleanRuns = score.getCleanCanasta();
				pointsRivalDirtyRuns = score.getDirtyCanasta();
				pointsRivalPot = score.getPotPenalty();
				pointsRivalRunsAA = score.getAceToAceCanasta();
				pointsRivalRunsAK = score.getAceToKingCanasta();
			}
		}


		// Finished.
		this.mpHasGameFinished = true;
		this.isLastTurn = true;

		deckNumCards.setVisible(false);
		PlayerProfile.INSTANCE.setCurrentInterruptedGame(null);

		hideWaitingServerScreen();
		showEndGameScreen();
	}

	/**
	 * Applies a server meld on the update thread through doMeld.
	 */
	public void cmdMeld(final String jsonCmd) {

		// After the start only.
		if(mpHasGameStarted) {
			// Update thread.
			runOnUpdateThread (new Runnable() {

				@Override
				public void run () {

					MeldData meldData = jSonConverter.fromJson(jsonCmd, MeldData.class);

					// Applies it.
					doMeld (meldData);
				}
			});
		}
	}

	/****************************************************************************************
	 *************************** MULTIPLAYER COMMANDS CALLBACK ******************************
	 ***************************************************************************************/

	/**
	 * Executes a given ValidatedMeld object to Client
	 * 
	 * @param meldData
	 *            - data needed to do the Meld
	 * @return true if the meld was performed with success
	 * 
	 * @see MeldData
	 */
	public boolean doMeld(final MeldData meldData) {
		// Applies a validated meld: the cards leave the player's hand (placeholders made real),
		// then a new meld is made or cards are added to the meld with that id, in the team's area,
		// and the server score is stored. Returns false when creation fails or the id is unknown.
		boolean meldExecuted = true;
		// The player's hand.
		final IPlayerHand player = mpPlayers.get(meldData.getPlayerId());
		// Selections cleared.
		player.deselectAll();
		// Cards collected from the hand.
		final Deck playerCards = new Deck();
		// Each card is found in the hand.
		for (com.lormeren.buraco.model.card.Card c : meldData.getCardsFromClient()) {
			// A placeholder is made real when needed.
			Card card = mpGetCardFromPlayerHand(player.getCards(), c);
			playerCards.addBottom(card);
		}
		// Removed before melding.
		player.remove(playerCards);
		// Meld id -1 asks for a new meld.
		if (meldData.getMeldIdFromClient().intValue() == -1) { // Request it to
																// be a new meld
			if (meldData.getTeamId().intValue() == this.playerTeam.getId()) { // Meld
																				// to
																				// Player
																				// Team
				final MeldSprite newMeld = playerMelds.createNewMeld(playerCards);
				// null means the cards were rejected locally.
				if (newMeld != null) {
					checkNewMeldSound(newMeld.meld);
					// Server score and id maps.
					newMeld.meld.points = meldData.getValidatedMeld().getTotalScore();
					// Both directions for our team.
					playerTeamMeldToMeldId.put(newMeld, meldData.getValidMeldId());
					playerTeamMeldIdToMeld.put(meldData.getValidMeldId(), newMeld);
					playerMelds.update();
					cardsAnimation.animate(playerMelds, true, null);
					// Meld OK
				} else {
					// Failure.
					meldExecuted = false;
					// Meld Error
				}
			} else { // Meld to Rival Team
				// Rival team.
				final MeldSprite newMeld = rivalMelds.createNewMeld(playerCards);
				if (newMeld != null) {
					checkNewMeldSound(newMeld.meld);
					newMeld.meld.points = meldData.getValidatedMeld().getTotalScore();
					rivalTeamMeldIdToMeld.put(meldData.getValidMeldId(), newMeld);
					rivalMelds.update();
					cardsAnimation.animate(rivalMelds, true, null);
					// Meld OK
				} else {
					meldExecuted = false;
					// Meld Error
				}
			}
		} else { // Request it to be put on the an existent meld
			// An existing meld, found by id.
			if (meldData.getTeamId().intValue() == this.playerTeam.getId()) { // On
																				// Player's
																				// Team
																				// Meld
				if (playerTeamMeldIdToMeld.containsKey(meldData.getMeldIdFromClient())) {
					// The sprite for that id.
					MeldSprite meldSprite = playerTeamMeldIdToMeld.get(meldData.getMeldIdFromClient());
					final int beforeNumCards = meldSprite.meld.numCards;
					final boolean beforeClean = meldSprite.meld.isClean;
					// The cards are added and the score updated.
					meldSprite.add(playerCards);
					// Server score.
					meldSprite.meld.points = meldData.getValidatedMeld().getTotalScore();
					checkAddCardsToMeldSound(beforeNumCards, beforeClean, meldSprite.meld);
					playerMelds.update();
					cardsAnimation.animate(playerMelds, true, null);
					// Meld OK
				} else {
					// Unknown id.
					meldExecuted = false;
					// Meld Error
				}
			} else { // On Rival's Team Meld
				if (rivalTeamMeldIdToMeld.containsKey(meldData.getMeldIdFromClient())) {
					MeldSprite meldSprite = rivalTeamMeldIdToMeld.get(meldData.getMeldIdFromClient());
					final int beforeNumCards = meldSprite.meld.numCards;
					final boolean beforeClean = meldSprite.meld.isClean;
					meldSprite.add(playerCards);
					meldSprite.meld.points = meldData.getValidatedMeld().getTotalScore();
					checkAddCardsToMeldSound(beforeNumCards, beforeClean, meldSprite.meld);
					rivalMelds.update();
					cardsAnimation.animate(rivalMelds, true, null);
					// Meld OK
				} else {
					meldExecuted = false;
					// Meld Error
				}
			}
		}
		// Hand and points refreshed, overlay hidden.
		player.update();
		cardsAnimation.animate(player, true, null);
		// Arrows raised on our turn.
		if (mpTurn.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
			setArrowsAtTop();
		}
		// Points refreshed.
		mpUpdateMeldedPoints();
		hideWaitingServerScreen();
		GameSoundsManager.INSTANCE.playCard();
		// The result lets a closed pickup decide whether to hand over the rest of the pile.
		return meldExecuted;
	}

	/**
	 * (MP Callback)<br>
	 * One player took the Opened Discard Pile<br>
	 * Takes: all Cards from the Discard Pile<br>
	 * Gives: the Cards to the Player's Hand
	 * 
	 * @param jsonCmd
	 *            - command payload in JSON
	 */
	public void cmdPickUpOpenDiscardPile(final String jsonCmd) {
		// After the start only.
		if (mpHasGameStarted) {
			// Time of the action.
			mpTimeOutCurrentTime = System.currentTimeMillis();
			runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					// Pile selection cleared.
					discardPile.onUnselected();
					final PickupOpenDiscardPileData pickupOpenDiscardPileData = jSonConverter.fromJson(jsonCmd,
							PickupOpenDiscardPileData.class);
					// A single card taken is remembered as cardBought.
					if (pickupOpenDiscardPileData.getCards().size() == 1) {
						// The top card.
						cardBought = discardPile.meld.cards.getTop();
					} else {
						// More than one card clears it.
						cardBought = null;
					}
					discardPile.showFrame(true);
					// The hand that took it.
					final IPlayerHand player = mpPlayers.get(pickupOpenDiscardPileData.getPlayerId());
					if (player != null) {
						// removeAll empties the pile.
						player.add(discardPile.meld.removeAll());
						player.update();
						discardPile.update();
						cardsAnimation.animate(discardPile, false, false, null);
						cardsAnimation.animate(player, true, null);
						hideWaitingServerScreen();
						GameSoundsManager.INSTANCE.playCard();
					}
				}
			});
		}
	}

	/**
	 * (MP Callback)<br>
	 * One Player took the Closed Discard Pile<br>
	 * Takes: the top Card of the Discard Pile, which is melded right away<br>
	 * Gives: after the meld, the rest of the Discard Pile to the Player's Hand
	 * 
	 * @param jsonCmd
	 *            - command payload in JSON
	 */
	public void cmdPickUpClosedDiscardPile(final String jsonCmd) {
		// After the start only.
		if (mpHasGameStarted) {
			mpTimeOutCurrentTime = System.currentTimeMillis();
			runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					// Pile selection cleared.
					discardPile.onUnselected();
					final PickupClosedDiscardPileData pickupClosedDiscardPileData = jSonConverter.fromJson(jsonCmd,
							PickupClosedDiscardPileData.class);
					discardPile.showFrame(true);
					final IPlayerHand player = mpPlayers.get(pickupClosedDiscardPileData.getPlayerId());
					// The top card goes into the hand first, so doMeld can take it from there.
					discardPileTop = discardPile.meld.cards.last();
					Sprite s = CardSpriteManager.get(discardPileTop);
					if (s != null) {
						// Make sure the card is back to normal colour
						s.setColor(1, 1, 1);
					}
					// Removed from the pile.
					discardPile.meld.remove(discardPileTop);
					// Into the hand.
					player.add(discardPileTop);
					// Selection cleared.
					discardPileTop = null;
					// The pickup data is copied into a meld command.
					MeldData meldData = new MeldData();
					meldData.setCardsFromClient(pickupClosedDiscardPileData.getCardsFromClient());
					meldData.setMeldIdFromClient(pickupClosedDiscardPileData.getMeldIdFromClient());
					meldData.setPlayerId(pickupClosedDiscardPileData.getPlayerId());
					meldData.setTeamId(pickupClosedDiscardPileData.getTeamId());
					meldData.setValidatedMeld(pickupClosedDiscardPileData.getValidatedMeld());
					meldData.setValidMeldId(pickupClosedDiscardPileData.getValidMeldId());
					// Overlay hidden.
					hideWaitingServerScreen();
					// Only a successful meld hands over the rest of the pile.
					if (doMeld(meldData)) {
						// The rest follows after one card move time.
						TimerHandler sendCloseDiscardPileToPlayerTimer = new TimerHandler(AnimationSpeed.cardMove, new ITimerCallback() {
							@Override
							public void onTimePassed(final TimerHandler pTimerHandler) {
								// Runs once.
								mScene.unregisterUpdateHandler(pTimerHandler);
								// The rest of the pile goes to the hand.
								player.add(discardPile.meld.removeAll());
								player.update();
								discardPile.update();
								cardsAnimation.animate(discardPile, false, false, null);
								cardsAnimation.animate(player, true, null);
								GameSoundsManager.INSTANCE.playCard();
							}
						});
						mScene.registerUpdateHandler(sendCloseDiscardPileToPlayerTimer);
					}
				}
			});
		}
	}

	/**
	 * (MP Callback)<br>
	 * One Player got the Pot Cards<br>
	 * Takes: the Pot Cards from the Table<br>
	 * Gives: the Pot Cards to the Player's Hand
	 * 
	 * @param jsonCmd
	 *            - command payload in JSON
	 */
	public void cmdPotTaken(final String jsonCmd) {
		// Moves the pot taken by a player into that hand on the update thread. For the local
		// player the server's real pot cards replace the placeholders; for others the placeholders
		// move. The top pot goes first when present.
		final PotTakenData potTakenData = jSonConverter.fromJson(jsonCmd, PotTakenData.class);
		// Update thread.
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Unknown ids are ignored.
				final IPlayerHand player = mpPlayers.get(potTakenData.getPlayerId());
				if (player != null) {
					// The local player sees the real cards.
					if (potTakenData.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
						// Top pot first.
						if (potTop.numCards > 0) {
							// Placeholders dropped.
							potTop.reset();
							List<com.lormeren.buraco.model.card.Card> potCards = potTakenData.getCards();
							// Real cards taken from mpDeck.
							for (int i = potCards.size() - 1; i >= 0; i--) {
								potTop.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, potCards.get(i), true)));
							}
							// The back card sprite becomes the top real card.
							CardSpriteManager.replaceBackCard(potTopBackCard, potTop.getTop());
							// Sprites placed at the pot.
							potTop.startLoop();
							while (potTop.next()) {
								CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
								CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
							}
							// Into the hand.
							player.add(potTop);
							potTop.reset();
							// No back card remains.
							potTopBackCard = null;
						} else {
							potBottom.reset();
							List<com.lormeren.buraco.model.card.Card> potCards = potTakenData.getCards();
							for (int i = potCards.size() - 1; i >= 0; i--) {
								potBottom.addBottom(mpDeck.remove(GameTranslator.convertCardFromServer(mpDeck, potCards.get(i), true)));
							}
							CardSpriteManager.replaceBackCard(potBottomBackCard, potBottom.getTop());
							potBottom.startLoop();
							while (potBottom.next()) {
								CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
								CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
							}
							player.add(potBottom);
							potBottom.reset();
							potBottomBackCard = null;
						}
					} else {
						// Others get the placeholders.
						if (potTop.numCards > 0) {
							potTop.startLoop();
							while (potTop.next()) {
								CardSpriteManager.get(potTop.card).setPosition(POT_X[1], POT_Y[1]);
								CardSpriteManager.get(potTop.card).setRotation(POT_R[1]);
							}
							player.add(potTop);
							potTop.reset();
							potTopBackCard = null;
						} else {
							potBottom.startLoop();
							while (potBottom.next()) {
								CardSpriteManager.get(potBottom.card).setPosition(POT_X[0], POT_Y[0]);
								CardSpriteManager.get(potBottom.card).setRotation(POT_R[0]);
							}
							player.add(potBottom);
							potBottom.reset();
							potBottomBackCard = null;
						}
					}
					// Icon, layout, animation and sound.
					player.showIcon(true);
					player.update();
					cardsAnimation.animate(player, true, null);
					GameSoundsManager.INSTANCE.playPot();
				}
			}
		});
	}

	/**
	 * (MP Callback)<br>
	 * The Player will now have a turn<br>
	 * Based on the state definition, may indicate that the current player will be
	 * discarding or drawing cards from the deck<br>
	 * 
	 * @param jsonCmd
	 *            - command payload in JSON
	 */
	public void cmdTurn(final String jsonCmd) {
		// Applies a turn change: the old timer is cancelled, the new turn stored and the touch
		// guard closed, timeouts set for the state, the overall timeout started, and the local
		// arrows and expand button updated.
		if (mpHasGameStarted) {
			runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// Parsed.
					final TurnData turnData = jSonConverter.fromJson(jsonCmd, TurnData.class);
					// Invalid JSON is dropped.
					if (turnData == null) {
						return;
					}

					// The previous player's timer stops.
					final IPlayerHand lastPlayer = mpPlayers.get(mpTurn.getPlayerId());
					if (lastPlayer != null) {
						lastPlayer.cancelTimeOut();
					}
					// Turn stored.
					mpTurn.setTurnState(TurnState.getByValue(turnData.getTurnState()));
					mpTurn.setPlayerId(turnData.getPlayerId());
					// Closes the guard window.
					turnGuardTimeEnd = System.currentTimeMillis();
					try {
						// Draw state: full timeout and a turn toast. Other states: the timeout
						// minus 5 minus the whole seconds since the last action; for example 30
						// with 7 s passed gives 18.
						if (mpTurn.getTurnState() == TurnState.DRAW) {
							lastPlayer.highlightBackground(false);
							lastPlayer.deselectAll();
							mpPlayers.get(mpTurn.getPlayerId()).deselectAll();
							// Full timeout.
							mpPlayers.get(mpTurn.getPlayerId()).resetTimeOut(turnData.getTimeOut().intValue(), 1);
							// The toast names the seat's current profile.
							GamePlayerProfile profile = playersProfiles.get(playerPosFromId.get(mpTurn.getPlayerId()));
							// Name only.
							showAvatarToast(profile.getUsername(), profile.getAvatar());
						} else {
							// Remaining time, minus the seconds already spent since the pickup
							mpPlayers.get(mpTurn.getPlayerId()).resetTimeOut(turnData.getTimeOut().intValue() - 5
									- ((System.currentTimeMillis() - mpTimeOutCurrentTime) / 1000));
						}
					} catch (Exception e) {
						// Errors are printed.
						e.printStackTrace();
					}
					// The overall timeout limit restarts.
					startPlayerTimeoutLimit(turnData.getTimeOut().intValue());
					// Our turn enables the expand button and arrows.
					if (mpTurn.isPlayerTurn(PlayerProfile.INSTANCE.getId())) {
						// Expand allowed.
						humanPlayerHand.setExpandEnabled(true);
						if (mpTurn.getTurnState() == TurnState.DRAW) {
							CardSpriteManager.setTop(sptArrowStock);
							CardSpriteManager.setTop(sptArrowDiscardPile);
							showStockAndDiscardArrows();
							GameSoundsManager.INSTANCE.vibrate();
							GameSoundsManager.INSTANCE.playTurnStart();
						} else {
							CardSpriteManager.setTop(sptArrowDiscardPile);
							showOnlyDiscardArrow();
						}
					} else {
						// Not our turn.
						humanPlayerHand.setExpandEnabled(false);
						hideStockAndDiscardArrows();
					}
					// Counter shown.
					deckNumCards.setVisible(true);
				}
			});
		}
	}

	/**
	 * (MP Callback)<br>
	 * Start game command; nothing is done here.
	 * 
	 * @param jsonCmd
	 *            - command payload in JSON
	 */
	public void cmdStartGame(String jsonCmd) {
	}

	/**
	 * The remaining Pot goes into the stock
	 */
	public void cmdPotToStock(final String jsonCmd) {
		// Moves the remaining pot into the stock on the update thread; the top pot goes first, and
		// the back card animates onto the stock with rotation blocked meanwhile.
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Top pot first.
				if (potTop.numCards > 0) {
					deck.join(potTop);
					potTop.reset();
					// Blocked during the move.
					canChangeOrientation = false;
					cardsAnimation.move(potTopBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = true;
							CardSpriteManager.setBottomLowLevel(potTopBackCard);
							if (deck.numCards < 10) {
								deckNumCards.setText("0" + deck.numCards);
							} else {
								deckNumCards.setText("" + deck.numCards);
							}
							potTopBackCard = null;
						}
					});
				} else if (potBottom.numCards > 0) {
					// Otherwise the bottom pot.
					deck.join(potBottom);
					potBottom.reset();
					canChangeOrientation = false;
					cardsAnimation.move(potBottomBackCard, STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
						@Override
						public void onAnimationEnd() {
							canChangeOrientation = true;
							CardSpriteManager.setBottomLowLevel(potBottomBackCard);
							if (deck.numCards < 10) {
								deckNumCards.setText("0" + deck.numCards);
							} else {
								deckNumCards.setText("" + deck.numCards);
							}
							potBottomBackCard = null;
						}
					});
				}
			}
		});
	}

	/**
	 * Shows a chat message from another player and marks the chat button.
	 */
	public void cmdPlayersMessage(final String jsonCmd) {
		// Parsed.
		final PlayersMessageData playerMessageData = jSonConverter.fromJson(jsonCmd, PlayersMessageData.class);
		// Our own echoes are skipped.
		if (!playerMessageData.getPlayerId().equals(PlayerProfile.INSTANCE.getId())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mpChatView.appendMsg(gameState.getOnePlayer(playerMessageData.getPlayerId()).getProfile().getUsername(), playerMessageData
								.getMessage());
						// The notification look at x 280 remains until the chat is opened.
						chatButton.getTextureRegion().setTexturePosition(280, 0);
						GameSoundsManager.INSTANCE.playChat();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

    /**
     * A disconnected player becomes a bot: a toast, then the bot profile in the game state and the
     * seat profile, then the menu refresh.
     */
    public void cmdDisconnectPlayer(String json) {
        // Ignored after the match ends.
        if (!mpHasGameFinished) {
            DisconnectPlayerData data = jSonConverter.fromJson(json, DisconnectPlayerData.class);
            // Looked up by id.
            BuracoPlayer quitPlayer = gameState.getOnePlayer(data.getPlayerId());

            showToast(quitPlayer.getProfile().getUsername() + " saiu e foi substitu\u00eddo por um rob\u00f4");

            // Bot name and a random avatar.
            quitPlayer.turnIntoBot(data.getBotName(), getRandomBotAvatar());
            // The seat profile is updated.
            GamePlayerProfile quitPlayerProfile = playersProfiles.get(playerPosFromId.get(data.getPlayerId()));
            quitPlayerProfile.setAvatar(quitPlayer.getProfile().getAvatar());
            quitPlayerProfile.setUsername(getString(R.string.bot));

            // The menu is refreshed.
            configurePreferenceMenu();
        }
    }

    /**
     * Same handling for a player who quit.
     */
    public void cmdQuitPlayer(String json) {
        if (!mpHasGameFinished) {
            QuitPlayerData data = jSonConverter.fromJson(json, QuitPlayerData.class);
            BuracoPlayer quitPlayer = gameState.getOnePlayer(data.getPlayerId());

            showToast(quitPlayer.getProfile().getUsername() + " saiu e foi substitu\u00eddo por um rob\u00f4");

            quitPlayer.turnIntoBot(data.getBotName(), getRandomBotAvatar());
            GamePlayerProfile quitPlayerProfile = playersProfiles.get(playerPosFromId.get(data.getPlayerId()));
            quitPlayerProfile.setAvatar(quitPlayer.getProfile().getAvatar());
            quitPlayerProfile.setUsername(getString(R.string.bot));

            configurePreferenceMenu();
        }
    }

    /**
     * A reconnected player leaves bot mode and gets their profile back.
     */
    public void cmdConnectPlayer(String json) {
        ConnectPlayerData data = jSonConverter.fromJson(json, ConnectPlayerData.class);
        BuracoPlayer connectedPlayer = gameState.getOnePlayer(data.getPlayerId());
        // Only when the player is a bot.
        if (connectedPlayer.isBot()) {
            connectedPlayer.turnBackFromBot();
            GamePlayerProfile connectedPlayerProfile = playersProfiles.get(playerPosFromId.get(data.getPlayerId()));
            connectedPlayerProfile.setAvatar(connectedPlayer.getProfile().getAvatar());
            connectedPlayerProfile.setUsername(connectedPlayer.getProfile().getUsername());

            configurePreferenceMenu();
            showToast(connectedPlayer.getProfile().getUsername() + " se reconectou");
        }
    }

    /**
     * Loads the player data into PlayerProfile.
     */
    public void cmdPlayerInfo(String json) {
        PlayerData playerData = jSonConverter.fromJson(json, PlayerData.class);
        // Stored.
        PlayerProfile.INSTANCE.loadFromPlayerData(getApplicationContext(), playerData);
        BuracoType buracoType = BuracoType.BURACO;
        switch (BuracoGameManager.buracoType) {
        case BuracoGameManager.BURACO_CLOSED:
            buracoType = BuracoType.BURACO_FECHADO;
            break;
        case BuracoGameManager.BURACO_STBL:
            buracoType = BuracoType.BURACO_FECHADO_STBL;
            break;
        }
    }

    /**
     * Loads profile data into PlayerProfile.
     */
    public void cmdPlayerProfile(String json) {
        ProfileData playerProfileData = jSonConverter.fromJson(json, ProfileData.class);
        PlayerProfile.INSTANCE.loadFromProfile(getApplicationContext(), playerProfileData);
    }

    /**
     * Stores the match profiles and checks whether the game can start.
     */
    public void cmdMatchProfiles(String json) {
        matchProfiles = jSonConverter.fromJson(json, MatchProfilesData.class);

        // Marks them as received.
        mpHasMatchProfileReceived = true;
        mpCheckAndStartTheGame();
    }

    /**
     * Re-arms the waiting overlay; once the state, profiles and cards have all arrived, it fills
     * the seat profiles, sets the command spacing, refreshes the menu and starts.
     */
    private void mpCheckAndStartTheGame() {
        // Re-armed.
        waitingServerTimer.reset();
        // All three are needed.
        if (mpHasGameStateReceived && mpHasMatchProfileReceived && mpHasPlayerCardsReceived) {
            // Each profile is placed by seat.
            for (ProfileData profile : matchProfiles.getProfileDatas()) {
                String playerId = profile.getId();

                // The game state gets the profile.
                gameState.getOnePlayer(playerId).setProfile(profile);

                GamePlayerProfile playerProfile = new GamePlayerProfile();
                playerProfile.setAvatar(profile.getAvatar());
                playerProfile.setId(playerId);
                playerProfile.setUsername(profile.getUsername());

                // The seat from the map.
                int pos = playerPosFromId.get(playerId);
                // setValueAt writes by index, and keys 0 to 3 were inserted in order, so index and
                // seat are equal.
                playersProfiles.setValueAt(pos, playerProfile);
                originalPlayersProfiles.setValueAt(pos, playerProfile);
            }

            // Commands are spaced at 1.3 times the card move time.
            mpCommandTimer.setTimerSeconds(AnimationSpeed.cardMove * 1.3f);

            // Menu refreshed.
            configurePreferenceMenu();
            // Starts.
            mpPrepareStart();
        }
    }

    /**
     * Opens the lobby named by the server, unless the player abandoned.
     */
    private void cmdConnectLobby(String json) {
        // Skipped after abandoning.
        if (!ignoreLobbyCommand) {
            ConnectLobbyData data = jSonConverter.fromJson(json, ConnectLobbyData.class);

            // Room name stored.
            ServerManager.INSTANCE.setCurrentRoomName(data.getLobbyName());
            // Callbacks cleared.
            ServerManager.INSTANCE.clearCallBacks();
            cancelPlayerTimeoutLimit();
            // This activity ends before the lobby opens.
            Buraco.this.finish();

            Intent lobbyIntent = new Intent(getApplicationContext(), Lobby.class);
            // Lobby without a banner, clear-top.
            lobbyIntent.putExtra("show_banner", false);
            lobbyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(lobbyIntent);
        }
    }

    /**
     * Switches to another server: the host is stored, the connection dropped without the alert,
     * and game selection reopened.
     */
    private void cmdConnectServer(String json) {
        ConnectServerData data = jSonConverter.fromJson(json, ConnectServerData.class);
        BuracoType buracoType = BuracoType.BURACO;
        switch (BuracoGameManager.buracoType) {
        case BuracoGameManager.BURACO_CLOSED:
            buracoType = BuracoType.BURACO_FECHADO;
            break;
        case BuracoGameManager.BURACO_STBL:
            buracoType = BuracoType.BURACO_FECHADO_STBL;
            break;
        }

        // Spinner shown.
        showLoadingSpin();

        // Game info for this type.
        GameInfoDetails info = PlayerProfile.INSTANCE.getGamesInfo().get(BuracoType.getString(buracoType));
        info.setServerHost(data.getHostName());

        // The deliberate drop shows no alert.
        mustShowDisconnectionAlert = false;
        // Disconnected.
        ServerManager.INSTANCE.disconnect();
        cancelPlayerTimeoutLimit();

        // Activity finished.
        finish();

        startActivity(new Intent(getApplicationContext(), GameSelection.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Records a rematch vote; any no vote hides play again for good.
     */
    private void cmdVoteRematch(String json) {
        final VoteRematchData voteData = jSonConverter.fromJson(json, VoteRematchData.class);

        // AND of all votes.
        mpAllPlayersAvailable = mpAllPlayersAvailable && voteData.getVote();

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Vote shown by seat.
                    endRoundView.updateVote(playerPosFromId.get(voteData.getPlayerId()), voteData.getVote());
                    // A no vote hides the button.
                    if (!mpAllPlayersAvailable) {
                        endRoundView.hidePlayAgainButton();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Sound.
        GameSoundsManager.INSTANCE.playMenu();
    }

    /**
     * Sends the quit command once. When it is sent, a 15 s timer opens the connection-lost dialog
     * if nothing follows; when it cannot be sent, the dialog opens at once.
     */
    private void mpExitGameAndGoBackToLobby() {
        // Once only.
        if (!isMpQuitPlayerCommandSent) {
            QuitPlayerData cmd = new QuitPlayerData();
            cmd.setPlayerId(PlayerProfile.INSTANCE.getId());

            // Sent as JSON.
            if (ServerManager.INSTANCE.sendCommand("quitPlayer", jSonConverter.toJson(cmd))) {
                // Marked sent.
                isMpQuitPlayerCommandSent = true;

                // Shows an error if the server does not answer the quit command in time
                TimerHandler quitGameTimeout = new TimerHandler(MP_QUIT_GAME_TIMEOUT, new ITimerCallback() {
                    @Override
                    public void onTimePassed(TimerHandler pTimerHandler) {
                        // Unregisters itself.
                        mEngine.unregisterUpdateHandler(pTimerHandler);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    showDialog(DIALOG_CONNECTION_LOST);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                }
                            }
                        });
                    }
                });

                // Registered on the engine.
                mEngine.registerUpdateHandler(quitGameTimeout);
                // Spinner shown.
                showLoadingSpin();
            } else {
                // The send failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showDialog(DIALOG_CONNECTION_LOST);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    }
                });
            }
        }
    }

    /**
     * Play again: single-player restarts this activity with the same intent; multiplayer votes yes
     * and disables the button.
     */
    public void onClickEndGamePlayAgain() {
        // Single-player.
        if (BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE) {
            AnalyticsManager.INSTANCE.sendEvent("SPEndGame", "ClickPlayAgain", "PlayAgain", -1L);
            // Same intent.
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        } else {
            // Vote yes.
            AnalyticsManager.INSTANCE.sendEvent("MPEndGame", "ClickBackToMenu", "BackToMenu", -1L);
            // Vote command.
            VoteRematchData cmd = new VoteRematchData();
            cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
            cmd.setVote(true);

            ServerManager.INSTANCE.sendCommand("voteRematch", jSonConverter.toJson(cmd));

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The button is disabled after voting.
                    endRoundView.disablePlayAgainButton();
                }
            });
        }
    }

    /**
     * Back from the end view: the lobby exit in multiplayer, the main menu in single-player.
     */
    public void onClickEndGameBack() {
        if (BuracoGameManager.gameMode == BuracoGameManager.MODE_MULTIPLAYER) {
            AnalyticsManager.INSTANCE.sendEvent("MPEndGame", "ClickBackToMenu", "BackToMenu", -1L);
            // Quit flow.
            mpExitGameAndGoBackToLobby();
        } else {
            AnalyticsManager.INSTANCE.sendEvent("SPEndGame", "ClickBackToMenu", "BackToMenu", -1L);
            // Clear-top.
            startActivity(new Intent(this, MainMenu.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    /**
     * Share: analytics event, then the share dialog.
     */
    public void onClickEndGameShare() {
        if (BuracoGameManager.gameMode == BuracoGameManager.MODE_MULTIPLAYER) {
            AnalyticsManager.INSTANCE.sendEvent("MPEndGame", "ClickShare", "BackToMenu", -1L);
        } else {
            AnalyticsManager.INSTANCE.sendEvent("SPEndGame", "ClickShare", "BackToMenu", -1L);
        }

        // Win only with strictly more points.
        String winOrLose = (pointsPlayerRound > pointsRivalRound) ? "win" : "lose";

        AnalyticsManager.INSTANCE.sendEvent("MPShareWinLose", winOrLose, "shareWinLose", -1L);
        // The share dialog.
        showDialog(DIALOG_SHARE);
    }

    /**
     * Camera-sized black rectangle at 50 percent alpha, hidden, managed by CardSpriteManager so it
     * can be raised.
     */
    private void setupBlackScreen() {
        // Camera size.
        blackScreen = new Rectangle(0f, 0f, CAMERA_WIDTH, CAMERA_HEIGHT);
        // 50 percent black.
        blackScreen.setColor(0f, 0f, 0f, 0.5f);
        blackScreen.setVisible(false);
        // Managed so it can be raised.
        CardSpriteManager.addEntity(blackScreen);
    }

    /**
     * Raised before being shown.
     */
    private void showBlackScreen() {
        // Top.
        CardSpriteManager.setTop(blackScreen);
        blackScreen.setVisible(true);
    }

    private void hideBlackScreen() {
        blackScreen.setVisible(false);
    }

    /**
     * Raised only when visible.
     */
    private void bringBlackScreenToTop() {
        // Null before setup.
        if (blackScreen != null && blackScreen.isVisible()) {
            CardSpriteManager.setTop(blackScreen);
        }
    }

    /**
     * Per-turn limit timer: created idle (triggered); when it fires it shows the waiting overlay.
     */
    private void setupPlayerTimeoutLimit() {
        // 15 s until startPlayerTimeoutLimit changes it.
        mpPlayerTimeoutLimitTimer = new TimerHandler(15f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                showWaitingServerScreen();
            }
        });
        // Starts idle.
        mpPlayerTimeoutLimitTimer.setTimerCallbackTriggered(true);
        mEngine.registerUpdateHandler(mpPlayerTimeoutLimitTimer);
    }

    /**
     * Restarts the limit with a new length.
     */
    private void startPlayerTimeoutLimit(float timeoutInSeconds) {
        if (mpPlayerTimeoutLimitTimer != null) {
            // New length.
            mpPlayerTimeoutLimitTimer.setTimerSeconds(timeoutInSeconds);
            // Reset starts it.
            mpPlayerTimeoutLimitTimer.reset();
        }
    }

    /**
     * Stops the limit: reset, then marked triggered so it does not fire.
     */
    private void cancelPlayerTimeoutLimit() {
        if (mpPlayerTimeoutLimitTimer != null) {
            // Reset.
            mpPlayerTimeoutLimitTimer.reset();
            // Idle.
            mpPlayerTimeoutLimitTimer.setTimerCallbackTriggered(true);
        }
    }

    /**
     * Builds the waiting overlay and its timer. The timer fires 1.3 s after being armed, shows the
     * overlay, and then either starts the 15 s disconnect timeout and re-arms itself when
     * connected, or opens the connection-lost dialog.
     */
    private void setupWaitingServerScreen() {
        // Hidden at first.
        isWaitingServerVisible = false;
        // Camera size.
        waitingServerScreen = new Rectangle(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);

        // Centred text with a fixed wording.
        waitingServerText = new Text(0, 0, mFont, "Aguarde...");
        waitingServerText.setColor(1, 1, 1);
        // Rotates about its own centre.
        waitingServerText.setRotationCenter(waitingServerText.getWidth() * 0.5f, waitingServerText.getHeight() * 0.5f);
        waitingServerScreen.attachChild(waitingServerText);
        // Centred.
        waitingServerText.setPosition((CAMERA_WIDTH - waitingServerText.getWidth()) * 0.5f,
                (CAMERA_HEIGHT - waitingServerText.getHeight()) * 0.5f);
        waitingServerScreen.setColor(0, 0, 0, 0.5f);
        waitingServerScreen.setVisible(false);
        // Managed so it can be raised.
        CardSpriteManager.addEntity(waitingServerScreen);

        // 1.3 s delay.
        waitingServerTimer = new TimerHandler(MP_WAITING_SERVER_SHOW_DELAY, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                // Keeps the connection check alive.
                KeepAliveInternetConnection.INSTANCE.update();

                // Shows the overlay.
                doShowWaitingServerScreen();
                // Connected: timeout and re-arm; otherwise the dialog.
                if (ServerManager.INSTANCE.isConnected()) {
                    // Started once.
                    startWaitingServerTimeout();
                    // Re-armed.
                    waitingServerTimer.reset();
                } else {
                    // Dialog.
                    showDialogOnUi(DIALOG_CONNECTION_LOST);
                }
            }
        });
        // Starts idle.
        waitingServerTimer.setTimerCallbackTriggered(true);
        mEngine.registerUpdateHandler(waitingServerTimer);
    }

    /**
     * Arms the overlay only when the timer is idle, so repeated requests do not push it back.
     */
    private void showWaitingServerScreen() {
        // Idle check.
        if (waitingServerTimer.isTimerCallbackTriggered()) {
            waitingServerTimer.reset();
        }
    }

    /**
     * Starts the 15 s disconnect timeout once; hideWaitingServerScreen clears it.
     */
    private void startWaitingServerTimeout() {
        // Only one at a time.
        if (mpWaitingServerTimeoutTimer == null) {
            // One-shot.
            mpWaitingServerTimeoutTimer = new TimerHandler(MP_WAITING_SERVER_TIMEOUT, false, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    // Unregisters itself.
                    mEngine.unregisterUpdateHandler(mpWaitingServerTimeoutTimer);
                    // Disconnects, which reaches onConnectionLost.
                    ServerManager.INSTANCE.disconnect();
                }
            });
            mEngine.registerUpdateHandler(mpWaitingServerTimeoutTimer);
        }
    }

    /**
     * Shows the overlay once and blocks table touches, then orients and raises it.
     */
    private void doShowWaitingServerScreen() {
        // Once.
        if (!isWaitingServerVisible) {
            isWaitingServerVisible = true;
            waitingServerScreen.setVisible(true);
            enableTouchMelds(false);
            enableTouchDiscardPile(false);
            enableTouchStock(false);
        }

        // Orientation and raise.
        updateWaitingServerScreen();
    }

    /**
     * Hides the overlay: timer disarmed, touches restored and the disconnect timeout removed.
     */
    private void hideWaitingServerScreen() {
        isWaitingServerVisible = false;

        // Disarmed.
        waitingServerTimer.reset();
        // Idle.
        waitingServerTimer.setTimerCallbackTriggered(true);

        waitingServerScreen.setVisible(false);
        enableTouchMelds(true);
        enableTouchDiscardPile(true);
        enableTouchStock(true);
        // Timeout removed.
        if (mpWaitingServerTimeoutTimer != null) {
            mpWaitingServerTimeoutTimer.reset();
            mEngine.unregisterUpdateHandler(mpWaitingServerTimeoutTimer);
            mpWaitingServerTimeoutTimer = null;
        }
    }

    /**
     * Rotates the text to match the orientation and raises the overlay, only while it is visible.
     */
    private void updateWaitingServerScreen() {
        if (isWaitingServerVisible) {
            // 90 for landscape, -90 for inverted landscape, 0 for portrait.
            if (screenOrientation == landscapeOrientation1) {
                waitingServerText.setRotation(90);
            } else if (screenOrientation == landscapeOrientation2) {
                waitingServerText.setRotation(-90);
            } else {
                waitingServerText.setRotation(0);
            }

            // Raised to the top.
            CardSpriteManager.setTop(waitingServerScreen);
        }
    }

    /**
     * Fills the options menu with seat avatars, names and the game type on the UI thread.
     */
    private void configurePreferenceMenu() {
        // UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Player count.
                optionsMenu.setNumPlayers(prefNumPlayers);
                // Four seats, or seats 0 and 2.
                if (prefNumPlayers == 4) {
                    for (int i = 0; i < 4; i++) {
                        optionsMenu.setAvatar(Buraco.this.playersProfiles.get(i).getAvatar(), i);
                        optionsMenu.setPlayerName(Buraco.this.playersProfiles.get(i).getUsername(), i);
                    }
                } else {
                    optionsMenu.setAvatar(Buraco.this.playersProfiles.get(0).getAvatar(), 0);
                    optionsMenu.setAvatar(Buraco.this.playersProfiles.get(2).getAvatar(), 2);
                    optionsMenu.setPlayerName(Buraco.this.playersProfiles.get(0).getUsername(), 0);
                    optionsMenu.setPlayerName(Buraco.this.playersProfiles.get(2).getUsername(), 2);
                }

                // Game type description.
                if (BuracoGameManager.buracoType == BuracoGameManager.BURACO_OPEN) {
                    optionsMenu.setBuracoTypeDesc(getString(R.string.game_type_aberto));
                } else if (BuracoGameManager.buracoType == BuracoGameManager.BURACO_CLOSED) {
                    optionsMenu.setBuracoTypeDesc(getString(R.string.game_type_fechado));
                } else if (BuracoGameManager.buracoType == BuracoGameManager.BURACO_STBL) {
                    optionsMenu.setBuracoTypeDesc(getString(R.string.game_type_stbl));
                }
            }
        });
    }



    /**
     * Fills and shows the end view on the UI thread, with buttons disabled while an interstitial
     * plays for players who see ads. It then plays the result sound, reports achievements and
     * leaderboards in Play Store builds, and logs the end of the game.
     */
    private void showEndGameScreen()
    {
        // UI thread.
        this.runOnUiThread(new Runnable()
           {
                public void run(){
                    // Player count.
                    endRoundView.setNumPlayers(prefNumPlayers);

                    // Match-start avatars.
                    if(prefNumPlayers == 4)
                    {
                        for (int i = 0 ; i < 4 ; i++)
                        {
                            endRoundView.setAvatar(originalPlayersProfiles.get(i).getAvatar(), i);
                        }
                    }
                    else{ // 2 jogadores - rival e player
                        endRoundView.setAvatar(originalPlayersProfiles.get(0).getAvatar(), 0);
                        endRoundView.setAvatar(originalPlayersProfiles.get(2).getAvatar(), 2);

                    }


                    // Every score part for both teams.
                    endRoundView.setAARuns(pointsPlayerRunsAA, pointsRivalRunsAA);
                    endRoundView.setAKRuns(pointsPlayerRunsAK, pointsRivalRunsAK);
                    endRoundView.setCleanRuns(pointsPlayerCleanRuns,pointsRivalCleanRuns);
                    endRoundView.setDirtyRuns(pointsPlayerDirtyRuns, pointsRivalDirtyRuns);
                    endRoundView.setGoingOut(pointsPlayerGoingOut, pointsRivalGoingOut);
                    endRoundView.setHands(pointsPlayerCardsHands, pointsRivalCardsHands);
                    endRoundView.setCardsMelded(pointsPlayerCardsMelded, pointsRivalCardsMelded);
                    endRoundView.setPot(pointsPlayerPot, pointsRivalPot);
                    endRoundView.setRoundTotal(pointsPlayerRound, pointsRivalRound);

                    // Rotation blocked, arrows and timeouts stopped.
                    canChangeOrientation = false;
                    hideStockAndDiscardArrows();

                    // All timeouts stop.
                    for (int i=0; i<4; i++)
                        players[i].cancelTimeOut();

                    // Multiplayer
                    if(BuracoGameManager.gameMode == BuracoGameManager.MODE_MULTIPLAYER)
                    {
                        // Votes only in multiplayer.
                        endRoundView.showVotations();
                    }
                    else
                    {
                        endRoundView.hideVotations();
                    }

                    // Shown.
                    endRoundView.show();
                    // Players who see ads get disabled buttons until showEndGameFullBanner enables
                    // them.
                    if (!GalrelioPlayerManager.INSTANCE.isVip(Buraco.this) && StoresConfigs.instance().isToUseSmartAds() && !BillingManager.instance().removeAdsPurchased()) {
                        endRoundView.disableAllButtons();
                        showEndGameFullBanner();
                    }
                    else{
                        // Others can use the buttons at once.
                        endRoundView.enableAllButtons();
                    }
                }
            });
          // Play proper sound
            if (pointsPlayerRound > pointsRivalRound){
               // Victory only with strictly more points.
               GameSoundsManager.INSTANCE.playVictory();
            } else {
                GameSoundsManager.INSTANCE.playDefeat();
            }

            // Play Store builds only.
            if(StoresConfigs.instance().isPlaystoreBuild()) {
                checkAchievements();
                submitLeaderboard();
            }

        	// End of game logged.
        	CustomEvents.instance().registerEndOfGame();
            GamesApplicationInformationHelper.instance().log(String.format("(%s) onEndGame registerEndOfGame", getClass().getName()));
    }

    /**
     * Checks for achievements
     */
    private void checkAchievements()
    {
        // Unlock fast game when rival doesn't have melded cards at end of the game
        if (rivalMelds.melds.size() == 0)
        {
            // Rivals with no melds.
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_fast_game);
        }

        // If Player won the match
        if (pointsPlayerRound > pointsRivalRound)
        {
            // Unlock first win
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_win_your_first_game);

            // Increments bots won
            if (originalPlayersProfiles.get(1).isBot() || originalPlayersProfiles.get(3).isBot())
            {
                // Win against a bot seat advances four achievements.
                GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_buracos_beginner);
                GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_buracos_amateur);
                GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_buracos_professional);
                GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_buracos_master);
            }
        }
        // Player Lost
        else
        {
            // If Player lost playing against a Bot
            if (originalPlayersProfiles.get(1).isBot() || originalPlayersProfiles.get(3).isBot())
            {
                // Loss against a bot.
                GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_rematch_time);
            }
        }

        // If Player got the Pot at first round
        if (playerGotPot == 0 && turn == 0)
        {
            // Pot taken by seat 0 while it is seat 0's turn.
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_mr_buraco);
        }

        // Both clean lengths unlock a combined achievement.
        boolean hasUnlockedAlmostThere = false;
        boolean hasUnlockedPerfectionist = false;

        // For each meld
        for (MeldSprite m : playerMelds.melds)
        {
            // Clean 14 or more, else clean 13 or more.
            if (m.meld.numCards >= 14 && m.meld.isClean)
            {
                // Unlock Perfectionist
                GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_perfectionist);
                hasUnlockedPerfectionist = true;
            }
            else if (m.meld.numCards >= 13 && m.meld.isClean)
            {
                // Unlock Almost There
                GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_almost_there);
                hasUnlockedAlmostThere = true;
            }

            // Runs of 7 or more advance clean or dirty counters; half-clean runs count as dirty
            // only when half-clean is off.
            if (m.meld.numCards >= 7)
            {
                if (m.meld.isClean)
                {
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_cleans_beginner);
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_cleans_amateur);
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_cleans_professional);
                }
                else if (!prefAllowHalfCleanRuns || !m.meld.isHalfClean)
                {
                    // Dirty counters.
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_dirtys_beginner);
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_dirtys_amateur);
                    GooglePlayGames.instance().incrementAchievement(this, R.string.achievement_dirtys_professional);
                }
            }
        }

        // Both long clean runs.
        if (hasUnlockedPerfectionist && hasUnlockedAlmostThere)
        {
            // Unlocked.
            GooglePlayGames.instance().unlockAchievement(this, R.string.achievement_perfect_buraco);
        }
    }

    /**
     * Submit leaderboard
     */
    private void submitLeaderboard()
    {
        // Board by game type and the player-count preference; an unknown type is logged instead.
        int numPlayers = Integer.parseInt(PreferenceRules.getNumPlayers(this));
        int buracoType = BuracoGameManager.buracoType;
        // -1 until matched.
        int boardId = -1;

        // Type switch.
        switch (buracoType) {
            // Open buraco
            case BuracoGameManager.BURACO_OPEN:
                // 2 or 4 players.
                boardId = (numPlayers == 2) ? R.string.leaderboard_open_buraco__2p : R.string.leaderboard_open_buraco__4p;
                break;

            // Closed buraco
            case BuracoGameManager.BURACO_CLOSED:
                boardId = (numPlayers == 2) ? R.string.leaderboard_closed_buraco__2p : R.string.leaderboard_closed_buraco__4p;
                break;

            // STBL closed buraco
            case BuracoGameManager.BURACO_STBL:
                boardId = (numPlayers == 2) ? R.string.leaderboard_stbl_closed_buraco__2p : R.string.leaderboard_stbl_closed_buraco__4p;
                break;
        }

        // Submitted with the last round total.
        if(boardId != -1)
            GooglePlayGames.instance().submitScore(this, boardId, pointsPlayerRound);
        else
            GamesApplicationInformationHelper.instance().log("endRound: invalid boardId, configs - numPlayers: " +  numPlayers + ", type: " +  buracoType);

    }

    /**
     * Builds a single-player bot profile: name from the difficulty (saved game or preference), id
     * from the seat, bot flag and a random avatar. It also reassigns savedGameState.
     */
    private GamePlayerProfile createSPBot(int pos){
        GamePlayerProfile p = new GamePlayerProfile();

        // Read from storage.
        savedGameState = (SavedGame)SaveGameManager.getSavedGame(Buraco.this.getApplicationContext());
        // 1 = easy, 2 = normal, 3 = hard
        int ai = 0;
        // The saved difficulty wins over the preference.
        if (savedGameState != null)
            ai = savedGameState.aiType;
        else{
            if (PreferenceRules.getDifficult(Buraco.this.getApplicationContext()).equals("easy")){
                ai = AIManager.TYPE_EASY;
            } else if (PreferenceRules.getDifficult(Buraco.this.getApplicationContext()).equals("normal")){
                ai = AIManager.TYPE_NORMAL;
            } else{
                ai = AIManager.TYPE_HARD;
            }
        }
        // Name by difficulty.
        switch (ai) {
            case AIManager.TYPE_EASY:
                p.setUsername(getString(R.string.stats_group_easy));
                break;
            case AIManager.TYPE_NORMAL:
                p.setUsername(getString(R.string.stats_group_normal));
                break;
            case AIManager.TYPE_HARD:
                p.setUsername(getString(R.string.stats_group_hard));
                break;

            default:
                break;
        }
        
        // Seat as id.
        p.setId(pos + "");
        // Bot flag.
        p.setBot(true);
        // Random avatar.
        p.setAvatar(getRandomBotAvatar());
        return p;
    }

    /**
     * Picks one of four bot avatar addresses with nextInt(4) and resolves it through HostSettings.
     */
    private String getRandomBotAvatar(){
        String avatar = null;
        // 0 to 3.
        int randomNumber = random.nextInt(4);
        switch (randomNumber){
            case 0:
                avatar = HostSettings.resolve("http://static.avatars.example/images/avatar/bot1.png");
                break;
            case 1:
                avatar = HostSettings.resolve("http://static.avatars.example/images/avatar/bot2.png");
                break;
            case 2:
                avatar = HostSettings.resolve("http://static.avatars.example/images/avatar/bot3.png");
                break;
            default:
                avatar = HostSettings.resolve("http://static.avatars.example/images/avatar/bot4.png");
                break;
        }
        // Resolved address.
        return avatar;
    }

    /**
     * Local player profile: a fixed name and default avatar in single-player, or PlayerProfile's
     * data in multiplayer.
     */
    private GamePlayerProfile createHumanPlayerProfile(){
        GamePlayerProfile userProfile = new GamePlayerProfile();
        // Not a bot.
        userProfile.setBot(false);
        // Single player
        if(BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE){
            // Id "0".
            userProfile.setId("0");
            userProfile.setUsername(getString(R.string.name_player_1));//"Player 1"
            userProfile.setAvatar(HostSettings.resolve("http://static.avatars.example/images/avatar/avatar_nophoto.png"));
        }
        else{
            // From PlayerProfile.
            userProfile.setId(PlayerProfile.INSTANCE.getId());
            userProfile.setUsername(PlayerProfile.INSTANCE.getUsername());
            userProfile.setAvatar(PlayerProfile.INSTANCE.getAvatar());
        }
        return userProfile;
    }

    /**
     * Example: a four-player single-player game gives "/GameSP_4P".
     */
    private String createAnalyticsViewName() {
        StringBuilder builder = new StringBuilder();
        builder.append("/Game");
        if(BuracoGameManager.gameMode == BuracoGameManager.MODE_MULTIPLAYER)
            builder.append("MP");
        else
            builder.append("SP");
        // Player count suffix.
        builder.append("_" + PreferenceRules.getNumPlayers(getApplicationContext()) + "P");

        return builder.toString();
    }

    @Override
    public void onCommandReceived(BaseEvent event) {
        // Handles commands that act at once instead of being queued: player presence, chat,
        // profiles, lobby and server moves, rejections of a meld (overlay hidden, selection
        // cleared, toast), votes and a new match.
        String cmdData = ((SFSObject)event.getArguments().get("params")).getUtfString("cmdData");

        // Logica do multiplayer
        if (event.getArguments().get("cmd").equals("connectPlayer")) {
            // Player presence.
            cmdConnectPlayer(cmdData);
        }
        else if(event.getArguments().get("cmd").equals("disconnectPlayer"))
        {
            cmdDisconnectPlayer(cmdData);
        }
        else if(event.getArguments().get("cmd").equals("playersMessage"))
        {
            cmdPlayersMessage(cmdData);
        }
        else if(event.getArguments().get("cmd").equals("player"))
        {
            cmdPlayerInfo(cmdData);
        }
        else if(event.getArguments().get("cmd").equals("profile"))
        {
            cmdPlayerProfile(cmdData);
        }
        else if (event.getArguments().get("cmd").equals("quitPlayer"))
        {
            cmdQuitPlayer(cmdData);
        }
        else if (event.getArguments().get("cmd").equals("connectLobby"))
        {
            cmdConnectLobby(cmdData);
        }
        else if (event.getArguments().get("cmd").equals("connectServer"))
        {
            cmdConnectServer(cmdData);
        } else if (event.getArguments().get("cmd").equals("invalidMeld")){
            // Meld rejected: overlay off, selection cleared.
            hideWaitingServerScreen();
            if (discardPileTop != null)
            {
                Sprite cs = CardSpriteManager.get(discardPileTop);
                if (cs  != null)
                {
                    cs.setColor(1, 1, 1);
                }
                discardPileTop = null;
            }

            // Toast.
            showToast(getString(R.string.invalid_cards_combination));

        } else if (event.getArguments().get("cmd").equals("needCleanCanastaToMeld")) {


            // Clean canasta needed.
            hideWaitingServerScreen();
            if (discardPileTop != null)
            {
                Sprite cs = CardSpriteManager.get(discardPileTop);
                if (cs  != null)
                {
                    cs.setColor(1, 1, 1);
                }
                discardPileTop = null;
            }

            // Toast.
            showToast(getString(R.string.need_clean_canasta_to_end));
            
        } else if (event.getArguments().get("cmd").equals("needCanastaToMeld")) {
            hideWaitingServerScreen();
            if (discardPileTop != null)
            {
                Sprite cs = CardSpriteManager.get(discardPileTop);
                if (cs  != null)
                {
                    cs.setColor(1, 1, 1);
                }
                discardPileTop = null;
            }

            // Canasta needed.
            showToast(getString(R.string.need_a_canasta_to_end));
            
        } else if (event.getArguments().get("cmd").equals("lastCardLeftIsSingleCardBoughtFromDiscardPile")) {
            // Last card would be the bought one.
            hideWaitingServerScreen();

            // Toast.
            showToast(getString(R.string.cannot_discard_last_card_bought_from_discard_pile));
            
        } else if (event.getArguments().get("cmd").equals("voteRematch")) {

            // Overlay off, then the vote.
            hideWaitingServerScreen();
            // Vote.
            cmdVoteRematch(cmdData);

        } else if (event.getArguments().get("cmd").equals("connectMatch")) {
            // New match: callbacks cleared and this activity restarted with the same intent.
            ServerManager.INSTANCE.clearCallBacks();

            // Restart the activity for the new match
            runOnUiThread(new Runnable() {
                // UI thread.
                public void run() {
                    // Limit cancelled.
                    cancelPlayerTimeoutLimit();
                    Intent i = getIntent();
                    finish();
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Processes queued server commands once the game has started and nothing is being processed
     */
    @Override
    public void onCommandReceivedOnQueue(BaseEvent event) {
        // Starts draining only after the game start and when not already draining.
        if (hasGameStarted)
        {
            // Not busy.
            if (!mpIsProcessing)
                mpProcessServerCommandOnQueue();
        }
    }

    @Override
    public void onConnectionLost(BaseEvent event)
    {
        // Alert only when enabled.
        if(mustShowDisconnectionAlert) {
            showDialogOnUi(DIALOG_CONNECTION_LOST);
        }
    }

    /**
     * Turns off the in-game banner: the hand margin removed, the ad disabled on the UI thread,
     * then the layout rebuilt.
     */
    private void removeInGameBanner(){
        // Banner off.
        isIngameBannerAllowedToBeShown = false;

        // No bottom margin.
        humanPlayerHand.setMarginBottonAllowed(false);
        
        // Factor 1.
        adScaleDownPlayerMeldAreaFactor = 1f;
        
        // UI thread.
        this.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if (smartAds != null){
                    smartAds.disableBanner();
                }
        }});

        // Layout and banner refreshed.
        updateOrientationConstants();
        updateBannerState();
    }
    
    /**
     * Forbids the banner in landscape.
     */
    private void updateOrientationOfBanner(){
        
        // Auto with a landscape code, or forced landscape.
        if(prefOrientationType == 1)
        {
            if((screenOrientation == landscapeOrientation1 || screenOrientation == landscapeOrientation2))
            {
                isIngameBannerAllowedToBeShown = false;
            }
        }
        else if (prefOrientationType == 3)
        {
            isIngameBannerAllowedToBeShown = false;
        }
    }
    
    /**
     * Decides on the UI thread whether the banner may show: hidden in landscape, under popups or
     * dialogs, after the remove-ads purchase or for VIP players, shown otherwise. After 100 ms it
     * recomputes the layout, since the container height may have changed.
     */
    private void updateBannerState(){
        // UI thread.
        this.runOnUiThread(new Runnable(){

            @Override
            public void run() {
            	
                // A showing dialog hides the banner.
                boolean dialogIsShowing = false;
                if (dialog != null && dialog.isShowing()){
                    dialogIsShowing  = true;
                }
                
            
                // Any hiding condition wins.
                if(screenOrientation == landscapeOrientation1 || screenOrientation == landscapeOrientation2 || prefOrientationType == 3 || isPopupVisible() || dialogIsShowing  || (smartAds != null && smartAds.isRemoveAdsPurchased()) || GalrelioPlayerManager.INSTANCE.isVip(Buraco.this)){
                    if(smartAds != null){
                        smartAds.setBannerHidden(true);
                    }
                }
                else {
                    if(smartAds != null){
                        smartAds.setBannerHidden(false);
                    }
                }
                
                // One-shot timer that re-lays out after 100 ms on the UI thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask(){
    
                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(new Runnable(){
    
                            @Override
                            public void run() {
                                // Layout and entities.
                                Buraco.this.updateOrientationConstants();
                                Buraco.this.updateScreenEntities();                         
                            }                           
                        });                      
                    }                   
                }, 100);
            }         
        });  
    }

    /**
     * True when the end view, options or chat is visible.
     */
    private boolean isPopupVisible(){
        boolean endRoundVisible = (this.endRoundView != null && this.endRoundView.getVisibility() == View.VISIBLE);
        boolean optionsVisible = (this.optionsMenu != null && this.optionsMenu.getVisibility() == View.VISIBLE);
        boolean chatVisible = (this.mpChatView != null && this.mpChatView.getVisibility() == View.VISIBLE);
        
        // Any of the three.
        return endRoundVisible || optionsVisible || chatVisible;
    }
    
    
    /**
     * End-of-match interstitial for the current mode, on the UI thread.
     */
    private void showTheRightEndMatchInterstitial()
    {
        // UI thread.
        runOnUiThread(new Runnable() {
            public void run()
            {
                // Single player
                if (BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE)
                {
                    BannerActivity.startBannerActivity(Buraco.this, Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND);
                }
                else
                {
                    BannerActivity.startBannerActivity(Buraco.this, Types.BannerType.BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND);
                }
            }
        });
    }

    /**
     * Shows the interstitial after 1 s and enables the end-view buttons after 3 s.
     */
    private void showEndGameFullBanner()
    {
        // Handler on this thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run()
            {
                if(smartAds != null)
                {
                    showTheRightEndMatchInterstitial();
                }
            }
            // Delay 1s.
        }, 1000);

        // One tick at 3 s; onFinish enables the buttons.
        CountDownTimer timer = new CountDownTimer(3000,3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                endRoundView.enableAllButtons();
            }
        };
        // Started.
        timer.start();
    }

    /**
     * Single-player in-game full banner.
     */
    private void registerEventFullBannerInGameSP() {
        BannerActivity.startBannerActivity(this, Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME);
    }

    // -------- Show Dialog

    private DialogInterface.OnDismissListener onDismissListener(final int dialogId){
        // On dismiss the dialog is removed, so it is rebuilt next time, and the banner rule is
        // re-evaluated.
        return new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removed.
                Buraco.this.removeDialog(dialogId);
                Buraco.this.updateBannerState();

            }};
    }

    /**
     * Closes all the popups of the view
     */
    private void closeAllPopups()
	{
    	// Options hidden if visible.
    	if(this.optionsMenu.isVisible())
    	{
            this.optionsMenu.hide();
    	}

        // Chat hidden if visible.
        if(this.mpChatView.isVisible())
        {
            this.mpChatView.hide();
        }
	}

}
