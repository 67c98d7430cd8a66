/*
 * Animates card sprites through CardSpriteManager: gathering and shuffling the stock, dealing
 * cards, moving and flipping single cards, and laying out player hands and melds at each card's
 * toX/toY/toRot. Modifier listeners never run a completion callback themselves; they add it to
 * newCallBack, and callBackHandler's onUpdate moves that list into callBackList and runs it on a
 * later update, so nothing in a chain advances unless callBackHandler is registered with the
 * engine. Dealing to a player and flipping a hand step one card per tick of timedTimer, which also
 * has to be registered; both share the timed* fields, so starting one replaces the other.
 * stockX/stockY/stockRot hold where the stock is drawn and are read by the shuffle and deal steps.
 */
package com.galrelio.library.cards.animation;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.hands.IPlayerHand;
import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseQuadIn;
import org.anddev.andengine.util.modifier.ease.EaseQuadInOut;
import org.anddev.andengine.util.modifier.ease.EaseQuadOut;

public class CardsAnimation {
    /**
     * Values of timedType; the timer callback compares against them to pick which timed sequence a
     * tick advances, and NONE makes a tick do nothing.
     */
    public final int NONE = 0;
    public final int TIMED_DEAL = 1;
    public final int TIMED_HAND = 2;

    /**
     * Deck read by the shuffle, deal and stock methods; its top card is the one kept visible as
     * the pile.
     */
    public Deck stock = null;
    
    /**
     * Stock position and rotation in degrees, set by moveAllCardsToStock, moveStockCards and
     * moveStock; the shuffle and deal steps place cards here.
     */
    public float stockX = 0, stockY = 0, stockRot = 0;
    
    /**
     * Shuffle phase: 0 means the next step lifts shuffleCard1 out of the pile, 1 means the next
     * step brings it back.
     */
    public int shuffleState = 0;
    /**
     * Number of lift-and-return cycles per shuffle; actualNumOfShuffles counts finished cycles up
     * to it.
     */
    public int totalNumOfShuffles = 5;
    public int actualNumOfShuffles = 0;
    
    /**
     * Drives the one-card-per-tick sequences; its callback only fires again after reset(), so each
     * step that wants another tick resets it.
     */
    public TimerHandler timedTimer;
    public int timedType = NONE;
    
    /**
     * Callbacks run and removed by the next callBackHandler update.
     */
    public ArrayList<IAnimationCallBack> callBackList = new ArrayList<IAnimationCallBack>();
    /**
     * Snapshot of callBackList taken on each update and iterated so entries can be removed from
     * callBackList during the loop.
     */
    public ArrayList<IAnimationCallBack> callBackListBkp = new ArrayList<IAnimationCallBack>();
    /**
     * Queue every listener and step writes to; its entries move into callBackList at the end of an
     * update, so they run one update later.
     */
    public ArrayList<IAnimationCallBack> newCallBack = new ArrayList<IAnimationCallBack>();
    /**
     * Card lifted out and put back in the current shuffle cycle; after each cycle it takes the
     * value of shuffleCard2.
     */
    private Card shuffleCard1 = null;
    private Card shuffleCard2 = null;
    
    /**
     * State of the running timed sequence: timedNum is the next index to handle out of timedTotal,
     * timedPlayer is the hand, and timedCallBack is queued when the sequence ends.
     */
    private int timedTotal = 0;
    private int timedNum = 0;
    private IPlayerHand timedPlayer = null;
    private IAnimationCallBack timedCallBack = null;
    

    /**
     * Builds the timer and the callback pump; nothing in this class registers either handler, so
     * the caller has to register both with the engine.
     */
    public CardsAnimation(Deck mStock){
        stock = mStock;
        //o identificador tem que ser maior que zero para diferenciar do NONE
        //Nenhum dos dois vai usar essa variavel timedType para executar o NONE,
        //mas sim, um IF sempre no valor da variavel timedType
        timedType = NONE;
        timedTotal = 0;
        timedNum = 0;
        timedPlayer = null;
        timedCallBack = null;
        // Starts at 0.2 seconds; dealToPlayer and flipHandCards set their own interval before
        // resetting it.
        timedTimer = new TimerHandler(0.2f, new ITimerCallback() {
            @Override
        	public void onTimePassed(final TimerHandler pTimerHandler) {
                if(timedType==TIMED_DEAL)
                    dealAnimation();
                else if(timedType==TIMED_HAND)
                    flipHandCardsAnim();
            }
        });

        callBackList = new ArrayList<IAnimationCallBack>();
        callBackListBkp = new ArrayList<IAnimationCallBack>();
        newCallBack = new ArrayList<IAnimationCallBack>();
        
        // Callback pump: each update runs and removes the callbacks present in callBackList at its
        // start, then promotes whatever was queued in newCallBack.
        callBackHandler = new IUpdateHandler(){
            @Override
            public void reset() {
                // Clearing all three lists drops pending callbacks, so any chain in progress, such
                // as a shuffle, stops advancing.
                callBackList.clear();
                callBackListBkp.clear();
                newCallBack.clear();
            }
            @Override
            public void onUpdate(float pSecondsElapsed) {
                // size is read before the loop, so exactly the callbacks present when the update
                // began are run.
                int size = callBackList.size();
                if(size>0){
                    // Iterating a copy lets each callback be removed from callBackList by identity
                    // while looping; a callback queued twice appears twice and each run removes
                    // one copy.
                    callBackListBkp = new ArrayList<IAnimationCallBack>(callBackList);
                    for(int i=0;i<size;i++){
                        callBackListBkp.get(i).onAnimationEnd();
                        callBackList.remove(callBackListBkp.get(i));
                    }
                }
                // Promotion happens after the loop, so a callback queued by one that just ran
                // waits for the next update; a chain such as the shuffle advances at most one step
                // per update.
                if(newCallBack.size()>0){
                    callBackList.addAll(newCallBack);
                    newCallBack.clear();
                }
            }
        };
    }
    
    public IUpdateHandler callBackHandler;

