package com.lormeren.ui.button;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/***************************************************************
A button object can contain multiple states.
Texture positions are stored as 0 = NORMAL, 1 = ACTIVE,
2 = DISABLED, and additional states are stored from index 3
onwards (3..2 + numMultipleStates).
***************************************************************/
public class ButtonSprite extends Sprite
{
	public static final int STATE_NORMAL = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DISABLED = 2;	
	
	public static final int STATE_MULTIPLE = 2;	
	
	/**
	 * Indexes 0 to 2 hold the normal, active and disabled positions and 3 to 7 hold the extra
	 * states, so at most five extra states fit.
	 */
	public int[] textureRegionX = { 0, 0, 0, 0, 0, 0, 0, 0 };
	public int[] textureRegionY = { 0, 0, 0, 0, 0, 0, 0, 0 };

	public IButtonCallBack callBack;
	public int	state;
	public boolean	hasDisabledStateTexture;
	private boolean	hasTextureActiveState;
	public boolean	isEnabled;
	
	private boolean isSelected;
	private boolean isTouchedDown;
	
	public int numMultipleStates;
	public int activeMultipleState;
	public ArrayList<IButtonCallBack> multipleStateCallback;
	/**********************************************************
	 * Basic constructor for a single state button
	 *********************************************************/
	public ButtonSprite(TextureRegion pTextureRegion, IButtonCallBack pCallBack)
	{
		super(0,0,pTextureRegion.getWidth(),pTextureRegion.getHeight(),pTextureRegion);
		
		callBack = pCallBack;
		
		state = STATE_NORMAL;
		
		textureRegionX[STATE_NORMAL] = pTextureRegion.getTexturePositionX();
		textureRegionY[STATE_NORMAL] = pTextureRegion.getTexturePositionY();
		
		hasDisabledStateTexture = false;
		
		isEnabled = true;
		
		numMultipleStates = 0;
		activeMultipleState = 0;
		
		multipleStateCallback = new ArrayList<IButtonCallBack>();
		
		hasTextureActiveState = false;
	}
	
	/**********************************************************
	 * Constructor for Button Sprite with an active state texture
	 **********************************************************/
	public ButtonSprite(TextureRegion pTextureRegion, int activeTextureX, int activeTextureY, IButtonCallBack pCallback)
	{				
		this(pTextureRegion,pCallback);
		
		textureRegionX[STATE_ACTIVE] = activeTextureX;
		textureRegionY[STATE_ACTIVE] = activeTextureY;
		hasTextureActiveState = true;
	}
	
	/********************************************************************************
	 * Add the position of a disabled texture in to the array
	 ********************************************************************************/
	public void addDisabledTexturePosition(int disabledTextureX, int disabledTextureY)
	{
		textureRegionX[STATE_DISABLED] = disabledTextureX;
		textureRegionY[STATE_DISABLED] = disabledTextureY;
		hasDisabledStateTexture = true;
	}
	
	/*****************************************************************************************
	 * Enable function
	 * If you have a disabled state texture it will apply the texture position 
	 * if not it just changes the colour of the sprite for disabled = tint grey
	 ******************************************************************************************/
	public void	enable(boolean doEnable)
	{
		// if the disabled texture exists then we will push the texture as this is our disabled state
		// otherwise we're just going to change the colour of the button 
		if(hasDisabledStateTexture)
		{
			// Only a change of enabled state does anything; repeated calls with the same value do
			// nothing.
			if(doEnable == false)
			{
				if(isEnabled == true)
				{
					getTextureRegion().setTexturePosition(textureRegionX[STATE_DISABLED], textureRegionY[STATE_DISABLED]);
					state = STATE_DISABLED;
					isEnabled = false;
				}
				
			}
			else
			{
				if(isEnabled == false)
				{
					getTextureRegion().setTexturePosition(textureRegionX[STATE_NORMAL], textureRegionY[STATE_NORMAL]);
					state = STATE_NORMAL;
					isEnabled = true;
				}
			}
		}
		else
		{
			if(doEnable == false)
			{
				if(isEnabled == true)
				{
					setColor(0.5f,0.5f,0.5f);
					state = STATE_DISABLED;
					isEnabled = false;
				}
				
			}
			else
			{
				if(isEnabled == false)
				{
					setColor(1,1,1);
					state = STATE_NORMAL;
					isEnabled = true;
				}
			}
		}
	}
	
