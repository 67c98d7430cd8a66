/*
 * Holds global animation timings as static fields picked from three-entry tables indexed by FAST
 * (0), NORMAL (1) or SLOW (2). setDuration sets the throw, move and flip timings from one level.
 * It sets the dealing group (deal, cut, shuffle, card spacing) from dealingDuration when that
 * names a level, and otherwise from the same level. setDealingDuration stores that override and
 * recomputes only the dealing group, so either call order gives the same result.
 */
package com.galrelio.library.cards.animation;

public class AnimationSpeed {

	/*RÁPIDA - 0. média - 1. lenta - 2. padrão - -1*/
	public static final int SLOW = 2 ;
	public static final int NORMAL= 1 ;
	public static final int FAST = 0 ;
	public static final int DEFAULT = -1 ;

	private static final float[] CARD_THROW = { 0.4f,	0.8f, 1.2f} ;
	public static final float[] CARD_MOVE = { 0.4f,	0.9f, 1.4f} ;
	private static final float[] ANIM_DIST_CARDS_PADRAO = {0.08f,0.5f,2f} ;
	private static final float[] ANIM_FLIP_PADRAO = {0.1f, 0.2f, 0.4f} ;
	private static final float[] ANIM_SHUFFLE_PADRAO = {0.1f, 0.2f, 0.4f} ;
	private static final int[] TICK_SHUFFLE = {4,8,24} ;
	private static final int[] TICK_CUT = {4,4,4} ;
	public static final float CARD_TO_PILE = 0.15f ;
	public static final float TICK = 0.25f ;
	
	public static float cardThrow = CARD_THROW[NORMAL] ;
	public static float cardMove = CARD_MOVE[NORMAL];
	public static float cardDeal = CARD_MOVE[NORMAL];
	public static float animFlip = ANIM_FLIP_PADRAO[NORMAL];
	public static float animShuffle = ANIM_SHUFFLE_PADRAO[NORMAL];
	public static int tickShuffle = TICK_SHUFFLE[NORMAL];
	public static int tickCut = TICK_CUT[NORMAL];
	public static float animDistCards = ANIM_DIST_CARDS_PADRAO[NORMAL];
	/**
	 * DEFAULT here means the dealing group follows the level last set by setDuration.
	 */
	public static int dealingDuration = DEFAULT;

	private static int type = NORMAL;

	public static void setDuration(int mType){

		if(mType != SLOW && mType != NORMAL && mType!= FAST){
			mType = NORMAL ;
		}
		type = mType;

		cardThrow = CARD_THROW[mType] ;
		cardMove = CARD_MOVE[mType];
		animFlip = ANIM_FLIP_PADRAO[mType];

		//A distribuição usa dealingDuration quando definida
		if(dealingDuration != 	DEFAULT)
		{
			mType = dealingDuration;

			// dealingDuration is public, so a directly assigned value that is no level falls back
			// to the general level instead of indexing past the tables.
			if(mType != SLOW && mType != NORMAL && mType!= FAST)
			{
				mType = type;
			}
		}
		cardDeal = CARD_MOVE[mType];
		tickCut = TICK_CUT[mType];
		tickShuffle = TICK_SHUFFLE[mType];
		animDistCards = ANIM_DIST_CARDS_PADRAO[mType];
		animShuffle = ANIM_SHUFFLE_PADRAO[mType];
	}

	public static void setDealingDuration(int mType)
	{
		// Unknown values become DEFAULT, so passing 5 clears the override and restores the dealing
		// timings from the stored general level.
		if(mType != SLOW && mType != NORMAL && mType!= FAST && mType != DEFAULT)
		{
			mType = DEFAULT ;
		}

		dealingDuration = mType;

		if(mType == DEFAULT)
		{
			cardDeal = CARD_MOVE[type];
			tickCut = TICK_CUT[type];
			tickShuffle = TICK_SHUFFLE[type];
			animDistCards = ANIM_DIST_CARDS_PADRAO[type];
			animShuffle = ANIM_SHUFFLE_PADRAO[type];
		}
		else
		{
			cardDeal = CARD_MOVE[mType];
			tickCut = TICK_CUT[mType];
			tickShuffle = TICK_SHUFFLE[mType];
			animDistCards = ANIM_DIST_CARDS_PADRAO[mType];
			animShuffle = ANIM_SHUFFLE_PADRAO[mType];
		}
	}

	private AnimationSpeed(){}

}
