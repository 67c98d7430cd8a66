package com.lormeren.ui.button;

/***************************************************************
Called when a ButtonSprite is clicked.
***************************************************************/
public interface IButtonCallBack
{
	void onClick();
}