    /**
     * Gathers every visible card onto the stock at the given point, then runs totalNumOfShuffles
     * lift-and-return cycles starting from the stock's top card; mCallBack is queued after the
     * last cycle.
     */
    public void shuffleAll(final float toX, final float toY, final float toRot, 
                           final IAnimationCallBack mCallBack){
        moveAllCardsToStock(toX, toY, toRot, new IAnimationCallBack(){
            @Override
            public void onAnimationEnd() {
                // Counters are reset inside the gather callback, so a new shuffle starts at phase
                // 0 with no cycles counted even if an earlier one stopped part way.
                actualNumOfShuffles = 0;
                shuffleState = 0;
                shuffleCard1 = stock.getTop();
                shuffleAnimation(mCallBack);
            }
        });
    }


    //Implementacao da animacao que sera chamada repetidas vezes para fazer o efeito do shuffle
    private void shuffleAnimation(final IAnimationCallBack mCallBack){
        // Each call performs one phase and schedules the next call from its move's finish
        // listener; with totalNumOfShuffles 5 there are ten moves, and the eleventh call takes the
        // else branch and queues mCallBack.
        if(actualNumOfShuffles<totalNumOfShuffles){
            if(shuffleState==0){    //Fazer a carta1 sair do topo e ir para baixo do topo.
                shuffleState = 1;
                // On every cycle but the last, a random card is drawn until it differs from both
                // shuffleCard1 and the stock top, so the stock must hold such a card for the loop
                // to end; the last cycle uses the real top card, so the pile ends with it drawn
                // uppermost.
                if(actualNumOfShuffles!=totalNumOfShuffles-1){
                    shuffleCard2 = null;
                    while(shuffleCard2==null || shuffleCard2==shuffleCard1 || shuffleCard2==stock.getTop())
                        shuffleCard2 = stock.getRandom();
                }else{
                    shuffleCard2 = stock.getTop();
                }

                //Evitando conflitos de visibilidade de camadas. As cartas sempre se chocam.
                //A carta que vai subir deve estar visivel acima das demais
                CardSpriteManager.setTop(shuffleCard1);
                // shuffleCard2 is shown face down at the stock point beneath the lifted card, so
                // it is visible once shuffleCard1 slides out.
                CardSpriteManager.showFacedDown(shuffleCard2, stockX, stockY, stockRot);

                Sprite spt1 = CardSpriteManager.get(shuffleCard1);

                if(spt1!=null){
                    //Faz o movimento de subida da carta1 para deitar em cima da carta2
                    float newX = (float) (stockX + (spt1.getWidthScaled()*Math.cos(stockRot*0.017453292f)));
                    float newY = (float) (stockY + (spt1.getWidthScaled()*Math.sin(stockRot*0.017453292f)));
                    spt1.registerEntityModifier(new MoveModifier(AnimationSpeed.animShuffle, spt1.getX(), newX, spt1.getY(), newY, 
                        new IEntityModifierListener(){
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
                            	return;
                            }
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
                            	// Queued rather than called, so the next phase starts from
                            	// callBackHandler's update and not from inside the modifier's
                            	// finish.
                            	newCallBack.add(new IAnimationCallBack(){
                                    @Override
                                    public void onAnimationEnd(){
                                            shuffleAnimation(mCallBack);
                                    }
                                });
                            }
                        },
                        EaseQuadIn.getInstance()
                    ));
                }
            }else{  //Fazer a carta 1 baixar e deitar em cima da carta 2
                // Phase 1 counts the cycle as done before its move starts.
                shuffleState = 0;
                actualNumOfShuffles++;

                Sprite spt1 = CardSpriteManager.get(shuffleCard1);
                if(spt1!=null){
                    // shuffleCard2 is raised above the returning sprite and becomes shuffleCard1
                    // for the next cycle, so the next lift starts from the card now on top.
                    shuffleCard1 = shuffleCard2;
                    CardSpriteManager.setTop(shuffleCard2);
                	spt1.registerEntityModifier(new MoveModifier(AnimationSpeed.animShuffle, spt1.getX(), stockX, spt1.getY(), stockY, 
                		new IEntityModifierListener(){
                			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
                				return;
                			}
                			public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pItem){
                                newCallBack.add(new IAnimationCallBack(){
                                    @Override
                                    public void onAnimationEnd(){
                                        // The sprite that slid back under shuffleCard2 is hidden
                                        // once it arrives.
                                        CardSpriteManager.hide( CardSpriteManager.get((Sprite) pItem) );
                                        shuffleAnimation(mCallBack);
                                    }
                                });
                			}
                		},
                		EaseQuadOut.getInstance()
                	));
                }
            }
        }else{  //Terminar a animacao
            // All cycles are done: shuffleCard2 is cleared and mCallBack is queued for a later
            // update.
            shuffleCard2 = null;
            if(mCallBack!=null)
                newCallBack.add(mCallBack);
        }
    }
    
    
    
    /**
     * Moves every visible card to one point with the default cardMove duration.
     */
    public void moveAllCardsOnScreen(final float toX, final float toY, final float toRot,
                           final IAnimationCallBack mCallBack){
        moveAllCardsOnScreen(toX, toY, toRot, AnimationSpeed.cardMove, mCallBack);
    }
    
    /**
     * All visible sprites get the same duration and target, so they finish together and only the
     * card returned by last() carries the listener that queues mCallBack. With no visible cards
     * the callback is queued at once.
     */
    public void moveAllCardsOnScreen(final float toX, final float toY, final float toRot,
                            final float duration, final IAnimationCallBack mCallBack){
        if(CardSpriteManager.visibleCards.numCards>0){
            Sprite spt;
            Deck cards = CardSpriteManager.visibleCards;
            cards.startLoop();
            while(cards.next()){
                spt = CardSpriteManager.get(cards.card);
                if(spt!=null){
                	// Clearing modifiers also removes a running flip's listener that would call
                	// finishFlip, so isFlipping is reset here; otherwise a later move() would keep
                	// waiting for a flip that never ends.
                	spt.clearEntityModifiers();
                	cards.card.isFlipping = false;
                	if(cards.card==cards.last()){
    	                spt.registerEntityModifier(new RotationModifier(duration, spt.getRotation(), toRot, 
    	                        EaseQuadOut.getInstance()));
    	                spt.registerEntityModifier(new MoveModifier(duration, spt.getX(), toX, spt.getY(), toY, 
                            new IEntityModifierListener(){
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
                                            return;
                            }
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
                                            if(mCallBack!=null)
                                                newCallBack.add(mCallBack);
                            }
                        },
                        EaseQuadOut.getInstance()
                    ));
                    }else{
    	                spt.registerEntityModifier(new RotationModifier(duration, spt.getRotation(), toRot, 
    	                        EaseQuadOut.getInstance()));
    	                spt.registerEntityModifier(new MoveModifier(duration, spt.getX(), toX, spt.getY(), toY, 
    	                        EaseQuadOut.getInstance()));
                    }
            	}
            }
        }else if(mCallBack!=null){
            newCallBack.add(mCallBack);
        }
    }
    
    
    public void moveAllCardsToStock(final float toX, final float toY, final float toRot, 
                                    final IAnimationCallBack mCallBack){
        moveAllCardsToStock(toX, toY, toRot, AnimationSpeed.cardMove, mCallBack);
    }
            
    /**
     * Records the stock position, makes the stock's top card visible face down and drawn above the
     * rest, and moves every visible card onto the stock point. Afterwards it hides all sprites but
     * the top card, or all of them for an empty stock, before calling mCallBack.
     */
    public void moveAllCardsToStock(final float toX, final float toY, final float toRot, 
                                    final float duration, final IAnimationCallBack mCallBack){
        stockX = toX;
        stockY = toY;
        stockRot = toRot;
        final Card stockTopCard = stock.getTop();
        if(stockTopCard!=null){
        	// A hidden top card is first shown at the fixed point (-100, -200) with the target
        	// rotation, so it travels to the stock with the others; a visible one is only turned
        	// face down.
        	if(!CardSpriteManager.get(stock.getTop()).isVisible())
                CardSpriteManager.showFacedDown(stock.getTop(), -100, -200, toRot);
            else
                CardSpriteManager.faceDown(stock.getTop());
        	
        	CardSpriteManager.setTop(stock.getTop());
    	}        

        // This inner callback already runs from callBackHandler, so it calls mCallBack directly
        // instead of queueing it.
        moveAllCardsOnScreen(toX, toY, toRot, duration, new IAnimationCallBack(){
            @Override
            public void onAnimationEnd() {
                if(stockTopCard!=null){
                    CardSpriteManager.faceDown(stock.getTop());
                    CardSpriteManager.hideAllExceptOne(stock.getTop());
                }else
                    CardSpriteManager.hideAll();
                if(mCallBack!=null)
                    mCallBack.onAnimationEnd();
            }
        });
    }



    /**
     * Same as moveAllCardsOnScreen but limited to cards of pCards whose sprites are visible, and
     * always over cardMove. If none is visible the callback is queued at once.
     */
    public void moveSelectedCardsOnScreen(Deck pCards, final float toX, final float toY, 
                                          final float toRot, final IAnimationCallBack mCallBack){
        Sprite spt;
        boolean anyCardOnScreen = false;
        pCards.startLoop();
        while(pCards.next()){
            spt = CardSpriteManager.get(pCards.card);
            if(spt!=null && CardSpriteManager.get(pCards.card).isVisible()){
            	anyCardOnScreen = true;
            	spt.clearEntityModifiers();
            	pCards.card.isFlipping = false;
            	// Only the card returned by pCards.last() carries the finish listener; since all
            	// moves share one duration they end together.
            	if(pCards.card==pCards.last()){
                    spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), toRot, 
                		EaseQuadOut.getInstance()));
                    spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), toX, spt.getY(), toY, 
            			new IEntityModifierListener(){
			                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
			                                return;
			                }
			                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
			                                if(mCallBack!=null)
			                                    newCallBack.add(mCallBack);
			                }
			            },
                        EaseQuadOut.getInstance()
                    ));
                }else{
                    spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), toRot, 
                        EaseQuadOut.getInstance()));
                    spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), toX, spt.getY(), toY, 
                        EaseQuadOut.getInstance()));
                }
            }
        }
        if(!anyCardOnScreen && mCallBack!=null){
            newCallBack.add(mCallBack);
        }
    }
    
    
    
    /**
     * Records the stock position, turns every stock card face down, hides all but first(), and
     * slides only the top card to the new point; min(1, numCards) asks for one card, or for none
     * when the stock is empty.
     */
    public void moveStockCards(final float toX, final float toY, final float toRot, 
                               final IAnimationCallBack mCallBack){
        stockX = toX;
        stockY = toY;
        stockRot = toRot;

        stock.startLoop();
        while(stock.next()){
            CardSpriteManager.faceDown(stock.card);
            if(stock.card!=stock.first())
                CardSpriteManager.hide(stock.card);
        }

        CardSpriteManager.setTopLowLevel(stock.getTop());

        moveSelectedCardsOnScreen(stock.getTopDeck(Math.min(1, stock.numCards)), toX, toY, toRot, new IAnimationCallBack(){
            @Override
            public void onAnimationEnd() {
                CardSpriteManager.faceDown(stock.getTop());
                if(mCallBack!=null)
                    mCallBack.onAnimationEnd();
            }
        });
    }


    /*******************************************************************************************/
    /* Animações que duplicam cartas para remover do Stock e colocar sequêncialmente na tela   */
    /* Deve ser chamada com cuidado, preferivelmente uma única vez antes de um shuffle         */
    /*******************************************************************************************/
    public Card deal(int numCards, final float toX, final float toY, final float toRot, 
		             final boolean keepOnScreen, final IAnimationCallBack mCallBack){
    	// numCards is clamped to the stock size, and zero or a negative count returns null without
    	// animating. Example: asking for 10 with 6 in the stock deals 6.
    	if(numCards <=0)
            return null;
        else if(numCards > stock.numCards)
            numCards = stock.numCards;
        
        // cardsToDeal holds the cards hidden when the deal ends; with keepOnScreen its top card is
        // removed from it, so that card's sprite stays visible where it landed.
        final Deck cardsToDeal = stock.getTopDeck(numCards);
        if(keepOnScreen)
        	cardsToDeal.removeTop();
            
        // Dealt card i is placed at layer index referenceIndex - i, counting down from the layer's
        // last child; with 20 children and 3 cards they go to 19, 18 and 17.
        int referenceIndex = CardSpriteManager.mLayer.getChildCount() - 1;

        // All cards start together, but card i takes cardDeal plus i tenths of cardDeal, so they
        // arrive one after another; with cardDeal 0.5 three cards take 0.5, 0.55 and 0.6 seconds.
        // The last card has the longest duration, so its listener fires after the rest have
        // landed.
        float dealtaTime = AnimationSpeed.cardDeal * 0.1f;
        int time = 0;
        Sprite spt;
        for(int i=0; i<numCards; i++) {
        	//A visibilidade da carta deve ser feita antes da chamada da animacao.
            //Para que dê tempo da carta ser criada e visivel antes da animaçao
            CardSpriteManager.setAt(stock.get(i), referenceIndex - i);
        	CardSpriteManager.showFacedDown(stock.get(i), stockX, stockY, stockRot);
        	spt = CardSpriteManager.get(stock.get(i));
        	if(spt!=null){
        		spt.registerEntityModifier(new RotationModifier(time*dealtaTime + AnimationSpeed.cardDeal, spt.getRotation(), toRot));
        		if(i == numCards - 1){
        			spt.registerEntityModifier(new MoveModifier(time*dealtaTime + AnimationSpeed.cardDeal, spt.getX(), toX, spt.getY(), toY, 
        					new IEntityModifierListener(){
        					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
        						return;
        						}
        						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
        							newCallBack.add(new IAnimationCallBack(){
        								@Override
        								public void onAnimationEnd() {
        									// Hiding happens here, after landing; mCallBack is
        									// called directly because this wrapper already runs
        									// from callBackHandler.
        									CardSpriteManager.hide(cardsToDeal);
        									if(mCallBack != null)
        										mCallBack.onAnimationEnd();
        								}
        							});
        						}
        			}));
        			
        			// The card just below the dealt ones is shown face down at the stock point so
        			// the pile stays visible while they fly off.
        			if(stock.numCards > numCards){
            			CardSpriteManager.setAt(stock.get(numCards), referenceIndex - numCards);
                    	CardSpriteManager.showFacedDown(stock.get(numCards), stockX, stockY, stockRot);
        			}                
        		} else
        			spt.registerEntityModifier(new MoveModifier(time*dealtaTime + AnimationSpeed.cardDeal, spt.getX(), toX, spt.getY(), toY));
        		time++;
        	}
        }
        
        // After the setAt calls, the stock's top card is raised to the high level; the same card
        // is returned.
        CardSpriteManager.setTopHighLevel(stock.getTop());
        
        return stock.getTop();
    }

    /***********************************************************************************************/
    /* Animação que escolhe as cartas para remover do Stock e colocar seqüêncialmente para o Hand  */
    /* Deve ser chamada de preferência apenas uma vez antes de um shuffle                          */
    /***********************************************************************************************/
    public void dealToPlayer(IPlayerHand mPlayer, int numCards, IAnimationCallBack mCallBack){
        // numCards is clamped as in deal; for zero or less nothing happens and the callback is not
        // queued.
        if(numCards <=0)
            return;
        else if(numCards > stock.numCards)
            numCards = stock.numCards;
        
        // The card beneath the dealt ones is raised first, then the dealt cards from numCards - 1
        // down to 0, so card 0 ends uppermost; for 3 cards the order is 3, 2, 1, 0.
        if(stock.numCards>numCards){
            CardSpriteManager.setTopHighLevel(stock.get(numCards));
            CardSpriteManager.showFacedDown(stock.get(numCards), stockX, stockY, stockRot);
        }
        
        for(int i=(numCards - 1); i>=0; i--){
            CardSpriteManager.setTopHighLevel(stock.get(i));
            CardSpriteManager.showFacedDown(stock.get(i), stockX, stockY, stockRot);
        }

        // The timed state is set before reset() so the first tick reads the new values; ticks come
        // every cardDeal * 0.2 seconds.
        timedNum = 0;
        timedTotal = numCards;
    	timedCallBack = mCallBack;
    	timedPlayer = mPlayer;

        timedType = TIMED_DEAL;
        timedTimer.setTimerSeconds(AnimationSpeed.cardDeal*0.2f);
        timedTimer.reset();
    }

    /**
     * Each tick adds the next stock card to the hand, calls the hand's update(), animates the
     * whole hand with sprite ordering, and resets the timer. For 3 cards there are four ticks; the
     * fourth queues timedCallBack and does not reset, which ends the sequence.
     */
    private void dealAnimation(){
    	if(timedNum < timedTotal){
    		//Para que dê tempo da carta ser criada e visivel antes da animaçao
    		timedPlayer.add(stock.get(timedNum));
    		timedPlayer.update();
    		// No callback here; only timedCallBack marks the end of the deal.
    		animate(timedPlayer.getCards(), true, null);
        	timedNum++;
        	timedTimer.reset();
    	}else if(timedCallBack != null){
    		newCallBack.add(timedCallBack);
    	}
    }

    /*******************************************************************************************************************/
    /* Faz a movimentação da carta ao mesmo tempo  em que aplica os eventos de movimento instantaneamente passados     */
    /*******************************************************************************************************************/
    public void move(final Card mCard, final float toX, final float toY, final float toRot, final IAnimationCallBack mCallBack){
    	move(mCard, toX, toY, toRot, AnimationSpeed.cardMove, mCallBack);
    }
    
    /**
     * Rotates and moves a visible card over duration with ease-in-out and queues mCallBack when
     * the move ends. A hidden card is shown face down at the target at once, whatever face it had,
     * and the callback queued. A card with no sprite is left alone and its callback is never
     * queued.
     */
    public void move(final Card mCard, final float toX, final float toY, final float toRot, 
    				 final float duration, final IAnimationCallBack mCallBack){
        Sprite spt = CardSpriteManager.get(mCard);
	    if(spt!=null){
	    	if(spt.isVisible()){
	            // While a flip is running, its modifiers are kept so its finish listener still
	            // fires. The new target is written into toX/toY/toRot, and finishFlip and
	            // finishFlipAndMove read those values when the flip ends. The move itself is
	            // retried on later updates until the flip has ended; whatever clears a card's
	            // modifiers also ends its flip.
	            if(mCard.isFlipping){
	            	//Impede que um cliente start ou update para uma carta em movimento interrompa a animação e inclause interfira no OnFinished
	            	mCard.toX = toX;
	            	mCard.toY = toY;
	            	mCard.toRot = toRot;
	            	newCallBack.add(new IAnimationCallBack(){
	            		@Override
	            		public void onAnimationEnd(){
	            			move(mCard, toX, toY, toRot, duration, mCallBack);
	            		}
	            	});
	            	return;
	        	}else{
                    // Dropping the old modifiers keeps an earlier move from competing with the new
                    // one over the position.
                    spt.clearEntityModifiers();
	            }


	    		spt.registerEntityModifier(new RotationModifier(duration, spt.getRotation(), toRot, 
	            				EaseQuadInOut.getInstance()));
	            spt.registerEntityModifier(new MoveModifier(duration, spt.getX(), toX, spt.getY(), toY, 
                    new IEntityModifierListener(){
	                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
	                                    return;
	                    }
	    				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
	                    	if(mCallBack!=null)
	                            newCallBack.add(mCallBack);
	        			}
	            	},
	            	EaseQuadInOut.getInstance()
            	));
	    	}else{
                CardSpriteManager.showFacedDown(mCard, toX, toY, toRot);
                if(mCallBack!=null)
                    newCallBack.add(mCallBack);
	    	}
	    }
    }
    
    /**
     * Sets the meld's start point and rotation and calls update() before animating; animate then
     * reads the cards' toX/toY/toRot, with no sprite reordering.
     */
    public void move(final MeldSprite mMeld, final float toX, final float toY, final float toRot, final IAnimationCallBack mCallBack){
        mMeld.startX = toX;
        mMeld.startY = toY;
        mMeld.rotation = toRot;
        mMeld.update();
    	
    	animate(mMeld, false, true, mCallBack);
    }
    

    /********************************************************************************************************/
    /* Faz a movimentação do Stock ao mesmo tempo  em que aplica os eventos de movimento instantaneamente   */
    /********************************************************************************************************/
    public void moveStock(final float toX, final float toY, final float toRot, final IAnimationCallBack mCallBack){
        // With an empty stock only the stored position changes and no callback is queued; the top
        // card goes through move(), so it waits for a running flip to end.
        stockX = toX;
        stockY = toY;
        stockRot = toRot;

        if(stock.getTop()!=null){
            move(stock.getTop(), toX, toY, toRot, mCallBack);
        }
    }

    /**
     * Places the stock's top sprite at once without animation, showing it face down if hidden;
     * stockX, stockY and stockRot are left unchanged.
     */
    public void setStock(final float toX, final float toY, final float toRot){
        if(stock.getTop()!=null){
            Sprite spt = CardSpriteManager.get(stock.getTop());
            if(spt!=null){
                if(spt.isVisible()){
                    spt.setPosition(toX, toY);
                    spt.setRotation(toRot);
                }else
                    CardSpriteManager.showFacedDown(stock.getTop(), toX, toY, toRot);
            }
        }
    }


    /**
     * First half of a flip: the sprite is squeezed to 0.1 of its X scale while sliding half its
     * width along its rotation, so it seems to turn about its centre; finishFlip then swaps the
     * face and opens it again. Example: rotation 0 and width 80 moves x by 40.
     */
    public void flip(final Card mCard, final IAnimationCallBack mCallBack){
        Sprite spt = CardSpriteManager.get(mCard);
        if(spt!=null){
        	if(!spt.isVisible()){
                CardSpriteManager.show(mCard, spt.getX(), spt.getY(), spt.getRotation());
        	}
            
        	// The start point is stored so finishFlip brings the sprite back there; move() can
        	// overwrite it while isFlipping is set.
        	mCard.toX = spt.getX();
            mCard.toY = spt.getY();
            
            float toX = (float) (spt.getX() + (spt.getWidthScaled()*0.5f)*Math.cos(spt.getRotation()*0.017453292f));
            float toY = (float) (spt.getY() + (spt.getWidthScaled()*0.5f)*Math.sin(spt.getRotation()*0.017453292f));
            
            mCard.isFlipping = true;
            
            // Clearing stops any running move, so the card returns to the point stored above
            // unless move() is called during the flip.
            spt.clearEntityModifiers();
            spt.registerEntityModifier(new MoveModifier(AnimationSpeed.animFlip, spt.getX(), toX, spt.getY(), toY, 
        			EaseQuadIn.getInstance()
        	));
            spt.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, spt.getScaleX(), 0.1f, spt.getScaleY(), spt.getScaleY(), 
        		new IEntityModifierListener(){
        			
        			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
        				return;
        			}
        			
        			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
        				newCallBack.add(new IAnimationCallBack(){
							@Override
							public void onAnimationEnd() {
								finishFlip(mCard, mCallBack);
							}
						});
        			}
        		},
        		EaseQuadIn.getInstance()
        	));
        }
    }
    /**
     * Swaps the face, then opens the sprite out and returns it to toX/toY; the ScaleModifier takes
     * X scale to the current Y scale, so a uniformly scaled card regains its shape.
     */
    private void finishFlip(final Card mCard, final IAnimationCallBack mCallBack){
        if(mCard.isFacedUp){
            CardSpriteManager.faceDown(mCard);
        }else{
            CardSpriteManager.faceUp(mCard);
        }
    	final Sprite spt = CardSpriteManager.get(mCard);
        if(spt!=null){
            spt.clearEntityModifiers();
            spt.registerEntityModifier(new MoveModifier(AnimationSpeed.animFlip, spt.getX(), mCard.toX, spt.getY(), mCard.toY, 
    			EaseQuadOut.getInstance()
            ));
            spt.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, spt.getScaleX(), spt.getScaleY(), spt.getScaleY(), spt.getScaleY(), 
        		new IEntityModifierListener(){

        			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
        				return;
        			}
        			
        			// On finish the flip is marked over, which lets waiting move() calls proceed,
        			// and the position is set to toX/toY in case they changed during the flip.
        			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
        				mCard.isFlipping = false;
        				spt.setPosition(mCard.toX, mCard.toY);
        				if(mCallBack!=null)
        					newCallBack.add(mCallBack);
        			}
        		},
                EaseQuadOut.getInstance()
            ));
        }
    }

    /**
     * The second stock card is shown face down beneath the top so the pile stays visible while the
     * top card flips; an empty stock does nothing and queues no callback.
     */
    public void flipStockCard(IAnimationCallBack mCallBack){
        if(stock.numCards>0){
            if(stock.numCards>1){
                CardSpriteManager.setBottom(stock.get(1));
                CardSpriteManager.showFacedDown(stock.get(1), stockX, stockY, stockRot);
            }
            flip(stock.getTop(), mCallBack);
        }
    }
    
    //Faz a movimentação da carta ao mesmo tempo  em que aplica o flip
    public void moveAndFlip(final Card mCard, final float toX, final float toY, final float toRot, 
    						final IAnimationCallBack mCallBack){
        // The move and rotation run over cardMove while the squeeze runs over animFlip; when the
        // squeeze ends, finishFlipAndMove swaps the face and restarts the move from where the
        // sprite is.
        Sprite spt = CardSpriteManager.get(mCard);
        if(spt!=null){
            if(!spt.isVisible()){
                CardSpriteManager.show(mCard, spt.getX(), spt.getY(), spt.getRotation());
            }
            mCard.toX = toX;
            mCard.toY = toY;
            mCard.toRot = toRot;
            
            spt.clearEntityModifiers();
            spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), toRot, 
            				EaseQuadOut.getInstance()));
            spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), toX, spt.getY(), toY, 
        			EaseQuadOut.getInstance()
            ));
            mCard.isFlipping = true;
            
            spt.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, spt.getScaleX(), 0.1f, spt.getScaleY(), spt.getScaleY(), 
        		new IEntityModifierListener(){
        			
        			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
        				return;
        			}
        			
        			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
        				newCallBack.add(new IAnimationCallBack(){
							@Override
							public void onAnimationEnd() {
								finishFlipAndMove(mCard, mCallBack);
							}
						});
        			}
        		},
        		EaseQuadIn.getInstance()
        	));
        }
    }
    /**
     * Clearing the modifiers also stops the first move, so a fresh cardMove-long move and rotation
     * start from the current point toward toX/toY/toRot. isFlipping is cleared once the sprite is
     * opened again, and mCallBack is queued when the new move ends, animFlip plus cardMove after
     * moveAndFlip began.
     */
    private void finishFlipAndMove(final Card mCard, final IAnimationCallBack mCallBack){
        if(mCard.isFacedUp){
            CardSpriteManager.faceDown(mCard);
        }else{
            CardSpriteManager.faceUp(mCard);
        }

    	Sprite spt = CardSpriteManager.get(mCard);
        if(spt!=null){
            spt.clearEntityModifiers();
            
            spt.registerEntityModifier(new ScaleModifier(AnimationSpeed.animFlip, spt.getScaleX(), spt.getScaleY(), spt.getScaleY(), spt.getScaleY(), 
        		new IEntityModifierListener(){

        			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
        				return;
        			}
        			
        			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
        				mCard.isFlipping = false;
        			}
        		},
        		EaseQuadOut.getInstance()
            ));
            
            spt.registerEntityModifier(new RotationModifier(AnimationSpeed.cardMove, spt.getRotation(), mCard.toRot, 
            				EaseQuadOut.getInstance()));
            spt.registerEntityModifier(new MoveModifier(AnimationSpeed.cardMove, spt.getX(), mCard.toX, spt.getY(), mCard.toY, 
            		new IEntityModifierListener(){
	                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
	                                    return;
	                    }
	    				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
	                    	if(mCallBack!=null)
	                            newCallBack.add(mCallBack);
	        			}
            	},
            	EaseQuadOut.getInstance()
            ));
        }
    }

    
    public void animate(Deck deck, boolean doOrderSprites, IAnimationCallBack mCallBack){
        animate(deck, doOrderSprites, AnimationSpeed.cardMove, mCallBack);
    }
    
    /**
     * Sends each card to its toX/toY/toRot; with doOrderSprites the cards are raised in index
     * order so the last is drawn on top. The last index carries the listener that queues
     * mCallBack, so an empty deck never queues it.
     */
    public void animate(final Deck deck, boolean doOrderSprites, final float duration, final IAnimationCallBack mCallBack){
        Sprite spt;
        if(doOrderSprites)
            for(int i=0; i < deck.numCards; i++)
            	CardSpriteManager.setTopHighLevel(deck.get(i));
        for(int i=0; i < deck.numCards; i++){
        	spt = CardSpriteManager.get(deck.get(i));
            if(spt!=null){
                if(!spt.isVisible()){
                    CardSpriteManager.show(deck.get(i), spt.getX(), spt.getY(), spt.getRotation());
                }
                
                // A flipping card keeps its modifiers so its flip still finishes; the move and
                // rotation are added alongside.
                if(!deck.get(i).isFlipping){
                    spt.clearEntityModifiers();
                }
                spt.registerEntityModifier(new RotationModifier(duration, spt.getRotation(), deck.get(i).toRot, 
            			EaseQuadOut.getInstance()));
                if(i==deck.numCards-1){
	                spt.registerEntityModifier(new MoveModifier(duration, spt.getX(), deck.get(i).toX, spt.getY(), deck.get(i).toY, 
	                		new IEntityModifierListener(){
			                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem){
			                                    return;
			                    }
			    				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem){
			                    	if(mCallBack!=null)
			                            newCallBack.add(mCallBack);
			        			}
			            	},
                    	EaseQuadOut.getInstance()
                	));                
                }else{
                    spt.registerEntityModifier(new MoveModifier(duration, spt.getX(), deck.get(i).toX, spt.getY(), deck.get(i).toY, 
                            EaseQuadOut.getInstance()
                	));
                }
            }
        }
    }

    public void animate(final IPlayerHand mPlayer, boolean doOrderSprites, IAnimationCallBack mCallBack){
        animate(mPlayer, doOrderSprites, AnimationSpeed.cardMove, mCallBack);
    }

    /**
     * Lays out a hand: with doOrderSprites the cards are raised in order, then the icon, turn
     * warning, time-out entity and expanded buttons above them. Each card is sent to its
     * toX/toY/toRot and flipped on the way when its face differs from areCardsFacedUp().
     */
    public void animate(final IPlayerHand mPlayer, boolean doOrderSprites, final float duration, final IAnimationCallBack mCallBack){
        Deck deck = mPlayer.getCards();
        IEntity entity;
        if(doOrderSprites){
            for(int i=0; i<deck.numCards; i++)
            	CardSpriteManager.setTop(deck.get(i));
            
            Sprite icon = mPlayer.getIcon();
            if(icon != null)
            	CardSpriteManager.setTop(icon);
            
            entity = mPlayer.getTurnWarning();
            if(entity != null)
            	CardSpriteManager.setTop(entity);
            
            entity = mPlayer.getTimeOut();
            if(entity != null)
            	CardSpriteManager.setTop(entity);
            
            ArrayList<IEntity> icons = mPlayer.getExpandedButtons();
            if(icons != null)
                for(int i=0; i<icons.size(); i++)
                    CardSpriteManager.setTop(icons.get(i));
        }
        
        Sprite spt;
        for(int i=0; i<deck.numCards; i++){
        	spt = CardSpriteManager.get(deck.get(i));
            if(spt!=null){
                // Scale is reset to 1 before animating, so each card starts at full size.
                CardSpriteManager.setScale(deck.get(i), 1f);
                if(!spt.isVisible()){
                    CardSpriteManager.show(deck.get(i), spt.getX(), spt.getY(), spt.getRotation());
                }
                
                if(i==deck.numCards-1){
                	final Card animatedCard = deck.get(i);
                	// For a card that needs turning, the callback checks the face again when the
                	// flip-and-move ends and flips once more if it still differs, then queues
                	// mCallBack. The duration argument does not reach this path, since moveAndFlip
                	// always uses cardMove.
                	if(mPlayer.areCardsFacedUp() != deck.get(i).isFacedUp)
                		moveAndFlip(deck.get(i), deck.get(i).toX, deck.get(i).toY, deck.get(i).toRot, new IAnimationCallBack(){
                            @Override
                            public void onAnimationEnd() {
                                if(mPlayer.areCardsFacedUp() != animatedCard.isFacedUp){
                        			flip(animatedCard, null);
                                }
                                if(mCallBack!=null)
                                    newCallBack.add(mCallBack);
                            }
                        });
                	else
                        move(deck.get(i), deck.get(i).toX, deck.get(i).toY, deck.get(i).toRot, duration, mCallBack);
                }else{
                	if(mPlayer.areCardsFacedUp() != deck.get(i).isFacedUp){
                		final Card animatedCard = deck.get(i);
                    	moveAndFlip(deck.get(i), deck.get(i).toX, deck.get(i).toY, deck.get(i).toRot, new IAnimationCallBack(){
                            @Override
                            public void onAnimationEnd(){
                                if(mPlayer.areCardsFacedUp() != animatedCard.isFacedUp){
                                    flip(animatedCard, null);
                                }
                            }
                        });
                    }else
                        move(deck.get(i), deck.get(i).toX, deck.get(i).toY, deck.get(i).toRot, duration, null);
                }
            }
        }
    }
    
    public void animate(final MeldSprite mMeld, boolean doOrderSprites, boolean lowerLevel,
                        final IAnimationCallBack mCallBack){
        animate(mMeld, doOrderSprites, lowerLevel, AnimationSpeed.cardMove, mCallBack);
    }
    
    /**
     * Meld cards are shown face up: a face-down card is moved and flipped, others just moved, and
     * the last card carries mCallBack. The highlight, if any, is moved, rotated and scaled in X to
     * its highLight values over the same duration, keeping its Y scale.
     */
    public void animate(final MeldSprite mMeld, boolean doOrderSprites, boolean lowerLevel,
    				    final float duration, final IAnimationCallBack mCallBack){
    	if(doOrderSprites)
            mMeld.setTop(lowerLevel);

    	Sprite spt;
        for(int i=0; i < mMeld.meld.numCards; i++){
        	spt = CardSpriteManager.get(mMeld.meld.get(i));
            if(spt!=null){
            	if(!spt.isVisible()){
                    CardSpriteManager.show(mMeld.meld.get(i), spt.getX(), spt.getY(), spt.getRotation());
                }
                
                if(i==mMeld.meld.numCards-1){
                	final Card animatedCard = mMeld.meld.get(i);
                	if(!mMeld.meld.get(i).isFacedUp)
                		moveAndFlip(mMeld.meld.get(i), mMeld.meld.get(i).toX, mMeld.meld.get(i).toY, mMeld.meld.get(i).toRot, new IAnimationCallBack(){
        						@Override
        						public void onAnimationEnd() {
        							if(!animatedCard.isFacedUp){
        								flip(animatedCard, null);
        							}
        							if(mCallBack!=null)
        								newCallBack.add(mCallBack);
        						}
        					});
                	else
                        move(mMeld.meld.get(i), mMeld.meld.get(i).toX, mMeld.meld.get(i).toY, mMeld.meld.get(i).toRot, duration, mCallBack);
                }else{
                	if(!mMeld.meld.get(i).isFacedUp){
                		final Card animatedCard = mMeld.meld.get(i);
                    	moveAndFlip(mMeld.meld.get(i), mMeld.meld.get(i).toX, mMeld.meld.get(i).toY, mMeld.meld.get(i).toRot, new IAnimationCallBack(){
        						@Override
        						public void onAnimationEnd() {
        							if(!animatedCard.isFacedUp){
        								flip(animatedCard, null);
        							}
        						}
        					});
                    }else
                        move(mMeld.meld.get(i), mMeld.meld.get(i).toX, mMeld.meld.get(i).toY, mMeld.meld.get(i).toRot, duration, null);
                }
            }
        }

        if(mMeld.highlight!=null){
        	mMeld.highlight.clearEntityModifiers();
        	mMeld.highlight.registerEntityModifier(new MoveModifier(duration, mMeld.highlight.getX(), mMeld.highLightX, 
        				    mMeld.highlight.getY(), mMeld.highLightY, EaseQuadInOut.getInstance()
        	));
        	mMeld.highlight.registerEntityModifier(new RotationModifier(duration, mMeld.highlight.getRotation(), mMeld.highLightRot, 
                            EaseQuadInOut.getInstance()));
        	mMeld.highlight.registerEntityModifier(new ScaleModifier(duration, mMeld.highlight.getScaleX(), mMeld.highLightScaleX, 
        			        mMeld.highlight.getScaleY(), mMeld.highlight.getScaleY(), EaseQuadInOut.getInstance())
        	);
        }
    }
    
    public void animate(final MeldsOnTable meldsOnTable, boolean doOrderSprites, final IAnimationCallBack mCallBack){
        animate(meldsOnTable, doOrderSprites, AnimationSpeed.cardMove, mCallBack);
    }
    
    /**
     * Every meld is animated with lowerLevel true and only the last one carries mCallBack; with no
     * melds nothing is queued.
     */
    public void animate(final MeldsOnTable meldsOnTable, boolean doOrderSprites, final float duration,
    				    final IAnimationCallBack mCallBack){
        int numMelds = meldsOnTable.melds.size();
        for(int i=0; i<numMelds; i++){
            if(i==numMelds-1){
            	animate(meldsOnTable.melds.get(i), doOrderSprites, true, duration, mCallBack);
            }else{
            	animate(meldsOnTable.melds.get(i), doOrderSprites, true, duration, null);
            }
        }
    }
    
    
    
    /**
     * Places a hand at once without animation: each card's face is set to match areCardsFacedUp()
     * and its sprite put at toX/toY/toRot, or shown there if hidden. Ordering here raises only the
     * cards, icon and turn warning.
     */
    public void update(final IPlayerHand mPlayer, boolean doOrderSprites){
        Deck deck = mPlayer.getCards();
        if(doOrderSprites){
        	for(int i=0; i<deck.numCards; i++)
        		CardSpriteManager.setTopHighLevel(deck.get(i));
            
        	Sprite icon = mPlayer.getIcon();
            if(icon != null)
            	CardSpriteManager.setTop(icon);
            
            IEntity turnWarning = mPlayer.getTurnWarning();
            if(turnWarning != null)
            	CardSpriteManager.setTop(turnWarning);
        }
        Sprite spt;
        deck.startLoop();
        while(deck.next()){
            if(mPlayer.areCardsFacedUp() && !deck.card.isFacedUp)
            	CardSpriteManager.faceUp(deck.card);
            else if(!mPlayer.areCardsFacedUp() && deck.card.isFacedUp)
            	CardSpriteManager.faceDown(deck.card);
            
            spt = CardSpriteManager.get(deck.card);
            if(spt!=null){
                if(!spt.isVisible())
                	CardSpriteManager.show(deck.card, deck.card.toX, deck.card.toY, deck.card.toRot);
                else{
                    spt.setPosition(deck.card.toX, deck.card.toY);
                    spt.setRotation(deck.card.toRot);
                }
            }
	    }
    }
    
    /**
     * Starts the hand flip sequence: every 0.05 seconds one card, in index order, is flipped if
     * its face differs from areCardsFacedUp().
     */
    public void flipHandCards(IPlayerHand mPlayer, IAnimationCallBack mCallBack){
    	timedNum = 0;
        timedTotal = mPlayer.getNumCards();
        timedCallBack = mCallBack;
        timedPlayer = mPlayer;
    	
        timedType = TIMED_HAND;
        timedTimer.setTimerSeconds(0.05f);
        timedTimer.reset();
    }
    /**
     * Every index but the last goes through the first branch and resets the timer; the last ends
     * the sequence without a reset. With 4 cards, ticks handle indexes 0, 1 and 2 in the first
     * branch and 3 in the second.
     */
    private void flipHandCardsAnim(){
        if(timedNum < timedTotal - 1){
        	Card card = timedPlayer.get(timedNum);
        	if(card != null){
        		if(timedPlayer.areCardsFacedUp() != card.isFacedUp){
        			flip(card, null);
        		}
        		timedNum++;
                timedTimer.reset();
        	}else{
        		if(timedCallBack != null){
            		newCallBack.add(timedCallBack);
            	}        		
        	}
        }else{
        	Card card = timedPlayer.get(timedNum);
        	if(card != null){
        		if(timedPlayer.areCardsFacedUp() != card.isFacedUp){
        			// The last flip carries timedCallBack, so it is queued when that flip
        			// finishes.
        			flip(card, timedCallBack);
        		}else if(timedCallBack != null){
        			//A ultima carta ja esta virada corretamente
        			newCallBack.add(timedCallBack);
        		}
        	}else{
        		if(timedCallBack != null){
            		newCallBack.add(timedCallBack);
            	}
        	}
        }
    }
    
    /**
     * Refreshes stock layering: card 0 goes to the top of the low level, and card 1, if present,
     * is sent to the bottom and shown face down at the stock point beneath it.
     */
    public void updateStockSprites(){
        if(stock.get(0)!=null){
            CardSpriteManager.setTopLowLevel(stock.get(0));
            if(stock.numCards > 1){
            	CardSpriteManager.setBottom(stock.get(1));
                CardSpriteManager.showFacedDown(stock.get(1), stockX, stockY, stockRot, true);
            }
        }
    }
}
