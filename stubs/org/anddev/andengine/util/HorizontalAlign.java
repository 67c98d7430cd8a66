// Plain stand-in for AndEngine's HorizontalAlign (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.util;

public enum HorizontalAlign {
	CENTER
}
