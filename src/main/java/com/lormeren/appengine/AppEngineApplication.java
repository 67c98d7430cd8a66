package com.lormeren.appengine;

import android.app.Application;

/**
 * The application class of an app built on AppEngine.
 */
public class AppEngineApplication extends Application {
}
