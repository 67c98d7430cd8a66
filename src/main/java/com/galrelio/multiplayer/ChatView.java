/*
 * Implements an in-game chat panel: the constructor inflates the mp_chat layout into this
 * FrameLayout and wires the send button, the keyboard Done action and the close button. Sending
 * reads the input box, posts a PLAYERS_MESSAGE command to ServerManager with the JSON-encoded
 * PlayersMessageData, echoes the line into the transcript box and clears the input. openChat and
 * hide switch the view's visibility, keep the isVisible flag in step and then notify an optional
 * CallbackAds listener.
 */
package com.galrelio.multiplayer;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galrelio.buraco.Buraco;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.commands.BuracoCommandConstants;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.server.ServerManager;

public class ChatView extends FrameLayout {

    private EditText send;
    private EditText chat;
    private Button sendMessage;
    private ImageButton closeButton;
    /**
     * Changed only by openChat and hide, so calling setVisibility directly on this view leaves the
     * flag out of step with what is shown.
     */
    private boolean isVisible = false;
    /**
     * Holds the text read by the latest sendMsg call, whether or not it was sent.
     */
    private String msg;

    private CallbackAds callbackAds;

    public ChatView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mp_chat, this, true);

        // The context must be an Activity or this cast throws ClassCastException; the close
        // listener needs it to reach the input method service and the focused view.
        final Activity act = (Activity) context;

        send = (EditText) findViewById(R.id.chatMsg);
        chat = (EditText) findViewById(R.id.chatBox);

        sendMessage = (Button) findViewById(R.id.send_button_mpchat);

        sendMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
            }
        });

        closeButton = (ImageButton) findViewById(R.id.closeButton_mpChat);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // hideSoftKeyboard throws NullPointerException when the activity has no focused
                // view, so the catch lets hide() run in every case.
                try {
                    hideSoftKeyboard(act);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hide();
            }
        });

        send.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendMsg();
                    handled = true;
                }
                // Returning false for any action other than Done leaves that action to the default
                // editor handling.
                return handled;
            }
        });
    }

    /**
     * Empty input is ignored, but whitespace-only text is not trimmed and is sent as is. The
     * command carries the profile's id, while the local transcript line uses the profile's
     * username.
     */
    public void sendMsg() {
        msg = send.getText().toString();
        if (!msg.equals("")) {
            PlayersMessageData cmd = new PlayersMessageData();
            cmd.setPlayerId(PlayerProfile.INSTANCE.getId());
            cmd.setMessage(msg);

            ServerManager.INSTANCE.sendCommand(BuracoCommandConstants.PLAYERS_MESSAGE, Buraco.jSonConverter.toJson(cmd));
            appendMsg(PlayerProfile.INSTANCE.getUsername(), msg);
            send.setText("");
        }
    }

    public void openChat() {
        isVisible = true;
        this.setVisibility(View.VISIBLE);
        // The listener runs after the visibility change, so it sees the panel already shown.
        if (callbackAds!=null)
            callbackAds.onShow();
    }

    public void hide() {

        isVisible = false;
        this.setVisibility(View.GONE);
        if (callbackAds!=null)
            callbackAds.onHide();
    }

    public void appendMsg(String screenName, String message) {
        // Each call adds one line, e.g. appendMsg("p1", "hi") adds "p1: hi" followed by a newline.
        chat.append(screenName + ": " + message + "\n");
    }

    public boolean isVisible() {
        return isVisible;
    }


    /**
     * Hides the soft keyboard for the activity's focused view; getCurrentFocus returns null when
     * nothing has focus, and this call then throws NullPointerException.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);

    }

    public void setCallbackAds(CallbackAds callbackAds) {
        this.callbackAds = callbackAds;
    }

    /**
     * Lets a caller react when the chat is shown or hidden; openChat and hide skip a null
     * listener.
     */
    public interface  CallbackAds{
        void onShow();
        void onHide();
    }
}
