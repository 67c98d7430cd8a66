// Plain stand-in for AndEngine's GLSurfaceView (org.anddev.andengine, GLES1 API): a SurfaceView that renders nothing.
package org.anddev.andengine.opengl.view;

import android.content.Context;
import android.view.SurfaceView;

public class GLSurfaceView extends SurfaceView {
	public GLSurfaceView(final Context pContext) {
		super(pContext);
	}
}
