/*
 * Builds the change-nickname dialog as a two-step flow in which one button first checks that a
 * nickname is free and, once that check has passed, saves it. The isNickValidated flag decides
 * which step a click runs; a text watcher clears it on every edit, and a check reply is ignored if
 * the field no longer holds the nickname that was checked. All views sit in the singleton's
 * fields, so initialize must run before getDialog, and each getDialog call rebinds the listeners
 * to the newest dialog. Server calls go through RestRequestsManager, replies are parsed as
 * DefaultResponse, and UI updates are posted to the activity's UI thread.
 */
package com.galrelio.multiplayer.dialogs.username;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;

public enum ChangeNameManager {
    INSTANCE;

    private static final Gson gson = new GsonBuilder().create();

    private Typeface font;
    private Dialog dialog;
    private ProgressBar loadingSpin;
    private EditText nickInput;
    private Button nickCheckButton;
    private TextView nickMessage;

    /**
     * True only after a successful availability check on the text now in the field; it switches
     * the button from the check step to the save step. Edits, Cancel and a failed check clear it.
     */
    private boolean isNickValidated;

    public void initialize(Context pContext, String pFontLocation) {
        this.font = Typeface.createFromAsset(pContext.getAssets(), pFontLocation);
    }

    public Dialog getDialog(final Context pContext, final IChangeNameCallBack callBack) {
        this.dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.mp_change_nick);
        ((TextView)dialog.findViewById(com.lormeren.smartads.R.id.title)).setTypeface(font);

        this.nickInput = (EditText)this.dialog.findViewById(R.id.inputNick);
        // The current name is filled in before the filter and the watcher are attached, so this
        // text is neither filtered nor does it trigger a reset.
        this.nickInput.setText(PlayerProfile.INSTANCE.getUsername());
        this.nickInput.setEnabled(true);

        //definindo a cor do texto para garantir
        this.nickInput.setTextColor(pContext.getResources().getColor(R.color.black));

        // The new filter is appended to the layout's existing filters rather than replacing them.
        configureInputFilter();
        // The watcher reads nickMessage and nickCheckButton only when text changes, and they are
        // assigned just below, before any edit can fire it.
        configureResetOnNameChanged();

        this.nickCheckButton = (Button)this.dialog.findViewById(R.id.button_check);
        this.nickMessage = (TextView)this.dialog.findViewById(R.id.message);

        //Set default values defined in .xml
        this.nickCheckButton.setEnabled(true);
        this.nickCheckButton.setText(pContext.getString(R.string.verify));
        this.nickMessage.setText(pContext.getString(R.string.verify_availability_new_nickname));
        this.nickMessage.setBackgroundColor(Color.TRANSPARENT);

        this.loadingSpin = (ProgressBar)this.dialog.findViewById(R.id.loadingSpin);
        loadingSpin.setVisibility(View.INVISIBLE);

        // Every new dialog starts at the check step, even if a previous dialog left the flag set.
        this.isNickValidated = false;

        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity currentActivity = (Activity)pContext;

