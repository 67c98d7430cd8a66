/*
 * Shows a terms page, loaded from an address resolved through HostSettings, in a full-screen
 * WebView under a toolbar. onCreate builds the WebViewClient, configures the WebView, starts the
 * load, then sets up the toolbar. The client hides the progress bar when a page finishes. On a
 * load error it hides the WebView and raises a managed dialog whose button closes the activity. Up
 * navigation, the exit button and that dialog all end in finish(), and the options button finishes
 * and then opens OptionsActivity.
 */
package com.galrelio.help;

import android.app.Dialog;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.util.ImmersiveUtil;
import com.galrelio.util.HostSettings;

public class AgreementDelas extends AppCompatActivity {
    
    /**
     * Id used with the managed dialog API: showDialog passes it to onCreateDialog, so both must
     * use this same value.
     */
    private static final int DIALOG_ERROR_NO_CONNECTION = 0x1;
    
    private WebView webView;
    private WebViewClient webViewClient;
    private ProgressBar loading;
    private TextView helpName;
    private ImageButton optButton, exitButton;

    /**
     * Computed once when the class is initialised, so every instance of this screen loads the same
     * address.
     */
    private static final String TERMS_URL = HostSettings.resolve("http://www.cardgames.example/mobile/terms.do");
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_loading_close);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Must run before setWebViewClient below, since it fills webViewClient; called later, a
        // null client would be installed.
        createWebViewClient();
        
        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSaveFormData(true);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.setWebViewClient(webViewClient);
        // The load runs asynchronously. onPageFinished uses loading, which is assigned on the next
        // lines, so the bar stays shown until the page is done.
        this.webView.loadUrl(TERMS_URL);

        loading = (ProgressBar) findViewById(R.id.loading);

        // getSupportActionBar may return null, so the title and Up arrow are set only when a bar
        // exists.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if(null != getSupportActionBar()) {
            getSupportActionBar().setTitle(R.string.agreement);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Hides the system bars again each time focus returns, since a dialog or another window
        // can bring them back.
        if(hasFocus) {
            ImmersiveUtil.hideSystemUI(this.getWindow());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean result = false;

        // The toolbar's Up arrow reports android.R.id.home; it closes the screen and returns true
        // to mark the event handled, and any other item goes to the superclass.
        if(android.R.id.home == itemId) {
            finish();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
    
    private void createWebViewClient() {
        this.webViewClient = new WebViewClient() {
          
            @Override
            public void onPageFinished(WebView view, String url) {
                // INVISIBLE keeps the bar's space in the layout, unlike GONE.
                loading.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {                
                // Hides the WebView, then asks for the error dialog by id; onCreateDialog builds
                // it the first time.
                webView.setVisibility(View.INVISIBLE);
                showDialog(DIALOG_ERROR_NO_CONNECTION);
            }
        };
    }
    
    public void onClickOptions(View v) {
        // Plays the click sound and closes this screen, then opens OptionsActivity.
        // FLAG_ACTIVITY_CLEAR_TOP reuses an OptionsActivity already in the task and drops any
        // activities above it.
        GameSoundsManager.INSTANCE.playAction();
        finish();
        startActivity(new Intent(AgreementDelas.this, OptionsActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
    
    public void onClickExit(View v) {
        // Plays the click sound and closes the screen; the public (View) signature fits a layout
        // onClick attribute.
        GameSoundsManager.INSTANCE.playAction();
        finish();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for any id but the one handled, in which case showDialog shows nothing.
        Dialog alert = null;
        
        switch (id) {
            case DIALOG_ERROR_NO_CONNECTION:
                alert = DialogManager.INSTANCE.getAlert(this, false, getResources().getString(R.string.error), getResources().getString(R.string.store_connection_error), new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // removeDialog drops the cached dialog, so a later showDialog builds a new
                        // one instead of reusing this one. The activity is then closed.
                        removeDialog(DIALOG_ERROR_NO_CONNECTION);
                        finish();
                    }
                });
                break;
        }
        return alert;
    }

}
