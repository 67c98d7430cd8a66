package com.galrelio.buraco;

import android.util.SparseArray;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.ai.AIManager;
import com.galrelio.buraco.ai.IAIProcessFinished;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.AIHand;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.hands.expand.IHandExpandCallBack;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.IMeldAreaSelectCallBack;
import com.galrelio.library.cards.melds.IMeldSelectCallBack;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.library.cards.melds.highlight.MeldHighlightManager;
import com.galrelio.multiplayer.server.IServerCommandCallBack;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Buraco extends BaseGameActivity implements IServerCommandCallBack {

	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;

	public static int[] DIST_PLAYER_ALIGN = {0,0,0,0};
	
	public static float STOCK_X = 0;
	public static float STOCK_Y = 0;
	
	public static float ARROW_STOCK_X = 0;
	public static float ARROW_STOCK_Y = 0;
	public static float ARROW_STOCK_Y_END = 0;
	public static float ARROW_STOCK_R = 0;
	public static float ARROW_DISCARD_X = 0;
	public static float ARROW_DISCARD_Y = 0;
	public static float ARROW_DISCARD_Y_END = 0;
	public static float ARROW_DISCARD_R = 0;
	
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
	
	private Scene mScene;
	private TextureRegion mMenuBackgroundTextureRegion;
	private Sprite sptMenuBackground;
	private TextureRegion cardBackTexture, cardBackTexture2;
	private Deck deck;
	private Deck deckOriginal;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private MeldSprite discardPile;
	private CardsAnimation cardsAnimation;
	private Rectangle stockTouchArea;
	private Sprite sptArrowStock;
	private Sprite sptArrowDiscardPile;
	private TimerHandler arrowTimerHandler;
	private TextureRegion arrowTextureRegion;
	private boolean isStockTouchEnabled;
	private boolean arrowMove1;
	private boolean arrowMove2;
	private BitmapTextureAtlas[] cardTexture;
	private boolean isStockTouchedDown;
	private float cardWidth;
	private float cardHeight;
	private float cardScale;
	private Text discardLegend;
	private Sprite keyDown;
	private Sprite keyNone;
	private ChangeableText deckNumCards;
	private BitmapTextureAtlas keyTexture;
	private Font mFont;
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	private AnimatedSprite thinkingSprite;
	private TiledTextureRegion thinkingTextureRegion;
	private Sprite sptBtnExpandCards;
	private TextureRegion btnExpandCardsTextureRegion;
	private HandReleaseMultipleExpand humanPlayerHand;
	private IPlayerHand[] players;
	private IEntity mLayer;
	private boolean hasGameStarted;
	public TimerHandler newRoundTimer;
	private TimerHandler mpCommandTimer;
	private TimerHandler waitingServerTimer;
	private boolean isStockSelected;
	private TimerHandler AITimer;
	private SparseArray<GamePlayerProfile> playersProfiles;
	private SparseArray<GamePlayerProfile> originalPlayersProfiles;
	private Deck potTop;
	private Deck potBottom;
	private AIActionList savedActions;
	private Deck savedDiscard;
	private int prefNumPlayers;
	private ArrayList<Integer> pointsPlayerPerRound;
	private ArrayList<Integer> pointsRivalPerRound;

	@Override
	public void onLoadComplete() {
		// The dither flag is turned on when the background first initialises its drawing, so it is
		// in place before the background is ever drawn.
		sptMenuBackground = new Sprite(0,0,mMenuBackgroundTextureRegion){
		     @Override protected void onInitDraw(GL10 gl)
		     {
		         super.onInitDraw(gl);
		         GLHelper.enableDither(gl);
		     }
		 };
		 sptMenuBackground.setWidth(CAMERA_WIDTH);
		 sptMenuBackground.setHeight(CAMERA_HEIGHT);
		 mScene.attachChild(sptMenuBackground);
		
		
		// mLayer is attached after the background, so everything CardSpriteManager puts on it
		// draws above the background.
		mLayer = new Entity();
		mScene.attachChild(mLayer);

		// Create the decks :)
		deck = new Deck(108);
		deckOriginal = new Deck(108);
		potTop = new Deck(11);
		potBottom = new Deck(11);
		
		// These static MeldsOnTable settings are set before any MeldsOnTable is built below.
		// WILD_RANKS is added to, not replaced, so each run of this method appends both values
		// again.
		AnimationSpeed.setDealingDuration(0);
		MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
		MeldsOnTable.RULES = 3;
		MeldsOnTable.SORT_TYPE = 9;
		MeldsOnTable.WILD_RANKS.add(7);
		MeldsOnTable.WILD_RANKS.add(-1);
		MeldsOnTable.DIRECTION = 1;
		MeldsOnTable.HIGHLIGHT_COLOR_CLEAN = 3;
		MeldsOnTable.HIGHLIGHT_COLOR_500 = 5;
		MeldsOnTable.HIGHLIGHT_COLOR_1000 = 6;
		MeldsOnTable.HIGHLIGHT_COLOR_DIRTY = 4;
		MeldsOnTable.HIGHLIGHT_COLOR_HALFDIRTY = 4;
		
		playerMelds = new MeldsOnTable(PLAYER_MELDS_AREA_X, PLAYER_MELDS_AREA_Y, PLAYER_MELDS_AREA_ROT,PLAYER_MELDS_AREA_WIDTH, PLAYER_MELDS_AREA_HEIGHT, 
									   PLAYER_MELDS_AREA_MARGIN_X, PLAYER_MELDS_AREA_MARGIN_Y, PLAYER_MELDS_AREA_MARGIN_END_X, PLAYER_MELDS_AREA_MARGIN_END_Y, cardWidth, cardHeight);
		// In gameMode 1 touches go to the local handlers; any other mode goes to the mp* handlers.
		// Only the table-touch path catches exceptions.
		playerMelds.setOnTouchCallBack(new IMeldAreaSelectCallBack(){
			@Override
			public void onSelect() {
				if(BuracoGameManager.gameMode == 1){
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
				if(BuracoGameManager.gameMode == 1){
					onTouchMeld(meld);
				}else{
					mpTouchMeld(meld);
				}
			}
			// When a meld collapses, the arrows and the expand button are raised back to the top
			// of the draw order.
			@Override
			public void onMeldCompressed() 
			{
				setArrowsAtTop();
				CardSpriteManager.setTop(sptBtnExpandCards);
			}}) ;
		
		// draw playerMelds on top
		mScene.attachChild(playerMelds.touchArea);
		mScene.registerTouchArea(playerMelds.touchArea);
		playerMelds.enableTouchMelds();
		playerMelds.enableTouchTable();
		playerMelds.createFrame(0.99f);
		playerMelds.showFrame(false);
		
		rivalMelds = new MeldsOnTable(RIVAL_MELDS_AREA_X, RIVAL_MELDS_AREA_Y, RIVAL_MELDS_AREA_ROT,RIVAL_MELDS_AREA_WIDTH, RIVAL_MELDS_AREA_HEIGHT, 
				RIVAL_MELDS_AREA_MARGIN_X, RIVAL_MELDS_AREA_MARGIN_Y, RIVAL_MELDS_AREA_MARGIN_END_X, RIVAL_MELDS_AREA_MARGIN_END_Y, cardWidth, cardHeight);
		// The rival area takes no touch callbacks here. meldCallBack is assigned below so a
		// collapsed rival meld still restores the arrows and the expand button.
		rivalMelds.setOnTouchCallBack(null,null);
		mScene.registerTouchArea(rivalMelds.touchArea);
		rivalMelds.createFrame(0.99f);
		rivalMelds.showFrame(false);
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
		cardBackTexture2 = TextureRegionFactory.extractFromTexture(cardTexture[2], 255, 122, 85, 122, false);
		// The sprite manager must be initialised before its pools are filled and before addEntity
		// is called on it below.
		CardSpriteManager.init(mLayer,cardWidth,cardHeight,cardScale);
		CardSpriteManager.createBackCardsPool(cardBackTexture,48);
		CardSpriteManager.createBackCardsPool2(cardBackTexture2,48);
		
		mEngine.registerUpdateHandler(CardSpriteManager.updateHandler);
		
		// Create card animations :)
		cardsAnimation = new CardsAnimation(deck);
		mEngine.registerUpdateHandler(cardsAnimation.timedTimer);
		mEngine.registerUpdateHandler(cardsAnimation.callBackHandler);
		createCards();
				
		discardPile = new MeldSprite(cardWidth, cardHeight, DISCARD_X, DISCARD_Y,DISCARD_R, new IMeldSelectCallBack(){
			@Override
			public void onSelect(MeldSprite meld)
			{
				if(BuracoGameManager.gameMode == 1){
					onTouchDiscardPile();
				}else{
					mpTouchDiscard();
				}	
			}

			@Override
			public void onMeldCompressed() {
								
			}});
		discardPile.setType(1);
		discardPile.setDirection(1);
		discardPile.meld.sortBy(0);
		discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
		discardPile.setMaxWidth(DISCARD_W);
		
		mScene.attachChild(discardPile.touchArea);
		// The frame is inserted at child index 0, the first position in the scene's draw order.
		mScene.attachChild(discardPile.frame,0);
		discardPile.showFrame(false);
		mScene.registerTouchArea(discardPile.touchArea);
									  			
		// Scaling and rotating around the top-left corner keeps the arrow anchored at
		// ARROW_STOCK_X/Y at any cardScale.
		sptArrowStock = new Sprite(0,0,arrowTextureRegion);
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

    	// This repeats every 0.5 s, and each tick starts a 0.5 s slide, so the arrows bob
    	// continuously. Each flag flips every tick, so the two arrows alternate direction. The
    	// handler is only created here, not registered.
    	arrowTimerHandler = new TimerHandler(0.5f,true, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if(arrowMove1){
					sptArrowStock.clearEntityModifiers();
					sptArrowStock.registerEntityModifier(new MoveYModifier(0.5f, ARROW_STOCK_Y, ARROW_STOCK_Y_END));
					arrowMove1 = false;
				}else{
					sptArrowStock.clearEntityModifiers();
					sptArrowStock.registerEntityModifier(new MoveYModifier(0.5f, ARROW_STOCK_Y_END, ARROW_STOCK_Y));
					arrowMove1 = true;
				}
				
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
    	
    	stockTouchArea = new Rectangle(STOCK_X, STOCK_Y, cardWidth, cardHeight) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Press state: a down event tints the stock's top card and selects it. Moving
				// outside the area clears the tint, and moving back in restores it. Only an up
				// event while still selected draws from the stock.
				if(isStockTouchEnabled){
					try {
						switch(pSceneTouchEvent.getAction()) {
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
							case TouchEvent.ACTION_MOVE:
								if(isStockTouchedDown){	
									// Bounds are checked in local coordinates with strict
									// comparisons, so a touch exactly on an edge counts as
									// outside.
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
									break;
								}
								return true;
							case TouchEvent.ACTION_UP:
								if(isStockSelected){	
									if(cardsAnimation.stock.numCards>0){
										Sprite sprite = CardSpriteManager.get(cardsAnimation.stock.getTop()) ;
										if(sprite!=null){
											sprite.setColor(1,1,1);
										}
									}
									isStockSelected = false;
									// The draw runs on the Android UI thread, not inside the touch
									// callback.
									runOnUiThread(new Runnable(){
										@Override
										public void run() {
											if(BuracoGameManager.gameMode == 1){
												onTouchStock();
											}else{
												mpTouchStock();
											}
										}
									});
								}
								isStockTouchedDown = false;
								break;
							// A cancel always clears the tint and both flags, whatever the earlier
							// state.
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
			        	// Any exception in the handler is printed and the event is still reported
			        	// as handled.
			        	e.printStackTrace();
			        	return true;
			        }
				}else{
					// If touch is disabled mid-press, the tint and both flags are cleared so the
					// top card is not left highlighted.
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
				return false;
			}
		};
		stockTouchArea.setVisible(false);
		stockTouchArea.setRotationCenter(0,0);
		mScene.attachChild(stockTouchArea);
		mScene.registerTouchArea(stockTouchArea);
		
		// The copy is taken after createCards(), so deckOriginal starts as a shuffled copy of the
		// full deck.
		deckOriginal.copyFrom(deck);
		deckOriginal.riffle();
		
		//init AI Manager
		AIManager.init(discardPile.meld,deck,prefNumPlayers,new IAIProcessFinished(){
			@Override
			public void onProcessFinished() {
				handleAIPlayer();
			}});
		
		discardLegend = new Text(0, 0, mFont, getResources().getString(R.string.dialog_discard_pile));
		discardLegend.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		discardLegend.setAlpha(0.7f);
		discardLegend.setVisible(false);
		discardLegend.setRotationCenter(0,0);
		CardSpriteManager.addEntity(discardLegend);
						
		// The text starts as "00" with room for 3 characters.
		deckNumCards = new ChangeableText(0, 0, mFont, "00",3);
		deckNumCards.setVisible(false);
		deckNumCards.setRotationCenter(0,0);
		CardSpriteManager.addEntity(deckNumCards);
		
		updateDiscardLegendPosition();
		updateStockNumCardsPosition();
		
		// The point texts start at (CAMERA_WIDTH, CAMERA_HEIGHT), hidden, with room for 12
		// characters. They are handed to the meld frames at the end of this method.
		playerMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 12);
		playerMeldPointsText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		playerMeldPointsText.setAlpha(0.7f);
		playerMeldPointsText.setVisible(false);
		
		rivalMeldPointsText = new ChangeableText(CAMERA_WIDTH, CAMERA_HEIGHT, mFont, "0", 12);
		rivalMeldPointsText.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		rivalMeldPointsText.setAlpha(0.7f);
		rivalMeldPointsText.setVisible(false);
		
		MeldHighlightManager.setTextFont(mFont);
		
		// This is a one-shot timer registered right away, so initGame() runs about 1 s after
		// loading completes. It is public so the round can be restarted by resetting it.
		newRoundTimer = new TimerHandler(1.0f, false, new ITimerCallback(){
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				Buraco.this.initGame();				
			}
		});
		mEngine.registerUpdateHandler(newRoundTimer);
		
		//Thinking Dots;
		this.thinkingSprite = new AnimatedSprite(0, 0, thinkingTextureRegion);
		this.thinkingSprite.setScale(cardScale);
		// Frames advance every 120 ms, but setIgnoreUpdate(true) freezes the animation until
		// updates are re-enabled.
		this.thinkingSprite.animate(120);
		this.thinkingSprite.setVisible(false);
		this.thinkingSprite.setIgnoreUpdate(true);
		mScene.attachChild(thinkingSprite);
						
		// Saved actions
		savedActions = new AIActionList(100);
		savedDiscard = new Deck();
		pointsPlayerPerRound = new ArrayList<Integer>();
		pointsRivalPerRound = new ArrayList<Integer>();
		
		if(BuracoGameManager.gameMode == 2){
			mpCommandTimer = new TimerHandler(0.1f,new ITimerCallback(){
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					mpProcessServerCommandOnQueue();
				}});
			// Marked as already triggered, this timer stays idle until something calls reset().
			// After that it processes the queued server command 0.1 s later.
			mpCommandTimer.setTimerCallbackTriggered(true);
			mEngine.registerUpdateHandler(mpCommandTimer);
		}else{
			// This is a one-shot delay of 1.35 card moves; for example, a 0.4 s cardMove gives
			// 0.54 s. It does nothing until hasGameStarted is set.
			AITimer = new TimerHandler(AnimationSpeed.cardMove*1.35f, new ITimerCallback(){
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					if(Buraco.this.hasGameStarted)
						Buraco.this.handleAIPlayer();					
				}
			});
			mEngine.registerUpdateHandler(AITimer);
			
		}
		
		// Regions in keyTexture sit side by side on one row: keyNone 210×66 at x 0, keyDown 75×64
		// at x 210, and the pot icon 19×19 at x 290.
		TextureRegion keyTR = TextureRegionFactory.extractFromTexture(keyTexture, 210, 0, 75, 64, false);
		keyDown = new Sprite(0, 0, keyTR);
		keyDown.setRotationCenter(0,0);
		keyDown.setScaleCenter(0,0);
		keyDown.setScale(cardScale);
				
		TextureRegion keyTR3 = TextureRegionFactory.extractFromTexture(keyTexture, 0, 0, 210, 66, false);
		keyNone = new Sprite(0, 0, keyTR3);
		keyNone.setRotationCenter(0,0);
		keyNone.setScaleCenter(0,0);
		keyNone.setScale(cardScale);
		
		TextureRegion potIconTexRegion = TextureRegionFactory.extractFromTexture(keyTexture, 290, 0, 19, 19, false);
		
		this.sptBtnExpandCards = new Sprite(0,0,btnExpandCardsTextureRegion){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Every touch event on this button calls expand() and is consumed, not only the
				// release.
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
		
		playersProfiles = new SparseArray<GamePlayerProfile>();
		originalPlayersProfiles = new SparseArray<GamePlayerProfile>();
		
		// There are 4 seats. Seat 0 is always the human hand and seats 1–3 are AI hands. The
		// players array must already have at least 4 slots. A separate original profile is stored
		// alongside each working profile.
		for(int i = 0; i < 4;i++){
			
			Sprite potIcon = new Sprite(0, 0, potIconTexRegion);
			if(i == 0){				
				// The human pot icon is scaled to one seventh of the card height. For example,
				// cardHeight 122 gives 17.43 px, so the scale is 17.43 / 19 ≈ 0.92.
				potIcon.setScale((cardHeight/7.0f)/potIcon.getWidth());
				humanPlayerHand = new HandReleaseMultipleExpand(DIST_PLAYER_ALIGN[i], CAMERA_WIDTH, CAMERA_HEIGHT , cardWidth,cardHeight, mEngine, this.keyDown, this.keyNone, this.sptBtnExpandCards);
				players[i] = humanPlayerHand;
				mScene.registerTouchArea(players[i].getTouchShape());
				playersProfiles.put(i, createHumanPlayerProfile());
				originalPlayersProfiles.put(i, createHumanPlayerProfile());
				
				((HandReleaseMultipleExpand)players[i]).setMarginBottonScaleFactor(0.55f);
			}
			else{
				// AI hand width is 65% of the camera width plus a border on each side. For
				// example, 800 gives 520 + 2·BACKGROUND_BORDER.
				players[i] = new AIHand(DIST_PLAYER_ALIGN[i], (cardHeight/7.0f), (AIHand.BACKGROUND_BORDER*2) + (CAMERA_WIDTH * 0.65f), CAMERA_WIDTH, CAMERA_HEIGHT,cardWidth,cardHeight);			
				playersProfiles.put(i,createSPBot(i));
				originalPlayersProfiles.put(i,createSPBot(i));
			}
			
			players[i].setIcon(potIcon);
			players[i].setupTimeOut();
		}
		
		// This runs only after all four hands exist.
		updateOrientationConstants();
		updateBannerState();
		
		// While the hand is expanded, the discard pile, melds and stock ignore touches and the
		// screen is dimmed. Collapsing the hand reverses all four steps.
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
							
		configureScreenButtons();
		setupBlackScreen();
		updateRules();
		configurePreferenceMenu();
		
		if(BuracoGameManager.gameMode == 2){
			// setupWaitingServerScreen() must run first, because waitingServerTimer is reset right
			// after.
			setupWaitingServerScreen();
			setupPlayerTimeoutLimit();
			waitingServerTimer.reset();
		}
		
		// Each frame is inserted just before the scene's current last child. The index is read
		// again for the second frame.
		mScene.attachChild(playerMelds.frame,mScene.getChildCount()-1);
		mScene.attachChild(rivalMelds.frame,mScene.getChildCount()-1);
		playerMelds.addFrameText(playerMeldPointsText, 1);
		rivalMelds.addFrameText(rivalMeldPointsText, 1);
		// The banner state is refreshed again once the frames and screens above are attached.
		updateBannerState();
	}
	
}
