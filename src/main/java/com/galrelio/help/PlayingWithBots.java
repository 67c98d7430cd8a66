/*
 * Shows a bundled HTML help page about playing against bots in a full-screen WebView with zoom
 * controls, under a toolbar. JavaScript is left at the WebView default. A WebViewClient turns
 * links that start with the tutorial scheme into a switch to BuracoTutorial and closes this
 * screen. Up navigation and the exit button finish the activity, and the options button finishes
 * it and opens OptionsActivity. System bars are hidden at creation and again whenever the window
 * regains focus.
 */
package com.galrelio.help;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.tutorial.BuracoTutorial;
import com.galrelio.util.ImmersiveUtil;

public class PlayingWithBots extends AppCompatActivity {
    
    private WebView webView; 
    private WebViewClient webViewClient;
    private TextView helpName;
    private ImageButton optButton, exitButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_loading_close);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
       	// Creates webViewClient. It must run before setWebViewClient below, or a null client would be
       	// installed.
       	createWebViewClient();
        
        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.getSettings().setSaveFormData(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        // The page is read from the app's assets. The client is set on the next line, in the same
        // onCreate call.
        this.webView.loadUrl("file:///android_asset/jogando-sozinho.html");
        this.webView.setWebViewClient(webViewClient);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar may return null, so the title and Up arrow are set only when a bar
        // is present.
        if(null != getSupportActionBar()) {
            getSupportActionBar().setTitle(R.string.playing_with_bots);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Hides the system bars again on each return of focus, since a dialog or another window
        // may have shown them.
        if(hasFocus) {
            ImmersiveUtil.hideSystemUI(this.getWindow());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean result = false;

        // The toolbar's Up arrow reports android.R.id.home: it finishes and returns true, and any
        // other item goes to the superclass.
        if(android.R.id.home == itemId) {
            finish();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
	
	/**
	 * Builds the WebViewClient stored in webViewClient, which turns tutorial links in the help page into a
	 * switch to BuracoTutorial.
	 */
	private void createWebViewClient() {
		this.webViewClient = new WebViewClient() {
			
			@Override
			public void onLoadResource(WebView view, String url) {
				
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("jogatinahelp://tutorial")) {
					webView.stopLoading();
					// Finishes before starting BuracoTutorial with CLEAR_TOP, so the help screen
					// is not left beneath the tutorial.
					finish();
                    startActivity(new Intent(PlayingWithBots.this, BuracoTutorial.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
				// False is returned for every URL, so the WebView also continues the navigation
				// itself.
				return false;
			}
		};
	}
    
    public void onClickOptions(View v) {
        // Plays the click sound, closes this screen and opens OptionsActivity. CLEAR_TOP reuses
        // one already in the task and drops any activities above it.
        GameSoundsManager.INSTANCE.playAction();
        finish();
        startActivity(new Intent(PlayingWithBots.this, OptionsActivity.class)
            	.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    
    public void onClickExit(View v) {
        // Plays the click sound and closes the screen.
        GameSoundsManager.INSTANCE.playAction();
        finish();
    }

}
