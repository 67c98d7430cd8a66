// Plain stand-in for AndEngine's GLHelper (org.anddev.andengine, GLES1 API): nothing is drawn, so GL state is left alone.
package org.anddev.andengine.opengl.util;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
	public static void enableDither(final GL10 pGL) {
	}
}
