/*
 * Keeps a player's hand for a tutorial scene sorted, lays it out along one screen edge or over
 * several rows when expanded, and turns touches into card selection. The constructor builds a
 * touch rectangle whose handler previews the card under the finger on down or move, then toggles
 * its selection on lift; a quick swipe toward the edge compresses an expanded hand. Each change
 * writes target positions onto the cards in update(), and CardsAnimation then moves the sprites
 * there. setAlign sets the edge geometry that update, expand and compress all read, and an
 * optional timer bar shrinks to show the time left.
 */
package com.galrelio.buraco.tutorial;

import com.lormeren.ui.button.IButtonCallBack;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.animation.AnimationSpeed;
import com.galrelio.library.cards.animation.CardsAnimation;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.hands.expand.IHandExpandCallBack;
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
import org.anddev.andengine.util.modifier.ease.EaseQuadOut;

/**
 * cards holds the hand in display order; selectedCards holds a subset of the same Card objects,
 * whose sprites stay tinted while selected.
 */
public class PlayerHandTutorial implements IPlayerHand {
	
	private IButtonCallBack 	cardClickedCallBack;
	private IHandExpandCallBack	expandCallBack;
	
	/**
	 * Edge code: 1, 3 and 4 have their own branches in setAlign, expand and compress; any other
	 * value takes setAlign's default, a hand rotated 180 degrees that runs right to left from
	 * screenWidth.
	 */
	public int		align				= 4;	
	/**
	 * Sort code 1 to 10 picks a Deck sort and its direction; 0 or any other value leaves insertion
	 * order. The default 9 means sortByValueSuit(true).
	 */
	public int		sortType			= 9;
	public Rectangle	touchArea			= null;
	public float		cardWidth			= 1;
	public float		cardHeight			= 1;
	public float		width				= 0;
	public float		height				= 0;
	protected float		startX;
	protected float		startY;
	/**
	 * Cross-axis coordinate of the row nearest the edge while expanded; each later row sits
	 * lineSpace further from it.
	 */
	private float firstLineY;
	/**
	 * Unit direction the cards run along the edge. After setAlign exactly one of dirX and dirY is
	 * nonzero, so each position formula keeps only its along-edge term or its cross-edge term.
	 */
	protected int		dirX;
	protected int		dirY;
	public float		rotation;
	protected boolean	isTouchedDown		= false;
	/**
	 * Number of cards that fit side by side without overlap, floor(width / cardWidth); with more
	 * cards than this, update overlaps them.
	 */
	private   int		cardsPerLine		= 0;
	/**
	 * Throttle for move events: the hit test runs only when numEvts reaches maxEvts, and then
	 * numEvts returns to 0, so one move in five is processed.
	 */
	protected int		numEvts				= 0;
	protected int		maxEvts				= 5;
	public Deck			cards				= null;
	public	Deck		selectedCards		= null;
	/**
	 * Card under the finger, drawn with the opposite of its selection tint as a preview; the next
	 * lift toggles its selection.
	 */
	public Card 		evidenceCard		= null;
	/**
	 * Highlight last set through a saving call; compress restores it after expand showed the band
	 * unhighlighted.
	 */
	private boolean 	isHighlighted = false;
	public	Sprite		icon				= null;
	/**
	 * Rows used while expanded, capped in expand by how many fit on screen; compress sets it back
	 * to 1.
	 */
	public	int			numLines;
	public	static int	BACKGROUND_BORDER	= 5;         
	public	String		name				= "";
	public boolean		mIsActive 			= false;	
    public 	Rectangle	timeOutBkg			= null;
    /**
     * Seconds left on the turn timer; 0 means stopped, and the next tick then hides the bar.
     */
    public 	float		timeOutSeconds		= 0;
    public 	float		timeOutMaxSeconds	= 0;
    public  boolean     timeOutFixedColor   = false;
	
	
	/**
	 * Fraction of time left, timeOutSeconds / timeOutMaxSeconds, used as the bar's X scale.
	 */
	private	float		timeOutScale		= 0;	
	private	CardsAnimation		cardsAnimation	= new CardsAnimation(null);	
	public  TimerHandler		timeOutTimer;
    /**
     * Wall-clock millis when the countdown last restarted; each tick works out the time left from
     * this instead of counting ticks.
     */
    public  long        timeOutCurrentTime;
	
    /**
     * When false, the touch handler swallows every event without changing anything.
     */
    private boolean selectedEnable = true;
    /**
     * When false, expand returns at once.
     */
    private boolean expandEnabled = true;
    
    private int screenWidth;
	private int screenHeight;
	protected Engine					mEngine;

	public boolean		isExpanded;
	
	
	/**
	 * Buttons shown only while expanded: lifting over keyDown compresses the hand, and lifting
	 * over keyNone clears the selection.
	 */
	protected Sprite keyDown;
	protected Sprite keyNone;	

	/**
	 * Button the finger is over, tinted the same way as a card; null when it is over neither.
	 */
	private Sprite	selectedKey;
	
	/** Espaco entre linhas */
	private float lineSpace;
	
	/**
	 * When non-null, only these cards respond to touch and the others are drawn grey; null allows
	 * every card.
	 */
	private Deck allowedCards;

	public boolean usingSortKeys;
	
