package com.lormeren.ui.button;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public class ButtonClickManager
{
	private ArrayList<ButtonSprite> buttons = new ArrayList<ButtonSprite>(); // List containing buttons.
	private boolean enabled = true;
	
	// Returns a touch listener for the scene.
	public Scene.IOnSceneTouchListener	getTouchListener()
	{
		// Each call builds a listener with its own selection and move counter over the shared
		// button list. It always returns true, so touches are consumed even while disabled.
		return
			new Scene.IOnSceneTouchListener()
			{									
				int i, j, total; // Loop counters and last button index.
				int x, y, xM; // Used for storing the current touch x and y position. xM is x relative to the selected button.
				int num = 0, targetNum = 5;
				ButtonSprite selected = null; // The current button that is touched.
				boolean buttonTouched; // Flag that tells us if any button has been touched.
				float multipleStateDeltaX = 0; // The width of each state region for a button with multiple states.

				public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent)
				{
					if (enabled)
					{				
						total = buttons.size() - 1;
						x = (int) pSceneTouchEvent.getX(); y = (int) pSceneTouchEvent.getY();

						switch(pSceneTouchEvent.getAction())
						{
							// When a touch is down we need to see if we should make the button active.
							case TouchEvent.ACTION_DOWN:				
								// Scans from the last added button down, so when buttons overlap
								// the most recently added one wins.
								for (i = total; i >= 0; i--)
								{								
									if (buttons.get(i).isEnabled && buttons.get(i).contains(x, y))
									{
										selected = buttons.get(i);
										if (selected.numMultipleStates == 0) // If no multiple state (i.e., not double or more state)
											selected.changeState(selected.STATE_ACTIVE);
										else // If multiple state is on
										{			
											// The button is split into numMultipleStates + 1 equal
											// strips: strip 0 is the active state and strip k is
											// extra state k. E.g. width 300 with 2 extra states
											// gives strips of 100, and an x offset of 150 selects
											// state 1. A touch right of the button matches no
											// strip and leaves the state unchanged.
											multipleStateDeltaX = selected.getWidthScaled() / (selected.numMultipleStates + 1);
											xM = (int) (x - selected.getX());
											for (j = 1; j <= selected.numMultipleStates + 1; j++) if (xM < j * multipleStateDeltaX) 
											{
												selected.changeMultipleState(j - 1);
												break;
											}
										}
										break;
									}
								}		

								break;							

							case TouchEvent.ACTION_UP:
								if (selected != null)
								{
									// Read before changeState, which can reset activeMultipleState
									// to 0 and lose the chosen state.
									int state = selected.activeMultipleState; // Get the active state.
									selected.changeState(selected.STATE_NORMAL);
									selected.doCallback(state);
									selected = null;
								}

								break;

							case TouchEvent.ACTION_MOVE:
								num++;
								if (num >= targetNum) // Only every targetNum-th move event is processed.
								{
									num = 0;
									buttonTouched = false;
									for (i = total; i >= 0; i--)
									{
										// A disabled button under the finger still drops the
										// current selection and counts as touched.
										if (buttons.get(i).contains(x, y))
										{							
											if (selected != null)
											{
												selected.changeState(selected.STATE_NORMAL); // Remove the last touched button's state
												selected = null;
											}		

											if (buttons.get(i).isEnabled) // Make it active.
											{
												selected = buttons.get(i);
												if (selected.numMultipleStates == 0) // Is the current button a double state or a single state?
													selected.changeState(selected.STATE_ACTIVE);
												else // We are talking about a button with more than 1 state, so let's select the right state based on the touch position
												{		
													multipleStateDeltaX = selected.getWidthScaled() / (selected.numMultipleStates + 1);
													xM = (int) (x - selected.getX());
													for (j = 1; j <= selected.numMultipleStates + 1; j++) if (xM < j * multipleStateDeltaX) 
													{
														selected.changeMultipleState(j - 1);
														break;
													}
												}
											}		
											buttonTouched = true;							
											break;
										}
									}
									// None of the buttons was touched, so release the selected one.
									if (!buttonTouched &&
											selected != null)
									{	
										selected.changeState(selected.STATE_NORMAL); // Remove the last touched button's state
										selected = null;
									}
					
								}
								break;
						}
					}
					return true;
				}
			};
	}
	
	// Adds a button to the touch manager.
    public void addButton(ButtonSprite pButton)
    {
    	buttons.add(pButton);
    }

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
