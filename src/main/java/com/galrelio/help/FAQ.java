/*
 * Displays an HTML page bundled in the app's assets in a WebView, with a spinner until loading
 * ends and an up arrow that closes the screen. The page and the toolbar title are fixed at
 * construction: the public constructor picks the FAQ, and subclasses such as Rules pass their own
 * page and title through the protected one. onCreate loads the page and hides the system bars, and
 * onWindowFocusChanged hides them again whenever focus returns.
 */
package com.galrelio.help;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrelio.buraco.R;
import com.galrelio.util.ImmersiveUtil;

/**
 * Shows a local help page: faq.html here, the rules in Rules.
 */
public class FAQ extends AppCompatActivity {

    private final String page;
    private final int title;

    public FAQ() {
        this("faq.html", R.string.faq);
    }

    /**
     * Android creates activities through the no-argument constructor, so only subclasses reach
     * this one, each fixing its own page and title.
     */
    protected FAQ(String page, int title) {
        this.page = page;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_loading_close);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final View loading = findViewById(R.id.loading);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl("file:///android_asset/" + page);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if(null != getSupportActionBar()) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus) {
            ImmersiveUtil.hideSystemUI(this.getWindow());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