	/**
	 * Order matters here: setAlign runs while touchArea is still null, so it only computes startX,
	 * startY, width and the row values, and the rectangle is then built from them.
	 */
	public PlayerHandTutorial(int mAlign, int mScreenWidth, int mScreenHeight, float mCardWidth, float mCardHeight, Engine pEngine,  Sprite pKeyDown, Sprite pKeyNone){
		screenWidth = mScreenWidth;
		screenHeight = mScreenHeight;
		cardWidth = mCardWidth;
		cardHeight = mCardHeight;
		
		cards = new Deck(11);
		selectedCards = new Deck(11);
		
		width  = screenWidth;
		height = cardHeight;
		
		mEngine = pEngine;	
		
		isExpanded = false;
		
		keyDown = pKeyDown;
		keyNone = pKeyNone;
		selectedKey = null;
		
		// Row pitch while expanded: one card height plus the scaled border, the same step expand
		// uses to compute delta.
		lineSpace = cardHeight + BACKGROUND_BORDER*CardSpriteManager.cardScale;
		usingSortKeys = false;
				
		// Created while startX and startY are still 0; setAlign then moves it for align 1 and 4.
		turnWarning = new Entity(startX, startY + cardHeight * 0.75f);
		turnWarning.setVisible(false);
		CardSpriteManager.addEntity(turnWarning);
		setAlign(mAlign);				
		
		
		
		// Touch band along the edge, starting one scaled border before startY and 10 scaled units
		// taller than a card; the anonymous handler below holds all gesture state.
		touchArea = new Rectangle(startX, startY-BACKGROUND_BORDER*CardSpriteManager.cardScale, width,height+10f*CardSpriteManager.cardScale){
			
		    // Finger position at down (x1, y1) and at lift (x2, y2), compared to detect a compress
		    // swipe.
		    float x1;
		    float x2;
		    float y1;
		    float y2;
		    // Holds the down time in millis, then on lift the elapsed millis.
		    long timeBetweenDownAndUp;
		    boolean doSlide;
		    
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// With selection disabled, the touch is still reported as handled by returning
				// true.
				if(!selectedEnable) return true;
				
				try{
					float x, y;
					boolean found;
					Sprite spt;		
					
					switch(pSceneTouchEvent.getAction()){
						case TouchEvent.ACTION_DOWN:
							// Setting numEvts to maxEvts and falling through into ACTION_MOVE
							// pushes it past the threshold, so a down is always hit-tested at
							// once.
							numEvts = maxEvts; 
							x1 = pSceneTouchEvent.getX();
							y1 = pSceneTouchEvent.getY();
							timeBetweenDownAndUp = System.currentTimeMillis();
							doSlide = false;
						case TouchEvent.ACTION_MOVE:
							numEvts++;
							if(numEvts<maxEvts){
								return true;
							}
							
							x = pSceneTouchEvent.getX();
							y = pSceneTouchEvent.getY();
							found = false;
							// Walks from the last card down because later cards are drawn on top,
							// so the first hit is the visible card; found ends the loop.
							for(int i = cards.numCards-1;i>=0&&!found;i--){
								spt = CardSpriteManager.get(cards.get(i));
								if(spt.contains(x, y)){
									// A disallowed card is skipped, so an allowed card beneath it
									// can still be picked; if no allowed card is hit, this counts
									// as empty space.
									if (allowedCards == null || allowedCards.hasCard(cards.get(i))) {
										found = true;
										
										// Runs only when the card under the finger changes. The
										// old preview gets back its selection tint, the new card
										// gets the opposite tint, and the layout reruns so cards
										// after it shift aside (see selectedBias in update).
										if(evidenceCard!=cards.get(i)){
											if(evidenceCard!=null){	
												if(selectedCards.indexOf(evidenceCard)>=0){
													CardSpriteManager.get(evidenceCard).setColor(0.83f,0.75f,0.43f);
												} else {
													CardSpriteManager.get(evidenceCard).setColor(1f,1f,1f);
												}							
											}	
											if(selectedCards.indexOf(cards.get(i))<0){
												spt.setColor(0.83f,0.75f,0.43f);
											} else {
												spt.setColor(1f,1f,1f);
											}
											evidenceCard = cards.get(i);
											update();
											cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0],null);
										}
										
										// Touching a card cancels any button hover.
										if(selectedKey!=null){
											selectedKey.setColor(1f,1f,1f);
											selectedKey = null;
										}
									}									
								}
							}
							
							// Nothing selectable under the finger: drop the preview, then handle
							// the buttons or expansion.
							if(!found){								
								if(evidenceCard!=null){																	
									if(selectedCards.indexOf(evidenceCard)>=0){
										CardSpriteManager.get(evidenceCard).setColor(0.83f,0.75f,0.43f);
									} else {
										CardSpriteManager.get(evidenceCard).setColor(1f,1f,1f);
									}
									evidenceCard = null;								
									
									update();
									cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0],null);
								}
								
								if(selectedKey!=null){
									selectedKey.setColor(1f, 1f, 1f);
									selectedKey = null;
								}
								
								// While compressed, a touch with negative local Y expands the
								// hand. While expanded, the finger can hover over keyDown or
								// keyNone, and the one it is over is tinted.
								if(!isExpanded){
									if(pTouchAreaLocalY<0){
										expand();
									}
								} else {
									if(keyDown.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
										if(selectedKey!=keyDown){
											if(selectedKey!=null) selectedKey.setColor(1f, 1f, 1f);
											selectedKey = keyDown;
											selectedKey.setColor(0.83f, 0.75f, 0.43f);
										}
									} else if(keyNone.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())){
										if(selectedKey!=keyNone){
											if(selectedKey!=null) selectedKey.setColor(1f, 1f, 1f);
											selectedKey = keyNone;
											selectedKey.setColor(0.83f, 0.75f, 0.43f);
										}
									}									
								}
							}
							// Restarts the throttle, so the next four moves are skipped.
							numEvts = 0;
							break;
						case TouchEvent.ACTION_UP:
						    x2 = pSceneTouchEvent.getX();
	                        y2 = pSceneTouchEvent.getY();
	                        timeBetweenDownAndUp = System.currentTimeMillis() - timeBetweenDownAndUp;
	                        // A compress swipe must move more than 20% of screenWidth toward the
	                        // hand's edge, drift less than that across it, and end within 500 ms.
	                        // For align 4 the finger moves down, for align 1 toward smaller X, and
	                        // for the others toward larger X. With screenWidth 800 the limit is
	                        // 160 px, so a 200 px drag in 300 ms compresses the hand.
	                        if(isExpanded){
	                            if(align == 4 ){
	                                if( y2 - y1 > screenWidth * 0.2f 
	                                    && Math.abs(x2-x1) < screenWidth * 0.2f ) doSlide = true; 
	                            }else if (align == 1 ){
	                                if( x1 - x2 > screenWidth * 0.2f 
	                                    && Math.abs(y2-y1) < screenWidth * 0.2f ) doSlide = true; 
	                            }else{
	                                if( x2 - x1 > screenWidth * 0.2f 
	                                    && Math.abs(y2-y1) < screenWidth * 0.2f ) doSlide = true;
	                            }
	                            // A swipe clears the preview and the button hover, compresses, and
	                            // returns before the selection toggle and the click callback.
	                            if(doSlide && timeBetweenDownAndUp < 500){
	                                if(evidenceCard!=null){                                 
	                                    if(selectedCards.indexOf(evidenceCard)>=0){
	                                        CardSpriteManager.get(evidenceCard).setColor(0.83f,0.75f,0.43f);
	                                    } else {
	                                        CardSpriteManager.get(evidenceCard).setColor(1f,1f,1f);
	                                    }
	                                    evidenceCard = null;                                
	                                    
	                                    update();
	                                    cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0],null);
	                                }
	                                if(selectedKey!=null){
	                                    selectedKey.setColor(1f,1f,1f);
	                                    selectedKey = null;
	                                }
	                                compress();
	                                update();
		                            cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0],null);
	                                return true;
	                            }
	                        }
	                        
	                        // Alterna a selecao do evidenceCard no deck selecionado
	                        if(evidenceCard!=null){                                 
                                if(selectedCards.indexOf(evidenceCard)>=0){
                                    selectedCards.remove(evidenceCard);
                                    CardSpriteManager.get(evidenceCard).setColor(1f,1f,1f);
                                } else {
                                    selectedCards.addBottom(evidenceCard);
                                    CardSpriteManager.get(evidenceCard).setColor(0.83f,0.75f,0.43f);
                                }
                                evidenceCard = null;                                
                            }else if (selectedKey!=null){
                                if(selectedKey==keyDown){
                                    compress();
                                } else if(selectedKey==keyNone){
                                    
                                    deselectAll();                                    
                                }                
                                selectedKey.setColor(1f,1f,1f);
                                selectedKey = null;
                            }
	                        
	                        
	                        
                            // Every lift that is not a swipe reruns the layout and fires
                            // cardClickedCallBack, whether or not a card was toggled.
                            update();
                            cardsAnimation.animate(cards, false, AnimationSpeed.CARD_MOVE[0],null);
                            
                            if(cardClickedCallBack!=null){
                                cardClickedCallBack.onClick();
                            }
	                        return true;  
					}										
				} catch (Exception e){
					e.printStackTrace();
				}

				return true;
			}									
		};
				
		// The buttons start hidden; expand shows them.
		keyDown.setVisible(false);
		keyNone.setVisible(false);
		
		CardSpriteManager.addEntity(keyDown);
		CardSpriteManager.addEntity(keyNone);
				
		// The band starts invisible. Its scale and rotation pivot on its origin, so setScaleY in
		// expand grows it from one edge and setRotation in setAlign turns it about its start
		// point.
		touchArea.setVisible(false);
		touchArea.setScaleCenter(0, 0);
		touchArea.setRotationCenter(0, 0);
		CardSpriteManager.addEntity(touchArea);
		
		// Starts with the dark background, turn warning hidden and isHighlighted false.
		highlightBackground( false );
	}
	
	
	/**
	 * Same switch as sort(), but applied to a given deck; add uses it on a clone to find positions
	 * without reordering the hand.
	 */
	private void sort(Deck mDeck){
		switch(sortType){
			case 1:mDeck.sortByRank(true);break;
			case 2:mDeck.sortByRank(false);break;
			case 3:mDeck.sortByPoints(true);break;
			case 4:mDeck.sortByPoints(false);break;
			case 5:mDeck.sortByValue(true);break;
			case 6:mDeck.sortByValue(false);break;
			case 7:mDeck.sortByPointsSuit(true);break;
			case 8:mDeck.sortByPointsSuit(false);break;
			case 9:mDeck.sortByValueSuit(true);break;
			case 10:mDeck.sortByValueSuit(false);break;								
		}				
	}	
	
	
	/**
	 * Spreads the hand over several rows. If it is already expanded, it snaps the band, icon,
	 * timer bar and buttons into place without animation, which setAlign relies on after a
	 * realign. Otherwise it notifies expandCallBack, animates the band outward and lays the cards
	 * out again.
	 */
	public void expand() {
		if(!expandEnabled) return;
		try {

            // Unhighlights the band without changing isHighlighted, so compress can restore it.
            highlightBackground(false, false);

			int maxLines;
			// Rows that fit across the screen: the space left after 0.78 of a card, divided by the
			// row pitch. With a vertical span of 480, cardHeight 100 and cardScale 1, (480 - 78) /
			// 105 = 3.83, which gives 3 rows.
			if (align == 4 || align == 2) {
				maxLines = (int) ((screenHeight - cardHeight * 0.78)
						/ (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale));
			} else {
				maxLines = (int) ((screenWidth - cardHeight * 0.78)
						/ (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale));
			}
			// Rows needed, ceil(numCards / cardsPerLine); 20 cards at 8 per line need 3.
			numLines = (int) Math.ceil((float) cards.numCards / (float) cardsPerLine);
			if (numLines > maxLines) {
				numLines = maxLines;
			}
			// Distance the band moves outward: one pitch per extra row plus 0.78 of a card and a
			// border. For 3 rows with pitch 105 that is 2 * 105 + 83 = 293.
			float delta = (numLines - 1)
					* (cardHeight + BACKGROUND_BORDER * CardSpriteManager.cardScale)
					+ (cardHeight * 0.78F + BACKGROUND_BORDER * CardSpriteManager.cardScale);
			// Scale that makes the band cover the extra rows; with a band 110 high and delta 293,
			// (110 + 293) / 110 is about 3.66.
			float ratio = (touchArea.getHeight() + delta) / touchArea.getHeight();
			
			float borderWidth = BACKGROUND_BORDER*CardSpriteManager.cardScale;
			// keyNone sits at borderWidth and keyDown at borderWidth + 4 * midWidth, which equals
			// width - borderWidth - keyDown width, the far end of the band.
			float midWidth = (width-2*borderWidth-keyDown.getWidthScaled())/4;

			if( isExpanded ){
				touchArea.clearEntityModifiers();
				if (icon != null) {
					icon.clearEntityModifiers();
				}
				if (timeOutBkg != null) {
					timeOutBkg.clearEntityModifiers();
				}
				
				switch (align) {
				case 1:

					keyDown.setPosition(
							((cardHeight * 0.78F  - keyDown.getHeightScaled()) * 0.4F)
									+ keyDown.getHeightScaled(), borderWidth + 4*midWidth);
					keyNone.setPosition(
							((cardHeight * 0.78F - keyDown.getHeightScaled()) * 0.4F)
									+ keyDown.getHeightScaled(), borderWidth);

					touchArea.setPosition(startX + delta, startY);
					touchArea.setScaleY(ratio);

					if (icon != null) {
						icon.setPosition(startX + delta, icon.getY());
					}

					if (timeOutBkg != null) {
						timeOutBkg.setPosition(startX + delta, startY);
					}

					break;
				case 3:

					keyDown.setPosition(screenWidth
							- ((keyDown.getHeightScaled() * 0.6f - keyDown
									.getHeightScaled()) * 0.78f)
							- keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2,
							((cardHeight * 0.78f - keyDown.getWidthScaled()) * 0.4f)
									+ keyDown.getWidthScaled());
					keyNone.setPosition(keyDown.getX(),
							screenHeight - keyNone.getWidthScaled() * 0.08f);

					touchArea.setPosition(startX - delta, startY);
					touchArea.setScaleY(ratio);

					if (icon != null) {
						icon.setPosition(startX - delta, icon.getY());
					}

					if (timeOutBkg != null) {
						timeOutBkg.setPosition(startX - delta, startY);
					}

					break;
				case 4:

					keyDown.setPosition(borderWidth + 4*midWidth,
							screenHeight
									- ((keyDown.getHeightScaled() * 0.6f - keyDown
											.getHeightScaled()) * 0.78f)
									- keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);
					keyNone.setPosition(borderWidth,
							screenHeight
									- ((keyDown.getHeightScaled() * 0.6f - keyDown
											.getHeightScaled()) * 0.78f)
									- keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);

					touchArea.setPosition(startX, startY - delta);
					touchArea.setScaleY(ratio);

					if (icon != null) {
						icon.setPosition(icon.getX(), startY - delta);
					}

					if (timeOutBkg != null) {
						timeOutBkg.setPosition(startX, startY - delta);
					}

					break;
				}

				keyDown.setVisible(true);
				keyNone.setVisible(true);				

				// Z-order: each setTop lifts its entity over everything before it, so cards draw
				// above the band and buttons, and the icon, turn warning and timer bar sit on top.
				CardSpriteManager.setTop(touchArea);
				CardSpriteManager.setTop(keyDown);
				CardSpriteManager.setTop(keyNone);
				for (int i = 0; i < cards.numCards; i++) {
					CardSpriteManager.setTop(cards.get(i));
				}
				if (icon != null) {
					CardSpriteManager.setTop(icon);
				}

				CardSpriteManager.setTop(turnWarning);

				if (timeOutBkg != null) {
					CardSpriteManager.setTop(timeOutBkg);
				} 
			} else {
				if (expandCallBack != null) {
					expandCallBack.onExpand();
				}
				
				// Set before update so that update takes its multi-row branch.
				isExpanded = true;

				touchArea.clearEntityModifiers();
				if (icon != null) {
					icon.clearEntityModifiers();
				}

				if (timeOutBkg != null) {
					timeOutBkg.clearEntityModifiers();
				}
				
				switch (align) {
				case 1:

					keyDown.setPosition(
							(cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4F
									+ keyDown.getHeightScaled(), borderWidth + 4*midWidth);
					keyNone.setPosition(
							(cardHeight * 0.78f - keyDown.getHeightScaled()) * 0.4f
									+ keyDown.getHeightScaled(), borderWidth);

					// Move and scale run together for CARD_MOVE[0] seconds with quad ease-out; the
					// buttons appear only when the move finishes.
					touchArea.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0], touchArea.getX(), startX
									+ delta, touchArea.getY(), touchArea.getY(),
							new IEntityModifier.IEntityModifierListener() {

								public void onModifierStarted(
										IModifier<IEntity> pModifier, IEntity pItem) {
								}

								public void onModifierFinished(
										IModifier<IEntity> pModifier, IEntity pItem) {
									keyDown.setVisible(true);
									keyNone.setVisible(true);
								}
							}, EaseQuadOut.getInstance()));
					touchArea.registerEntityModifier(new ScaleModifier(
							AnimationSpeed.CARD_MOVE[0], 1, 1, 1, ratio,
							EaseQuadOut.getInstance()));

					if (icon != null) {
						icon.registerEntityModifier(new MoveModifier(
								AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX()
										+ delta, icon.getY(), icon.getY(),
								EaseQuadOut.getInstance()));
					}

					if (timeOutBkg != null) {
						timeOutBkg.registerEntityModifier(new MoveModifier(
								AnimationSpeed.CARD_MOVE[0], timeOutBkg.getX(), startX
										+ delta, timeOutBkg.getY(),
								timeOutBkg.getY(), EaseQuadOut.getInstance()));
					}

					break;
				case 3:

					keyDown.setPosition(screenWidth
							- ((keyDown.getHeightScaled() * 0.6f - keyDown
									.getHeightScaled()) * 0.78f)
							- keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2,
							((cardHeight * 0.78f - keyDown.getWidthScaled()) * 0.4f)
									+ keyDown.getWidthScaled());
					keyNone.setPosition(keyDown.getX(),
							screenHeight - keyNone.getWidthScaled() * 0.08f);

					touchArea.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0], touchArea.getX(), startX
									- delta, touchArea.getY(), touchArea.getY(),
							new IEntityModifier.IEntityModifierListener() {

								public void onModifierStarted(
										IModifier<IEntity> pModifier, IEntity pItem) {
								}

								public void onModifierFinished(
										IModifier<IEntity> pModifier, IEntity pItem) {
									keyDown.setVisible(true);
									keyNone.setVisible(true);
								}
							}, EaseQuadOut.getInstance()));
					touchArea.registerEntityModifier(new ScaleModifier(
							AnimationSpeed.CARD_MOVE[0], 1, 1, 1, ratio,
							EaseQuadOut.getInstance()));

					if (icon != null) {
						icon.registerEntityModifier(new MoveModifier(
								AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX()
										- delta, icon.getY(), icon.getY(),
								EaseQuadOut.getInstance()));
					}

					if (timeOutBkg != null) {
						timeOutBkg.registerEntityModifier(new MoveModifier(
								AnimationSpeed.CARD_MOVE[0],
								timeOutBkg.getX(), startX - delta, timeOutBkg.getY(),
								timeOutBkg.getY(), EaseQuadOut.getInstance()));
					}

					break;
				case 4:

					keyDown.setPosition(borderWidth + 4*midWidth,
							screenHeight
									- ((keyDown.getHeightScaled() * 0.6f - keyDown
											.getHeightScaled()) * 0.78f)
									- keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);
					keyNone.setPosition(borderWidth,
							screenHeight
									- ((keyDown.getHeightScaled() * 0.6f - keyDown
											.getHeightScaled()) * 0.78f)
									- keyDown.getHeightScaled() - keyDown.getHeightScaled() / 2);

					touchArea.registerEntityModifier(new MoveModifier(
							AnimationSpeed.CARD_MOVE[0], touchArea.getX(), touchArea
									.getX(), touchArea.getY(), startY - delta,
							new IEntityModifier.IEntityModifierListener() {

								public void onModifierStarted(
										IModifier<IEntity> pModifier, IEntity pItem) {
								}

								public void onModifierFinished(
										IModifier<IEntity> pModifier, IEntity pItem) {
									keyDown.setVisible(true);
									keyNone.setVisible(true);
								}
							}, EaseQuadOut.getInstance()));
					touchArea.registerEntityModifier(new ScaleModifier(
							AnimationSpeed.CARD_MOVE[0], 1, 1, 1, ratio,
							EaseQuadOut.getInstance()));

					if (icon != null) {
						icon.registerEntityModifier(new MoveModifier(
								AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX(),
								icon.getY(), startY - delta, EaseQuadOut.getInstance()));
					}

					if (timeOutBkg != null) {
						timeOutBkg.clearEntityModifiers();
						timeOutBkg.registerEntityModifier(new MoveModifier(
								AnimationSpeed.CARD_MOVE[0], timeOutBkg.getX(), startX,
								timeOutBkg.getY(), startY - delta,
								EaseQuadOut.getInstance()));
					}

					break;
				}				

				CardSpriteManager.setTop(touchArea);
				CardSpriteManager.setTop(keyDown);
				CardSpriteManager.setTop(keyNone);
				for (int i = 0; i < cards.numCards; i++) {
					CardSpriteManager.setTop(cards.get(i));
				}
				if (icon != null) {
					CardSpriteManager.setTop(icon);
				}

				CardSpriteManager.setTop(turnWarning);

				if (timeOutBkg != null) {
					CardSpriteManager.setTop(timeOutBkg);
				}

				// Here animate receives the hand itself rather than its deck.
				update();
				cardsAnimation.animate(this, false, AnimationSpeed.CARD_MOVE[0],
						null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reverses expand: hides the buttons, drops to one row, and animates the band, icon and timer
	 * bar back to their collapsed offsets from startX and startY. It does nothing when already
	 * compressed. Card targets are not recomputed here, so callers follow with update and animate,
	 * as the touch handler does.
	 */
	public void  compress(){
	    if (isExpanded) {
			try {
		        isExpanded = false;
		        numLines = 1;
	        
		        keyDown.setVisible(false);
		        keyNone.setVisible(false);
	        
		        touchArea.clearEntityModifiers();
		        if (icon != null)
		        	icon.clearEntityModifiers();
	        
		        if (timeOutBkg != null)
		        	timeOutBkg.clearEntityModifiers();
	        
		        switch (align) {
		        case 3:
	        	
		        touchArea.registerEntityModifier(new MoveModifier(
		        		AnimationSpeed.CARD_MOVE[0], touchArea.getX(), startX-BACKGROUND_BORDER*CardSpriteManager.cardScale,
		        		touchArea.getY(), touchArea.getY(), EaseQuadOut.getInstance()));
		        if (icon != null) {
		        	icon.registerEntityModifier(new MoveModifier(
	        			AnimationSpeed.CARD_MOVE[0], icon.getX(), startX, icon.getY(), icon.getY(), EaseQuadOut.getInstance()));
		        }
	        
		        if (timeOutBkg != null) {
		        	timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],timeOutBkg.getX(),
		        		startX-BACKGROUND_BORDER*CardSpriteManager.cardScale-1, timeOutBkg.getY(), timeOutBkg.getY(), EaseQuadOut.getInstance()));
		        }
	        
		        break;
		        case 1:
	        	
	        	touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(),
	        		startX+BACKGROUND_BORDER*CardSpriteManager.cardScale, touchArea.getY(), touchArea.getY(),
	        		EaseQuadOut.getInstance()));
	        	
	        	if (icon != null) {
	        		icon.registerEntityModifier(new MoveModifier(
	        			AnimationSpeed.CARD_MOVE[0], icon.getX(), startX, icon.getY(), icon.getY(),
	        			EaseQuadOut.getInstance()));
	        	}
	        	
	        	if (timeOutBkg != null) {
	        		timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],timeOutBkg.getX(),
	        			startX+BACKGROUND_BORDER*CardSpriteManager.cardScale+1, timeOutBkg.getY(), timeOutBkg.getY(),
	        			EaseQuadOut.getInstance()));
	        	}
	        	break;
	        		        case 4:
	        	
	        		touchArea.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0], touchArea.getX(),
	        		touchArea.getX(), touchArea.getY(),
	        		startY-BACKGROUND_BORDER*CardSpriteManager.cardScale, EaseQuadOut.getInstance()));
	        	
	        	if (icon != null) {
	        		icon.registerEntityModifier(new MoveModifier(
	        		AnimationSpeed.CARD_MOVE[0], icon.getX(), icon.getX(), icon.getY(),
	        		startY, EaseQuadOut.getInstance()));
	        	}
	        	
	        	if (timeOutBkg != null) {
	        		timeOutBkg.registerEntityModifier(new MoveModifier(AnimationSpeed.CARD_MOVE[0],timeOutBkg.getX(),
	        		startX, timeOutBkg.getY(), startY-BACKGROUND_BORDER*CardSpriteManager.cardScale-1,
	        		EaseQuadOut.getInstance()));
	        	}
	        	
	        	break;
	        		        }
		        // Restores the highlight and turn warning that expand hid, using the saved flag.
		        highlightBackground(isHighlighted);
		        
		        // Fires after the return animations have been registered.
		        if(expandCallBack!=null){
		        	expandCallBack.onCompress();
	        }
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}


	
	/**
	 * Adds each card not yet selected and tints it; cards already selected are left alone, so
	 * selectedCards never gains duplicates.
	 */
	public void selectAll() {
		cards.startLoop();
		while (cards.next()) {
			if (selectedCards.indexOf(cards.card) < 0) {
				selectedCards.addBottom(cards.card);
				CardSpriteManager.get(cards.card).setColor(0.83f,0.75f,0.43f);
			}
		}
	}


	/**
	 * Clears the selection tints while the cards are still in the hand, then empties it and hides
	 * the background, icon and turn warning.
	 */
	public void reset() {
		deselectAll();		
		cards.reset();
		
		highlightBackground(false);
		showIcon(false);
		showBackground(false, true);
	}
	

	/**
	 * Sorts a clone that holds the new card and inserts the card at its sorted index. With an
	 * ascending hand [3, 7], a 5 lands at index 1. With sortType 0 the clone is unsorted, so the
	 * card goes to the end.
	 */
	public void add(Card card) {
		if (card != null) {
			Deck cardsTemp = cards.clone();
			cardsTemp.addBottom(card);
			sort(cardsTemp);
			cards.addAt(card, cardsTemp.indexOf(card));
		}
	}
	
	/**
	 * Cards are inserted in sorted order, so every earlier card is already in place at each
	 * insert. With hand [2, 9] and deck [5, 7], the sorted clone is [2, 5, 7, 9]: 5 goes to index
	 * 1, then 7 to index 2.
	 */
	public void add(Deck deck) {
		Deck cardsTemp = cards.clone();

		deck.startLoop();
		while (deck.next()) {
			// Null entries in the incoming deck are skipped.
			if (deck.card != null) {
				cardsTemp.addBottom(deck.card);
			}
		}

		sort(cardsTemp);
		cardsTemp.startLoop();
		while (cardsTemp.next()) {
			if (deck.indexOf(cardsTemp.card) >= 0) {
				cards.addAt(cardsTemp.card, cardsTemp.indexOf(cardsTemp.card));
			}
		}
	}
	
	public Card get(int index) {
		return cards.get(index);
	}


	/**
	 * Returns the live deck, so changes made by callers affect the hand; getSelectedCards returns
	 * a clone instead.
	 */
	public Deck getCards() {
		return cards;
	}
	
	public Deck getSelectedCards() {
		return selectedCards.clone();
	}


	public int getNumCards() {
		return cards.numCards;
	}
		
	/**
	 * Removes the tint before removal so the sprite is not left highlighted once it leaves the
	 * hand.
	 */
	public void remove(Card card) {
		if (selectedCards.indexOf(card) >= 0) {
			CardSpriteManager.get(card).setColor(1f, 1f, 1f);
			selectedCards.remove(card);
		}
		cards.remove(card);
	}
	
	public void remove(Deck deck) {
		deck.startLoop();
		while (deck.next()) {
			if (selectedCards.indexOf(deck.card) >= 0) {
				CardSpriteManager.get(deck.card).setColor(1f, 1f, 1f);
				selectedCards.remove(deck.card);
			}
			cards.remove(deck.card);
		}
	}


	/**
	 * Clones before reset empties the hand.
	 */
	public Deck removeAll() {
		Deck out = cards.clone();
		reset();
		return out;
	}


	/**
	 * remove(out) also untints each card and takes it out of selectedCards.
	 */
	public Deck removeSelectedCards() {
		Deck out = selectedCards.clone();		
		remove(out);		
		selectedCards.reset();
		return out;
	}


	/**
	 * Restores every selected sprite to white before the deck is emptied.
	 */
	public void deselectAll() {
		selectedCards.startLoop();
		while(selectedCards.next()){
			CardSpriteManager.get(selectedCards.card).setColor(1f,1f,1f);
		}
		selectedCards.reset();
	}
	
	/**
	 * Writes toX, toY and toRot onto each card for CardsAnimation to move toward; nothing moves
	 * until animate is called.
	 */
	public void update() {
		// Index of the previewed card, or -1 when there is none.
		int evidenceIndex = (evidenceCard != null) ? cards.indexOf(evidenceCard) : -1;
		if ( isExpanded ) {
			// Guard so the divisions below never use zero rows.
			if(numLines <= 0) {
				numLines = 1;
			}
			// Splits cards across rows, with the first row taking the remainder if it fits. 22
			// cards, 3 rows and 8 per line: 7 per row with 1 left, and 8 fits, so the first row
			// gets 8. 23 cards: 7 + 2 = 9 does not fit, so normal rows get 8 and the first row 23
			// - 16 = 7.
			int cardsNormalLine = cards.numCards / numLines;
			int remaingCards = cards.numCards % numLines;
			int cardsFirstLine;
			if( remaingCards != 0 ) {
				if( (cardsNormalLine + remaingCards) <= cardsPerLine ) {
					cardsFirstLine = cardsNormalLine + remaingCards;
				} else {
					cardsNormalLine++;
					cardsFirstLine = cards.numCards -(numLines-1 ) * cardsNormalLine;
				}
			} else {
				cardsFirstLine = cardsNormalLine;
			}
			
			float borderWidthFirstLineStart;
			float borderWidthFirstLineMiddle;
			
			// A row with more cards than fit overlaps them: fixed border at the start and step
			// (band width - 2 * border - cardWidth) / (count - 1), so the last card ends one
			// border from the far end. Otherwise gaps are equal: with width 800, cardWidth 100 and
			// 5 cards the start gap is 300 / 6 = 50 and the step is 150.
			if( cardsFirstLine > cardsPerLine ) {				
				borderWidthFirstLineStart = BACKGROUND_BORDER*CardSpriteManager.cardScale;
				borderWidthFirstLineMiddle = (touchArea.getWidth()-2.0f*borderWidthFirstLineStart- cardWidth)/((float)(cardsFirstLine-1));
			} else {
				borderWidthFirstLineStart = (touchArea.getWidth()-cardWidth*cardsFirstLine)/((float)(cardsFirstLine+1));
				borderWidthFirstLineMiddle = borderWidthFirstLineStart + cardWidth;
			}

			
			float borderWidthNormalLineStart;
			float borderWidthNormalLineMiddle;
			
			if( cardsNormalLine > cardsPerLine ) {				
				borderWidthNormalLineStart = BACKGROUND_BORDER*CardSpriteManager.cardScale;
				borderWidthNormalLineMiddle = (touchArea.getWidth()-2.0f*borderWidthNormalLineStart- cardWidth)/((float)(cardsNormalLine-1));
			} else {
				borderWidthNormalLineStart = (touchArea.getWidth()-cardWidth*cardsNormalLine)/((float)(cardsNormalLine+1));
				borderWidthNormalLineMiddle = borderWidthNormalLineStart + cardWidth;
			}
			
			int i=0;
			cards.startLoop();
			// Align 3 and any non-edge code: X carries the row, with the first row at firstLineY
			// and each later row lineSpace lower, and Y counts down from screenHeight along the
			// row.
			if (align != 4 && align != 1) {
				while (cards.next()) {
					if (i < cardsFirstLine) {
						cards.card.toX = firstLineY;
						cards.card.toY = (screenHeight
								- (i % cardsFirstLine * borderWidthFirstLineMiddle + borderWidthFirstLineStart));
					} else {						
						cards.card.toX = firstLineY
								- (((i - cardsFirstLine) / cardsNormalLine) + 1) * lineSpace;
						
						cards.card.toY = screenHeight - ((i - cardsFirstLine)%cardsNormalLine * borderWidthNormalLineMiddle + borderWidthNormalLineStart);
					}
					cards.card.toRot = rotation;
					i++;
				}
			} else {
				// Align 4 and 1: dirX and dirY choose which axis carries the position along the
				// row and which carries firstLineY, plus lineSpace per later row.
				while (cards.next()) {
					if (i < cardsFirstLine) {
						cards.card.toX = dirX * (startX + borderWidthFirstLineStart + (i % cardsFirstLine * borderWidthFirstLineMiddle))
								+ dirY * firstLineY;
						cards.card.toY = dirX * firstLineY
								+ dirY * (i % cardsFirstLine*borderWidthFirstLineMiddle +borderWidthFirstLineStart);
						

					} else {
						cards.card.toX = dirX * (startX + borderWidthNormalLineStart + ((i-cardsFirstLine)%cardsNormalLine * borderWidthNormalLineMiddle))
								+ dirY * (firstLineY + (((i - cardsFirstLine) / cardsNormalLine) + 1) * lineSpace);
						
						cards.card.toY = dirX * (firstLineY
								- (((i - cardsFirstLine) / cardsNormalLine) + 1) * lineSpace)						
								+ dirY * ((i - cardsFirstLine)%cardsNormalLine*borderWidthNormalLineMiddle + borderWidthNormalLineStart);
						

					}
					cards.card.toRot = rotation;
					i++;
				}
			}
		} else {
			// Compressed and crowded: cards overlap with an equal step. With width 800, border 5,
			// cardWidth 100 and 15 cards, middleWidth = 690 / 14, about 49.3.
			if (cards.numCards > cardsPerLine) {
				float borderWidth = BACKGROUND_BORDER * CardSpriteManager.cardScale;
				float middleWidth = (width - 2 * borderWidth - cardWidth) / (cards.numCards - 1);
				float selectedBias = (cardWidth - middleWidth);
				int i = 0;
				cards.startLoop();
				while (cards.next()) {
					// Cards after the preview shift by selectedBias = cardWidth - middleWidth,
					// about 50.7 in the example, so the previewed card shows fully.
					if (i > evidenceIndex && evidenceIndex >= 0) {
						cards.card.toX = startX + dirX * (i % cards.numCards * middleWidth + borderWidth + selectedBias);
						cards.card.toY = startY + dirY * (i % cards.numCards * middleWidth + borderWidth + selectedBias);
					} else {
						cards.card.toX = startX + dirX * (i % cards.numCards * middleWidth + borderWidth);
						cards.card.toY = startY + dirY * (i % cards.numCards * middleWidth + borderWidth);
					}
					cards.card.toRot = rotation;
					i++;
				}
			} else {
				/*
				 * Se o numero de cartas for menor ou igual as cartas
				 * por linha, entao desenha com tamanho fixo
				 */
				float border = (width - cardWidth * cards.numCards)
						/ (cards.numCards + 1);
				// Equal gaps: with width 800, cardWidth 100 and 5 cards, border = 300 / 6 = 50, so
				// card i starts at 50 + 150 * i from startX.
				int i = 0;
				cards.startLoop();
				while (cards.next()) {
					// i % numCards is just i here, since i < numCards.
					cards.card.toX = startX + dirX * ((i % cards.numCards + 1) * border + (i % cards.numCards)
							* cardWidth);
					cards.card.toY = startY + dirY * ((i % cards.numCards + 1) * border + (i % cards.numCards)
							* cardWidth);
					cards.card.toRot = rotation;
					i++;
				}
			}
		}
	}


	/**
	 * Values outside 1 to 10 store 0, which sort() treats as no sort.
	 */
	public void sortBy(int mSortType) {
		switch(mSortType){
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8: 
			case 9:
			case 10: sortType = mSortType;break;
			default:sortType = 0;break;
		}
		sort();
	}
	public void sort() {
		switch(sortType){
			case 1:cards.sortByRank(true);break;
			case 2:cards.sortByRank(false);break;
			case 3:cards.sortByPoints(true);break;
			case 4:cards.sortByPoints(false);break;
			case 5:cards.sortByValue(true);break;
			case 6:cards.sortByValue(false);break;
			case 7:cards.sortByPointsSuit(true);break;
			case 8:cards.sortByPointsSuit(false);break;
			case 9:cards.sortByValueSuit(true);break;
			case 10:cards.sortByValueSuit(false);break;								
		}		
	}


	/**
	 * Recomputes the start point, rotation, run direction, span, cardsPerLine and first-row
	 * coordinate for the edge, then moves the band, icon, turn warning and timer bar to match.
	 */
	public void setAlign(int mAlign) {
		align = mAlign;
		switch (align) {
		case 1:
			// Align 1 runs down the left side: the band starts one card height plus a border in
			// from X 0 and spans screenHeight.
			startX = height+BACKGROUND_BORDER*CardSpriteManager.cardScale;
			startY = 0;
			rotation = 90;
			width  = screenHeight;
			dirX = 0;
			dirY = 1;
			// Truncated, so with width 800 and cardWidth 100 this is 8.
			cardsPerLine = (int) (width/cardWidth);
			firstLineY = cardHeight*1.7f + BACKGROUND_BORDER*CardSpriteManager.cardScale;
			// touchArea is null during the constructor's call, so only the geometry above is set
			// then.
			if(touchArea!=null){
				if(icon!=null){
					icon.clearEntityModifiers();
					icon.setPosition(startX, screenHeight - icon.getWidthScaled());
				}
				touchArea.setWidth(width + BACKGROUND_BORDER*CardSpriteManager.cardScale);
				touchArea.setRotation(rotation);
				// When expanded, expand's already-expanded branch snaps everything to the new edge
				// without animation.
				if(isExpanded){
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX+BACKGROUND_BORDER*CardSpriteManager.cardScale, startY);	
				}
			}
			turnWarning.setPosition(startX-cardHeight*0.75f,startY);		
			if(turnWarningText!=null){
				turnWarningText.setPosition((width-turnWarningText.getWidth())*0.5f, 0);
			}	
			if(timeOutBkg!=null){
				timeOutBkg.setWidth(width + BACKGROUND_BORDER*CardSpriteManager.cardScale);
				if(!isExpanded){
					timeOutBkg.clearEntityModifiers();
					timeOutBkg.setPosition(startX+BACKGROUND_BORDER*CardSpriteManager.cardScale+1, startY);
				}
			}
			break;
		case 3:
			// Align 3 mirrors align 1 on the right side, running upward from screenHeight.
			startX = screenWidth-height-BACKGROUND_BORDER*CardSpriteManager.cardScale;
			startY = screenHeight;
			rotation = -90;
			width  = screenHeight;
			dirX = 0;
			dirY = -1;
			cardsPerLine = (int) (width/cardWidth);
			firstLineY = screenWidth - cardHeight*1.7f-BACKGROUND_BORDER*CardSpriteManager.cardScale;
			if(touchArea!=null){
				if(icon!=null){
					icon.clearEntityModifiers();
					icon.setPosition(startX, icon.getWidthScaled());
				}

				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
				if(isExpanded){
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY);	
				}
			}
			if(timeOutBkg!=null){
				timeOutBkg.setWidth(width + BACKGROUND_BORDER*CardSpriteManager.cardScale);
				if(!isExpanded){
					timeOutBkg.clearEntityModifiers();
					timeOutBkg.setPosition(startX-BACKGROUND_BORDER*CardSpriteManager.cardScale-1, startY);
				}
			}
			break;
		case 4:
			// Align 4 runs along the bottom, left to right, with no rotation.
			startX = 0;
			startY = screenHeight - height-BACKGROUND_BORDER*CardSpriteManager.cardScale;

			rotation = 0;
			width  = screenWidth;
			dirX = 1;
			dirY = 0;
			cardsPerLine = (int) (width/cardWidth);
			firstLineY = screenHeight - cardHeight*1.7f-BACKGROUND_BORDER*CardSpriteManager.cardScale;
			if(touchArea!=null){
				if(icon!=null){
					icon.clearEntityModifiers();
					icon.setPosition(screenWidth - icon.getWidthScaled(), startY);
				}
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
				if(isExpanded){
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY - BACKGROUND_BORDER*CardSpriteManager.cardScale);	
				}
			}
			turnWarning.setPosition(startX,startY + cardHeight*0.75f);
			if(turnWarningText!=null){
				turnWarningText.setPosition((width-turnWarningText.getWidth())*0.5f, 0);
			}	
			if(timeOutBkg!=null){
				timeOutBkg.setWidth(width + BACKGROUND_BORDER*CardSpriteManager.cardScale);
				if(!isExpanded){
					timeOutBkg.clearEntityModifiers();
					timeOutBkg.setPosition(startX, startY-BACKGROUND_BORDER*CardSpriteManager.cardScale-1);
				}
			}
			break;
		default:
			// Any other code runs along the top, from screenWidth leftward, rotated 180 degrees.
			startX = screenWidth;
			startY = height + BACKGROUND_BORDER*CardSpriteManager.cardScale;
			rotation = 180;
			width  = screenWidth;
			dirX = -1;
			dirY = 0;
			cardsPerLine = (int) (width/cardWidth);
			firstLineY = cardHeight*0.5f+BACKGROUND_BORDER*CardSpriteManager.cardScale;
			if(touchArea!=null){
				if(icon!=null){
					icon.clearEntityModifiers();
					icon.setPosition(icon.getWidthScaled(), startY);
				}
				touchArea.setWidth(width);
				touchArea.setRotation(rotation);
				if(isExpanded){
					expand();
				} else {
					keyDown.setVisible(false);
					keyNone.setVisible(false);
					touchArea.clearEntityModifiers();
					touchArea.setPosition(startX, startY);	
				}
			}
			break;
		}
		// Rotations are applied after the switch, so every edge code gets them.
		keyDown.setRotation(rotation);
		keyNone.setRotation(rotation);
		if(icon!=null)icon.setRotation(rotation);
		turnWarning.setRotation(rotation);
		if(timeOutBkg!=null)timeOutBkg.setRotation(rotation);		
	}


	/**
	 * Cards in this hand are always reported face up.
	 */
	public boolean areCardsFacedUp() {
		return true;
	}
	
	public IShape getTouchShape(){
		return touchArea;
	}

	
	public String save(){
		return cards.save();
	}


	/**
	 * Rebuilds the hand from a comma-separated save string, taking each matching card out of mDeck
	 * and inserting it in sorted order; it always returns true.
	 */
	public boolean load(String cardString, Deck mDeck) {
		reset();
		String[] cardsCode = cardString.split(",");
		int rank;
		int suit;
		for(int i=0;i<cardsCode.length;i++){
			// Entries of two characters or fewer, such as empty ones, are ignored.
			if(cardsCode[i].length()>2){
				rank = SaveGameManager.decodeRank(cardsCode[i]);
				suit = SaveGameManager.decodeSuit(rank, cardsCode[i]);
				mDeck.startLoop();
				while(mDeck.next()){
					if(mDeck.card.rank == rank && mDeck.card.suit == suit){
						add(mDeck.card);
						// Takes the first match out of the source deck and stops scanning, so one
						// entry moves at most one card.
						mDeck.remove(mDeck.card);
						break;
					}
				}						
			}
		}
		return true;
	}
	
	
	
	/**
	 * When showing an empty hand, showWithoutCards decides visibility; otherwise doShow does.
	 */
	public void showBackground(boolean doShow, boolean showWithoutCards) {
		if (doShow && cards.numCards == 0)
			touchArea.setVisible(showWithoutCards);
		else
			touchArea.setVisible(doShow);
	}
	
	public void showBackground(boolean doShow) {
		touchArea.setVisible(doShow);
	}
	/**
	 * Colours the band without touching the turn warning; isHighlighted changes only when saveFlag
	 * is true.
	 */
	public void highlightBackground(boolean doHighlight, boolean saveFlag) {
		if(doHighlight){
			touchArea.setColor(0.83f,0.75f,0.43f, 0.5f);
		}
		else {
			touchArea.setColor(0, 0, 0, 0.5f);					
		}		
		if (saveFlag)
			isHighlighted = doHighlight;
	}
	/**
	 * Saves the flag, colours the band and shows or hides the turn warning with it.
	 */
	public void highlightBackground(boolean doHighlight) {
		isHighlighted = doHighlight;
		if(doHighlight){
			touchArea.setColor(0.83f,0.75f,0.43f, 0.5f);
		}
		else {
			touchArea.setColor(0, 0, 0, 0.5f);					
		}	

		showTurnWarning(doHighlight);
	}
	
	
	/**
	 * Pivots on the origin like the band, starts hidden and is registered with the sprite manager;
	 * mIcon must not be null.
	 */
	public void setIcon(Sprite mIcon){
		icon = mIcon;
		icon.setScaleCenter(0, 0);
		icon.setRotationCenter(0, 0);
		icon.setRotation(rotation);	
		icon.setVisible(false);
		CardSpriteManager.addEntity(icon);
	}
	/**
	 * Calls setAlign to place the icon for the current edge, which also repositions the band and
	 * timer bar.
	 */
	public void showIcon(boolean doShow){
		if(icon!=null){
			icon.setVisible(doShow);
			setAlign(align);
		}
	}
	public Sprite getIcon(){
		return icon;
	}


	public void setName(String pName) {
		name = pName;		
	}
	public String getName() {
		return name;
	}	
	public void setActive(boolean pIsActive) {
		mIsActive = pIsActive;
	}
	public boolean isActive() {
		return mIsActive;
	}
	/**
	 * Clears the filter and restores every card to full colour.
	 */
	public void allowAll() {
	    allowedCards = null;
        updateAllowedCards();		
	}
	public void allowNone() {
		
	}
	public void allowSuit(int suit) {
		
	}
	public void allowRank(int rank) {
		
	}
	/**
	 * Each call adds to the cards already allowed, so the allowed set is the union of all calls
	 * since the last allowAll.
	 */
	public void allowCards(Deck allowedCards) {
		if(this.allowedCards == null){
			this.allowedCards = new Deck();
		}
		
		this.allowedCards.join(allowedCards);
		updateAllowedCards();
	}
	
	
	public void setXOffset(float xScreenOffset){}
	public void setYOffset(float yScreenOffset){}

	/** Aviso de vez do jogador */
	public Entity		turnWarning;
	
	/**
	 * Child of turnWarning, placed through setTurnWarningText.
	 */
	public Text turnWarningText;
	
	/**
	 * Raises the warning above everything before changing its visibility.
	 */
	public void showTurnWarning(boolean doShow){	
		CardSpriteManager.setTop(turnWarning);
		turnWarning.setVisible(doShow);
	}
	
	public IEntity getTurnWarning(){
		return turnWarning;
	}
	
	/**
	 * Centres the text along the hand's span and attaches it to turnWarning, so it moves and
	 * rotates with it.
	 */
	public void setTurnWarningText(Text pText){
		turnWarningText = pText;
		turnWarningText.setScaleCenter(0, 0);
		turnWarningText.setRotationCenter(0, 0);
		turnWarningText.setPosition((width-turnWarningText.getWidth())*0.5f, 0);
		turnWarning.attachChild(turnWarningText);
	}	
	
	/**
	 * Creates the bar and its 0.1 s timer once; later calls return the same handler. The handler
	 * is returned, not registered here.
	 */
	public TimerHandler setupTimeOut(){
		 if (timeOutBkg == null) {
			 	timeOutBkg = new Rectangle(0, 0, 1, 5*CardSpriteManager.cardScale);
				timeOutBkg.setColor(1.0f, 0.847f, 0.0f, 1.0F);
				timeOutBkg.setRotationCenter(0, 0);
				timeOutBkg.setScaleCenter(0, 0);
	
				timeOutBkg.setVisible(false);
	
				timeOutSeconds = 0;
				
				CardSpriteManager.addEntity(timeOutBkg);
				timeOutTimer = new TimerHandler(0.1f, new ITimerCallback() {
					
					public void onTimePassed(TimerHandler pTimerHandler) {
						if(timeOutSeconds > 0){
							// Whole seconds left, because the millis difference is divided as a
							// long. With max 30 s and 7,400 ms gone, 7,400 / 1000 = 7, leaving 23
							// s and a scale of about 0.77.
							timeOutSeconds = timeOutMaxSeconds - (System.currentTimeMillis() - timeOutCurrentTime)/1000;
							timeOutSeconds = (timeOutSeconds < 0)?0:timeOutSeconds;
							timeOutScale = timeOutSeconds/timeOutMaxSeconds;
							// Unless a fixed colour was set, the bar switches to colour 2 below
							// half the time and to colour 3 below a quarter.
							if(!timeOutFixedColor){
							    if (timeOutScale < 0.25F) {
                                    setTimeOutColor(3);
                                } else if (timeOutScale < 0.5F) {
                                    setTimeOutColor(2);
                                }
							}
							timeOutBkg.setScaleX(timeOutScale);								
							// Re-arms the timer so the next tick runs 0.1 s later; the else branch
							// does not re-arm it, so ticking stops.
							timeOutTimer.reset();									
						} else {
							timeOutBkg.setVisible(false);
						}
					}
				});
			
		 }
		 return timeOutTimer;
	}
	
	/**
	 * Restarts the countdown at pSeconds with colour 1 and automatic colour changes. setupTimeOut
	 * must have run first, since the bar is used before the null check.
	 */
	public void resetTimeOut(float pSeconds){
	    CardSpriteManager.setTop(timeOutBkg);
		timeOutMaxSeconds = pSeconds;
		timeOutSeconds = pSeconds;
		timeOutFixedColor = false;
		setTimeOutColor(1);
		
		timeOutCurrentTime = System.currentTimeMillis();
		if(timeOutBkg != null) {
			timeOutBkg.setVisible(true);
			timeOutTimer.setTimerCallbackTriggered(true);
			timeOutTimer.reset();
		}
	}
	
	 /**
	  * Same as resetTimeOut(pSeconds), but keeps pColor for the whole countdown and resets the bar
	  * to full length at once.
	  */
	 public void resetTimeOut(float pSeconds, int pColor){
        CardSpriteManager.setTop(timeOutBkg);
        timeOutMaxSeconds = pSeconds;
        timeOutSeconds = pSeconds;     
        timeOutBkg.setScaleX(1);
        timeOutFixedColor = true;
        setTimeOutColor(pColor);
        timeOutCurrentTime = System.currentTimeMillis();
        if(timeOutBkg != null) {
            timeOutBkg.setVisible(true);
            timeOutTimer.setTimerCallbackTriggered(true);
            timeOutTimer.reset();
        }
    }
	 
    /**
     * Codes 1 to 4 choose the bar colour; any other code leaves it unchanged.
     */
    public void setTimeOutColor(int pColor) {
        switch (pColor) {
            case 1:
                timeOutBkg.setColor(0.6078f, 0.8784f, 0.0823f);
                break;
            case 2:
                timeOutBkg.setColor(1.0f, 0.847f, 0.0f);
                break;
            case 3:
                timeOutBkg.setColor(0.9922f, 0.0f, 0.0f);
                break;
            case 4:
                timeOutBkg.setColor(0.0745f, 0.6157f, 0.9019f);
                break;
            default:
                break;
        }
    }
	 
	public IEntity getTimeOut(){
		return timeOutBkg;
	}
	
	/**
	 * With timeOutSeconds at 0, any later tick takes the hide branch.
	 */
	public void cancelTimeOut(){
		timeOutBkg.setVisible(false);
		timeOutSeconds = 0;
		timeOutTimer.setTimerCallbackTriggered(false);
	}
	
	
	public IHandExpandCallBack getExpandCallBack() {
		return expandCallBack;
	}
	
	public void setExpandCallBack(
			IHandExpandCallBack expandCallBack) {
		this.expandCallBack = expandCallBack;
	}	
	
	/**
	 * Returns null while compressed, so callers must check before iterating.
	 */
	public ArrayList<IEntity> getExpandedButtons() {
		ArrayList<IEntity> expandedButtons = null;
		
		if( isExpanded ) {
			expandedButtons = new ArrayList<IEntity>();
			expandedButtons.add(keyDown);
			expandedButtons.add(keyNone);
		}
		return expandedButtons;
	}


	public boolean isSelectedEnable() {
		return selectedEnable;
	}


	public void setSelectedEnable(boolean selectedEnable) {
		this.selectedEnable = selectedEnable;
	}


	public boolean isExpandEnabled() {
		return expandEnabled;
	}


	public void setExpandEnabled(boolean expandEnabled) {
		this.expandEnabled = expandEnabled;
	}

	/**
	 * Full colour for allowed cards and grey for the rest; with no filter, every card gets full
	 * colour.
	 */
	private void updateAllowedCards(){
	    cards.startLoop();
        while (cards.next()) {
            if (allowedCards != null) {
                if (allowedCards.hasCard(cards.card)) {
                    CardSpriteManager.get(cards.card).setColor(1.0F, 1.0F, 1.0F);
                } else {
                    CardSpriteManager.get(cards.card).setColor(0.5F, 0.5F, 0.5F);
                }
            } else {
                CardSpriteManager.get(cards.card).setColor(1.0F, 1.0F, 1.0F);
            }
        }
	}

	public IButtonCallBack getCardClickedCallBack() {
		return cardClickedCallBack;
	}

	public void setCardClickedCallBack(IButtonCallBack cardClickedCallBack) {
		this.cardClickedCallBack = cardClickedCallBack;
	}	
}
