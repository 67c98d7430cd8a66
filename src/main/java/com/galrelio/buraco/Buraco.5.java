package com.galrelio.buraco;
import android.view.Display;
import android.view.KeyEvent;
import com.lormeren.ui.button.ButtonPositionManager;
import com.lormeren.ui.button.ButtonSprite;
import com.lormeren.ui.button.IButtonCallBack;
import com.galrelio.buraco.ai.AIActionList;
import com.galrelio.buraco.options.menu.OptionsMenuView;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.expand.HandReleaseMultipleExpand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;
import com.galrelio.multiplayer.ChatView;
import com.galrelio.multiplayer.server.IServerCommandCallBack;

import javax.microedition.khronos.opengles.GL10;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Buraco extends BaseGameActivity implements IServerCommandCallBack {

	// ==========================================
	// CONSTANTS
	// ==========================================
	
	private final int[] suitOrder;
	private final int[] rankOrder;
	private final int[] pointsOrder;
	private final int[] valueOrder;

	// ==========================================
	// FIELDS
	// ==========================================
	
	private Scene mScene;

	private HandReleaseMultipleExpand humanPlayerHand;

	private BitmapTextureAtlas[] cardTexture;
	private BitmapTextureAtlas buttonsTextureAtlas;
	private ButtonPositionManager screenButtonsPositionManager;
	private Deck deck;
	private Deck jokers;

	private MeldSprite discardPile;

	private CardsAnimation cardsAnimation;

	private float cardScale;
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	
	private TimerHandler AITimer;
	private AIActionList savedActions;

	private boolean prefShowMeldArea = false;
	private boolean prefShowMeldPoints = false;
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	private Text discardLegend;
	private EndRoundView endRoundView;
	private OptionsMenuView optionsMenu;
	private ButtonSprite undoButton;
	private ButtonSprite orderCardsButton;
	private ButtonSprite chatButton;
	private RepeatingSpriteBackground bkgTexture1,bkgTexture2,bkgTexture3, bkgTexture4;
	private ChatView mpChatView;
	private TextureRegion cardBackTexture;
	private TextureRegion cardBackTexture2;
	private int screenOrientation;
	private int landscapeOrientation1;
	private int landscapeOrientation2;
	private boolean canChangeOrientation;
	private int prefOrientationType;
	private boolean returningFromOptions;
	private boolean prefOrientationInvert;
	private boolean prefShowHints;
	private boolean hasGameStarted;
	
	private void createCards() {
		// 24 card faces per texture atlas, laid out 6 per row
		for (int r = 0; r < 52; r++) {
			// Cards 0-23 use atlas 0, 24-47 atlas 1 and 48-51 atlas 2, so cardTexture must hold at
			// least three atlases.
			int indexTex = r / 24;
			int indexX = (r % 6) * 85;
			// Each atlas holds 4 rows of 122 px, so 488 is subtracted per earlier atlas. Card 30
			// lands in atlas 1 at x 0, y 5*122-488 = 122, and card 51 in atlas 2 at x 255, y 0.
			int indexY = (r / 6) * 122 - indexTex * 488;
			// Suit changes every 13 cards and rank cycles within it. suitOrder needs 4 entries,
			// and rankOrder, pointsOrder and valueOrder need 13 each.
			int sIndex= r / 13;
			int rIndex = (r % 13);
			TextureRegion cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[indexTex], indexX, indexY, 85, 122, false);


			Card cardTemp =new Card(suitOrder[sIndex], rankOrder[rIndex], pointsOrder[rIndex], valueOrder[rIndex],0);
			final String cardString = cardTemp.toString();
			// toString returns the card's own string so a sprite can be matched to its card by
			// text.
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

			// Every face is built twice, with last argument 0 and 1, giving two 52-card sets in
			// deck. Both sprites share one texture region.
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

			// deck must already exist here, since this method never creates it.
			deck.addTop(cardTemp);
			deck.addTop(cardTemp2);
			CardSpriteManager.add(cardTemp, faceTemp);
			CardSpriteManager.add(cardTemp2, faceTemp2);
		}
		// Holds the four jokers built below, kept apart from deck.
		jokers = new Deck(4);
		// Jokers sit right after card 51 (x 255) in row 0 of atlas 2, at columns 4 and 5: x 340
		// and 425.
		TextureRegion cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 340, 0, 85, 122, false);
		// Jokers use suits 5 and 6 with rank -1, 50 points and the value of the first rank. Their
		// sprite names are fixed strings whose suffix matches the copy argument.
		Card cardTemp = new Card(5, -1, 50, valueOrder[0],0);
		Sprite faceTemp = new Sprite(0, 0, cardTexture) {
			@Override
			protected void onInitDraw(GL10 pGL) {
				super.onInitDraw(pGL);
				GLHelper.enableDither(pGL);
			}
			@Override
			public String toString() {		        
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
		cardTexture = TextureRegionFactory.extractFromTexture(this.cardTexture[2], 425, 0, 85, 122, false);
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

	private void configureScreenButtons() {
		
		screenButtonsPositionManager = new ButtonPositionManager(mScene, cardScale);
		updateScreenButtonsPosition();

		// Menu button
		TextureRegion actionMenuBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 224, 0, 56, 56, false);		
		ButtonSprite menuButton = new ButtonSprite(actionMenuBtnTexReg, new IButtonCallBack() {
			@Override
			public void onClick() {				
				// Tells onResumeGame to reapply orientation when the options menu closes.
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
		if (BuracoGameManager.gameMode == 2) {
			// Mode 2 gets a chat button instead of undo, leaving undoButton null.
			TextureRegion actionChatBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 168, 0, 56, 56, false);		
			chatButton = new ButtonSprite(actionChatBtnTexReg, new IButtonCallBack() {
				@Override
				public void onClick() {
					runOnUiThread(new Runnable() {
						@Override 
						public void run() {
							mpChatView.openChat();
							// Puts the icon back to its default region at (168, 0) once the chat
							// is opened.
							chatButton.getTextureRegion().setTexturePosition(168, 0);
						}
					});
				}
			});

			screenButtonsPositionManager.addButton(chatButton);
		} else {
			TextureRegion actionBackBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 112, 0, 56, 56, false);		
			undoButton = new ButtonSprite(actionBackBtnTexReg, new IButtonCallBack() {
				@Override
				public void onClick() {
					undoLast();
					GameSoundsManager.INSTANCE.playMenu();
				}
			});
			// Stays disabled until checkEnableUndoButton sees a saved action.
			undoButton.enable(false);

			screenButtonsPositionManager.addButton(undoButton);	
		}

		// Ordering cards button
		TextureRegion actionNipeBtnTexReg = TextureRegionFactory.extractFromTexture(buttonsTextureAtlas, 0, 0, 56, 56, false);		
		orderCardsButton = new ButtonSprite(actionNipeBtnTexReg, new IButtonCallBack() {
			@Override
			public void onClick() {
				// Toggles between sort 1 and sort 9. The icon offset tracks the new order: x 0
				// after sort 9, x 56 after sort 1.
				if(humanPlayerHand.sortType == 1){
					humanPlayerHand.sortBy(9);
					orderCardsButton.getTextureRegion().setTexturePosition(0, 0);
				}else {
					humanPlayerHand.sortBy(1);
					orderCardsButton.getTextureRegion().setTexturePosition(56, 0);
				}
				
				// Positions are recomputed before the cards are animated to them.
				humanPlayerHand.update();
				cardsAnimation.animate(humanPlayerHand.cards, true, null);
				GameSoundsManager.INSTANCE.playMenu();
			}
		});
		screenButtonsPositionManager.addButton(orderCardsButton);
	}

	private void checkEnableUndoButton() {
		// undoButton is created only outside gameMode 2, so this must not be called in that mode.
		undoButton.enable(savedActions.numActions > 0);
	}
	
	@Override
	public void onResumeGame() {
		// Setting the speed of the animation with cards
		if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow"))  
			AnimationSpeed.setDuration(2);
		else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal"))  
			AnimationSpeed.setDuration(1);
		else  
			AnimationSpeed.setDuration(0);

		// Only mode 1 has an AI timer, and its delay follows the animation speed, so a cardMove of
		// 0.4 gives 0.54 seconds.
		if(BuracoGameManager.gameMode == 1 && AITimer != null)
			AITimer.setTimerSeconds(AnimationSpeed.cardMove*1.35f);
		// Setting hint
		prefShowHints = true;		

		// Setting extra info (melded points, etc)
		MeldsOnTable.DIRECTION = 1;
		prefShowMeldArea = PreferenceInterface.getShowMeldArea(getApplicationContext());
		prefShowMeldPoints = PreferenceInterface.getShowMeldedPoints(getApplicationContext());
		
		// Melds, point texts and the legend are touched only after the game has started.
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
			cardBackTexture.setTexturePosition(0, 122);
			cardBackTexture2.setTexturePosition(85, 122);
		} else if (PreferenceInterface.getDeck(getApplicationContext()) == 2) {
			cardBackTexture.setTexturePosition(0, 244);
			cardBackTexture2.setTexturePosition(85, 244);
		} else if (PreferenceInterface.getDeck(getApplicationContext()) == 3) {
			cardBackTexture.setTexturePosition(170, 122);
			cardBackTexture2.setTexturePosition(255, 122);
		} else {
			// Any deck value other than 1-3 uses the back at (340, 122).
			cardBackTexture.setTexturePosition(340, 122);
			cardBackTexture2.setTexturePosition(425, 122);
		}

		// Setting background
		if (PreferenceInterface.getBkg(getApplicationContext()) == 1) {
			mScene.setBackground(bkgTexture1);
		} else if (PreferenceInterface.getBkg(getApplicationContext()) == 2) {
			mScene.setBackground(bkgTexture2);
		} else if (PreferenceInterface.getBkg(getApplicationContext()) == 3) {
			mScene.setBackground(bkgTexture3);
		} else if (PreferenceInterface.getBkg(getApplicationContext()) == 4) {
			mScene.setBackground(bkgTexture4);
		} else {
			// Values outside 1-4 fall back to a plain black background.
			mScene.setBackground(new ColorBackground(0.0f, 0.0f, 0.0f));
		}

		// Setting orientations
		prefOrientationInvert = PreferenceInterface.getOrientationInv(getApplicationContext());
		final Display display = getWindowManager().getDefaultDisplay();
		int naturalOrientation;
		// Rotations 0 and 2 are the natural and upside-down positions, and 1 and 3 are the
		// sideways ones.
		int logicalScreenOrientation = display.getOrientation();
		if (logicalScreenOrientation == 0 
				|| logicalScreenOrientation == 2) {			
			// display in natural or upside-down rotation
			if (prefOrientationInvert == false) {
				landscapeOrientation1 = 2;		
				landscapeOrientation2 = 3;
				naturalOrientation = 1;		
			}else {
				// Inverting swaps this group's values with those of the sideways group.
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
			// Auto leaves screenOrientation as it was.
			prefOrientationType = 1;
		} 
		else if (PreferenceInterface.getOrientation(getApplicationContext()).equals("portrait")) 
		{
			prefOrientationType = 2;
			screenOrientation = naturalOrientation;					
		}
		else
		{
			// Any value other than "auto" or "portrait" is treated as landscape.
			prefOrientationType = 3;
			screenOrientation = landscapeOrientation1;				
		}

		// Orientation constants and the banner are refreshed only after coming back from the
		// options menu, and only when orientation may change.
		if(returningFromOptions){
			returningFromOptions = false;
			if(canChangeOrientation){
				// update for right orientation
				updateOrientationConstants();
				updateBannerState();
			}
		}
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean awnser = true;

		// Back closes the topmost overlay first: options, chat, end-of-round view, then the
		// expanded hand. Each of these consumes the key.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			try {
				//trying to close all overlays in order of priority
				if (optionsMenu.isShown()) {
					optionsMenu.hide();
					awnser = false;
				} else if(mpChatView.isShown()){
					mpChatView.hide();
					awnser = false;
				} else if(endRoundView.isShown()) {
					onClickEndGameBack();
					awnser = false;
				} else if(humanPlayerHand.isExpanded){
					humanPlayerHand.compress();
					humanPlayerHand.update();
					cardsAnimation.animate(humanPlayerHand, true, null);
					awnser = false;
				}else {
					// ask the player to confirm leaving the game
					showDialogOnUi(1);
				}
			} catch( Exception e ) {		
				// Any failure while checking overlays falls back to the leave dialog and to super.
				e.printStackTrace();
				awnser = true;
				showDialogOnUi(1);
			}
		} else if( keyCode == KeyEvent.KEYCODE_MENU ) {
			optionsMenu.show();		
		}

		// Keys not consumed above reach super, including Back with no overlay open and the Menu
		// key.
		if( awnser ) { 
			return super.onKeyDown( keyCode, event );
		} else {
			return true;
		}
	}
}
