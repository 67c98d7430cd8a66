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

/**
 * Game activity for one match, holding both the local-play state and the multiplayer state (the
 * mp-prefixed fields), and receiving server commands through IServerCommandCallBack.
 */
public class Buraco extends BaseGameActivity implements IServerCommandCallBack {
	/**
	 * Static, so once set it keeps its value for the rest of the process, across every instance of
	 * this activity.
	 */
	private static boolean isMatchStartBannerShowed = false;
	
	/* camera dimensions */
	private static int		CAMERA_WIDTH = 800;
	/**
	 * Not final, so these can be reassigned at run time. Everything derived from them at class
	 * load keeps the old numbers.
	 */
	private static int		CAMERA_HEIGHT = 480;
	
	/* dimensions relative to the card vs camera dimensions */
	public static final float CARD_REL_DIM = 0.17f;
	/**
	 * Computed once when the class loads, from the values CAMERA_WIDTH and CAMERA_HEIGHT hold at
	 * that moment, e.g. sqrt(800*800 + 480*480) = sqrt(870400) ≈ 932.96. Later writes to those two
	 * fields do not update it, and it must stay declared after them so it reads 800 and 480 rather
	 * than zero.
	 */
	public static final float CARD_REL_DIAGONAL = (float) Math.sqrt(CAMERA_WIDTH * CAMERA_WIDTH + CAMERA_HEIGHT * CAMERA_HEIGHT);
	
	/* dialog ids */
	public static final int DIALOG_EXIT = 1;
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
	public static final int GO_OUT_DIRTY = 1;
	public static final int GO_OUT_CLEAN = 2;
	
	/* player positions and referencial positions */
	public static final int PLAYER_POS = 0;
	public static final int RIVAL_POS = 1;
	public static final int PARTNER_POS = 2;
	public static final int RIVAL_PARTNER_POS = 3;
	
	/**
	 * These layout values, like the other public static coordinates below, start at zero. They are
	 * shared by every instance of the class, so a reader that runs before they are assigned gets
	 * zero positions.
	 */
	public static int[] DIST_PLAYER_X  = {0, 0, 0, 0};
	public static int[] DIST_PLAYER_Y  = {0, 0, 0, 0};
	public static int[] DIST_PLAYER_R  = {0, 0, 0, 0};
	public static int[] DIST_PLAYER_ALIGN = {0, 0, 0, 0};
	
	public static float SHUFFLE_X = 0;
	public static float SHUFFLE_Y = 0;
	public static float SHUFFLE_R = 0;

	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	public static float STOCK_R = 0;
	
	public static float ARROW_STOCK_X = 0;
	public static float ARROW_STOCK_Y = 0;
	public static float ARROW_STOCK_Y_END = 0;
	public static float ARROW_STOCK_R = 0;
	public static float ARROW_DISCARD_X = 0;
	public static float ARROW_DISCARD_Y = 0;
	public static float ARROW_DISCARD_Y_END = 0;
	public static float ARROW_DISCARD_R = 0;
	
	/**
	 * Two entries each, read by index 0 or 1.
	 */
	public static float[] POT_X = {0, 0};
	public static float[] POT_Y = {0, 0};
	public static float[] POT_R = {0, 0};
	
	public static float DISCARD_X = 0;
	public static float DISCARD_Y = 0;
	public static float DISCARD_R = 0;
	public static float DISCARD_W = 0;

	public static float PLAYER_MELDS_AREA_X = 0;
	public static float PLAYER_MELDS_AREA_Y = 0;
	public static float PLAYER_MELDS_AREA_WIDTH = 0;
	public static float PLAYER_MELDS_AREA_HEIGHT = 0;
	public static float PLAYER_MELDS_AREA_ROT = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_X = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_Y = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_END_X = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_END_Y = 0;

	public static float RIVAL_MELDS_AREA_X = 0;
	public static float RIVAL_MELDS_AREA_Y = 0;
	public static float RIVAL_MELDS_AREA_WIDTH = 0;
	public static float RIVAL_MELDS_AREA_HEIGHT = 0;
	public static float RIVAL_MELDS_AREA_ROT = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_X = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_Y = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_X = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_END_Y = 0;

	public static float BUTTONS_SCREEN_X = 0;
	public static float BUTTONS_SCREEN_Y = 0;
	public static float BUTTONS_SCREEN_R = 0;
	
	public static float DECK_NUM_X = 0;
	public static float DECK_NUM_Y = 0;
	public static float DECK_NUM_R = 0;
	
	public static float DISCARD_LEGEND_X = 0;
	public static float DISCARD_LEGEND_Y = 0;
	public static float DISCARD_LEGEND_R = 0;

	/**
	 * A single converter shared by every instance through the static field.
	 */
	public static GameStateJson jSonConverter = new GameStateJson();

	private final int[] suitOrder = new int[] { 4, 2, 1, 3 };
	private final int[] rankOrder = new int[] { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
	private final int[] pointsOrder = new int[] { 10, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 15 };
	private final int[] valueOrder = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };

