/*
 * Runs a scripted, single-hand Buraco tutorial on AndEngine. It sizes cards from the screen,
 * writes fixed table coordinates into static fields, builds 104 suited cards and four jokers with
 * one sprite each, and then leads the player through a fixed chain of steps. Each step dims the
 * table, shows a balloon (with or without a button) and arrows, and turns on only the touch target
 * it expects. That button callback or touch handler clears the step and calls the next one.
 * configureDeckForTutorial stacks the deal so that the drawn card and the allowed selections form
 * the intended meld and discard.
 */
package com.galrelio.buraco.tutorial;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.ui.button.IButtonCallBack;
import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.buraco.BuracoGameManager;
import com.galrelio.buraco.GamePlayerProfile;
import com.galrelio.buraco.PreferenceInterface;
import com.galrelio.buraco.R;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.animation.IAnimationCallBack;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.IMeldAreaSelectCallBack;
import com.galrelio.library.cards.melds.IMeldSelectCallBack;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.util.ImmersiveUtil;
import com.galrelio.util.HostSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.EngineOptions.ScreenOrientation;
import org.anddev.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * Activity whose AndEngine lifecycle callbacks build the tutorial table. Per-run state lives in
 * instance fields, while table coordinates live in public static fields written by
 * updateScreenConstants.
 */
public class BuracoTutorial extends BaseGameActivity {
	
	/**
	 * Minimum balloon height as a fraction of the camera height; on a 1280-pixel-tall camera no
	 * balloon is shorter than 256 pixels.
	 */
	private static final float BALOON_MINIMUN_HEIGHT_PERC = 0.2f;
	
	/**
	 * Controle de saída do jogo
	 */
	public static final int DIALOG_EXIT = 1;
	
	/**
	 * Número máximo de jogadores
	 */
	private static final int MAX_PLAYERS = 4;
	
	/**
	 * Localização do jogador selecionado
	 */
	private static final int PLAYER_POS = 0;
	
	/**
	 * Modes read by checkPlayerCardClicked: in meld mode a card tap advances only when the
	 * selection covers enabledPlayerCards, and in discard mode only when it covers
	 * enabledDiscardCard.
	 */
	private static final int PLAYR_SELECT_MELD = 1;
	private static final int PLAYR_SELECT_DISCARD = 2;
	
	/**
	 * Fator utilizado para calcular a escala das cartas
	 */
	private static final float CARD_REL_DIM = 0.17f;
	/**
	 * Pixel size of one card cell in the card atlases; createCards steps through the atlas by
	 * these amounts, and setupScreenDimensions derives cardScale from the width.
	 */
	private static final int CARD_TEXTURE_WIDTH = 85;
	private static final int CARD_TEXTURE_HEIGHT = 122;
	
	/**
	 * Localização e alinhamento de cada jogador
	 * A posição de cada jogador é relativa ao jogador local, indo sempre
	 * para a sua direita.
	 */
	public static int[] DIST_PLAYER_X = {0, 0, 0, 0};
	public static int[] DIST_PLAYER_Y = {0, 0, 0, 0};
	/**
	 * Rotation in degrees per seat: 0 for the local seat at the bottom, then 90, 180 and -90
	 * around the table; DIST_PLAYER_ALIGN holds the alignment code passed to each hand's
	 * constructor.
	 */
	public static int[] DIST_PLAYER_R = {0, 0, 0, 0};
	public static int[] DIST_PLAYER_ALIGN = {0, 0, 0, 0};
	
	/**
	 * Posição do embaralhamento do baralho inicial
	 */
	public static float SHUFFLE_X = 0;
	public static float SHUFFLE_Y = 0;
	public static float SHUFFLE_R = 0;
	
	/**
	 * Top-left corner of the stock pile and of its invisible touch rectangle; the discard pile
	 * starts one card width plus 5 pixels to its right.
	 */
	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	public static float STOCK_R = 0;
	
	/**
	 * Posição das setas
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
	 * Coordenadas x,y e rotações dos montes
	 */
	public static float[] POT_X = {0f, 0f};
	public static float[] POT_Y = {0f, 0f};
	public static float[] POT_R = {0f, 0f};
	
	/**
	 * Coordenadas x,y e rotações do descarte
	 */
	public static float DISCARD_X = 0;
	public static float DISCARD_Y = 0;
	public static float DISCARD_R = 0;
	/**
	 * Width of the discard pile's fixed touch area and its maximum spread: the screen width minus
	 * DISCARD_X and a right margin equal to STOCK_X.
	 */
	public static float DISCARD_W = 0;
	
	/**
	 * Coordenadas x,y, largura, altura, margem lateral e margem superior
	 * da área de jogo do jogador.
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
	 * Coordenadas x,y, largura, altura, margem lateral e margem superior
	 * da área de jogo do rival.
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
	 * Coordenadas x,y e rotação dos botões de ações do jogo
	 */
	public static float BUTTONS_SCREEN_X = 0;
	public static float BUTTONS_SCREEN_Y = 0;
	public static float BUTTONS_SCREEN_R = 0;
	
	/**
	 * Coordenadas x,y e rotação da legenda do deck.
	 */
	public static float DECK_NUM_X = 0;
	public static float DECK_NUM_Y = 0;
	public static float DECK_NUM_R = 0;
	
	/**
	 * Coordenadas x,y e rotação da legenda do descarte.
	 */
	public static float DISCARD_LEGEND_X = 0;
	public static float DISCARD_LEGEND_Y = 0;
	public static float DISCARD_LEGEND_R = 0;

	/**
	 * Shared generator, used here only to pick a bot avatar.
	 */
	private static Random random = new Random();
	
	
	/**
	 * Dimensões da tela
	 */
	private int CAMERA_WIDTH;
	private int CAMERA_HEIGHT;
	
	
	/**
	 * Escala utilizada para dimensionar as cartas dependendo da resolução.
	 */
	private float cardScale;
	/**
	 * Largura da carta de acordo com o dimensionamento feito pela variável cardScale.
	 */
	private float cardWidth;
	/**
	 * Metade da largura da carta de acordo com o dimensionamento feito pela variável cardScale.
	 */
	private float cardHalfWidth;
	
	/**
	 * Altura da carta de acordo com o dimensionamento feito pela variável cardScale.
	 */
	private float cardHeight;
	/**
	 * Metade da altura da carta de acordo com o dimensionamento feito pela variável cardScale.
	 */
	private float cardHalfHeight;	
	
