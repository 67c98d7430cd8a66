// Plain stand-in for AndEngine's BaseActivity (org.anddev.andengine, GLES1 API).
package org.anddev.andengine.ui.activity;

import android.app.Activity;

public abstract class BaseActivity extends Activity {
}