	/* number of constants */
	public static final int MAX_CARDS = 108;
	public static final int MAX_PLAYERS = 4;
	public static final int MAX_CARDS_ON_MELD = 14;
	
	/* cards dimensions */
	public static final int CARD_TEXTURE_WIDTH = 85;
	public static final int CARD_TEXTURE_HEIGHT = 122;
	private float cardWidth;
	private float cardHeight;
	private float cardHalfWidth;
	private float cardHalfHeight;
	private float cardScale;
	private final float PERCENT_OF_CARD_OUT_OF_SCREEN				=0.55f;
	
	private Font mFont;
	private BitmapTextureAtlas mFontTexture;
	public Typeface font;
	
	/**
	 * Three slots that start out null. Each must be assigned before it is used.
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
	private TextureRegion cardBackTexture2;

	private Sprite keyNone;
	private Sprite keyDown;

	private BitmapTextureAtlas btnExpandCardsTextureAtlas;
	private Sprite sptBtnExpandCards;
	private TextureRegion btnExpandCardsTextureRegion;
	
	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	private Sprite sptMenuBackground;

	private TextureRegion mMenuBackgroundTextureRegion;
	private TextureRegion arrowTextureRegion;
	private Camera mCamera;

	private OrientationEventListener orientationListener;

	private RelativeLayout relativeLayout;
	private RelativeLayout.LayoutParams layersViewLayoutParams;

	private LoadingSpinView loadingSpinView;

	private Scene mScene;
	private IEntity mLayer;

	private static final float MP_WAITING_SERVER_TIMEOUT = 15;
	private static final float MP_WAITING_SERVER_SHOW_DELAY = 1.3f;
	private static final float MP_QUIT_GAME_TIMEOUT = 15;
	private Rectangle waitingServerScreen;
	private Text waitingServerText;
	private TimerHandler waitingServerTimer;
	private TimerHandler mpWaitingServerTimeoutTimer;
	private AnimatedSprite thinkingSprite;
	private TiledTextureRegion thinkingTextureRegion;

	private Rectangle blackScreen;

	private boolean returningFromOptions = false;
	/**
	 * These fields read ORIENTATION_* constants declared further down. That compiles because those
	 * are static final compile-time constants, which are inlined.
	 */
	private int screenOrientation = ORIENTATION_AUTO;
	private int landscapeOrientation1 = ORIENTATION_PORTRAIT;
	private int landscapeOrientation2 = ORIENTATION_LANDSCAPE;
	private boolean canChangeOrientation = false;
	private int prefOrientationType = ORIENTATION_AUTO;

	private Deck deck;
	private Deck deckOriginal;
	private Deck jokers;
	private Deck potTop;
	private Deck potBottom;
	private Card potTopBackCard = null;
	private Card potBottomBackCard = null;
	private MeldSprite discardPile;
	private ChangeableText deckNumCards;
	private Text discardLegend;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private HandReleaseMultipleExpand humanPlayerHand;
	private Map<String, Integer> playerPosFromId;
	private Map<Integer, MeldSprite> playerTeamMeldIdToMeld;
	private Map<Integer, MeldSprite> rivalTeamMeldIdToMeld;
	private Map<MeldSprite, Integer> playerTeamMeldToMeldId;

	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	private CardsAnimation cardsAnimation;
	private EndRoundView endRoundView;
	
	private Toast toast = null;
	private Toast avatarToast = null;
	private View toastLayout = null;
	
	/* ads */
	private SmartAds smartAds;
	private boolean isIngameBannerAllowedToBeShown = false;
	private float adScaleDownPlayerMeldAreaFactor = 1.0f;
	private LinearLayout adContainerLayout;
	private static final int AD_COUNT_TO_SHOW_REMOVE_BANNER = 10;
	private boolean isAdAvailable = false;
	private OptionsMenuView optionsMenu;
	private String alertTextString;
	
	private TimerHandler arrowTimerHandler;
	public TimerHandler newRoundTimer;

	private long orientationDelay = 0;
	private static final int ORIENTATION_DELAY = 500;
	/**
	 * Several values here are shared: PORTRAIT and LEFT are both 2, LANDSCAPE and RIGHT are both
	 * 3, AUTO and UP are both 1. An equality test against one of these names cannot tell it apart
	 * from its twin.
	 */
	private static final int ORIENTATION_PORTRAIT = 2;
	private static final int ORIENTATION_LANDSCAPE = 3;
	private static final int ORIENTATION_LEFT = 2;
	private static final int ORIENTATION_RIGHT = 3;
	private static final int ORIENTATION_UP = 1;
	private static final int ORIENTATION_DOWN = 4;
	private static final int ORIENTATION_AUTO = 1;

