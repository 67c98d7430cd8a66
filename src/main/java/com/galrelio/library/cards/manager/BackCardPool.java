/*
 * A pool of card-back sprites built on AndEngine's GenericPool. Each sprite it creates is hidden,
 * set to ignore updates, attached to the given layer and appended to the shared entity list.
 * Recycling only hides the sprite, so it stays a child of the layer. Obtaining it restores its
 * defaults and reapplies the card scale about the top-left corner.
 */
package com.galrelio.library.cards.manager;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.pool.GenericPool;

public class BackCardPool extends GenericPool<Sprite>
{
	private TextureRegion backTextureRegion;
	private IEntity layer;
	private ArrayList<IEntity> entityList;
	private float cardScale;
	
	public BackCardPool(TextureRegion mBackTextureRegion, float mCardScale, IEntity mLayer, ArrayList<IEntity> mEntityList, int pInitialSize)
	{
		backTextureRegion = mBackTextureRegion;
		cardScale = mCardScale;
		layer = mLayer;
		entityList = mEntityList;
		// Allocation runs only after the fields are set, because onAllocatePoolItem reads the
		// texture, scale, layer and list.
		super.batchAllocatePoolItems(pInitialSize);
	}
	
    /**
     * This is the only place a sprite is attached and added to the list, once per new pool item.
     */
    @Override
	protected Sprite onAllocatePoolItem()
	{
	    Sprite out = new Sprite(0.0f, 0.0f, backTextureRegion);
	    out.setRotationCenter(0.0f, 0.0f);
	    out.setScaleCenter(0.0f, 0.0f);
	    out.setScale(cardScale);
		out.setVisible(false);
		out.setIgnoreUpdate(true);
		layer.attachChild(out);
		entityList.add(out);
		return out;
	}
    
    @Override
	protected void onHandleRecycleItem(Sprite mBackSprite)
    {
    	mBackSprite.setIgnoreUpdate(true);
    	mBackSprite.setVisible(false);
    }
    
    @Override
    protected void onHandleObtainItem(Sprite mBackSprite)
    {
	    // The scale and centres are set after reset, which restores the sprite's defaults.
	    mBackSprite.reset();
	    mBackSprite.clearEntityModifiers();
	    mBackSprite.setRotationCenter(0.0f, 0.0f);
	    mBackSprite.setScaleCenter(0.0f, 0.0f);
	    mBackSprite.setScale(cardScale);
    }
}
