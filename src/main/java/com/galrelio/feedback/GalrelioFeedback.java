/*
 * Shows a feedback form for the game in a WebView, loading a server URL that carries the player's
 * name, id, VIP status and email plus device and app details as query parameters. onCreate looks
 * up the views and calls presentWebForm, which installs a WebViewClient and loads the URL built by
 * createFeedBackURL. The client intercepts two custom link schemes: help links go to processHelp,
 * which either loads a bundled help page in the same WebView or finishes this activity and opens
 * another help screen, while the other scheme opens an info dialog. Alerts and errors go through
 * showDialog ids built in onCreateDialog, with the shared dialogMessage field carrying their text,
 * so it must be set before the dialog is shown.
 */
package com.galrelio.feedback;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lormeren.ui.dialog.DialogManager;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.help.FAQ;
import com.galrelio.help.PlayingOnline;
import com.galrelio.help.PlayingWithBots;
import com.galrelio.help.Rules;
import com.galrelio.player.GalrelioPlayerManager;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.util.ImmersiveUtil;
import com.galrelio.util.HostSettings;

import java.net.URLEncoder;

public class GalrelioFeedback extends AppCompatActivity {
    /**
     * Parsed into the data of the ACTION_SENDTO intent in presentEmailForm, so only apps that
     * handle mailto links are offered.
     */
    private static final String GALRELIO_EMAIL_TO = "mailto:feedback@mail.example";
    private static final String GALRELIO_EMAIL_SUBJECT = "Aplicativo Exemplo - Buraco";

    /**
     * Resolved once when the class loads; it already contains a query string, which is why
     * createFeedBackURL appends every other parameter with '&'.
     */
    private static final String GALRELIO_FEEDBACK_URL = HostSettings.resolve("https://www.feedback.example/mobile/feedback/send.do?action=init&game=BURACO");

    /**
     * Set by presentEmailForm after the mail app is launched, so that returning to this screen
     * closes it in onResume.
     */
    private boolean mustCloseOnResume = false;
    private WebView webView;
    /**
     * True only while the bundled help page is showing; the back key then returns the WebView to
     * the form and clears the flag, so the next back press closes the activity.
     */
    private boolean mustGoBackOnPageOnWebView = false;


    private static final String SCHEME_HELP="jogatinahelp://";
    private static final String SCHEME_EXTERNAL_GALRELIO="externaljogatina://";



    /**
     * Created again by createWebViewClient each time presentWebForm runs.
     */
    private WebViewClient webViewClient;
    private ProgressBar loading;

    // constantes de dialog
    private static final int DIALOG_ERROR_NO_CONNECTION = 1;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog; each must stay distinct or the
     * wrong dialog is built.
     */
    private static final int DIALOG_ERROR_NO_PLAYER_ID = 2;
    private static final int DIALOG_OTHER_PAYMENT_METHODS = 3;
    private static final int DIALOG_ALERT = 4;
    private static final int DIALOG_ERROR = 5;
    /**
     * Text for the DIALOG_ALERT and DIALOG_ERROR dialogs; onCreateDialog reads it when the dialog
     * is built, so a later showAlert or showError call overwrites an earlier message.
     */
    private String dialogMessage;

    // ==================[ ACTIVITY - LIFE CICLE ]==================//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_loading_close);

        // Volume keys adjust the media stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        this.loading = (ProgressBar) findViewById(R.id.loading);

        this.webView = (WebView) findViewById(R.id.webview);

