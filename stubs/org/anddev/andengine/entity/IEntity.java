// Plain stand-in for AndEngine's IEntity (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.entity;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.modifier.IEntityModifier;

/**
 * Declares only part of AndEngine's IEntity, which also has, among others, setAlpha and
 * getRotation.
 */
public interface IEntity extends IUpdateHandler {
	IEntity getParent();

	void setParent(IEntity pEntity);

	float getX();

	float getY();

	void setPosition(float pX, float pY);

	void setRotation(float pRotation);

	float getScaleX();

	void setScale(float pScale);

	void setColor(float pRed, float pGreen, float pBlue, float pAlpha);

	boolean isVisible();

	void setVisible(boolean pVisible);

	void setIgnoreUpdate(boolean pIgnoreUpdate);

	int getChildCount();

	void attachChild(IEntity pEntity) throws IllegalStateException;

	boolean attachChild(IEntity pEntity, int pIndex) throws IllegalStateException;

	boolean detachChild(IEntity pEntity);

	boolean setChildIndex(IEntity pEntity, int pIndex);

	void registerEntityModifier(IEntityModifier pEntityModifier);

	void clearEntityModifiers();
}
