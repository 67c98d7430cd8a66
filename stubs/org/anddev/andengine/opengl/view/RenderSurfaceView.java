// Plain stand-in for AndEngine's RenderSurfaceView (org.anddev.andengine, GLES1 API): hands its touches and size to the engine.
package org.anddev.andengine.opengl.view;

import android.content.Context;

import org.anddev.andengine.engine.Engine;

public class RenderSurfaceView extends GLSurfaceView {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public void setRenderer(final Engine pEngine) {
		this.mEngine = pEngine;
		this.setOnTouchListener(pEngine);
	}

	@Override
	protected void onSizeChanged(final int pWidth, final int pHeight, final int pOldWidth, final int pOldHeight) {
		super.onSizeChanged(pWidth, pHeight, pOldWidth, pOldHeight);
		if (this.mEngine != null) {
			this.mEngine.setSurfaceSize(pWidth, pHeight);
		}
	}
}