        // Must run after both views are found, since it uses webView and its client's
        // onPageFinished hides the progress bar.
        this.presentWebForm();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.send_comments);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Immersive mode is set here and set again on back press and whenever the window regains
        // focus.
        ImmersiveUtil.hideSystemUI(this.getWindow());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ImmersiveUtil.hideSystemUI(this.getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            ImmersiveUtil.hideSystemUI(this.getWindow());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The toolbar's up arrow, enabled in onCreate, simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only presentEmailForm sets this flag, so coming back from the mail app ends the
        // activity.
        if (this.mustCloseOnResume) {
            this.finish();
        }
    }

    // ==================[ APPLICATION TASKS ]==================//

    private void presentEmailForm() {
        // Any failure, such as no app handling the mailto intent or a failed package lookup, lands
        // in the catch and shows an error dialog whose OK also finishes the activity.
        try {

            Display display = this.getWindowManager().getDefaultDisplay();

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

            Uri uri = Uri.parse(GalrelioFeedback.GALRELIO_EMAIL_TO);

            emailIntent.setData(uri);

            emailIntent.putExtra("subject", GalrelioFeedback.GALRELIO_EMAIL_SUBJECT);
            // The body opens with blank lines for the user's text, then a device block: brand and
            // model, OS release, height x width with horizontal dpi, and version name and code,
            // e.g. "Resolução: 1920 x 1080 ( 420.0 dpi )" with the height first.
            emailIntent.putExtra("body", "\n\n\n---------------\n" + " Informações extras:\n" + "\n" +  " Modelo: " + Build.BRAND + " " + Build.MODEL + "\n" + " Versão do Sistema: " + Build.VERSION.RELEASE + "\n" + " Aplicativo: Buraco Exemplo" + "\n" + " Resolução: "
                + display.getHeight() + " x " + display.getWidth() + " ( " + this.getResources().getDisplayMetrics().xdpi + " dpi ) " + "\n" + " Versão: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + " ( " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + " ) " + "\n---------------");

            startActivity(emailIntent);

            // Set only after startActivity returns, so a failed launch leaves the screen open for
            // the error dialog.
            this.mustCloseOnResume = true;

        } catch (Exception e) {
            e.printStackTrace();
            this.showError(this.getString(R.string.no_email_client_configured));
        }
    }

    private void presentWebForm() {

        // The client must exist before setWebViewClient below, or the custom schemes and error
        // handling would not apply.
        this.createWebViewClient();

        if (this.webView != null) {
            // JavaScript is enabled for the remote form page, and typed form data is saved by the
            // WebView.
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setSaveFormData(true);
            this.webView.getSettings().setBuiltInZoomControls(true);
            this.webView.setWebViewClient(this.webViewClient);
            this.webView.loadUrl(this.createFeedBackURL());
        } else {
            // Reached only when the layout has no webview; the error dialog's OK finishes the
            // activity.
            this.showError(this.getString(R.string.cannot_open_comments_page));
        }
    }

    // ==================[ ANDROID FUNCTIONS ]==================//

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here so the default back handling does not also run; every other
        // key goes to super.
        boolean consumed = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.mustGoBackOnPageOnWebView) {
                this.mustGoBackOnPageOnWebView = false;
                this.webView.goBack();
            } else {
                this.exitActivity();
            }
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    /**
     * Values are URL-encoded where they may hold spaces or symbols; a nickname "Ana Luz" becomes
     * "&userNickname=Ana+Luz", since URLEncoder turns spaces into '+'.
     */
    private String createFeedBackURL() {
        Display display = this.getWindowManager().getDefaultDisplay();

        StringBuilder finalURL = new StringBuilder();
        finalURL.append(GalrelioFeedback.GALRELIO_FEEDBACK_URL);

        // Any exception stops the appending, and the URL built so far is still returned and
        // loaded. A null user name or email is left out of the URL.
        try {
            if (GalrelioPlayerManager.INSTANCE.getUserName(this.getApplicationContext()) != null)
                finalURL.append("&userNickname=" + URLEncoder.encode(GalrelioPlayerManager.INSTANCE.getUserName(this.getApplicationContext()), "utf-8"));

            if (GalrelioPlayerManager.INSTANCE.getPlayerId(this.getApplicationContext()) != null)
                finalURL.append("&userId=" + GalrelioPlayerManager.INSTANCE.getPlayerId(this.getApplicationContext()));

            // Always added, so the form receives either "VIP" or "Basico".
            finalURL.append("&userStatus=" + (GalrelioPlayerManager.INSTANCE.isVip(this.getApplicationContext()) ? "VIP" : "Basico"));
            finalURL.append("&appName=Buraco%20Android");
            if (GalrelioPlayerManager.INSTANCE.getUserEmail(this.getApplicationContext()) != null)
                finalURL.append("&userEmail=" + URLEncoder.encode(GalrelioPlayerManager.INSTANCE.getUserEmail(this.getApplicationContext()), "utf-8"));
            // Brand and model are encoded separately and joined with "%20", e.g.
            // "&deviceModel=Acme%20X1".
            finalURL.append("&deviceModel=" + URLEncoder.encode(Build.BRAND, "utf-8") + "%20" + URLEncoder.encode(Build.MODEL, "utf-8"));
            // The leading '+' is a unary plus on the int height; before encoding the text reads
            // e.g. "1920x1080(420.0dpi)", and the parentheses become %28 and %29.
            finalURL.append("&deviceDimensions=" + URLEncoder.encode(+display.getHeight() + "x" + display.getWidth() + "(" + this.getResources().getDisplayMetrics().xdpi + "dpi)", "utf-8"));
            finalURL.append("&deviceId=" + DeviceInfoHelper.INSTANCE.getDeviceIndentifier());
            finalURL.append("&osVersion=" + Build.VERSION.RELEASE);
            // Version name and code, e.g. "2.1(35)", encoded to "2.1%2835%29".
            finalURL.append("&appVersion=" + URLEncoder.encode(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "(" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode + ")", "utf-8"));

            // GET_META_DATA is needed for metaData to be filled from the manifest.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

            // If the manifest has no meta-data, metaData is null and adjustToken is left out.
            String adjustToken = appInfo.metaData != null ? appInfo.metaData.getString("com.lormeren.android.mobile_tracker.adjust_tracker_token") : null;
            if (adjustToken != null)
                finalURL.append("&adjustToken=").append(URLEncoder.encode(adjustToken, "utf-8"));

            // The language code comes from resources, so it follows the resource set chosen for
            // the device locale.
            finalURL.append("&lang=" + this.getString(R.string.language_code));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return finalURL.toString();
    }

    private void createWebViewClient() {
        // ==================[ WEBVIEWCLIENT FUNCTIONS ]==================//

        this.webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                if (url.toLowerCase().startsWith(GalrelioFeedback.SCHEME_HELP)) {
                    String params = url.substring(GalrelioFeedback.SCHEME_HELP.length());
                    GalrelioFeedback.this.webView.stopLoading();
                    GalrelioFeedback.this.processHelp(params);
                    // Returning true tells the WebView the app handled the link, so the help URL
                    // itself is never loaded.
                    return true;
                } else if (url.toLowerCase().startsWith(GalrelioFeedback.SCHEME_EXTERNAL_GALRELIO)) {
                    GalrelioFeedback.this.webView.stopLoading();
                    GalrelioFeedback.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The info dialog's OK only removes it, leaving the form open.
                            GalrelioFeedback.this.showDialog(DIALOG_OTHER_PAYMENT_METHODS);
                        }
                    });
                }
                // False is returned for the external scheme too, so the WebView goes on to load it.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hidden after every finished page, including the bundled help page and failed
                // loads.
                GalrelioFeedback.this.loading.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // External-scheme links still reach the WebView because shouldOverrideUrlLoading
                // returns false, and they fail there as unsupported schemes. Those codes are
                // skipped; any other error hides the page and shows the connection dialog, whose
                // OK closes the activity.
                if (errorCode != ERROR_UNSUPPORTED_AUTH_SCHEME && errorCode != ERROR_UNSUPPORTED_SCHEME) {
                     GalrelioFeedback.this.runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             GalrelioFeedback.this.webView.setVisibility(View.INVISIBLE);
                             GalrelioFeedback.this.showDialog(DIALOG_ERROR_NO_CONNECTION);
                         }
                     });
                }
            }
        };
    }

    /**
     * Keys other than "ajuda" finish this activity before starting the chosen help screen, so
     * leaving that screen does not come back to the form.
     */
    private void processHelp(String params) {
        if (params.equals("ajuda")) {
            if (this.webView != null) {
                this.webView.loadUrl("file:///android_asset/ajuda.html");
                // Set only when the help page is actually loaded, so the back key can return to
                // the form.
                this.mustGoBackOnPageOnWebView = true;
            }
        } else if (params.equals("faq")) {
            this.finish();
            this.startActivity(new Intent(this.getApplicationContext(), FAQ.class));
        } else if (params.equals("regras")) {
            this.finish();
            this.startActivity(new Intent(this.getApplicationContext(), Rules.class));
        } else if (params.equals("jogar-sozinho")) {
            this.finish();
            this.startActivity(new Intent(this.getApplicationContext(), PlayingWithBots.class));
        } else if (params.equals("jogando-online")) {
            this.finish();
            this.startActivity(new Intent(this.getApplicationContext(), PlayingOnline.class));
        } else {
            // The error dialog's OK finishes this activity.
            showError(this.getString(R.string.invalid_page));
        }
    }

    // ==================[ BUTTON FUNCTIONS ]==================//

    public void onClickClose(View v) {
        // Public with a View parameter, the signature an android:onClick layout attribute needs.
        this.exitActivity();
    }

    /**
     * Closes the screen without any confirmation; used by the close button and by the back key
     * outside the help page.
     */
    private void exitActivity() {
        GalrelioFeedback.this.finish();
    }

    // ==================[ DIALOGs ]==================//

    public void showAlert(String message) {
        // Stored before posting so the dialog built later on the UI thread reads this message.
        this.dialogMessage = message;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Managed dialogs are cached by id and onCreateDialog is not called again for a
                // cached one; removeDialog in the OK listener drops the cache so the next call
                // shows the new message.
                GalrelioFeedback.this.showDialog(DIALOG_ALERT);

            }
        });

    }

    public void showError(String message) {
        // Same flow as showAlert, but the resulting dialog has an error title and its OK closes
        // the activity.
        this.dialogMessage = message;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GalrelioFeedback.this.showDialog(DIALOG_ERROR);

            }
        });

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for an id not listed below.
        Dialog d = null;
        switch (id) {
            case DIALOG_ERROR_NO_CONNECTION:
                d = DialogManager.INSTANCE.getAlert(
                        this, false, this.getResources().getString(R.string.error),
                        this.getResources().getString(R.string.store_connection_error),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Removing the dialog before finishing drops it from the
                                // managed-dialog cache.
                                GalrelioFeedback.this.removeDialog(DIALOG_ERROR_NO_CONNECTION);
                                GalrelioFeedback.this.finish();
                            }
                        }
                );
                break;
            case DIALOG_ERROR_NO_PLAYER_ID:
                d = DialogManager.INSTANCE.getAlert(
                        this, false,
                        this.getResources().getString(R.string.error),
                        this.getResources().getString(R.string.store_no_saved_id_error),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                GalrelioFeedback.this.removeDialog(DIALOG_ERROR_NO_PLAYER_ID);
                                GalrelioFeedback.this.finish();
                            }
                        }
                );
                break;
            case DIALOG_OTHER_PAYMENT_METHODS:
                d = DialogManager.INSTANCE.getAlert(
                        this,
                        this.getResources().getString(R.string.galrelio_site_name),
                        this.getResources().getString(R.string.galrelio_other_payment),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                GalrelioFeedback.this.removeDialog(DIALOG_OTHER_PAYMENT_METHODS);
                            }
                        }
                );
                break;
            case DIALOG_ALERT:
                // The warning sound plays when the dialog is built, which is once per showDialog
                // because its OK listener removes it.
                GameSoundsManager.INSTANCE.playWarning();
                d = DialogManager.INSTANCE.getAlert(
                        this,
                        "",
                        this.dialogMessage,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                GalrelioFeedback.this.removeDialog(DIALOG_ALERT);
                            }
                        }
                );
                break;
            case DIALOG_ERROR:
                // As with the alert, the sound plays each time this dialog is built.
                GameSoundsManager.INSTANCE.playWarning();
                d = DialogManager.INSTANCE.getAlert(
                        this,
                        false,
                        this.getResources().getString(R.string.error),
                        this.dialogMessage,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                GalrelioFeedback.this.removeDialog(DIALOG_ERROR);
                                // Finishing here means every error shown through showError ends
                                // the feedback screen once acknowledged.
                                GalrelioFeedback.this.finish();
                            }
                        }
                );
                break;
        }
        return d;
    }
}