	/**
	 * Ordem em que as imagens encontram-se no .png
	 */
	private final int[] suitOrder = {4, 2, 1, 3};
	/**
	 * Indexed by i % 13 in createCards, while suitOrder is indexed by i / 13. For example, i = 14
	 * gives suit suitOrder[1] = 2, rank 8, 5 points and value 2.
	 */
	private final int[] rankOrder = {7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
	private final int[] pointsOrder = {10, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 15};
	private final int[] valueOrder = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
	
	/**
	 * Three 512x512 atlases of card faces. The first two hold 24 faces each in a six-column,
	 * four-row grid; the third holds the last four faces, the jokers and the card backs.
	 */
	private BitmapTextureAtlas[] cardTexture = new BitmapTextureAtlas[3];
	
	private Camera mCamera;
	private Scene mScene;
	private Entity mLayer;
	
	/**
	 * Profiles keyed by seat index 0 to 3, filled in onLoadComplete next to the matching hands.
	 */
	private SparseArray<GamePlayerProfile> playersProfiles;
	
	/**
	 * deck is the stock: createCards puts every card into it and configureDeckForTutorial deals
	 * from it.
	 */
	private Deck deck;
	private Deck deckOriginal;
	private CardsAnimation cardsAnimation;
	
	/**
	 * At most one balloon and one balloon button are attached at a time, because each create
	 * method detaches the previous one and hideCurrenBaloon detaches and nulls both.
	 */
	private IEntity currentBaloon;
	private ButtonSprite baloonButton;
	private BitmapTextureAtlas tutorialTexture;
	private TextureRegion baloonBkgTextureRegion;
	private TextureRegion bigArrowTextureRegion;
	private TextureRegion btnContinueTextureRegion;
	private TextureRegion btnPlayNowTextureRegion;
	/**
	 * Half-transparent full-screen rectangle that dims the table; anything raised above it with
	 * CardSpriteManager.setTop after showBlackScreen stays undimmed, which is how each step
	 * highlights its target.
	 */
	private Entity blackScreen;
	
	private ButtonSprite undoButton;
	private ButtonSprite orderCardsButton;
	private BitmapTextureAtlas buttonsTextureAtlas;
	
	private ButtonPositionManager optionsPositionButtons;
	
	/**
	 * Sprites das teclas de ação
	 */
	private Sprite keyDown;
	private Sprite keyNone;
	private BitmapTextureAtlas keyTexture;
	
	/**
	 * Coleção de jogadores
	 */
	private IPlayerHand[] players = new IPlayerHand[MAX_PLAYERS];
	/**
	 * Same object as players[0], kept with its concrete type for the tutorial-only calls such as
	 * allowCards and setSelectedEnable.
	 */
	private PlayerHandTutorial humanPlayerHand;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	/**
	 * Cards the player must select to make the tutorial meld: four dealt by
	 * configureDeckForTutorial, plus the card drawn from the stock in onTouchStock.
	 */
	private Deck enabledPlayerCards = new Deck();
	
	private TextureRegion cardBackTexture;
	private TextureRegion cardBackTexture2;
	
	/**
	 * Stock gesture state. Enabled gates all handling, touched-down records a press that began on
	 * the stock, and selected records whether the finger is still inside, so only a release inside
	 * calls onTouchStock.
	 */
	private boolean isStockTouchEnabled;
	private boolean isStockTouchedDown;
	private boolean isStockSelected;
	private Rectangle stockTouchArea;
	/**
	 * Set only in showDrawFromStockTutorial and cleared on the first draw, so the stock can be
	 * drawn from once.
	 */
	private boolean canDrawFromStock = false;
	
	/**<-- discard -->*/
	private MeldSprite discardPile;
	/**
	 * Holds the single card the tutorial asks the player to discard; the discard step's selection
	 * and arrow both use it.
	 */
	private Deck enabledDiscardCard = new Deck();
	private Text discardLegend;
	/**
	 * Two face-down cards taken from the top of the deck to stand for the pots; dealCards moves
	 * them to POT_X/POT_Y.
	 */
	private Card potTopBackCard;
	private Card potBottomBackCard;
	
	/**
	 * Starts in meld mode; showSelectCardToDiscardTutorial switches it to discard mode.
	 */
	private int playerSelectMode = PLAYR_SELECT_MELD;
	private Text playerMeldLegend;
	private Text rivalMeldLegend;
	
	/**
	 * Every arrow added by addArrowAt is tracked here so removeArrows can detach all of them at
	 * the start of the next step.
	 */
	private List<BigArrowSprite> arrowsOnScreen = new ArrayList<BigArrowSprite>();

	/**
	 * <b>Activity aberta ao sair do tutorial</b>
	 */
	private Class<?> nextActivityClass;
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The nextActivity extra is expected to hold a Class. Without extras,
			// nextActivityClass stays null and leaving the tutorial only finishes this activity.
			nextActivityClass = (Class<?>)extras.get("nextActivity");
		}
		// Locks portrait, matching the PORTRAIT engine options and the width/height swap in
		// setupScreenDimensions.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ImmersiveUtil.hideSystemUI(getWindow());
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode is reapplied each time the window regains focus, for example after the
		// exit dialog closes.
		if(hasFocus)
			ImmersiveUtil.hideSystemUI(getWindow());
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyOK = true;
		// Back always asks for confirmation through DIALOG_EXIT and reports the key as handled;
		// other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(DIALOG_EXIT);
		} else {
			keyOK = super.onKeyDown(keyCode, event);
		}
		return keyOK;
	}

	/**
	 * AndEngine calls this before onLoadResources, onLoadScene and onLoadComplete, so the sizes
	 * and layout computed here are ready for all of them.
	 */
	@Override
	public Engine onLoadEngine() {
		
		// Setup SoundManager
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Must run before the camera and layout are built, because both read CAMERA_WIDTH,
		// CAMERA_HEIGHT and the card size computed here; onLoadResources later sizes the fonts
		// from cardScale.
		setupScreenDimensions();
		
		this.mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		
		// Fills the static table coordinates. onLoadComplete passes them to the meld areas,
		// discard pile and stock rectangle, so this must happen before the scene is built.
		updateScreenConstants();
		
		final EngineOptions engineOptions = new EngineOptions(
				true, 
				ScreenOrientation.PORTRAIT, 
				new FillResolutionPolicy(),
				this.mCamera);
		
		// Touch events are delivered on the engine update thread, the same thread that updates the
		// scene, so touch handlers can change sprites and scene children directly.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);
		return new Engine(engineOptions);
	}

	private Font mFont;
	private Font mBaloonFont;
	private BitmapTextureAtlas mFontTexture;
	private BitmapTextureAtlas mBaloonFontTexture;
	private TextureRegion mMenuBackgroundTextureRegion;
	private RepeatingSpriteBackground bkgTexture;

	/**
	 * Loads every atlas and font the tutorial draws. The regions are cut at fixed pixel offsets,
	 * so the asset sheets must keep the layout these offsets assume.
	 */
	@Override
	public void onLoadResources() {
		
		// Each atlas receives one whole deck sheet at its origin; faces and backs are cut from
		// them later in createCards and onLoadComplete.
		cardTexture[0] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		cardTexture[1] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		cardTexture[2] = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[0], this, "gfx/deck_complete_1.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[1], this, "gfx/deck_complete_2.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(cardTexture[2], this, "gfx/deck_complete_3.png", 0, 0);
		this.mEngine.getTextureManager().loadTextures(cardTexture[0], cardTexture[1], cardTexture[2]);
		
		BitmapTextureAtlas splashBkgTextureAtlas = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(splashBkgTextureAtlas, this, "gfx/Gradiante_Mesa.png", 0, 0);
		// Only a 480x800 region, starting 2 pixels in, is used; onLoadComplete stretches it to the
		// camera size.
		this.mMenuBackgroundTextureRegion = TextureRegionFactory.extractFromTexture(splashBkgTextureAtlas, 2, 2, 480, 800, false);
		this.getEngine().getTextureManager().loadTexture(splashBkgTextureAtlas);
		
		//key_action
		final String gfxAssetFolder = this.getString(R.string.gfx_asset_name); 
		// One atlas holds the key sprites from the localized asset folder at its origin and, from
		// x 290, the pot icon that onLoadComplete cuts as a 19x19 region.
		keyTexture = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTexture, this, gfxAssetFolder + "/key_actions.png", 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(keyTexture, this, "gfx/pot_card_icon.png", 290, 0);
		this.mEngine.getTextureManager().loadTexture(keyTexture);
		
		//tutorial
		tutorialTexture = new BitmapTextureAtlas(1024, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(tutorialTexture, this, gfxAssetFolder + "/tutorial.png", 0, 0);
		// Balloon background, big arrow and the Continue and Play Now buttons are all cut from the
		// tutorial sheet at fixed offsets.
		baloonBkgTextureRegion = TextureRegionFactory.extractFromTexture(tutorialTexture, 1, 1, 602, 237, false); //602x237
		bigArrowTextureRegion = TextureRegionFactory.extractFromTexture(tutorialTexture, 605, 166, 84, 84, false);
		btnContinueTextureRegion = TextureRegionFactory.extractFromTexture(tutorialTexture, 605, 1, 211, 78, false);
		btnPlayNowTextureRegion = TextureRegionFactory.extractFromTexture(tutorialTexture, 605, 83, 211, 78, false);
		this.mEngine.getTextureManager().loadTexture(tutorialTexture);
		
		// Tiles the felt image across the camera size computed in onLoadEngine.
		bkgTexture = new RepeatingSpriteBackground(CAMERA_WIDTH, CAMERA_HEIGHT, mEngine.getTextureManager(), new AssetBitmapTextureAtlasSource(this, "gfx/bkg_green_felt.jpg"));
	
		// Option and Menu Text
		this.mFontTexture = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Font sizes follow cardScale. With cardScale 1.44, the legend font is (int)(28 * 1.44) =
		// 40 pixels and the balloon font is (int)(32 * 1.44) = 46.
		this.mFont = FontFactory.create(this.mFontTexture, Typeface.DEFAULT_BOLD, (int)(28*cardScale), true, Color.WHITE);

		this.mEngine.getTextureManager().loadTexture(this.mFontTexture);
		this.mEngine.getFontManager().loadFont(this.mFont);

		// Baloon Text
		this.mBaloonFontTexture = new BitmapTextureAtlas(1024, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mBaloonFont = FontFactory.create(this.mBaloonFontTexture, Typeface.DEFAULT_BOLD, (int)(32*cardScale), true, 0xFF444444);
		this.mEngine.getTextureManager().loadTexture(this.mBaloonFontTexture);
		this.mEngine.getFontManager().loadFont(this.mBaloonFont);
		
		/****************
		 * Buttons sprite 
		 ****************/
		buttonsTextureAtlas = new BitmapTextureAtlas(512, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(buttonsTextureAtlas, this, "gfx/actionbuttonssmall.png", 0, 0);
		this.mEngine.getTextureManager().loadTexture(buttonsTextureAtlas);
	}

	@Override
	public Scene onLoadScene() {
		
		// Binding keeps a gesture on the area that received its down event. Front-to-back
		// traversal offers a touch to areas registered later before earlier ones, so balloon
		// buttons registered during the steps are asked before the table areas.
		this.mScene = new Scene();
		this.mScene.setTouchAreaBindingEnabled(true);
		this.mScene.setOnAreaTouchTraversalFrontToBack();
		
		return this.mScene;
	}

	/**
	 * Builds the whole table once resources are loaded. Order matters here: the meld-area statics
	 * are set first, then the meld areas, the card pools and the cards, then the discard pile,
	 * stock, legends and hands, and finally the buttons, overlay and card callback that the first
	 * step needs.
	 */
	@Override
	public void onLoadComplete() {
		// The felt background sits behind a full-camera gradient sprite, and mLayer is attached on
		// top of both.
		mScene.setBackground(bkgTexture);
		
		final Sprite sptMenuBackground = new Sprite(0, 0, this.mMenuBackgroundTextureRegion) {
			@Override
			protected void onInitDraw(final GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
		};
		sptMenuBackground.setWidth(CAMERA_WIDTH);
		sptMenuBackground.setHeight(CAMERA_HEIGHT);
		mScene.attachChild(sptMenuBackground);
		
		// Layer passed to CardSpriteManager.init below, attached after the background sprite so it
		// draws above it.
		mLayer = new Entity();
		mScene.attachChild(mLayer);
		
		// Sized for 108 cards: the 104 suited cards and 4 jokers made by createCards.
		deck = new Deck(108);
		deckOriginal = new Deck(108);
		
		//Animation
		AnimationSpeed.setDuration(AnimationSpeed.SLOW);
		
		//Melds
		MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
		// These MeldsOnTable settings, and the animation speed above, are static and shared by
		// every meld area. They are set here before playerMelds, rivalMelds and the discard pile
		// are created.
		MeldsOnTable.RULES = 1;
		MeldsOnTable.SORT_TYPE = 9;
		// Twos and jokers are registered as the wild ranks used by meld logic.
		MeldsOnTable.WILD_RANKS.add(Card.TWO);
		MeldsOnTable.WILD_RANKS.add(Card.JOKER);
		MeldsOnTable.DIRECTION = 1;
		
		MeldsOnTable.HIGHLIGHT_COLOR_CLEAN = 3;
		MeldsOnTable.HIGHLIGHT_COLOR_500 = 5;
		MeldsOnTable.HIGHLIGHT_COLOR_1000 = 6;
		MeldsOnTable.HIGHLIGHT_COLOR_DIRTY = 4;
		MeldsOnTable.HIGHLIGHT_COLOR_HALFDIRTY = 4;
		
		playerMelds = new MeldsOnTable(PLAYER_MELDS_AREA_X, 
				PLAYER_MELDS_AREA_Y, 
				PLAYER_MELDS_AREA_ROT, 
				PLAYER_MELDS_AREA_WIDTH, 
				PLAYER_MELDS_AREA_HEIGHT, 
				PLAYER_MELDS_AREA_MARGIN_X, 
				PLAYER_MELDS_AREA_MARGIN_Y, 
				PLAYER_MELDS_AREA_MARGIN_END_X, 
				PLAYER_MELDS_AREA_MARGIN_END_Y, 
				cardWidth, 
				cardHeight);
		// Only a tap on the empty table area matters here: it goes to onTouchMeldsTable, while
		// taps on individual melds and meld compression do nothing.
		playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack() {
			
			@Override
			public void onSelect() {
				BuracoTutorial.this.onTouchMeldsTable();
			}
		}, new IMeldSelectCallBack() {
			
			@Override
			public void onSelect(MeldSprite meld) {
			}

			@Override
			public void onMeldCompressed() {
			}
		});
		// The frame is attached at index 0, so it is drawn before, and therefore beneath, every
		// other child of the scene.
		mScene.registerTouchArea(playerMelds.touchArea);
		playerMelds.enableTouchMelds();
		playerMelds.enableTouchTable();
		playerMelds.createFrame(0.99f);
		playerMelds.showFrame(false);
		mScene.attachChild(playerMelds.frame, 0);
		
		rivalMelds = new MeldsOnTable(RIVAL_MELDS_AREA_X, 
				RIVAL_MELDS_AREA_Y, 
				RIVAL_MELDS_AREA_ROT, 
				RIVAL_MELDS_AREA_WIDTH, 
				RIVAL_MELDS_AREA_HEIGHT, 
				RIVAL_MELDS_AREA_MARGIN_X, 
				RIVAL_MELDS_AREA_MARGIN_Y, 
				RIVAL_MELDS_AREA_MARGIN_END_X, 
				RIVAL_MELDS_AREA_MARGIN_END_Y, 
				cardWidth, 
				cardHeight);
		// The rival area gets null touch callbacks; in the tutorial it is only shown, framed and
		// labelled.
		rivalMelds.setOnTouchCallBack(null,
				null);
		mScene.registerTouchArea(rivalMelds.touchArea);
		rivalMelds.createFrame(0.99f);
		rivalMelds.showFrame(false);
		rivalMelds.meldCallBack = new IMeldSelectCallBack() {
			
			@Override
			public void onSelect(MeldSprite meld) {
			}

			@Override
			public void onMeldCompressed() {
			}
		};
		mScene.attachChild(rivalMelds.frame, 0);
		
		//Pool for cards
		cardBackTexture = TextureRegionFactory.extractFromTexture(cardTexture[2], 0, 122, 85, 122, false);
		// Card backs sit in the third atlas one row down (y 122), side by side, and each pool of
		// 48 back sprites is built from one of them.
		cardBackTexture2 = TextureRegionFactory.extractFromTexture(cardTexture[2], 85, 122, 85, 122, false);
		CardSpriteManager.init(mLayer, cardWidth, cardHeight, cardScale);
		CardSpriteManager.createBackCardsPool(cardBackTexture, 48);
		CardSpriteManager.createBackCardsPool2(cardBackTexture2, 48);
		// CardSpriteManager and CardsAnimation advance through these update handlers, so they only
		// progress while registered with the engine.
		mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
		
		//Animações
		cardsAnimation = new CardsAnimation(deck);
		mEngine.registerUpdateHandler(cardsAnimation.timedTimer);
		mEngine.registerUpdateHandler(cardsAnimation.callBackHandler);
		// createCards below must come after CardSpriteManager.init, because it registers every new
		// card sprite with the manager.
		CardSpriteManager.addEntity(playerMelds.touchArea);
		/****************
		 * Create cards 
		 ****************/
		createCards();
	
		// A tap on the pile goes to onTouchDiscardPile. The fixed touch area of DISCARD_W by one
		// card height keeps the whole row touchable even while the pile holds one card.
		discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y, DISCARD_R, new IMeldSelectCallBack() {
			
			@Override
			public void onSelect(MeldSprite meld) {
				BuracoTutorial.this.onTouchDiscardPile();
			}
			
			@Override
			public void onMeldCompressed() {
			}
		});
		discardPile.setType(1);
		discardPile.setDirection(1);
		discardPile.meld.sortBy(0);
		discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
		discardPile.setMaxWidth(DISCARD_W);
		CardSpriteManager.addEntity(discardPile.touchArea);
		mScene.attachChild(discardPile.frame, 0);
		discardPile.showFrame(false);
		mScene.registerTouchArea(discardPile.touchArea);
		
		//checar área do stock
		stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, cardWidth, cardHeight) {
			
			// Invisible rectangle over the stock. A press tints the top card gold, and a release
			// inside it calls onTouchStock. Sliding out or a cancel restores white and drops the
			// selection, so a finger that slides off does not draw.
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (isStockTouchEnabled) {
					try {
					switch(pSceneTouchEvent.getAction()) {
					case TouchEvent.ACTION_DOWN:
						// The top card exists only while the deck has cards, so every tint change
						// checks numCards first.
						if (deck.numCards > 0) {
							CardSpriteManager.get(deck.getTop()).setColor(0.83f, 0.75f, 0.43f);
						}
						isStockTouchedDown = true;
						isStockSelected = true;
						break;
					case TouchEvent.ACTION_UP:
						// Only a release that ends inside counts as a tap; if the finger left, the
						// move branch has already cleared isStockSelected.
						if (isStockSelected) {
							if (deck.numCards > 0) {
								CardSpriteManager.get(deck.getTop()).setColor(1f, 1f, 1f);
							}
							isStockSelected  = false;
							BuracoTutorial.this.onTouchStock();
						}
						isStockTouchedDown = false;
						break;
					case TouchEvent.ACTION_MOVE:
						if (isStockTouchedDown) {
							// Local coordinates are tested against the rectangle bounds to tell
							// whether the dragging finger is still over the stock, re-selecting or
							// deselecting as it crosses the edge.
							if (pTouchAreaLocalX < stockTouchArea.getWidth() && 
								 pTouchAreaLocalX > 0 &&
									pTouchAreaLocalY < stockTouchArea.getHeight() && 
								 pTouchAreaLocalY > 0) {
								if (!isStockSelected) {
									if (deck.numCards > 0) {
										CardSpriteManager.get(deck.getTop()).setColor(0.83f, 0.75f, 0.43f);
									}
									isStockSelected = true;
								}
							} else if (isStockSelected) {
								if (deck.numCards > 0) {
									CardSpriteManager.get(deck.getTop()).setColor(1f, 1f, 1f);
								}
								isStockSelected = false;
							}
						}
						break;
					case TouchEvent.ACTION_CANCEL:
						if (deck.numCards > 0) {
							CardSpriteManager.get(deck.getTop()).setColor(1f, 1f, 1f);
						}
						isStockSelected = false;
						isStockTouchedDown = false;
						break;
					}
					}catch (Exception e) {
						e.printStackTrace();
					}

				} else if (isStockSelected) {
					// When touch is disabled in the middle of a gesture, any remaining highlight
					// is cleared and the gesture is dropped.
					if (deck.numCards > 0) {
						CardSpriteManager.get(deck.getTop()).setColor(1f, 1f, 1f);
					}
					isStockSelected = false;
					isStockTouchedDown = false;
				}
				// Every path reports the touch as handled, so areas offered the touch after the
				// stock rectangle never receive it.
				return true;
			}
		};
		// Kept invisible so only its touch area is used, with its rotation center at its origin
		// like the other layout entities.
		stockTouchArea.setVisible(false);
		stockTouchArea.setRotationCenter(0, 0);
		mScene.attachChild(stockTouchArea);
		
		mScene.registerTouchArea(stockTouchArea);
		
		//Copia e embaralha o deck inicial
		deckOriginal.copyFrom(deck);
		deckOriginal.riffle();
		
		//Legenda do descarte
		discardLegend = new Text(0 , 0, mFont, this.getResources().getString(R.string.dialog_discard_pile));
		discardLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		discardLegend.setAlpha(0.7f);
		discardLegend.setVisible(false);
		discardLegend.setRotationCenter(0, 0);
		// Centred horizontally on the screen and vertically on the discard pile row; it stays
		// hidden until dealCards.
		discardLegend.setPosition((CAMERA_WIDTH-discardLegend.getWidth())*0.5f, DISCARD_Y + (cardHeight-discardLegend.getHeight())*0.5f);
		CardSpriteManager.addEntity(discardLegend);
		
		createMeldAreasLegends();
		
		MeldHighlightManager.setTextFont(mFont);
		
		//Key - pressed
		TextureRegion keyTR = TextureRegionFactory.extractFromTexture(keyTexture, 210, 0, 75, 64, false);
		// Pressed and idle key sprites are scaled from their top-left corner by cardScale and
		// handed to the human hand.
		keyDown = new Sprite(0, 0, keyTR);
		keyDown.setRotationCenter(0, 0);
		keyDown.setScaleCenter(0, 0);
		keyDown.setScale(cardScale);
		//Key - unsel
		TextureRegion keyTR3 = TextureRegionFactory.extractFromTexture(keyTexture, 0, 0, 210, 66, false);
		keyNone = new Sprite(0, 0, keyTR3);
		keyNone.setRotationCenter(0, 0);
		keyNone.setScaleCenter(0, 0);
		keyNone.setScale(cardScale);
		
		TextureRegion potIconTexRegion = TextureRegionFactory.extractFromTexture(keyTexture, 290, 0, 19, 19, false);
		playersProfiles = new SparseArray<GamePlayerProfile>();
		
		// Seat 0 is the human, a PlayerHandTutorial whose touch shape is registered with the
		// scene; seats 1 to 3 get AIHand instances that take no touches. Every seat gets its own
		// pot icon sprite.
		for (int i = 0; i < MAX_PLAYERS; i++) {
			final Sprite potIcon = new Sprite(0, 0, potIconTexRegion);
			
			if (i == PLAYER_POS) {
				// The icon is scaled so its width equals a seventh of the card height. With
				// cardHeight 175.68 and a 19-pixel icon, that is 25.1 / 19 ≈ 1.32.
				potIcon.setScale((cardHeight / 7f) / potIcon.getWidth());
				
				//Human player
				humanPlayerHand = new PlayerHandTutorial(DIST_PLAYER_ALIGN[i], CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight, mEngine, keyDown, keyNone);
				players[i] = humanPlayerHand;
				mScene.registerTouchArea(players[i].getTouchShape());
				playersProfiles.put(i, createHumanPlayerProfile());
			} else {
				// Rival hand background width is 65% of the screen plus two background borders.
				players[i] = new AIHand(DIST_PLAYER_ALIGN[i], cardHeight / 7f, CAMERA_WIDTH * 0.65f + AIHand.BACKGROUND_BORDER * 2, CAMERA_WIDTH, CAMERA_HEIGHT, cardWidth, cardHeight);
				playersProfiles.put(i, createSPBot(i));
			}
			
			players[i].setIcon(potIcon);
			
			players[i].setupTimeOut();
		}
		// The human can neither select nor expand cards until showSelectCardsToMeldTutorial turns
		// selection on.
		humanPlayerHand.setSelectedEnable(false);
		humanPlayerHand.setExpandEnabled(false);
		
		// Buttons, the dim overlay and the card tap callback must exist before the first step,
		// which calls showBlackScreen.
		configureScreenButtons();
		setupBlackScreen();
		configurePlayerAreaTouch();
		
		// Starts the step chain; nothing is dealt until the welcome button is pressed.
		showWellcomeToTutorial();
	}

	/**
	 * Cria as legendas para as áreas de jogadas
	 */
	private void createMeldAreasLegends() {
		//Player Meld Legend
		playerMeldLegend = new Text(0 , 0, mFont, this.getString(R.string.your_meld_area), HorizontalAlign.CENTER);
		playerMeldLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		playerMeldLegend.setAlpha(0.7f);
		playerMeldLegend.setVisible(false);
		playerMeldLegend.setRotationCenter(0, 0);
		// Centred horizontally and vertically within the player's meld area; like the other
		// legends, it stays hidden until dealCards.
		playerMeldLegend.setPosition((CAMERA_WIDTH-playerMeldLegend.getWidth())*0.5f, PLAYER_MELDS_AREA_Y + PLAYER_MELDS_AREA_HEIGHT*0.5f - playerMeldLegend.getHeight() * 0.5f);
		CardSpriteManager.addEntity(playerMeldLegend);
		
		//Rival Meld Legend
		rivalMeldLegend = new Text(0 , 0, mFont, this.getString(R.string.rival_meld_area), HorizontalAlign.CENTER);
		rivalMeldLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		rivalMeldLegend.setAlpha(0.7f);
		rivalMeldLegend.setVisible(false);
		rivalMeldLegend.setRotationCenter(0, 0);
		rivalMeldLegend.setPosition((CAMERA_WIDTH-rivalMeldLegend.getWidth())*0.5f, RIVAL_MELDS_AREA_Y + RIVAL_MELDS_AREA_HEIGHT*0.5f - rivalMeldLegend.getHeight() * 0.5f);
		CardSpriteManager.addEntity(rivalMeldLegend);
	}

	/**
	 * Identifica as dimensões da tela, e calcula a escala a ser usada
	 * para o tamanho das cartas.
	 */
	private void setupScreenDimensions() {
		// Screen dimensions
		final Display display = getWindowManager().getDefaultDisplay();
		
		// The display reports the current orientation, so a 1280x720 landscape report is swapped
		// to 720 wide by 1280 tall to keep the portrait layout.
		CAMERA_WIDTH = display.getWidth();
		CAMERA_HEIGHT = display.getHeight();
		display.getRotation();
		
		if(CAMERA_WIDTH > CAMERA_HEIGHT) {
			int tempWidth = CAMERA_HEIGHT;
			CAMERA_HEIGHT = CAMERA_WIDTH;
			CAMERA_WIDTH = tempWidth;
		}
		
		//Card size
		float desiredWidth = CAMERA_WIDTH * CARD_REL_DIM;
		// Card width starts at 17% of the portrait width, 122.4 pixels on a 720-wide screen, and
		// is then bounded by the horizontal dpi.
		float xdpi = this.getResources().getDisplayMetrics().xdpi;
		// Falls back to densityDpi when the reported xdpi is below 120.
		if(xdpi < 120)
			xdpi = this.getResources().getDisplayMetrics().densityDpi;
		// Upper bound on card width, proportional to the dpi; at 320 dpi it is about 189 pixels.
		float limitWidth = (float)(xdpi * 0.5905511811023622);
		
		// The bound applies unless the remove-tablet-scale preference is set, in which case cards
		// follow the screen width alone.
		if(!PreferenceInterface.getRemoveScaleTablet(this.getApplicationContext())) {
			if (desiredWidth > limitWidth) {
				desiredWidth = limitWidth;
			}
		}
		// With 122.4 pixels wanted, cardScale is 1.44, so cards are 122.4 by 175.68 pixels and the
		// halves are 61.2 and 87.84.
		cardScale = desiredWidth / CARD_TEXTURE_WIDTH;
		cardWidth = cardScale * CARD_TEXTURE_WIDTH;
		cardHalfWidth = cardWidth / 2;
		cardHeight = cardScale * CARD_TEXTURE_HEIGHT;
		cardHalfHeight = cardHeight / 2;
	}
	
	/**
	 * Atualiza posições da layout do jogo baseada no tamanho das cartas.
	 * 
	 * Static position refere-se as posições que não dependem da posição
	 * do jogador local
	 */
	private void updateScreenConstants() {
		
		/**
		 * Posição das mãos relativas ao jogador local
		 */
		DIST_PLAYER_X[ 0] = (int) (CAMERA_WIDTH / 2 - cardWidth / 2);
		// Seat 0 is at the bottom edge and seat 2 at the top, both starting half a card left of
		// centre. Seat 1 is at the left edge and seat 3 just past the right edge, both at the same
		// vertical offset.
		DIST_PLAYER_X[ 1] = 0;
		DIST_PLAYER_X[ 2] = DIST_PLAYER_X[0];
		DIST_PLAYER_X[ 3] = CAMERA_WIDTH + 5;
		
		DIST_PLAYER_Y[ 0] = CAMERA_HEIGHT;
		DIST_PLAYER_Y[ 1] = (int) (CAMERA_WIDTH / 2 + cardWidth / 2);
		DIST_PLAYER_Y[ 2] = 0;
		DIST_PLAYER_Y[ 3] = DIST_PLAYER_Y[1];
		
		DIST_PLAYER_R[ 0] = 0;
		DIST_PLAYER_R[ 1] = 90;
		DIST_PLAYER_R[ 2] = 180;
		DIST_PLAYER_R[ 3] = -90;
		
		DIST_PLAYER_ALIGN[0] = 4;
		DIST_PLAYER_ALIGN[1] = 1;
		DIST_PLAYER_ALIGN[2] = 2;
		DIST_PLAYER_ALIGN[3] = 3;
		
		SHUFFLE_X = CAMERA_WIDTH/2 - cardHalfHeight;
		SHUFFLE_Y = CAMERA_HEIGHT/2 + cardHalfWidth;
		SHUFFLE_R = -90;
		
		// The stock is inset by a seventh of a card height plus 5 pixels, the same strip used by
		// the pot icons and the meld margins, and sits half a card above the vertical centre. On
		// 720x1280 this gives STOCK_X ≈ 30.1 and STOCK_Y = (1280 - 175.68) / 2 - 87.84 + 5 ≈
		// 469.3.
		STOCK_X = cardHeight / 7f + 5;
		STOCK_Y = (CAMERA_HEIGHT - cardHeight) / 2 - cardHalfHeight + 5;
		STOCK_R = 0;
		
		POT_X[0] = -(cardWidth / 6f * 5f);
		// The bottom pot card is placed so only its right sixth stays on screen; the top one is
		// turned -90 degrees and placed further left.
		POT_Y[0] = 0;
		POT_R[0] = 0;
		POT_X[1] = -(cardWidth / 5f * 4f) - (cardHeight - cardWidth);
		POT_Y[1] = cardHeight - (cardHeight - cardWidth) / 2f;
		POT_R[1] = -90;
		
		// Continuing the example, DISCARD_X = 30.1 + 122.4 + 5 = 157.5 and DISCARD_W = 720 - 157.5
		// - 30.1 ≈ 532.4.
		DISCARD_X = STOCK_X + cardWidth + 5;
		DISCARD_Y = STOCK_Y;
		DISCARD_R = STOCK_R;
		DISCARD_W = CAMERA_WIDTH - DISCARD_X - STOCK_X;

		ARROW_STOCK_X = STOCK_X + cardHalfWidth - (44f * cardScale * 0.5f);
		ARROW_STOCK_Y = STOCK_Y - (44f * cardScale * 0.5f) * 2f;
		ARROW_STOCK_Y_END = ARROW_STOCK_Y + (44f * cardScale * 0.5f);
		ARROW_STOCK_R = STOCK_R;
		
		ARROW_DISCARD_X = DISCARD_X + cardHalfWidth - (44f * cardScale * 0.5f);
		ARROW_DISCARD_Y = DISCARD_Y - (44f * cardScale * 0.5f) * 2f;
		ARROW_DISCARD_Y_END = ARROW_DISCARD_Y + (44f * cardScale * 0.5f);
		ARROW_DISCARD_R = DISCARD_R;
		
		PLAYER_MELDS_AREA_X = 0;
		// The player area runs from 5 pixels below the stock row to a card height plus 10 pixels
		// above the bottom, leaving room for the hand. In the example it starts at 469.3 + 175.68
		// + 5 ≈ 650 and is 1280 - 175.68 - 650 - 10 ≈ 444.3 tall.
		PLAYER_MELDS_AREA_Y = STOCK_Y + cardHeight + 5;
		PLAYER_MELDS_AREA_WIDTH = CAMERA_WIDTH;
		PLAYER_MELDS_AREA_HEIGHT = CAMERA_HEIGHT - cardHeight - PLAYER_MELDS_AREA_Y - 10;
		PLAYER_MELDS_AREA_ROT = 0;
		PLAYER_MELDS_AREA_MARGIN_X = cardHeight / 7f + 5;
		PLAYER_MELDS_AREA_MARGIN_Y = 0;
		PLAYER_MELDS_AREA_MARGIN_END_X = 0;
		PLAYER_MELDS_AREA_MARGIN_END_Y = 0;
		
		RIVAL_MELDS_AREA_X = 0;
		// The rival area runs from the top inset strip to 5 pixels above the stock row, about
		// 469.3 - 5 - 30.1 ≈ 434.2 pixels tall in the example.
		RIVAL_MELDS_AREA_Y = cardHeight / 7f + 5;
		RIVAL_MELDS_AREA_WIDTH = CAMERA_WIDTH;
		RIVAL_MELDS_AREA_HEIGHT = STOCK_Y - 5 - RIVAL_MELDS_AREA_Y;
		RIVAL_MELDS_AREA_ROT = 0;
		RIVAL_MELDS_AREA_MARGIN_X = cardHeight / 7f + 5;
		RIVAL_MELDS_AREA_MARGIN_Y = 0;
		RIVAL_MELDS_AREA_MARGIN_END_X = (cardWidth / 3f + (cardHeight - cardWidth) / 2f + 5);
		RIVAL_MELDS_AREA_MARGIN_END_Y = 0;
	}
	
	/**
	 * Cria todas as cartas do botijo, baralho e adiciona do mapa de rostos
	 * de cada carta.
	 */
	private void createCards() {
		
		//Gera as 104 cartas
		for (int i = 0; i < 52; i++) {
			
			// Each atlas holds 24 faces in six columns by four rows. The atlas index is i / 24,
			// and the row offset drops 488 pixels (four rows of 122) per full atlas. For i = 30:
			// atlas 1, column 0, y = 5 * 122 - 488 = 122. For i = 48: atlas 2 at (0, 0).
			int tex = i / 24;
			
			int x = (((i % 6) * 85));
			int y = (((i / 6) * 122) - tex * 488);
			
			//(0, 0) - (3, 12)
			int suit = i / 13;
			// Fifty-two iterations cover four suits of thirteen ranks, each producing two copies.
			int rank = i % 13;
			// Both copies of a card share one texture region but get separate Card objects,
			// differing only in the last constructor argument, and separate sprites.
			TextureRegion cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[tex], x, y, 85, 122, false);
			final Card cardTemp = new Card(suitOrder[suit], rankOrder[rank], pointsOrder[rank], valueOrder[rank], 0);
			final String cardString = cardTemp.toString();
			// The sprite's toString returns the card's string, captured once here.
			Sprite faceTemp = new Sprite(0, 0, cardTexture) {
				
				@Override
				protected void onInitDraw(final GL10 pGL) {
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
				
				@Override
				public String toString() {
					return cardString;
				}
			};
			
			final Card cardTemp2 = new Card(suitOrder[suit], rankOrder[rank], pointsOrder[rank], valueOrder[rank], 1);
			final String cardString2 = cardTemp2.toString();
			Sprite faceTemp2 = new Sprite(0, 0, cardTexture) {
				
				@Override
				protected void onInitDraw(final GL10 pGL) {
					super.onInitDraw(pGL);
					GLHelper.enableDither(pGL);
				}
				
				@Override
				public String toString() {
					return cardString2;
				}
			};
			
			// Each card goes into the stock deck and is mapped to its sprite, so
			// CardSpriteManager.get can later find the sprite for a card.
			deck.addTop(cardTemp);
			deck.addTop(cardTemp2);
			CardSpriteManager.add(cardTemp, faceTemp);
			CardSpriteManager.add(cardTemp2, faceTemp2);
		}
		
		//Gera os Curingas
		TextureRegion cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 340, 0, 85, 122, false);
		// The two joker faces sit on the top row of the third atlas, at x 340 and x 425. Each has
		// two copies, with suit codes 5 and 6, rank -1 and 50 points.
		final Card cardTemp = new Card(5, -1, 50, valueOrder[0], 0);
		Sprite faceTemp = new Sprite(0, 0, cardTexture) {  
			@Override  
			protected void onInitDraw(final GL10 pGL) {  
				super.onInitDraw(pGL);  
				GLHelper.enableDither(pGL);  
			}  
			@Override
			public String toString() {
				return "Z1(0)";
			}
		};
		
		final Card cardTemp2 = new Card(5, -1, 50, valueOrder[0], 1);
		Sprite faceTemp2 = new Sprite(0, 0, cardTexture) {  
			@Override  
			protected void onInitDraw(final GL10 pGL) {  
				super.onInitDraw(pGL);  
				GLHelper.enableDither(pGL);  
			}  
			@Override
			public String toString() {
				return "Z1(1)";
			}
		};
		
		deck.addTop(cardTemp);
		deck.addTop(cardTemp2);
		CardSpriteManager.add(cardTemp, faceTemp);
		CardSpriteManager.add(cardTemp2, faceTemp2);
		
		//Gera os Curingas
		cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 425, 0, 85, 122, false);
		final Card cardTemp1 = new Card(6, -1, 50, valueOrder[0], 0);
		Sprite faceTemp1 = new Sprite(0, 0, cardTexture) {  
			@Override  
			protected void onInitDraw(final GL10 pGL) {  
				super.onInitDraw(pGL);  
				GLHelper.enableDither(pGL);  
			}  
			@Override
			public String toString() {
				return "Z2(0)";
			}
		};
		
		final Card cardTemp21 = new Card(6, -1, 50, valueOrder[0], 1);
		Sprite faceTemp21 = new Sprite(0, 0, cardTexture) {  
			@Override  
			protected void onInitDraw(final GL10 pGL) {  
				super.onInitDraw(pGL);  
				GLHelper.enableDither(pGL);  
			}  
			@Override
			public String toString() {
				return "Z2(1)";
			}
		};
		
		deck.addTop(cardTemp1);
		deck.addTop(cardTemp21);
		CardSpriteManager.add(cardTemp1, faceTemp1);
		CardSpriteManager.add(cardTemp21, faceTemp21);
	}
	
	/**
	 * Three buttons are stacked at the top right by a ButtonPositionManager. Only the sort button
	 * is ever enabled, in showOrderCardsTutorial; the menu and undo buttons stay disabled.
	 */
	private void configureScreenButtons() {
		//Positions manage to options buttons
		optionsPositionButtons = new ButtonPositionManager(mScene, cardScale);
		// The manager is positioned before buttons are added; BUTTONS_SCREEN_X is 70 scaled pixels
		// left of the right edge.
		updateScreenButtonsPosition();
	
		// Button menu
	 	final TextureRegion actionMenuBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 224, 0, 56, 56, false);
		ButtonSprite menuButton = new ButtonSprite(actionMenuBtnTexReg, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				// The menu sound is posted to the UI thread.
				BuracoTutorial.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						GameSoundsManager.INSTANCE.playMenu();
					}
				});
			}
		} );
		menuButton.enable(false);
		optionsPositionButtons.addButton(menuButton);
		
		// Button back
		final TextureRegion actionBackBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 112, 0, 56, 56, false);
		undoButton = new ButtonSprite(actionBackBtnTexReg, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				GameSoundsManager.INSTANCE.playMenu();
			}
		} );
		undoButton.enable(false);
		optionsPositionButtons.addButton(undoButton);
		
		// Nipe button
		final TextureRegion actionNipeBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 0, 0, 56, 56, false);
		orderCardsButton = new ButtonSprite(actionNipeBtnTexReg, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				// Tapping sort reveals the Continue button that showOrderCardsTutorial created
				// hidden, so the player must sort at least once before moving on.
				if (baloonButton != null) {
					baloonButton.setVisible(true);
					baloonButton.enable(true);
				}
				// Toggles the hand between sort types 9 and 1, and moves the button's texture
				// window between the icons at x 0 and x 56 of the buttons atlas.
				if (humanPlayerHand.sortType == 1){
					humanPlayerHand.sortBy(9);
					
					orderCardsButton.getTextureRegion().setTexturePosition(0, 0);
				} else {
					humanPlayerHand.sortBy(1);
					
					orderCardsButton.getTextureRegion().setTexturePosition(56, 0);
				}
				
				// The hand recomputes card positions first, then its cards animate to them.
				humanPlayerHand.update();
				cardsAnimation.animate(humanPlayerHand.cards, true, null);
				GameSoundsManager.INSTANCE.playMenu();
			}
		} );
		orderCardsButton.enable(false);
		optionsPositionButtons.addButton(orderCardsButton);
	}
	
	/**
	 * Atualiza a posição de todos os botões da tela
	 */
	private void updateScreenButtonsPosition() {
		BUTTONS_SCREEN_X = CAMERA_WIDTH - 70 * cardScale;
		BUTTONS_SCREEN_Y = 10f * cardScale;
		BUTTONS_SCREEN_R = 0;
		optionsPositionButtons.setPosition(BUTTONS_SCREEN_X, BUTTONS_SCREEN_Y, BUTTONS_SCREEN_R);	
	}
	

	/**
	 * Procedimento que cria o perfil do jogador humano, que pode ser ou
	 * o jogador solitário ou um jogador conectado.
	 */
	private GamePlayerProfile createHumanPlayerProfile() {
		GamePlayerProfile profile = new GamePlayerProfile();
		profile.setBot(false);
		
		// In single-player mode the profile is built locally with id "0", a localized name and a
		// default avatar; otherwise it copies id, name and avatar from the PlayerProfile
		// singleton.
		if (BuracoGameManager.gameMode == BuracoGameManager.MODE_SINGLE) {
			profile.setId("0");
			profile.setUsername(getString(R.string.dialog_player));
			profile.setAvatar(HostSettings.resolve("http://static.avatars.example/images/avatar/avatar_nophoto.png"));
		} else {
			profile.setId(PlayerProfile.INSTANCE.getId());
			profile.setUsername(PlayerProfile.INSTANCE.getUsername());
			profile.setAvatar(PlayerProfile.INSTANCE.getAvatar());
		}
		
		return profile;
	}
	

	/**
	 * Procedimento que cria o perfil do jogador bot na posição informada.
	 * 
	 * @param index Posição do jogador.
	 */
	private GamePlayerProfile createSPBot(int index) {
		GamePlayerProfile profile = new GamePlayerProfile();
		
		// If AIManager.type matches none of the three cases, the username is left unset.
		switch (AIManager.type) {
		case AIManager.TYPE_EASY:
			profile.setUsername(getString(R.string.stats_group_easy));
			break;
		case AIManager.TYPE_NORMAL:
			profile.setUsername(getString(R.string.stats_group_normal));
			break;
		case AIManager.TYPE_HARD:
			profile.setUsername(getString(R.string.stats_group_hard));
			break;
		}
		
		// The id is the seat index as a string, for example "2" for the opposite seat.
		profile.setId(index + "");
		profile.setBot(true);
		profile.setAvatar(getRandomBotAvatar());
		
		return profile;
	}
	

	/**
	 * Procedimento que sorteia um avatar para o bot
	 */
	private String getRandomBotAvatar() {
		String avatarUrl = "";
		// nextInt(4) yields 0 to 3, and the default branch covers 3.
		int randomNumber = random.nextInt(4);
		
		switch (randomNumber) {
		case 0:
			avatarUrl = HostSettings.resolve("http://static.avatars.example/images/avatar/bot1.png");
			break;
		case 1:
			avatarUrl = HostSettings.resolve("http://static.avatars.example/images/avatar/bot2.png");
			break;
		case 2:
			avatarUrl = HostSettings.resolve("http://static.avatars.example/images/avatar/bot3.png");
			break;
		default:
			avatarUrl = HostSettings.resolve("http://static.avatars.example/images/avatar/bot4.png");
			break;
		}
		
		return avatarUrl;
	}
	
	/**
	 * Atribui e animas as cartas para os jogadores, realiza a configuração
	 * do botijo e do baralho.
	 */
	public void dealCards() {
		// Stacks the hands and piles first; everything below animates the cards from where
		// configureDeckForTutorial put them.
		configureDeckForTutorial();
		
		playerMelds.reset();
		rivalMelds.reset();
		
		for (int i = 0; i < MAX_PLAYERS; i++) {
			players[i].showBackground(true);
		}
		
		playerMelds.showFrame(true);
		rivalMelds.showFrame(true);
		discardPile.showFrame(true);
		discardLegend.setVisible(true);
		playerMeldLegend.setVisible(true);
		rivalMeldLegend.setVisible(true);
		
		CardSpriteManager.resetLowLevel();
		try {
			CardSpriteManager.hideAll();
			
			// Pot cards are null-checked because only configureDeckForTutorial sets them; the top
			// one is raised so it overlaps the bottom one.
			if (potBottomBackCard != null) {
				cardsAnimation.move(potBottomBackCard, POT_X[0], POT_Y[0], POT_R[0], null);
			}
			
			if (potTopBackCard != null) {
				cardsAnimation.move(potTopBackCard, POT_X[1], POT_Y[1], POT_R[1], null);
				CardSpriteManager.setTop(potTopBackCard);
			}
			
			// Hands are updated and animated from seat 3 down to seat 0.
			for (int i = MAX_PLAYERS - 1; i >= 0; i--) {
				players[i].update();
				cardsAnimation.animate(players[i], true, null);
			}
			
			// The pile's anchor is reset to the layout values before update() computes its card
			// positions.
			discardPile.startX = DISCARD_X;
			discardPile.startY = DISCARD_Y;
			discardPile.rotation = DISCARD_R;
			
			discardPile.update();
			
			cardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);
			// All touch targets stay off during the deal; the step chain turns on one target at a
			// time.
			enableTouchDiscardPile(false);
			enableTouchMelds(false);
			enableTouchStock(false);
			canDrawFromStock = false;
			
			// The stock step starts only when the discard pile animation ends.
			cardsAnimation.animate(discardPile, false, true, new IAnimationCallBack() {
				
				@Override
				public void onAnimationEnd() {
					BuracoTutorial.this.showStockTutorial();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stacks the deal. It puts one card on the discard pile, gives the human eleven chosen cards,
	 * marks four of them as meld cards and one as the card to discard, takes two pot cards from
	 * the top and deals 11 from the bottom to each rival. The card meant to be drawn is held aside
	 * so none of this takes it, then returned to the top of the stock.
	 */
	private void configureDeckForTutorial() {
		Card card;
		
		//adicionar a carta de descarte
		card = deck.getOfSameRankAndSuit(8, 4);
		deck.remove(card);
		discardPile.add(card);
		//retira temporariamente a carta de compra do baralho
		Card stockCard = deck.getOfSameRankAndSuit(10, 4);
		deck.remove(stockCard);
		
		// Same rank and suit as the discard card, looked up after that first copy left the deck,
		// so it is expected to find the second copy.
		card = deck.getOfSameRankAndSuit(8, 4);
		deck.remove(card);
		humanPlayerHand.add(card);
		enabledPlayerCards.addBottom(card);
		
		card = deck.getOfSameRankAndSuit(9, 4);
		deck.remove(card);
		humanPlayerHand.add(card);
		enabledPlayerCards.addBottom(card);
		
		card = deck.getOfSameRankAndSuit(11, 4);
		deck.remove(card);
		humanPlayerHand.add(card);
		enabledPlayerCards.addBottom(card);
		
		card = deck.getOfSameRankAndSuit(12, 4);
		deck.remove(card);
		humanPlayerHand.add(card);
		enabledPlayerCards.addBottom(card);
		
		card = deck.getOfSameRankAndSuit(14, 4);
		deck.remove(card);
		humanPlayerHand.add(card);
		
		card = deck.getOfSameRankAndSuit(15, 4);
		deck.remove(card);
		humanPlayerHand.add(card);
		
		card = deck.getOfSameRankAndSuit(16, 1);
		deck.remove(card);
		humanPlayerHand.add(card);

		card = deck.getOfSameRankAndSuit(15, 1);
		deck.remove(card);
		humanPlayerHand.add(card);
		
		card = deck.getOfSameRankAndSuit(18, 1);
		deck.remove(card);
		humanPlayerHand.add(card);

		card = deck.getOfSameRankAndSuit(19, 1);
		deck.remove(card);
		humanPlayerHand.add(card);

		//carta que o jogador deve descartar
		card = deck.getOfSameRankAndSuit(11, 2);
		deck.remove(card);
		humanPlayerHand.add(card);
		enabledDiscardCard.addBottom(card);
		
		// Pots come from the top and rivals from the bottom; neither can take stockCard, because
		// it is out of the deck until the end.
		potBottomBackCard = deck.removeTop();
		potTopBackCard = deck.removeTop();
		
		//11 cartas para cada adversário
		for (int i = 1; i < MAX_PLAYERS; i++) {
			players[i].add(deck.removeBottomDeck(11));
		}
		
		//adicionar a carta de compra de volta ao topo do baralho
		deck.addTop(stockCard);
	}

	/**
	 * Raises the stock's top card above the black screen so it stays undimmed while the player is
	 * asked to tap it.
	 */
	private void bringStockToTop() {
		CardSpriteManager.setTop(deck.getTop());
	}

	/**
	 * Procedimento que habilita ou desabilita o touch area do baralho
	 * e atualiza a propriedade touch.
	 */
	public void enableTouchStock(boolean enable) {
		// Only the flag changes; the stock rectangle stays registered, and its handler ignores
		// touches while the flag is false.
		isStockTouchEnabled = enable;
	}
	

	/**
	 * Procedimento que habilita ou desabilita o touch area dos descartes
	 * e atualiza a propriedade touch.
	 */
	public void enableTouchDiscardPile(boolean enabled) {
		discardPile.setTouchEnabled(enabled);
	}
	

	/**
	 * Procedimento que habilita ou desabilita o touch area dos jogos de
	 * jogador e rival e atualiza a propriedade touch.
	 */
	public void enableTouchMelds(final boolean enabled) {
		// Player and rival areas are always switched together.
		playerMelds.setTouchEnabled(enabled);
		rivalMelds.setTouchEnabled(enabled);
	}
	

	/**
	 * Procedimento que cria o blackScreen, inicialmente oculto.
	 * 
	 * @see BuracoTutorial#showBlackScreen()
	 * @see BuracoTutorial#hideBlackScreen()
	 */
	private void setupBlackScreen() {
		blackScreen = new Rectangle(0f, 0f, CAMERA_WIDTH, CAMERA_HEIGHT);
		blackScreen.setColor(0f, 0f, 0f, 0.5f);		
		blackScreen.setVisible(false);
		// Added through CardSpriteManager so setTop can place it among the card sprites: above
		// cards raised before it, below whatever is raised after it.
		CardSpriteManager.addEntity(blackScreen);
	}
	

	/**
	 * Procedimento que exibe um blackScreen com opacidade de 50%.
	 */
	private void showBlackScreen() {
		// Raised first so it covers every card currently shown; later setTop calls in a step lift
		// the highlighted items back above it.
		CardSpriteManager.setTop(blackScreen);
		blackScreen.setVisible(true);
	}
	

	/**
	 * Procedimento que remove a opacidade da tela.
	 */
	private void hideBlackScreen() {
		blackScreen.setVisible(false);
	}
	

	/**
	 * Re-raises the overlay only while it is showing.
	 */
	private void bringBlackScreenToTop() {
		if (blackScreen.isVisible()) {
			CardSpriteManager.setTop(blackScreen);
		}
	}
	
	
	/**
	 * Procedimento que configura o comportamento de toque na área
	 * do jogador local.
	 */
	private void configurePlayerAreaTouch() {
		
		/************************************
		 * Human player touch card callback *
		 ************************************/
		humanPlayerHand.setCardClickedCallBack(new IButtonCallBack() {
			
			@Override
			public void onClick() {
				// Every card tap goes to checkPlayerCardClicked, which decides whether the current
				// selection step is complete.
				BuracoTutorial.this.checkPlayerCardClicked();
			}
		});
		
	}
	

	/**
	 * Método utilizado para exibir diálogos.
	 * Todo diálogo exibido deve se exibido através deste procedimento.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Only DIALOG_EXIT is handled; any other id returns null.
		Dialog dialog;
		switch(id) {
		case DIALOG_EXIT:
			GameSoundsManager.INSTANCE.playWarning();
			dialog = DialogManager.INSTANCE.getAlertOptions(this, getString(R.string.leave_tutorial), getString(R.string.sure_leave_tutorial),
					getString(R.string.leave), getString(R.string.cancel_b), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// removeDialog drops the cached dialog so the next showDialog builds a
							// fresh one. Leaving opens nextActivityClass when it was given, then
							// finishes the tutorial.
							removeDialog(DIALOG_EXIT);
							if (nextActivityClass != null) {
								startActivity(new Intent(BuracoTutorial.this, nextActivityClass));
							}
							BuracoTutorial.this.finish();
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							removeDialog(DIALOG_EXIT);
						}
					});
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	
	
	/**
	 * Procedimento que captura a interação do jogador local com as 
	 * áreas de jogada.
	 */
	private void onTouchMeldsTable() {
		// The meld is made only when the selection covers the cards in enabledPlayerCards;
		// otherwise the area's overlay is shown again and raised so the player can retry.
		if (humanPlayerHand.getSelectedCards().hasCards(enabledPlayerCards)) {
			removeArrows();
			enableTouchMelds(false);
			
			hideBlackScreen();
			hideCurrenBaloon();
			
			// The meld is built from the selected cards before they are removed from the hand.
			playerMelds.createNewMeld(players[0].getSelectedCards());
			
			// Lifts the selection restriction set by allowCards in showSelectCardsToMeldTutorial.
			humanPlayerHand.allowAll();
			
			players[0].removeSelectedCards();
			players[0].update();
			cardsAnimation.animate(players[0], true, null);
			
			playerMelds.update();
			// The next step waits for the meld animation to finish.
			cardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
				
				@Override
				public void onAnimationEnd() {
					BuracoTutorial.this.showExplainFinishMeldTutorial();
				}
			});
			
			enableTouchMelds(false);
			// Returns the legend to half opacity after showMeldTutorial highlighted it.
			playerMeldLegend.setColor(1f, 1f, 1f, 0.5f);
		} else {
			playerMelds.touchArea.setColor(1f, 1f, 1f, 0.5f);
			playerMelds.touchArea.setVisible(true);
			CardSpriteManager.setTop(playerMelds.touchArea);
		}
	}
	
	
	/**
	 * Procedimento que captura a interação do jogador local com o
	 * monte de descarte, também aborda o comportamento do jogador.
	 */
	private void onTouchDiscardPile() {
		removeArrows();
		
		hideBlackScreen();
		hideCurrenBaloon();
		
		// The meld's add reports whether the selection was accepted. By this point the arrows and
		// balloon are already removed, so on refusal only the pile's overlay comes back.
		if (discardPile.meld.add(humanPlayerHand.getSelectedCards())) {
			players[0].removeSelectedCards();
			players[0].update();
			discardPile.update();
			
			cardsAnimation.animate(players[0], false, null);
			// The next step waits for the discard animation to finish.
			cardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
				
				@Override
				public void onAnimationEnd() {
					BuracoTutorial.this.showExplainFinishDiscardTutorial();
				}
			});
			
			enableTouchDiscardPile(false);
			discardLegend.setColor(1f, 1f, 1f, 0.5f);
		} else {
			discardPile.touchArea.setColor(1f, 1f, 1f, 0.5f);
			discardPile.touchArea.setVisible(true);
			CardSpriteManager.setTop(discardPile.touchArea);
		}
	}
	
	
	/**
	 * Procedimento que captura a interação do jogador local com o
	 * baralho.
	 */
	private void onTouchStock() {
		// Guarded by canDrawFromStock, which is cleared at once, so repeated taps during the draw
		// animation do nothing.
		if (canDrawFromStock) {
			removeArrows();
			
			hideBlackScreen();
			hideCurrenBaloon();
			
			enableTouchStock(false);
			canDrawFromStock = false;
			
			cardsAnimation.updateStockSprites();
			
			// The top card is added to the allowed meld cards before it leaves the deck, so the
			// meld step requires it along with the four dealt ones.
			enabledPlayerCards.addBottom(deck.getTop());
			players[0].add(deck.removeTop());
			players[0].update();
			cardsAnimation.animate(players[0], true, new IAnimationCallBack() {
				
				@Override
				public void onAnimationEnd() {
					BuracoTutorial.this.showExplainMeldTutorial();
				}
			});
		}
	}
	
	
	/**
	 * Procedimento que captura a interação do jogador local com
	 * qualquer carta de sua mão.
	 */
	private void checkPlayerCardClicked() {
		// Called on every card tap. The step advances only once the selection matches the allowed
		// set for the current mode, so a partial selection keeps the current balloon on screen.
		if (playerSelectMode == PLAYR_SELECT_MELD) {
			if (humanPlayerHand.getSelectedCards().hasCards(enabledPlayerCards)) {
				removeArrows();
				showMeldTutorial();				
			}
		} else if (playerSelectMode == PLAYR_SELECT_DISCARD) {
			if (humanPlayerHand.getSelectedCards().hasCards(enabledDiscardCard)) {
				removeArrows();
				showDiscardTutorial();
			}
		}
	}
	
	/**
	 * Exibe baloon de boas-vindas ao tutorial
	 */
	private void showWellcomeToTutorial() {
		showBlackScreen();
		// The balloon sits 10% from the left and 20% from the top; its button clears the overlay
		// and balloon and starts the deal.
		createBaloonWithButton(CAMERA_WIDTH * 0.1f, CAMERA_HEIGHT * 0.2f, getString(R.string.welcome_to_buraco_tutorial), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				BuracoTutorial.this.hideBlackScreen();
				BuracoTutorial.this.hideCurrenBaloon();
				BuracoTutorial.this.dealCards();
			}
		});
		
	}
	
	/**
	 * Procedimento passo tutorial mostrando o baralho de compra.
	 */
	private void showStockTutorial() {
		showBlackScreen();
		
		float baloonX = CAMERA_WIDTH * 0.1f;
		float baloonY = STOCK_Y;
		// Balloons for the pile steps sit one and a half card heights below the stock row so they
		// do not cover the piles; the arrow is placed at the top centre of the stock card.
		createBaloonWithButton(baloonX, baloonY + cardHeight * 1.5f, getString(R.string.this_is_stock), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				BuracoTutorial.this.showDiscardPileTutorial();
			}
		});
		addArrowAt(STOCK_X + cardHalfWidth, STOCK_Y, 180);
	}
	
	/**
	 * Procedimento passo tutorial mostrando o monte de descarte.
	 */
	private void showDiscardPileTutorial() {
		// Each step first clears the previous arrows and balloon; the overlay from
		// showStockTutorial stays on through the pile steps.
		removeArrows();
		hideCurrenBaloon();
		
		float baloonX = CAMERA_WIDTH * 0.1f;
		float baloonY = STOCK_Y;
		createBaloonWithButton(baloonX, baloonY + cardHeight * 1.5f, getString(R.string.this_is_discard_pile), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				BuracoTutorial.this.showPotsTutorial();
			}
		});
		addArrowAt(DISCARD_X + cardHalfWidth, DISCARD_Y, 180);
	}
	
	/**
	 * Procedimento passo tutorial mostrando os botijos.
	 */
	private void showPotsTutorial() {
		removeArrows();
		hideCurrenBaloon();
		
		float baloonX = CAMERA_WIDTH * 0.1f;
		float baloonY = STOCK_Y;
		createBaloonWithButton(baloonX, baloonY + cardHeight * 1.5f, getString(R.string.this_is_pots), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				BuracoTutorial.this.showExplainDrawFromStockTutorial();
			}
		});
		
		// Uses the pot sprite's position after dealCards moved it, so the arrow follows the
		// rotated top pot card.
		Sprite potCard = CardSpriteManager.get(potTopBackCard);
		addArrowAt(potCard.getX() + cardHeight, potCard.getY() - cardHalfWidth, -90);
	}
	
	/**
	 * Procedimento para explicação de como comprar do monte
	 */
	private void showExplainDrawFromStockTutorial() {
		removeArrows();
		showBlackScreen();
		hideCurrenBaloon();
		
		createBaloonWithButton(0.1f * CAMERA_WIDTH, 0.1f * CAMERA_HEIGHT, getString(R.string.how_to_buy_card_from_stock), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				BuracoTutorial.this.showDrawFromStockTutorial();
			}
		});
	}
	
	/**
	 * Procedimento para explicar como comprar cartas do monte
	 */
	private void showDrawFromStockTutorial() {
		removeArrows();
		showBlackScreen();
		hideCurrenBaloon();
		
		// Lifts the stock above the overlay and enables its touch. This balloon has no button, so
		// only a stock tap moves on.
		bringStockToTop();
		enableTouchStock(true);
		canDrawFromStock = true;
		
		createBaloon(CAMERA_WIDTH * 0.1f, CAMERA_HEIGHT * 0.1f, getString(R.string.touch_stock_to_buy));
		addArrowAt(STOCK_X + cardWidth, STOCK_Y + cardHeight, -45);
	}
	
	/**
	 * Procedimento para explicação de como baixar jogos
	 */
	private void showExplainMeldTutorial() {
		removeArrows();
		showBlackScreen();
		hideCurrenBaloon();
		
		createBaloonWithButton(0.1f * CAMERA_WIDTH, 0.1f * CAMERA_HEIGHT, getString(R.string.how_to_meld), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				BuracoTutorial.this.showSelectCardsToMeldTutorial();
			}
		});
	}
	
	/**
	 * Procedimento para selecionar as cartas que devem ser jogadas
	 * para possibilitar ao jogador continuar.
	 */
	private void showSelectCardsToMeldTutorial() {
		removeArrows();
		hideCurrenBaloon();
		
		// Meld mode makes card taps check enabledPlayerCards.
		playerSelectMode = PLAYR_SELECT_MELD;
		showBlackScreen();
		
		//Levanta as cartas do jogador
		Deck cards = humanPlayerHand.getCards();
		// Every hand card is raised above the overlay by iterating the deck with startLoop and
		// next.
		cards.startLoop();
		
		while(cards.next()) {
			CardSpriteManager.setTop(cards.card);
		}
		
		//permite selecionar apenas as cartas habilitadas
		humanPlayerHand.setSelectedEnable(true);
		// Only the allowed meld cards can be selected.
		humanPlayerHand.allowCards(enabledPlayerCards);
		
		createBaloon(0.1f * CAMERA_WIDTH, 0.2f * CAMERA_HEIGHT, getString(R.string.touch_cards_to_select));
		// Arrow placed at the horizontal centre, one card height above the bottom, over the hand.
		addArrowAt(CAMERA_WIDTH * 0.5f, CAMERA_HEIGHT - cardHeight, 180);
	}
	
	/**
	 * Procedimento para novamente tocar na área de jogada
	 */
	private void showMeldTutorial() {
		removeArrows();
		
		hideCurrenBaloon();
		
		//Deixa transparente a área de jogada do jogador, antes de tudo
		playerMelds.touchArea.setColor(1f, 1f, 1f, 0.5f);
		// The meld area's touch overlay is shown at half opacity and raised above the dimming, and
		// the legend is raised at full opacity, so the target stands out.
		playerMelds.touchArea.setVisible(true);
		CardSpriteManager.setTop(playerMelds.touchArea);
		
		playerMeldLegend.setColor(1f, 1f, 1f, 1f);
		CardSpriteManager.setTop(playerMeldLegend);
		hideCurrenBaloon();
		
		// Selection is locked so the chosen cards cannot change before the area is tapped.
		humanPlayerHand.setSelectedEnable(false);
		enableTouchMelds(true);
		createBaloon(CAMERA_WIDTH * 0.1f, CAMERA_HEIGHT * 0.1f, getString(R.string.now_touch_your_area_to_meld));
		addArrowAt(PLAYER_MELDS_AREA_X + PLAYER_MELDS_AREA_WIDTH * 0.5f, PLAYER_MELDS_AREA_Y + PLAYER_MELDS_AREA_HEIGHT * 0.4f, -140);
	}
	
	private void showExplainFinishMeldTutorial() {
		removeArrows();
		showBlackScreen();
		hideCurrenBaloon();
		
		playerMeldLegend.setColor(1f, 1f, 1f, 1f);
		CardSpriteManager.setTop(playerMeldLegend);
		
		createBaloonWithButton(0.1f * CAMERA_WIDTH, 0.1f * CAMERA_HEIGHT, getString(R.string.very_good_you_meld_this_area), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				// Each Continue button returns its legend to half opacity before the next step.
				BuracoTutorial.this.playerMeldLegend.setColor(1f, 1f, 1f, 0.5f);
				BuracoTutorial.this.showExplainRivalMeldAreaTutorial();
			}
		});
		addArrowAt(PLAYER_MELDS_AREA_X + PLAYER_MELDS_AREA_WIDTH * 0.5f, PLAYER_MELDS_AREA_Y + PLAYER_MELDS_AREA_HEIGHT * 0.4f, -140);
	}
	
	private void showExplainRivalMeldAreaTutorial() {
		removeArrows();
		
		hideCurrenBaloon();
		
		rivalMeldLegend.setColor(1f, 1f, 1f, 1f);
		CardSpriteManager.setTop(rivalMeldLegend);
		
		float baloonX = CAMERA_WIDTH * 0.1f;
		float baloonY = STOCK_Y;
		// This balloon sits one card height below the stock row, and the arrow points into the
		// rival area.
		createBaloonWithButton(baloonX, baloonY + cardHeight, getString(R.string.and_your_rivals_meld_this_area), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				BuracoTutorial.this.rivalMeldLegend.setColor(1f, 1f, 1f, 0.5f);
				BuracoTutorial.this.showExplainDiscardTutorial();
			}
		});
		
		addArrowAt(RIVAL_MELDS_AREA_X + RIVAL_MELDS_AREA_WIDTH * 0.5f, RIVAL_MELDS_AREA_Y + RIVAL_MELDS_AREA_HEIGHT * 0.4f, -140);
	}
	
	/**
	 * Procedimento que fala sobre o descarte
	 */
	private void showExplainDiscardTutorial() {
		removeArrows();
		hideCurrenBaloon();
		// The overlay is left as it is; only the balloon changes.
		createBaloonWithButton(0.1f * CAMERA_WIDTH, 0.1f * CAMERA_HEIGHT, getString(R.string.now_learn_discard_one_card), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				BuracoTutorial.this.showSelectCardToDiscardTutorial();
			}
		});
	}
	
	/**
	 * Procedimento que seleciona as cartas para descartar
	 */
	private void showSelectCardToDiscardTutorial() {
		removeArrows();
		hideCurrenBaloon();
		// Discard mode makes card taps check enabledDiscardCard.
		playerSelectMode = PLAYR_SELECT_DISCARD;
		
		showBlackScreen();
		
		//Levanta as cartas do jogador
		Deck cards = humanPlayerHand.getCards();
		cards.startLoop();
		
		while(cards.next()) {
			CardSpriteManager.setTop(cards.card);
		}
		
		//permite selecionar as cartas que podem ser descartadas
		humanPlayerHand.setSelectedEnable(true);
		humanPlayerHand.allowCards(enabledDiscardCard);
		
		createBaloon(CAMERA_WIDTH * 0.1f, CAMERA_HEIGHT * 0.1f, getString(R.string.touch_card_to_select));
		// The arrow points at the sprite of the only card in enabledDiscardCard.
		Sprite discardCard = CardSpriteManager.get(enabledDiscardCard.getTop());
		addArrowAt(discardCard.getX() + cardHalfWidth, discardCard.getY(), 180);
	}
	
	/**
	 * Procedimento passo tutorial mostrando a área de descarte
	 */
	private void showDiscardTutorial() {
		removeArrows();
		
		hideCurrenBaloon();
		
		//Deixa transparente a área de descarte, antes de tudo
		discardPile.touchArea.setColor(1f, 1f, 1f, 0.5f);
		// The pile's touch overlay is shown at half opacity and raised, and the discard legend is
		// raised at full opacity.
		discardPile.touchArea.setVisible(true);
		CardSpriteManager.setTop(discardPile.touchArea);
		
		discardLegend.setColor(1f, 1f, 1f, 1f);
		CardSpriteManager.setTop(discardLegend);
		
		//Bloqueia a seleção de cartas do jogador
		humanPlayerHand.setSelectedEnable(false);

		// The pile accepts taps only from here until onTouchDiscardPile accepts the discard.
		enableTouchDiscardPile(true);
		createBaloon(CAMERA_WIDTH * 0.1f, CAMERA_HEIGHT * 0.1f, getString(R.string.touch_discard_to_discard));
		// Arrow at the horizontal centre of the discard row, half a card down.
		addArrowAt(CAMERA_WIDTH * 0.5f, DISCARD_Y + cardHalfHeight, 0);
	}
	
	private void showExplainFinishDiscardTutorial() {
		removeArrows();
		
		showBlackScreen();
		hideCurrenBaloon();
		
		createBaloonWithButton(0.1f * CAMERA_WIDTH, 0.1f * CAMERA_HEIGHT, getString(R.string.alright_card_discarded), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				BuracoTutorial.this.showOrderCardsTutorial();
			}
		});
	}
	
	private void showOrderCardsTutorial() {
		removeArrows();
		
		showBlackScreen();
		hideCurrenBaloon();
		
		// The balloon is placed at the stock row. Its Continue button is hidden and disabled just
		// below, and the sort button's click makes it visible again.
		createBaloonWithButton(CAMERA_WIDTH * 0.1f, STOCK_Y, getString(R.string.touch_to_order_cards), btnContinueTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				BuracoTutorial.this.orderCardsButton.enable(false);
				BuracoTutorial.this.showEndOfTutorial();
			}
		});
		// Must follow createBaloonWithButton, which replaces baloonButton with a fresh visible
		// button.
		baloonButton.setVisible(false);
		baloonButton.enable(false);
		
		
		// Lifts any selection restriction and raises the hand so the sort result shows above the
		// overlay.
		humanPlayerHand.allowAll();
		Deck cards = humanPlayerHand.getCards();
		cards.startLoop();
		
		while(cards.next()) {
			CardSpriteManager.setTop(cards.card);
		}
		
		// Arrow at the sort button's left edge, half its scaled height down; the button is enabled
		// last.
		addArrowAt(orderCardsButton.getX(), orderCardsButton.getY() + orderCardsButton.getHeightScaled() * 0.5f, 90);
		orderCardsButton.enable(true);
	}
	
	/**
	 * Exibe baloon com para conclusão do tutorial
	 */
	private void showEndOfTutorial() {
		removeArrows();
		
		hideCurrenBaloon();
		showBlackScreen();
		
		// Uses the Play Now texture; its click leaves exactly like the exit dialog's leave option.
		createBaloonWithButton(CAMERA_WIDTH * 0.1f, CAMERA_HEIGHT * 0.2f, getString(R.string.congrats_tutorial_complete), btnPlayNowTextureRegion, new IButtonCallBack() {
			
			@Override
			public void onClick() {
				if (nextActivityClass != null) {
					startActivity(new Intent(BuracoTutorial.this, nextActivityClass));
				}
				BuracoTutorial.this.finish();
			}
		});
	}
	
	/**
	 * Builds a balloon without a button, made of a background sprite and centred text inside an
	 * Entity at (x, y). Only the previous balloon body is detached here; an existing baloonButton
	 * is left in place.
	 */
	private void createBaloon(float x, float y, String text) {
		if (currentBaloon != null) {
			mScene.detachChild(currentBaloon);
		}
		
		Text baloonText = new Text(0, 0, mBaloonFont, text, HorizontalAlign.CENTER);
		// The balloon is always 80% of the camera width.
		float width = CAMERA_WIDTH * 0.8f;
		float height = baloonText.getHeight() * 1.3f;
		
		// Height is 1.3 times the text height, raised to the minimum; with a 1280-pixel camera,
		// short texts get 256 pixels.
		if (height < BALOON_MINIMUN_HEIGHT_PERC * CAMERA_HEIGHT) {
			height = BALOON_MINIMUN_HEIGHT_PERC * CAMERA_HEIGHT;
		}
		
		if (baloonText.getWidth() > width) {
			//Reduz o texto para caber no baloon
			float textScale = 1 - ((baloonText.getWidth() - width) / width) + 0.05f;
			// Shrinks overly wide text by its relative overflow plus a 0.05 margin. For example,
			// 640-pixel text in a 576-pixel balloon gives 1 - 64 / 576 + 0.05 ≈ 0.939.
			baloonText.setScale(textScale);
		}
		
		Sprite bkg = new Sprite(0, 0, width, height, baloonBkgTextureRegion);
		
		baloonText.setPosition((width  - baloonText.getWidth()) * 0.5f, (height - baloonText.getHeight()) * 0.5f);
		
		currentBaloon = new Entity(x, y);
		currentBaloon.attachChild(bkg);
		currentBaloon.attachChild(baloonText);
		
		mScene.attachChild(currentBaloon);
	}
	
	/**
	 * Like createBaloon, but the balloon reserves room at the bottom for a button. The button is
	 * attached to the scene, not to the balloon entity, at absolute coordinates, and is registered
	 * as a touch area. The previous button is unregistered and detached first, so only one balloon
	 * button receives taps.
	 */
	private void createBaloonWithButton(float x, float y, String text, final TextureRegion btnTexture, final IButtonCallBack onClick) {
		if (currentBaloon != null) {
			mScene.detachChild(currentBaloon);
		}
		
		Text baloonText = new Text(0, 0, mBaloonFont, text, HorizontalAlign.CENTER);
		
		if (baloonButton != null) {
			mScene.unregisterTouchArea(baloonButton);
			mScene.detachChild(baloonButton);
		}
		
		baloonButton = new ButtonSprite(btnTexture, onClick);
		
		baloonButton.setRotationCenter(0, 0);
		baloonButton.setScaleCenter(0, 0);
		baloonButton.setScale(cardScale * 0.9f);
		
		float width = CAMERA_WIDTH * 0.8f;
		// Height adds one and a half scaled button heights to the text's 1.3 line box before the
		// minimum is applied.
		float height = baloonText.getHeight() * 1.3f + baloonButton.getHeightScaled() * 1.5f;
		
		if (height < BALOON_MINIMUN_HEIGHT_PERC * CAMERA_HEIGHT) {
			height = BALOON_MINIMUN_HEIGHT_PERC * CAMERA_HEIGHT;
		}
		
		if (baloonText.getWidth() > width) {
			//Reduz o texto para caber no baloon
			float textScale = 1 - ((baloonText.getWidth() - width) / width) + 0.05f;
			baloonText.setScale(textScale);
		}
		
		// The button is centred horizontally with its top 1.3 scaled heights above the balloon
		// bottom; x and y are added because it lives in scene coordinates.
		baloonButton.setPosition((width - baloonButton.getWidthScaled()) * 0.5f + x, y + height - baloonButton.getHeightScaled() * 1.3f);
		
		// Text is centred in the space above the button, in the balloon's local coordinates.
		baloonText.setPosition((width  - baloonText.getWidth()) * 0.5f, (height - baloonButton.getHeightScaled() * 1.3f -  baloonText.getHeight()) * 0.5f);
		
		Sprite bkg = new Sprite(0, 0, width, height, baloonBkgTextureRegion);
		
		mScene.registerTouchArea(baloonButton);
		
		currentBaloon = new Entity(x, y);
		currentBaloon.attachChild(bkg);
		currentBaloon.attachChild(baloonText);
		
		mScene.attachChild(currentBaloon);
		mScene.attachChild(baloonButton);
	}
	
	/**
	 * Removes both balloon parts and nulls them, so calling it again has no effect and the next
	 * balloon starts fresh.
	 */
	private void hideCurrenBaloon() {
		if (currentBaloon != null) {
			mScene.detachChild(currentBaloon);
			currentBaloon = null;
		}
		
		if (baloonButton != null) {
			mScene.unregisterTouchArea(baloonButton);
			mScene.detachChild(baloonButton);
			baloonButton = null;
		}
	}
	
	/**
	 * Detaches every arrow added by addArrowAt and empties the list.
	 */
	private void removeArrows() {
		for (BigArrowSprite arrow : arrowsOnScreen) {
			mScene.detachChild(arrow);
		}
		arrowsOnScreen.clear();
	}
	
	/**
	 * Arrows go straight into the scene rather than through CardSpriteManager and are scaled by
	 * cardScale; each caller picks the rotation that points the arrow at its target.
	 */
	private void addArrowAt(float pX, float pY, float pRotation) {
		BigArrowSprite arrow = new BigArrowSprite(pX, pY, pRotation, bigArrowTextureRegion);
		arrow.setScale(cardScale);
		arrowsOnScreen.add(arrow);
		mScene.attachChild(arrow);
	}
}
