/*
 * Shows an online ranking page for one game inside a WebView, with a toolbar whose menu switches
 * between 2-player and 4-player rankings. onCreate reads the game name from the launching Intent,
 * builds the WebViewClient, and loads the URL that getUrl fills from the player id, game name,
 * language code and currentNumPlayers. The menu handlers change currentNumPlayers and reload
 * through getUrl. A missing game name or a failed page load ends in a managed dialog whose button
 * closes the activity.
 */
package com.galrelio.ranking;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.ImmersiveUtil;
import com.galrelio.util.HostSettings;

public class WebRankingActivity extends AppCompatActivity {
	
	/**
	 * Template with four %s slots that getUrl fills in order: userId, gameName, lang and
	 * numPlayersRanking; maxResults stays fixed at 100.
	 */
	private static final String RANKING_URL = HostSettings.resolve("https://www.cardgames.example/topranking/mobile.do?action=view&userId=%s&gameName=%s&lang=%s&maxResults=100&numPlayersRanking=%s");
 
    private WebView webView;
    private WebViewClient webViewClient;
    private ProgressBar loading;
    private String gameName;
    private String playerId;
    /**
     * Ranking size sent as numPlayersRanking; it starts at "2", and only the menu handlers change
     * it, to "2" or "4".
     */
    private String currentNumPlayers = "2";
    
    /**
     * Ids passed to showDialog and matched in onCreateDialog to build the matching alert.
     */
    private static final int DIALOG_ERROR = 1;
    private static final int DIALOG_ERROR_NO_CONNECTION = 2;
 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_loading_close);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Without a "gameName" extra, gameName stays null, so the else branch shows DIALOG_ERROR
        // instead of loading a page.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	gameName = extras.getString("gameName");
        }
        // The client is built here so it exists before setWebViewClient uses it below.
        createWebViewClient();
        if (gameName != null) {
        	// A null player id becomes "", so the formatted URL gets an empty userId rather than
        	// the text "null".
        	playerId = GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext()) != null ? GalrelioPlayerManager.INSTANCE.getPlayerId(getApplicationContext()) : "";
            webView = (WebView) findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebViewClient(webViewClient);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.loadUrl(getUrl());
            // loading is assigned only on this path, which is also the only path that starts a
            // page load and so can reach onPageFinished.
            loading = (ProgressBar) findViewById(R.id.loading);
        } else {
        	showDialog(DIALOG_ERROR);
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.ranking);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ImmersiveUtil.hideSystemUI(getWindow());
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies immersive mode each time the window regains focus, such as after a dialog or
        // the menu closes.
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ranking_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // Each size choice checks its item, stores the size and reloads, so getUrl picks up the
        // new value; for example, the four-player item yields numPlayersRanking=4.
        if (item.getItemId() == R.id.two_players_button) {
            item.setChecked(true);
            currentNumPlayers = "2";
            webView.loadUrl(getUrl());
        } else if (item.getItemId() == R.id.four_player_button) {
            item.setChecked(true);
            currentNumPlayers = "4";
            webView.loadUrl(getUrl());
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
 
    private void createWebViewClient() {
        webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	loading.setVisibility(View.INVISIBLE);
            	super.onPageFinished(view, url);
            }
             
            // Hides the page and shows the no-connection dialog, whose button closes the activity.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	webView.setVisibility(View.INVISIBLE);
            	showDialog(DIALOG_ERROR_NO_CONNECTION);
            }
        };
    }
    
    public void onClickExit(View v) {
    	GameSoundsManager.INSTANCE.playAction();
    	finish();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog alert = null;
    	
    	switch (id) {
        case DIALOG_ERROR:
        	alert = DialogManager.INSTANCE.getAlert(this, false,
        			getResources().getString(R.string.error),
        			getString(R.string.could_not_open_ranking), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// removeDialog drops the cached managed dialog, so a later showDialog
							// with this id builds a fresh one through onCreateDialog.
							removeDialog(DIALOG_ERROR);
							finish();
						}
					});
            break;
        case DIALOG_ERROR_NO_CONNECTION:
        	alert = DialogManager.INSTANCE.getAlert(this, false,
        			getResources().getString(R.string.error),
        			getResources().getString(R.string.store_connection_error), 
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							removeDialog(DIALOG_ERROR_NO_CONNECTION);
							finish();
						}
					});
            break;
    	}
    	
    	return alert;
    }
    
    /**
     * Values go into the template as given, in the order of its %s slots; the language comes from
     * the language_code string resource.
     */
    private String getUrl() {
    	return String.format(RANKING_URL, playerId, gameName, 
    			getString(R.string.language_code), currentNumPlayers);
    }
 
}