	/**
	 * Two slots that start out null.
	 */
	private Deck[] mpDecksFake = new Deck[2];
	private Deck mpDeck;
	private Turn mpTurn;
	/**
	 * One hand per seat, indexed by PLAYER_POS through RIVAL_PARTNER_POS. Entries are null until
	 * they are assigned.
	 */
	private IPlayerHand[] players = new IPlayerHand[MAX_PLAYERS];
	private Team playerTeam;
	private Team rivalTeam;
	private GameState gameState;
	private long mpTimeOutCurrentTime = 0;
	private boolean hasGameStarted = false;

	private Random random = new Random();

	private int turn;
	private int turnInc;
	private int roundNum = 0;
	private boolean hasAIFinished;
	private TimerHandler AITimer;
	private boolean rivalWentOut;
	private boolean playerWentOut;
	/**
	 * -1 is the starting value and is not a valid index into the two-entry POT_* arrays.
	 */
	private int rivalGotPot = -1;
	private int playerGotPot = -1;
	
	private Rectangle stockTouchArea = null;
	private boolean isStockTouchedDown = false;
	private boolean isStockSelected;
	private boolean isArrowTimeHandlerRegistered = false;
	private boolean arrowMove1 = true;
	private boolean arrowMove2 = true;
	
	private Deck savedDiscard;
	private ButtonSprite undoButton;
	private ButtonPositionManager screenButtonsPositionManager;
	private ButtonSprite orderCardsButton;
	private ButtonSprite chatButton;
	
	private ChatView mpChatView;

	private SparseArray<GamePlayerProfile> originalPlayersProfiles;
	private SparseArray<GamePlayerProfile> playersProfiles;
	private TimerHandler keepAliveConnectionTimer;
	private TimerHandler AITimerPot;
	private TimerHandler mpPlayerTimeoutLimitTimer;
	private TimerHandler mpCommandTimer;

	private AIActionList savedActions;

	private Handler mpConnectedCheckHandler;

	private Runnable mpConnectedChecker;

	private boolean mustShowDisconnectionAlert;

	private boolean mustBuy = false;
	
	private boolean isLastTurn;
	
	/**
	 * Starts at -1, which is outside the seat range 0 to 3.
	 */
	public int firstPlayer = -1;

	private ArrayList<Integer> pointsPlayerPerRound;

	private ArrayList<Integer> pointsRivalPerRound;

	private Card cardBought;

	private boolean remainingCards;
	
	private boolean isFullScreenOpened;
	private boolean isPopupMenuOpened;
	private Dialog dialog;

	private Card discardPileTop;

	private MatchProfilesData matchProfiles;

	private boolean isStockTouchEnabled;

	private int minPointsToMeldPlayer;

	private int minPointsToMeldRival;

	//indicates whether the players have melded
	private int playerMeldedPoints;
	private int rivalMeldedPoints;

	/**
	 * This is a false compile-time constant, so code guarded by it never runs unless the value is
	 * changed here.
	 */
	private static final boolean ROBOT_SHOULD_PLAY_AS_PLAYER = false;
	private boolean isFirstTurn = true;
	private boolean isWaitingServerVisible;

	private boolean doSaveStats;
	private SavedGame savedGameState = new SavedGame();

	private Map<String, IPlayerHand> mpPlayers;
	private boolean mpHasGameFinished;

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
	private boolean prefShowMeldArea = true;
	private boolean prefShowMeldPoints = true;
	private int prefNumPlayers = 4;
	private int prefDirection = 0;
	private int prefTotalPoints = 0;
	
	//specific rules
	private boolean prefAllowJoker = true;
	private boolean prefAllowGroup = true;
	private boolean prefOpenDiscard = true;
	private boolean prefDiscardFirstAuto = true;
	private boolean pref2AWorth500 = true;
	private boolean prefAAWorth1000 = true;
	private boolean prefAllowAA = true;
	private int prefAceUsage = 0;
	private boolean prefAllowHalfCleanRuns = true;
	private int prefGoOutCond = 0;
	private int prefMinPointsToMeldLowScore = 0;
	private int prefMinPointsToMeldHighScore = 0;
	private boolean prefOrientationInvert = false;
	
	/**
	 * Starts at -1, which is outside the seat range 0 to 3.
	 */
	private int potTurn = -1;
	private boolean mpHasGameStarted = false;

	private boolean mpIsProcessing = false;
	private boolean mpHasGameStateReceived = false;
	private boolean mpHasMatchProfileReceived = false;
	private boolean mpHasPlayerCardsReceived = false;
	
	private boolean ignoreLobbyCommand = false;
	
	/**
	 * Both bounds start at 0, which leaves the guard window empty until they are set.
	 */
	private long turnGuardTimeStart = 0;
	private long turnGuardTimeEnd = 0;

	private boolean mpAllPlayersAvailable;

	private boolean isMpQuitPlayerCommandSent;

	private boolean isEndRoundPopupShowed;
	
	
	/**
	 * Touch is allowed only outside the turn guard time window.
	 * @return true when the current time is before the guard start or after its end
	 */
	private boolean isMpTouchAllowed() {
		long now = System.currentTimeMillis();
		return (now < turnGuardTimeStart || now > turnGuardTimeEnd);
	}

}