	public void	addMultipleState(int textureX, int textureY, IButtonCallBack pCallback)
	{
		// Incremented first, so the first extra state is stored at index 3 and its callback at
		// list index 0. A sixth call runs past the array and throws
		// ArrayIndexOutOfBoundsException.
		numMultipleStates++;				
		textureRegionX[numMultipleStates + 2] = textureX;
		textureRegionY[numMultipleStates + 2] = textureY;
		
		multipleStateCallback.add(pCallback);
	}
	
	/**********************************************************
	 * Toggle the state 
	 **********************************************************/
	public void toggleState()
	{
		if(state == ButtonSprite.STATE_NORMAL)
		{
			changeState(ButtonSprite.STATE_ACTIVE);
			state = ButtonSprite.STATE_ACTIVE;
		}
		else
		{
			changeState(ButtonSprite.STATE_NORMAL);
			if (state == ButtonSprite.STATE_ACTIVE) state = ButtonSprite.STATE_NORMAL;
		}
		
		// Reset here because the tint path of changeState leaves it untouched.
		activeMultipleState = 0;
	}
		
	/**********************************************************
	 * Changes the state of a button
	 **********************************************************/
	public void changeState(int newState)
	{
		// With an active texture, only NORMAL and ACTIVE are applied and both reset
		// activeMultipleState; other values are ignored. Without one, ACTIVE is a grey tint, any
		// other value clears the tint, and state and activeMultipleState are left as they are.
		if (hasTextureActiveState)
		{
			if (newState == STATE_NORMAL || newState == STATE_ACTIVE)
			{
				this.getTextureRegion().setTexturePosition(textureRegionX[newState], textureRegionY[newState]);
				state = newState;
				
				activeMultipleState = 0;
			}
		}
		else
		{
			if (newState == STATE_ACTIVE) this.setColor(0.5f, 0.5f, 0.5f);
			else this.setColor(1, 1, 1);
		}
	}
	
	public void changeMultipleState(int stateID)
	{
		if (numMultipleStates != 0) // button has actual multiples
		{
			// 0 is the plain active state, and 1 to numMultipleStates map to texture index stateID
			// + 2, e.g. 1 to index 3. Other values, and buttons with no extra states, are ignored.
			if (stateID == 0) changeState(STATE_ACTIVE); // If state = 0, change it to active state
			else if (stateID <= numMultipleStates)
			{
				this.getTextureRegion().setTexturePosition(textureRegionX[stateID + 2], textureRegionY[stateID + 2]);
				state = STATE_MULTIPLE;
				activeMultipleState = stateID;
			}
		}
	}
	
	public void doCallback(int pMultipleState)
	{
		// 0 runs the main callback, and k runs the callback added by the k-th addMultipleState.
		// Exceptions from that lookup or callback are printed and swallowed; the main callback is
		// not wrapped.
		if (pMultipleState == 0)
		{
			callBack.onClick();
		}
		else
		{
			try
			{
				multipleStateCallback.get(pMultipleState - 1).onClick();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	// When the sprite is touched.
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		if(isEnabled == true)
		{
			switch(pSceneTouchEvent.getAction())
			{
				// Only a touch that starts on the button is tracked, and ACTION_UP fires the
				// callback only if the finger is still over it.
				case TouchEvent.ACTION_DOWN:
					changeState(ButtonSprite.STATE_ACTIVE);
					isTouchedDown = true;

					isSelected = true;
					break;
					
				case TouchEvent.ACTION_UP:					
					if (isSelected)
					{
						changeState(ButtonSprite.STATE_NORMAL);
						isSelected = false;
						
						callBack.onClick();
					}
					isTouchedDown = false;

					break;
					
				case TouchEvent.ACTION_MOVE:
					if (isTouchedDown) // Did we touch the button first?
					{
						// Bounds use the unscaled local size and are exclusive, so a move exactly
						// on an edge counts as outside.
						if (pTouchAreaLocalX < this.getWidth() && pTouchAreaLocalX > 0 && pTouchAreaLocalY < this.getHeight() && pTouchAreaLocalY > 0)
						{
							if (!isSelected)
							{
								changeState(ButtonSprite.STATE_ACTIVE);
								isSelected = true;
							}
						}
						else
						{
							if (isSelected)
							{
								changeState(ButtonSprite.STATE_NORMAL);
								isSelected = false;
							}
						}
					}
					break;
					
				// A cancelled touch resets the look without a callback.
				case TouchEvent.ACTION_CANCEL:
					changeState(ButtonSprite.STATE_NORMAL);
					isSelected = false;
					isTouchedDown = false;
					break;
			}
			
		}
		// Returns true even when disabled, so the touch is consumed either way.
		return true;
	}	
}
