/*
 * Builds the forgot-password dialog, which takes an email address and asks the server to send a
 * password reset. initialize must run first to load the title typeface. Send dismisses the dialog
 * at once, calls onSendRequest, and then posts the email through RestRequestsManager; the reply,
 * parsed as DefaultResponse, ends in onSuccess or onError. The reply handler calls the callback
 * directly rather than posting to the UI thread, so implementations run on whatever thread
 * delivers the reply.
 */
package com.galrelio.multiplayer.dialogs.forgotpassword;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;

public enum ForgotPasswordManager {
    INSTANCE;

    /**
     * Parses every reply into DefaultResponse.
     */
    private static final Gson gson = new GsonBuilder().create();

    private Typeface font;
    private Dialog dialog;
    private EditText emailInput;
    private Button sendButton;
    private Button cancelButton;

    public void initialize(Context pContext, String pFontLocation) {
        this.font = Typeface.createFromAsset(pContext.getAssets(), pFontLocation);
    }

    /**
     * The dialog and its views are stored in the singleton, so each call replaces those of the
     * previous dialog.
     */
    public Dialog getDialog(final Context pContext, final String userEmail, final IForgotPasswordCallback callBack) {
        this.dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.mp_forgot_my_password);

        ((TextView)dialog.findViewById(com.lormeren.smartads.R.id.title)).setTypeface(font);

        emailInput = (EditText) dialog.findViewById(R.id.userEmail);
        // A null email leaves the field with the text from the layout.
        if(userEmail != null) {
            emailInput.setText(userEmail);
        }
        emailInput.setEnabled(true);

        sendButton = (Button) dialog.findViewById(R.id.button_send_fp);
        sendButton.setText(R.string.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, so the caller is told through
                // onSendRequest and shows no spinner here.
                dialog.dismiss();

                callBack.onSendRequest();
                // The email is sent exactly as typed, with no format or empty check.
                RestRequestsManager.INSTANCE.forgotPassword(emailInput.getText().toString(),
                        new IRestResponse() {
                            @Override
                            public void onReceive(boolean responseReceived, String responseJSON) {
                                if (responseReceived) {
                                    DefaultResponse response = gson.fromJson(responseJSON, DefaultResponse.class);
                                    if (response.isSuccessful()) {
                                        callBack.onSuccess();
                                    }
                                    else {
                                        callBack.onError(response.getErrorMessage());
                                    }
                                }
                                else {
                                    // A reply that never arrived becomes the could-not-communicate
                                    // message.
                                    callBack.onError(pContext.getString(R.string.could_not_communicate_server));
                                }
                            }
                        }
                );

            }
        });

        cancelButton = (Button) dialog.findViewById(R.id.button_cancel_fp);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel neither dismisses the dialog nor cancels requests here; it only notifies
                // the callback.
                callBack.onCancel();
            }
        });

        return this.dialog;
    }

}