        nickCheckButton.setTypeface(font);
        nickCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Verificando se o nome inserido é o mesmo nome atual
                if(nickInput.getText().toString().equals(PlayerProfile.INSTANCE.getUsername())) {
                    // Leaving the name unchanged is rejected before either step, so even a
                    // validated state cannot save the current name; because click listeners
                    // already run on the UI thread, runOnUiThread runs this at once.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nickCheckButton.setEnabled(true);
                            nickMessage.setText(pContext.getString(R.string.choose_a_different_nickname));
                            nickMessage.setBackgroundColor(Color.RED);
                        }
                    });
                }

                //Verificando se nick é válido para solicitar alteração do nick.
                else if(isNickValidated) {
                    final String nick = nickInput.getText().toString();

                    // The reply handler is posted to the UI thread, which is busy with this click,
                    // so the locking of the field, button and spinner below always happens before
                    // the reply is handled.
                    RestRequestsManager.INSTANCE.doChangeUsername(PlayerProfile.INSTANCE.getPlatformUserId(), nick, PlayerProfile.INSTANCE.getSiteAuthToken(),

                            new IRestResponse() {
                                @Override
                                public void onReceive(final boolean responseReceived, final String responseJSON) {
                                    currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(responseReceived) {
                                                DefaultResponse response = gson.fromJson(responseJSON, DefaultResponse.class);
                                                if(response.isSuccessful()) {
                                                    callBack.onNameChanged(nick);
                                                }
                                                else {
                                                    callBack.onError(response.getErrorMessage());
                                                }
                                            }
                                            else {
                                                callBack.onError(pContext.getString(R.string.could_not_communicate_server));
                                            }
                                            // Only the spinner is reset after the reply; the field
                                            // and button stay disabled on success and on error,
                                            // leaving the next step to the callback.
                                            loadingSpin.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            });

                    nickInput.setEnabled(false);
                    nickMessage.setText(pContext.getString(R.string.saving_nickname));
                    nickMessage.setBackgroundColor(Color.TRANSPARENT);
                    nickCheckButton.setEnabled(false);
                    loadingSpin.setVisibility(View.VISIBLE);

                }
                //O nick não foi validado, logo é preciso validar o nick inserido
                else {
                    // This looks the field up again in the current dialog; it is the same view as
                    // nickInput.
                    String tempNick = ((EditText) dialog.findViewById(R.id.inputNick)).getText().toString();

                    // Names shorter than 3 characters are rejected locally without a request; for
                    // example, "ab" shows the minimum-letters message. No upper bound is checked
                    // here.
                    if(tempNick.length() >= 3) {
                        loadingSpin.setVisibility(View.VISIBLE);
                        nickCheckButton.setEnabled(false);
                        nickMessage.setText(pContext.getString(R.string.verifying));
                        nickMessage.setBackgroundColor(Color.TRANSPARENT);
                        // The button stays disabled until one of the reply branches in
                        // checkNewNick re-enables it.
                        checkNewNick(currentActivity, tempNick);
                    }
                    else {
                        nickMessage.setBackgroundColor(Color.RED);
                        nickMessage.setText(pContext.getString(R.string.invalid_nickname_min_letters));
                    }
                }
            }
        });

        ((Button)this.dialog.findViewById(R.id.button_cancel)).setText(pContext.getString(R.string.cancel_b));
        ((Button)this.dialog.findViewById(R.id.button_cancel)).setTypeface(font);
        ((Button)this.dialog.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops pending requests and returns to the check step; the dialog is not
                // dismissed here, only the callback is told.
                RestRequestsManager.INSTANCE.cancelPending();
                isNickValidated = false;
                callBack.onCancel();
            }
        });

        return dialog;
    }

    /**
     * Quando o nome altera é necessário reiniciar a validaçã e o botão de verificar novamente.
     */
    private void configureResetOnNameChanged() {
        // Any edit, even one that restores a name that was already checked, sends the flow back to
        // the check step; for example, after "ana.b" is validated, typing a character and deleting
        // it requires a new check.
        this.nickInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The message returns to its prompt and the button label from Save back to Verify.
                nickMessage.setText(R.string.verify_availability_new_nickname);
                nickMessage.setBackgroundColor(Color.TRANSPARENT);
                isNickValidated = false;
                nickCheckButton.setText(R.string.verify);
            }
        });
    }

    /**
     * Configura o input para aceitar apenas letras, dígitos, '.' e '-'.
     */
    private void configureInputFilter() {
        // Inserted text is accepted unchanged (null) only when every character is a letter, digit,
        // '.' or '-'; otherwise "" drops the whole chunk. For example, pasting "ab c" inserts
        // nothing because of the space, while typing "x" passes.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i)) && !(source.charAt(i) == '.') && !(source.charAt(i) == '-')) {
                        return "";
                    }
                }

                return null;
            }
        };

        // Existing filters are copied into an array one slot longer, and the new filter goes in
        // the last slot.
        final InputFilter[] currentFilters = this.nickInput.getFilters();
        final InputFilter[]	totalFilters =  new InputFilter[currentFilters.length + 1];
        for(int i = 0; i < currentFilters.length; i++) {
            totalFilters[i] = currentFilters[i];
        }
        totalFilters[totalFilters.length - 1] = filter;

        nickInput.setFilters(totalFilters);
    }

    private void checkNewNick(final Activity currentActivity, final String newNick) {
        // Asks the server whether the nickname is free; the flag is always false when this is
        // called, because only the check step reaches here.
        RestRequestsManager.INSTANCE.checkUsername(newNick, PlayerProfile.INSTANCE.getSiteAuthToken(),

                new IRestResponse() {
                    @Override
                    public void onReceive(boolean responseReceived, final String responseJSON) {
                        // A reply that never arrived shows a connection error and leaves the flag
                        // false.
                        if(responseReceived) {
                            final DefaultResponse response = gson.fromJson(responseJSON, DefaultResponse.class);
                            if(response.isSuccessful()) {
                                currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The spinner and button are restored before the
                                        // stale-reply test, so an ignored reply still unlocks the
                                        // button.
                                        loadingSpin.setVisibility(View.INVISIBLE);
                                        nickCheckButton.setEnabled(true);
                                        // The text changed while the check was pending, so this reply is stale.
                                        if (!nickInput.getText().toString().equals(newNick))
                                            return;
                                        isNickValidated = true;

                                        if (nickMessage != null) {
                                            if (nickCheckButton != null)
                                                nickCheckButton.setText(R.string.save);

                                            nickMessage.setText(R.string.nickname_available);
                                            nickMessage.setBackgroundColor(Color.GREEN);
                                        }
                                    }
                                });
                            }
                            else {
                                // A taken nickname keeps the flag false and shows the
                                // not-available message in red.
                                isNickValidated = false;
                                if(nickMessage != null) {
                                    currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingSpin.setVisibility(View.INVISIBLE);
                                            nickCheckButton.setEnabled(true);
                                            nickMessage.setText(R.string.nickname_not_available);
                                            nickMessage.setBackgroundColor(Color.RED);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // No reply was received; the flag stays false and the button is
                            // re-enabled so the user can check again.
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingSpin.setVisibility(View.INVISIBLE);
                                    nickCheckButton.setEnabled(true);
                                    nickMessage.setText(R.string.connection_error);
                                    nickMessage.setBackgroundColor(Color.RED);
                                }
                            });
                        }

                    }
                });
    }

}
