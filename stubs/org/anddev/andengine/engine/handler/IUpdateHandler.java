// Plain stand-in for AndEngine's IUpdateHandler (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
