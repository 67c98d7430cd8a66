// Plain stand-in for AndEngine's FontManager (org.anddev.andengine, GLES1 API): remembers what is loaded, uploads nothing.
package org.anddev.andengine.opengl.font;

import java.util.HashSet;

public class FontManager {
	private final HashSet<Font> mFontsManaged = new HashSet<Font>();

	public synchronized void loadFont(final Font pFont) {
		this.mFontsManaged.add(pFont);
	}
}
