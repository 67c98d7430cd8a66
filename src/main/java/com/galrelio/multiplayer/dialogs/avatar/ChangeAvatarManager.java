/*
 * Builds the change-avatar dialog: a grid of local avatars backed by AvatarImageAdapter, a Save
 * button that sends the chosen avatar to the server, and a Cancel button. initialize must run
 * before getDialog to load the typeface. getDialog keeps its dialog, Save button and spinner in
 * the singleton's fields, so the listeners act on the dialog built most recently. The selection is
 * shared through AvatarImageAdapter's static position and bordered-view list: a grid click moves
 * the border, and Save maps the stored position back to an avatar name. The server reply is parsed
 * as DefaultResponse on the UI thread and passed to the callback.
 */
package com.galrelio.multiplayer.dialogs.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galrelio.avatar.AvatarManager;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.galrelio.multiplayer.rest.IRestResponse;
import com.galrelio.multiplayer.rest.RestRequestsManager;
import com.galrelio.multiplayer.rest.response.DefaultResponse;

public enum ChangeAvatarManager {
    INSTANCE;

    /**
     * Shared by all reply handlers to parse the server JSON into DefaultResponse.
     */
    private static final Gson gson = new GsonBuilder().create();

    private Typeface font;
    private Button btnSave;
    private Dialog dialog;
    private ProgressBar loadingSpin;

    /**
     * Until this runs, font stays null and the title and buttons get no custom typeface.
     */
    public void initialize(Context pContext, String pFontLocation) {
        this.font = Typeface.createFromAsset(pContext.getAssets(), pFontLocation);
    }

    public Dialog getDialog(final Context pContext, final IChangeAvatarCallBack callBack) {
        // Each call creates a new dialog and overwrites the stored fields that the earlier
        // dialog's listeners also read.
        this.dialog = new Dialog(pContext, R.style.Theme_CustomDialog);
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.mp_change_avatar);
        ((TextView)dialog.findViewById(com.lormeren.smartads.R.id.title)).setTypeface(font);

        this.loadingSpin = (ProgressBar)this.dialog.findViewById(R.id.loadingSpin);
        loadingSpin.setVisibility(View.GONE);

        btnSave = (Button)this.dialog.findViewById(R.id.button_save);
        btnSave.setEnabled(true);

        final GridView gridview = (GridView) this.dialog.findViewById(R.id.gridview);

        //Obtém o tamanho das images a serem exibidas no adapter.
        int size = pContext.getResources().getDimensionPixelSize(R.dimen.image_dim);

        int size_padding = pContext.getResources().getDimensionPixelSize(R.dimen.image_dim_padding);
        // Sizes come from dimension resources in pixels; the constructor also empties the static
        // bordered-view list left by an earlier dialog.
        final AvatarImageAdapter adapter = new AvatarImageAdapter(pContext, size, size_padding);

        adapter.notifyDataSetChanged();

        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A click on the cell that is already selected does nothing; otherwise the new
                // cell is bordered, its position stored, every recorded view unbordered, and the
                // list reset to just this view. Example: with cell 2 selected, a click on cell 5
                // borders 5, sets the position to 5, clears cell 2's border, and leaves the list
                // holding only cell 5.
                if (AvatarImageAdapter.getPlayerAvatarPos() != position) {
                    v.setBackgroundResource(R.drawable.image_border);
                    AvatarImageAdapter.setPlayerAvatarPos(position);
                    for (int i=AvatarImageAdapter.getPlayerAvatar().size()-1; i>=0; i--) {
                        AvatarImageAdapter.getPlayerAvatar().get(i).setBackgroundDrawable(null);
                    }

                    AvatarImageAdapter.getPlayerAvatar().clear();
                    AvatarImageAdapter.getPlayerAvatar().add(v);
                }
            }
        });

        // Preselects the player's current avatar by finding its resource id in the local id array;
        // a negative id skips the search, so the static position keeps whatever value it already
        // had.
        final int resourceId = AvatarManager.INSTANCE.getLocalAvatarResourceId(PlayerProfile.INSTANCE.getAvatar());
        if(resourceId >= 0) {
            final int sizeNum = AvatarManager.INSTANCE.getLocalAvatarIdArray().length;
            for(int i = 0; i < sizeNum; i++) {
                // Example: with the array [a, b, c] and a resource id equal to c, the position
                // becomes 2 and getView borders the third cell.
                if(AvatarManager.INSTANCE.getLocalAvatarIdArray()[i] == resourceId) {
                    AvatarImageAdapter.setPlayerAvatarPos(i);
                    break;
                }
            }
        }

        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity currentActivity = (Activity)pContext;

        btnSave.setText(R.string.save);
        btnSave.setTypeface(font);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The spinner shows and Save stays disabled until the reply handler re-enables it,
                // which blocks a second request while one is pending.
                loadingSpin.setVisibility(View.VISIBLE);
                btnSave.setEnabled(false);

                final String avatar = AvatarManager.INSTANCE.getAvatarFromIdArrayPosition(AvatarImageAdapter.getPlayerAvatarPos());

                // The stored grid position is converted to an avatar name and then to its server
                // id before sending, with the profile's user id and auth token.
                RestRequestsManager.INSTANCE.doChangeAvatar(PlayerProfile.INSTANCE.getPlatformUserId(), AvatarManager.INSTANCE.getIdOfAvatar(avatar), PlayerProfile.INSTANCE.getSiteAuthToken(),
                        new IRestResponse() {
                            @Override
                            public void onReceive(final boolean responseReceived, final String responseJSON) {
                                // The handler updates views and calls the callback, so it is
                                // posted to the UI thread whatever thread delivers the reply.
                                currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A reply that never arrived becomes the
                                        // connection-failure message; an arrived reply is judged
                                        // only by DefaultResponse.isSuccessful.
                                        if(responseReceived) {
                                            DefaultResponse response = gson.fromJson(responseJSON, DefaultResponse.class);
                                            if(response.isSuccessful()) {
                                                callBack.onAvatarChanged(avatar);
                                            }
                                            else {
                                                callBack.onError(response.getErrorMessage());
                                            }
                                        }
                                        else {
                                            callBack.onError(pContext.getString(R.string.failed_connecting_to_server));
                                        }

                                        // The spinner is hidden and Save re-enabled on every
                                        // outcome, so the user can try again after an error.
                                        loadingSpin.setVisibility(View.GONE);
                                        btnSave.setEnabled(true);
                                    }
                                });
                            }

                        });
            }
        });

        ((Button)this.dialog.findViewById(R.id.button_cancel)).setText(R.string.cancel_b);
        ((Button)this.dialog.findViewById(R.id.button_cancel)).setTypeface(font);
        ((Button)this.dialog.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops pending REST requests and re-enables Save; the dialog itself is not
                // dismissed here, only the callback is told.
                RestRequestsManager.INSTANCE.cancelPending();
                btnSave.setEnabled(true);
                callBack.onCancel();
            }
        });

        return this.dialog;
    }

}
