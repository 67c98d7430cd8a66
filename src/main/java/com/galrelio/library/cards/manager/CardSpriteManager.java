/*
 * Keeps each Card linked to the sprite currently drawn for it. That is either its face sprite or a
 * back sprite borrowed from one of two BackCardPools, chosen by deckId, and the two are swapped
 * when the card turns. All state is static, and init must run before any other call, since it
 * creates the map, the lists and the layer reference that the pools share. Draw order is kept in
 * entityList and applied to the layer only when updateHandler runs with doUpdateList set; removals
 * and delayed shows are queued the same way. visibleCards records which cards are shown so they
 * can be hidden together.
 */
package com.galrelio.library.cards.manager;

import android.util.Log;

import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class CardSpriteManager
{
	public static float cardWidth=1;
	public static float cardHeight=1;
	public static float cardScale=1;
	
	/**
	 * Current sprite per card; faceUp and faceDown replace the value, so it is the face sprite
	 * only while the card is face up.
	 */
	public static HashMap<Card, Sprite> cardSprite;
	/**
	 * Cards whose sprites are shown; show adds a card only when its sprite goes from hidden to
	 * visible, so that path never adds it twice.
	 */
	public static Deck visibleCards;
	public static BackCardPool backCardPool;
	public static BackCardPool backCardPool2;
	/**
	 * Set whenever entityList changes order; the next onUpdate applies entityList to the layer's
	 * child order and clears the flag.
	 */
	public static boolean doUpdateList;
	/**
	 * Wanted draw order, first entry drawn first; holds face sprites, pooled back sprites and any
	 * extra entities added here.
	 */
	public static ArrayList<IEntity> entityList;
	private static ArrayList<IEntity> entityListBkp;
	/**
	 * Entities queued by removeEntity, detached on the next update.
	 */
	private static ArrayList<IEntity> entityToRemoveList;
	private static ArrayList<IEntity> entityToRemoveListBkp;
	public static IUpdateHandler updateHandler;
	public static int levelIndex = 0;
	public static IEntity mLayer;
	/**
	 * Sprites queued by show with showOnUpdate, made visible on the next update.
	 */
	private static ArrayList<IEntity> entityToShowList;
	private static ArrayList<IEntity> entityToShowListBkp;

	private CardSpriteManager()
	{}
	
	/**
	 * Must run before any other method and before the pools are created, since createBackCardsPool
	 * passes the layer and entityList set here; calling it again drops every earlier mapping and
	 * list.
	 */
	public static void init(IEntity pLayer, float mCardWidth, float mCardHeight, float mCardScale)
	{
		mLayer = pLayer;
		cardWidth=mCardWidth;
		cardHeight=mCardHeight;
		cardScale=mCardScale;
		cardSprite = new HashMap<Card, Sprite>();
		visibleCards = new Deck();
		entityList = new ArrayList<IEntity>();
		entityListBkp = new ArrayList<IEntity>();
		entityToRemoveList = new ArrayList<IEntity>();
		entityToRemoveListBkp = new ArrayList<IEntity>();
		entityToShowList = new ArrayList<IEntity>();
		entityToRemoveListBkp = new ArrayList<IEntity>();
		doUpdateList = false;
		updateHandler = new IUpdateHandler()
		{
			@Override
            public void reset()
            { }
			
			@Override
			public void onUpdate(float pSecondsElapsed)
			{
				// Each queue is copied and cleared before it is walked, so entries added while it
				// runs wait for the next update.
				if(entityToRemoveList.size() > 0)
				{
					entityToRemoveListBkp = new ArrayList<IEntity>(entityToRemoveList);
					entityToRemoveList.clear();
					for(int i = 0, size=entityToRemoveListBkp.size(); i < size; i++)
					{
						// Removal takes the entity off the layer and out of entityList, so later
						// reordering no longer counts it.
						mLayer.detachChild(entityToRemoveListBkp.get(i));
						entityList.remove(entityToRemoveListBkp.get(i));
					}
					entityToRemoveListBkp.clear();
				}
				
				if(doUpdateList)
				{
					doUpdateList = false;
					entityListBkp = new ArrayList<IEntity>(entityList);
					// Child i of the layer is set to entry i, so with entityList [back, face] the
					// back sprite is drawn before the face sprite. On any exception the error is
					// logged and the rest of this pass is skipped, with doUpdateList already
					// cleared.
					for(int i = 0, size=entityListBkp.size(); i < size; i++)
					{
						try{
							mLayer.setChildIndex(entityListBkp.get(i), i);
						}catch(Exception e){
							Log.e("Buraco", "Null Exception on Update Cards");
							Log.e("Buraco", "size: " + size + ", i: " + i + ", list: " + entityListBkp);
							e.printStackTrace();
							break;
						}
					}
				}
				
				if(entityToShowList.size() > 0)
				{
					entityToShowListBkp = new ArrayList<IEntity>(entityToShowList);
					entityToShowList.clear();
					for(int i = 0, size=entityToShowListBkp.size(); i < size; i++)
					{
						// Sprites already visible are skipped so their card is not added to
						// visibleCards again; a sprite with no card is shown but not recorded.
						if(!entityToShowListBkp.get(i).isVisible())
						{
							entityToShowListBkp.get(i).setIgnoreUpdate(false);
							entityToShowListBkp.get(i).setVisible(true);
							Card card = get((Sprite) entityToShowListBkp.get(i));
							if(card != null)
							{
								visibleCards.addBottom(card);
							}
						}
					}
					entityToShowListBkp.clear();
				}
			}
		};
	}
	
	/**
	 * Pool for cards with deckId 0; its sprites join the layer and entityList when allocated.
	 */
	public static void createBackCardsPool(TextureRegion mBackCardTextureRegion, int pInitialSize)
	{
		backCardPool = new BackCardPool(mBackCardTextureRegion, cardScale, mLayer, entityList, pInitialSize);
	}
	
	/**
	 * Pool for every other deckId.
	 */
	public static void createBackCardsPool2(TextureRegion mBackCardTextureRegion, int pInitialSize)
	{
		backCardPool2 = new BackCardPool(mBackCardTextureRegion, cardScale, mLayer, entityList, pInitialSize);
	}
	
	/**
	 * Registers the face sprite as the card's current sprite and marks the card face up; the
	 * sprite starts hidden and ignoring updates, attached and appended at the top of the draw
	 * order.
	 */
	public static void add(Card mCard, Sprite mFaceSprite)
	{
		mCard.faceSprite = mFaceSprite;
		mCard.isFacedUp = true;
	    cardSprite.put(mCard, mFaceSprite);
	    mFaceSprite.setScaleCenter(0.0f, 0.0f);
	    mFaceSprite.setRotationCenter(0.0f, 0.0f);
	    mFaceSprite.setScale(cardScale);
	    mFaceSprite.setVisible(false);
	    mFaceSprite.setIgnoreUpdate(true);
	    mLayer.attachChild(mFaceSprite);
		entityList.add(mFaceSprite);
	}
	
	/**
	 * Maps the card to a back sprite from the pool of its deckId and marks it face down; its
	 * faceSprite field is left as it is.
	 */
	public static void addBackCard(Card mCard)
	{
		mCard.isFacedUp = false;
		Sprite backSprite;
		if(mCard.deckId == 0)
		{
			backSprite = backCardPool.obtainPoolItem();
		}
		else
		{
			backSprite = backCardPool2.obtainPoolItem();
		}
		backSprite.setScaleCenter(0.0f, 0.0f);
		backSprite.setRotationCenter(0.0f, 0.0f);
		backSprite.setScale(cardScale);
	    backSprite.setVisible(false);
	    backSprite.setIgnoreUpdate(true);
	    cardSprite.put(mCard, backSprite);
	}
	
	public static void addEntity(IEntity mEntity)
	{
		mLayer.attachChild(mEntity);
		entityList.add(mEntity);
	}
	
	/**
	 * An index outside the list is clamped: with 3 entries, 7 becomes 3 and -2 becomes 0. The same
	 * index is then used to attach to the layer.
	 */
	public static void addEntity(IEntity mEntity, int index)
	{
		try
		{
			entityList.add(index, mEntity);
		}
		catch (Exception e)
		{
			if(index > entityList.size())
			{
				index = entityList.size();
			}
			else if(index < 0)
			{
				index = 0;
			}
			entityList.add(index, mEntity);
		}
		mLayer.attachChild(mEntity, index);
	}
	
	/**
	 * Only entities in entityList are queued; detaching waits for the next update, so the entity
	 * stays drawn until then.
	 */
	public static void removeEntity(IEntity mEntity)
	{
		if(entityList.indexOf(mEntity) >= 0)
		{
			entityToRemoveList.add(mEntity);
		}
	}
	
	/**
	 * Makes toCard take the place of backCard. toCard is turned face down and its sprite copies
	 * the pose and visibility of backCard's sprite and takes its draw slot; then backCard is
	 * hidden and its sprite goes back to the pool of backCard's deckId.
	 */
	public static void replaceBackCard(Card backCard, Card toCard)
	{
		faceDown(toCard);
		Sprite toSprite = cardSprite.get(toCard);
		Sprite backSprite = cardSprite.get(backCard);
		if((toSprite != null) && (backSprite != null))
		{
			toSprite.setPosition(backSprite);
			toSprite.setRotation(backSprite.getRotation());
			toSprite.setScale(backSprite.getScaleX(), backSprite.getScaleY());
			toSprite.setIgnoreUpdate(backSprite.isIgnoreUpdate());
			if(backSprite.isVisible() && !toSprite.isVisible()) visibleCards.addBottom(toCard);
			toSprite.setVisible(backSprite.isVisible());
			// pos is read before toSprite is removed, so when toSprite came earlier the slot
			// shifts: from [toSprite, A, backSprite] pos is 2 and the result is [A, backSprite,
			// toSprite].
			int pos = entityList.indexOf(backSprite);
			entityList.remove(toSprite);
			if(pos != -1) entityList.add(pos, toSprite);
			doUpdateList = true;
			hide(backCard);
			if(backCard.deckId == 0)
			{
				backCardPool.recyclePoolItem(backSprite);
			}
			else
			{
				backCardPool2.recyclePoolItem(backSprite);
			}
		}
	}
	
	/**
	 * Like replaceBackCard with the roles named the other way: backCard's sprite takes pCard's
	 * pose and slot, and pCard is turned face down and hidden; its back sprite is not returned to
	 * a pool here.
	 */
	public static void replaceCard(Card pCard, Card backCard)
	{
		faceDown(pCard);
		Sprite toSprite = cardSprite.get(backCard);
		Sprite pSprite = cardSprite.get(pCard);
		if((toSprite != null) && (pSprite != null))
		{
			toSprite.setPosition(pSprite);
			toSprite.setRotation(pSprite.getRotation());
			toSprite.setScale(pSprite.getScaleX(), pSprite.getScaleY());
			toSprite.setIgnoreUpdate(pSprite.isIgnoreUpdate());
			if(pSprite.isVisible() && !toSprite.isVisible()) visibleCards.addBottom(backCard);
			toSprite.setVisible(pSprite.isVisible());
			int pos = entityList.indexOf(pSprite);
			entityList.remove(toSprite);
			if(pos != -1) entityList.add(pos, toSprite);
			hide(pCard);
			doUpdateList = true;
		}
	}
	
	/**
	 * Stops modifiers and restores colour and base scale on every mapped sprite, and also on the
	 * face sprites of face-down cards, which the map no longer holds; any pending reorder is
	 * dropped.
	 */
	public static void clean()
	{
		for(Map.Entry<Card, Sprite> entry : cardSprite.entrySet())
		{
			entry.getValue().clearEntityModifiers();
			entry.getKey().isFlipping = false;
			entry.getValue().setColor(1, 1, 1, 1);
			entry.getValue().setScale(cardScale);
			if(!entry.getKey().isFacedUp && entry.getKey().faceSprite != null)
			{
				entry.getKey().faceSprite.clearEntityModifiers();
				entry.getKey().faceSprite.setColor(1, 1, 1, 1);
				entry.getKey().faceSprite.setScale(cardScale);
			}
		}
		doUpdateList = false;
	}
	
	public static Sprite get(Card mCard)
	{
		return cardSprite.get(mCard);
	}
	
	/**
	 * Reverse lookup by a linear scan of the map; returns the first card whose sprite equals
	 * mSprite, or null.
	 */
	public static Card get(Sprite mSprite)
	{
		Iterator<Map.Entry<Card, Sprite>> iter = cardSprite.entrySet().iterator();
	    while(iter.hasNext())
	    {
	        Map.Entry<Card, Sprite> entry = iter.next();
	        if(entry.getValue().equals(mSprite))
	        {
				return entry.getKey();
			}
	    }
		return null;
	}
	
	/**
	 * Position and rotation are set every time; the sprite is made visible and the card added to
	 * visibleCards only if it was hidden.
	 */
	public static void show(Card mCard, float toX, float toY, float toRot)
	{
		Sprite sprite = cardSprite.get(mCard);
		if(sprite != null)
		{
			sprite.setPosition(toX, toY);
			sprite.setRotation(toRot);
			if(!sprite.isVisible())
			{
				sprite.setIgnoreUpdate(false);
			    sprite.setVisible(true);
			    visibleCards.addBottom(mCard);
			}
		}
	}
	
	public static void show(Card mCard, float toX, float toY, float toRot, boolean showOnUpdate)
	{
		Sprite sprite = cardSprite.get(mCard);
		if(sprite != null)
		{
			sprite.setPosition(toX, toY);
			sprite.setRotation(toRot);
			// With showOnUpdate the sprite is queued and becomes visible on the next update, while
			// its position is set now.
			if(showOnUpdate)
			{
				entityToShowList.add(sprite);
			}
			else if(!sprite.isVisible())
			{
				sprite.setIgnoreUpdate(false);
			    sprite.setVisible(true);
			    visibleCards.addBottom(mCard);
			}
		}
	}

	/**
	 * Turns the card face up first so show works on the face sprite; a card with no sprite is
	 * ignored.
	 */
	public static void showFacedUp(Card mCard, float toX, float toY, float toRot)
	{
		if(cardSprite.get(mCard) != null)
		{
			faceUp(mCard);
			show(mCard, toX, toY, toRot);
		}
	}
	
	public static void showFacedUp(Card mCard, float toX, float toY, float toRot, boolean showOnUpdate)
	{
		if(cardSprite.get(mCard) != null)
		{
			faceUp(mCard);
			show(mCard, toX, toY, toRot, showOnUpdate);
		}
	}
	
	/**
	 * Turns the card face down first, so the back sprite is the one placed and shown.
	 */
	public static void showFacedDown(Card mCard, float toX, float toY, float toRot)
	{
		if(cardSprite.get(mCard) != null)
		{
			faceDown(mCard);
			show(mCard, toX, toY, toRot);
		}
	}
	
	public static void showFacedDown(Card mCard, float toX, float toY, float toRot, boolean showOnUpdate)
	{
		if(cardSprite.get(mCard) != null)
		{
			faceDown(mCard);
			show(mCard, toX, toY, toRot, showOnUpdate);
		}
	}

	/**
	 * Only a visible sprite is changed: modifiers are cleared, the flip flag reset, scale returned
	 * to cardScale, and the card dropped from visibleCards.
	 */
	public static void hide(Card mCard)
	{
		if(cardSprite.get(mCard) != null)
		{
		    if(cardSprite.get(mCard).isVisible())
		    {
			    cardSprite.get(mCard).clearEntityModifiers();
			    mCard.isFlipping = false;
			    cardSprite.get(mCard).setVisible(false);
			    cardSprite.get(mCard).setScale(cardScale);
			    cardSprite.get(mCard).setIgnoreUpdate(true);
			    visibleCards.remove(mCard);
		    }
		}
	}
	
	/**
	 * Applies the same steps as hide(Card) to each card of mDeck.
	 */
	public static void hide(Deck mDeck)
	{
		mDeck.startLoop();
		while(mDeck.next())
		{
			if(cardSprite.get(mDeck.card) != null)
			{
			    if(cardSprite.get(mDeck.card).isVisible())
			    {
				    cardSprite.get(mDeck.card).clearEntityModifiers();
				    mDeck.card.isFlipping = false;
				    cardSprite.get(mDeck.card).setVisible(false);
				    cardSprite.get(mDeck.card).setScale(cardScale);
				    cardSprite.get(mDeck.card).setIgnoreUpdate(true);
				    visibleCards.remove(mDeck.card);
			    }
			}
		}
	}
	
	/**
	 * Walks visibleCards, so each card in it must have a mapped sprite; the deck is emptied
	 * afterwards with reset.
	 */
	public static void hideAll()
	{
		visibleCards.startLoop();
		while(visibleCards.next())
		{
			cardSprite.get(visibleCards.card).clearEntityModifiers();
			visibleCards.card.isFlipping = false;
			cardSprite.get(visibleCards.card).setVisible(false);
			cardSprite.get(visibleCards.card).setScale(cardScale);
			cardSprite.get(visibleCards.card).setIgnoreUpdate(true);
			
		}
		visibleCards.reset();
	}
	
	public static void hideAllExceptOne(Card mCard)
	{
		Sprite sprite = cardSprite.get(mCard);
		if(sprite != null)
		{
			// The card leaves visibleCards first so hideAll skips its sprite; it is then put back
			// if visible, or shown where it already stands.
			visibleCards.remove(mCard);
			hideAll();
			if(sprite.isVisible())
			{
				visibleCards.addBottom(mCard);
			}
			else
			{
				show(mCard, sprite.getX(), sprite.getY(), sprite.getRotation());
			}
		}
	}
	
	/**
	 * Cards with rank 0 are never turned. When the mapped sprite is a back sprite, the face sprite
	 * takes its pose, visibility and slot in entityList, the back sprite returns to the pool of
	 * the card's deckId, and the map then points at the face sprite.
	 */
	public static void faceUp(Card mCard)
	{
		Sprite sprite = cardSprite.get(mCard);
		if((sprite != null) && (mCard.rank != 0))
		{
			if(!mCard.isFacedUp)
			{
				if(sprite != mCard.faceSprite)
				{
					mCard.faceSprite.setPosition(sprite);
					mCard.faceSprite.setRotation(sprite.getRotation());
					mCard.faceSprite.setScale(sprite.getScaleX(), sprite.getScaleY());
					mCard.faceSprite.setIgnoreUpdate(sprite.isIgnoreUpdate());
					mCard.faceSprite.setVisible(sprite.isVisible());
					int pos = entityList.indexOf(sprite);
					entityList.remove(mCard.faceSprite);
					if(pos != -1) entityList.add(pos, mCard.faceSprite);
					doUpdateList = true;
					if(mCard.deckId == 0)
					{
						backCardPool.recyclePoolItem(sprite);
					}
					else
					{
						backCardPool2.recyclePoolItem(sprite);
					}
					cardSprite.put(mCard, mCard.faceSprite);
				}
				mCard.isFacedUp = true;
			}
		}
	}
	
	/**
	 * Takes a back sprite from the pool of the card's deckId and gives it the face sprite's pose,
	 * visibility and draw slot. The face sprite is then hidden but stays on the layer and in
	 * entityList. For a card already face down, only the flag is set.
	 */
	public static void faceDown(Card mCard)
	{
		if(cardSprite.get(mCard) != null)
		{
			if(mCard.isFacedUp)
			{
				Sprite backSprite;
				if(mCard.deckId == 0)
				{
					backSprite = backCardPool.obtainPoolItem();
				}
				else
				{
					backSprite = backCardPool2.obtainPoolItem();
				}
				backSprite.setPosition(mCard.faceSprite);
				backSprite.setRotation(mCard.faceSprite.getRotation());
				backSprite.setScale(mCard.faceSprite.getScaleX(), mCard.faceSprite.getScaleY());
				backSprite.setIgnoreUpdate(mCard.faceSprite.isIgnoreUpdate());
				backSprite.setVisible(mCard.faceSprite.isVisible());
				int pos = entityList.indexOf(mCard.faceSprite);
				entityList.remove(backSprite);
				if(pos != -1) entityList.add(pos, backSprite);
				doUpdateList = true;
				mCard.faceSprite.setVisible(false);
				mCard.faceSprite.setIgnoreUpdate(true);
				cardSprite.put(mCard, backSprite);
			}
			mCard.isFacedUp = false;
		}
	}
	
	/**
	 * Scale is relative to cardScale: with cardScale 0.5 and mScale 1.2 the sprite gets 0.6.
	 */
	public static void setScale(Card mCard, float mScale)
	{
		if(cardSprite.get(mCard) != null)
		{
			final float newScale = cardScale * mScale;
			CardSpriteManager.get(mCard).setScale(newScale);
		}
	}
	
	/**
	 * Null or empty decks are skipped, and so are cards without a sprite.
	 */
	public static void setScale(Deck mDeck, float mScale)
	{
		if((mDeck != null) && (mDeck.numCards > 0))
		{
			final float newScale = cardScale * mScale;
			mDeck.startLoop();
			while(mDeck.next() != false)
			{
				if(CardSpriteManager.get(mDeck.card) != null)
				{
					CardSpriteManager.get(mDeck.card).setScale(newScale);
				}
			}
		}
	}
	
	/**
	 * Moves the sprite to the end of entityList, so after the next update it is drawn last, above
	 * the others.
	 */
	public static void setTop(Card mCard)
	{
		if(cardSprite.get(mCard) != null)
		{
			entityList.remove(cardSprite.get(mCard));
			entityList.add(cardSprite.get(mCard));
			doUpdateList = true;
		}
	}
	
	public static void setTop(IEntity mEntity)
	{
		if(mEntity != null)
		{
			if(entityList.indexOf(mEntity) >= 0)
			{
				entityList.remove(mEntity);
				entityList.add(mEntity);
				doUpdateList = true;
			}
		}
	}
	
	/**
	 * Moves the sprite to index 0, drawn first and so beneath the others.
	 */
	public static void setBottom(Card mCard)
	{
		if(cardSprite.get(mCard) != null)
		{
			entityList.remove(cardSprite.get(mCard));
			entityList.add(0, cardSprite.get(mCard));
			doUpdateList = true;
		}
	}
	
    /**
     * The sprite is removed before inserting, so pIndex counts positions without it; out-of-range
     * values are clamped, e.g. with 4 other entries, 9 becomes 4.
     */
    public static void setAt(Card mCard, int pIndex)
    {
		if(cardSprite.get(mCard) != null)
		{
			entityList.remove(cardSprite.get(mCard));
			try
			{
				entityList.add(pIndex, cardSprite.get(mCard));
			}
			catch (Exception e)
			{
				if(pIndex > entityList.size())
				{
					pIndex = entityList.size();
				}
				else if(pIndex < 0)
				{
					pIndex = 0;
				}
				entityList.add(pIndex, cardSprite.get(mCard));
			}
			doUpdateList = true;
		}
	}
	
	/**
	 * These four level methods only call setTop or setBottom.
	 */
	public static void setTopHighLevel(Card mCard)
	{
		setTop(mCard);
	}
	
	public static void setBottomHighLevel(Card mCard)
	{
		setBottom(mCard);
	}
	
	public static void setTopLowLevel(Card mCard)
	{
		setTop(mCard);
	}
	
	public static void setBottomLowLevel(Card mCard)
	{
		setBottom(mCard);
	}
	
	public static void resetLowLevel()
	{
		levelIndex = -1;
	}
	
	/**
	 * Records the last index of entityList: 9 with 10 entries, and -1 with none, the same value
	 * resetLowLevel sets.
	 */
	public static void setLowLevel()
	{
		levelIndex = entityList.size() - 1;
	}
}
