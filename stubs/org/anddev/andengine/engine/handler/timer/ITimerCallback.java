// Plain stand-in for AndEngine's ITimerCallback (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.engine.handler.timer;

public interface ITimerCallback {
	void onTimePassed(TimerHandler pTimerHandler);
}
