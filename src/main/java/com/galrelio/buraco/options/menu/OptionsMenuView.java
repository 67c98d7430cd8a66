/*
 * Builds an in-game options panel from the preferences layout and keeps its widgets in step with
 * stored preferences. At construction it reads each saved setting (speed, deck, table,
 * orientation, inverted orientation) through PreferenceInterface to mark the matching widget, then
 * attaches listeners. Each listener writes the new value back, redraws the selected state and
 * forwards the change to the IOptionsMenuClickHandler given to the constructor. show and hide
 * toggle visibility, record it in a flag and notify an optional CallbackAds, while the host
 * supplies player count, names and avatars, which decide which seat views appear and how seat
 * indices map onto them.
 */
package com.galrelio.buraco.options.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrelio.avatar.AvatarManager;
import com.galrelio.base.ui.ButtonEffectHelper;
import com.galrelio.buraco.PreferenceInterface;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.help.OptionsActivity;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class OptionsMenuView extends FrameLayout {
    /**
     * Receives every change right after it is stored; it is called without a null check, so a null
     * handler makes any setting change throw NullPointerException.
     */
    private IOptionsMenuClickHandler optionsMenuClickHandler;
    /**
     * The constructor context cast to Activity; setUpButtons reads the speed, deck and table
     * preferences through it, so it must be assigned before setUpButtons runs.
     */
    private Activity buraco;
    private TextView playerName1, playerName2, playerName3, playerName4;
    /**
     * Filled in seat order player1 to player4, so list positions 0 to 3 are the slots that
     * setPlayerName and setAvatar index into; avatars below follows the same order.
     */
    private ArrayList<TextView> playerNames;
    private SmartImageView playerAvatar1, playerAvatar2, playerAvatar3, playerAvatar4;
    private ArrayList<SmartImageView> avatars;
    private ImageButton btnSpeedSlow, btnSpeedNormal, btnSpeedFast, btnDeck1, btnDeck2, btnDeck3, btnDeck4, btnTable1, btnTable2, btnTable3, btnTable4, btnHelp, btnSound, btnClose;
    private Spinner orientationType;
    private CheckBox chkOrientationInv;
    private TableRow playersPositionsDesc;
    private TextView buracoTypeDesc;
    /**
     * Starts false and changes only through show and hide; it does not read the view's actual
     * visibility.
     */
    private boolean visible;
    private CallbackAds callbackAds;
    /**
     * Stays 0 until setNumPlayers is called; only the value 4 turns on the seat index swap in
     * setAvatar and setPlayerName.
     */
    private int numPlayers;

    public OptionsMenuView(Context context, IOptionsMenuClickHandler optionsMenuClickHandler) {
        super(context);
        this.optionsMenuClickHandler = optionsMenuClickHandler;
        // Inflating with attachToRoot true makes the layout's views children of this FrameLayout,
        // which is why the findViewById calls below on this view find them.
        LayoutInflater.from(context).inflate(R.layout.dialog_preferences, this, true);

        // Throws ClassCastException if the panel is built with a context that is not an Activity.
        buraco = (Activity)context;

        btnSpeedSlow = (ImageButton) findViewById(R.id.dialog_opt_slow);
        btnSpeedNormal = (ImageButton) findViewById(R.id.dialog_opt_normal);
        btnSpeedFast = (ImageButton) findViewById(R.id.dialog_opt_fast);

        btnDeck1 = (ImageButton) findViewById(R.id.dialog_opt_deck_1);
        btnDeck2 = (ImageButton) findViewById(R.id.dialog_opt_deck_2);
        btnDeck3 = (ImageButton) findViewById(R.id.dialog_opt_deck_3);
        btnDeck4 = (ImageButton) findViewById(R.id.dialog_opt_deck_4);

        btnTable1 = (ImageButton) findViewById(R.id.dialog_opt_table_1);
        btnTable2 = (ImageButton) findViewById(R.id.dialog_opt_table_2);
        btnTable3 = (ImageButton) findViewById(R.id.dialog_opt_table_3);
        btnTable4 = (ImageButton) findViewById(R.id.dialog_opt_table_4);

        btnHelp = (ImageButton) findViewById(R.id.preference_help);
        btnSound = (ImageButton) findViewById(R.id.preference_sound);
        btnClose = (ImageButton) findViewById(R.id.preference_close);

        orientationType = (Spinner) findViewById(R.id.dialog_opt_orientation);
        // Spinner positions 0, 1 and 2 follow the order of this array; setUpButtons maps them to
        // "auto", "portrait" and "landscape", so the array and that mapping must be reordered
        // together.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.orientation_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        orientationType.setAdapter(adapter);

        chkOrientationInv = (CheckBox) findViewById(R.id.dialog_opt_orientation_inv);
        // Restored before setUpButtons attaches the change listener, so loading the saved state
        // neither stores it again nor notifies the handler.
        chkOrientationInv.setChecked(PreferenceInterface.getOrientationInv(getContext()));
        playersPositionsDesc =  (TableRow) findViewById(R.id.players_pos_desc_row);
        buracoTypeDesc =  (TextView) findViewById(R.id.preference_type_game);

        // setUpButtons needs buraco and the widgets found above; the avatar and name views are
        // looked up afterwards because only the later public setters use them.
        setUpButtons();
        setUpAvatars();
        setUpUserNames();

        // Only the sound, help and close buttons get the pressed alpha effect; the option buttons
        // show their state by swapping to a selected image instead.
        ButtonEffectHelper.addAlphaOnImageButtonPressed(btnSound);
        ButtonEffectHelper.addAlphaOnImageButtonPressed(btnHelp);
        ButtonEffectHelper.addAlphaOnImageButtonPressed(btnClose);
    }

    private void setUpUserNames() {
        playerName1 = (TextView)findViewById(R.id.name_player1);
        playerName2 = (TextView)findViewById(R.id.name_player2);
        playerName3 = (TextView)findViewById(R.id.name_player3);
        playerName4 = (TextView)findViewById(R.id.name_player4);

        playerNames = new ArrayList<>();
        playerNames.add(playerName1);
        playerNames.add(playerName2);
        playerNames.add(playerName3);
        playerNames.add(playerName4);
    }

    private void setUpAvatars() {
        playerAvatar1 = (SmartImageView) findViewById(R.id.avatar_player1);
        playerAvatar2 = (SmartImageView) findViewById(R.id.avatar_player2);
        playerAvatar3 = (SmartImageView) findViewById(R.id.avatar_player3);
        playerAvatar4 = (SmartImageView) findViewById(R.id.avatar_player4);

        avatars = new ArrayList<>();
        avatars.add(playerAvatar1);
        avatars.add(playerAvatar2);
        avatars.add(playerAvatar3);
        avatars.add(playerAvatar4);
    }

    private void setUpButtons() {
        // Any saved speed other than "slow" or "normal" shows fast as selected; each branch sets
        // all three images so exactly one looks selected.
        if (PreferenceInterface.getSpeed(buraco).equals("slow")) {
            btnSpeedSlow.setImageResource(R.drawable.menu_velocidade1selecionado);
            btnSpeedNormal.setImageResource(R.drawable.btn_normal);
            btnSpeedFast.setImageResource(R.drawable.btn_fast);
        } else if (PreferenceInterface.getSpeed(buraco).equals("normal")) {
            btnSpeedSlow.setImageResource(R.drawable.btn_slow);
            btnSpeedNormal.setImageResource(R.drawable.menu_velocidade2selecionado);
            btnSpeedFast.setImageResource(R.drawable.btn_fast);
        } else {
            btnSpeedSlow.setImageResource(R.drawable.btn_slow);
            btnSpeedNormal.setImageResource(R.drawable.btn_normal);
            btnSpeedFast.setImageResource(R.drawable.menu_velocidade3selecionado);
        }
        // Each speed listener stores the value, redraws all three buttons, then notifies the
        // handler with the same string, so a handler that reads preferences already sees the new
        // speed.
        btnSpeedSlow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setSpeed(getContext(), "slow");
                btnSpeedSlow.setImageResource(R.drawable.menu_velocidade1selecionado);
                btnSpeedNormal.setImageResource(R.drawable.btn_normal);
                btnSpeedFast.setImageResource(R.drawable.btn_fast);
                optionsMenuClickHandler.onChangeSpeed("slow");
            }
        });

        btnSpeedNormal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setSpeed(getContext(), "normal");
                btnSpeedSlow.setImageResource(R.drawable.btn_slow);
                btnSpeedNormal.setImageResource(R.drawable.menu_velocidade2selecionado);
                btnSpeedFast.setImageResource(R.drawable.btn_fast);
                optionsMenuClickHandler.onChangeSpeed("normal");
            }
        });

        btnSpeedFast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setSpeed(getContext(), "fast");
                btnSpeedSlow.setImageResource(R.drawable.btn_slow);
                btnSpeedNormal.setImageResource(R.drawable.btn_normal);
                btnSpeedFast.setImageResource(R.drawable.menu_velocidade3selecionado);
                optionsMenuClickHandler.onChangeSpeed("fast");
            }
        });

        // Saved decks 1 to 3 select their own button; any other value, such as 0 or 5, highlights
        // deck 4.
        if (PreferenceInterface.getDeck(buraco) == 1) {
            btnDeck1.setImageResource(R.drawable.menubaralho111selecionado);
            btnDeck2.setImageResource(R.drawable.btn_deck_2);
            btnDeck3.setImageResource(R.drawable.btn_deck_3);
            btnDeck4.setImageResource(R.drawable.btn_deck_4);
        } else if (PreferenceInterface.getDeck(buraco) == 2) {
            btnDeck1.setImageResource(R.drawable.btn_deck_1);
            btnDeck2.setImageResource(R.drawable.menubaralho211selecionado);
            btnDeck3.setImageResource(R.drawable.btn_deck_3);
            btnDeck4.setImageResource(R.drawable.btn_deck_4);
        } else if (PreferenceInterface.getDeck(buraco) == 3) {
            btnDeck1.setImageResource(R.drawable.btn_deck_1);
            btnDeck2.setImageResource(R.drawable.btn_deck_2);
            btnDeck3.setImageResource(R.drawable.menubaralho311selecionado);
            btnDeck4.setImageResource(R.drawable.btn_deck_4);
        } else {
            btnDeck1.setImageResource(R.drawable.btn_deck_1);
            btnDeck2.setImageResource(R.drawable.btn_deck_2);
            btnDeck3.setImageResource(R.drawable.btn_deck_3);
            btnDeck4.setImageResource(R.drawable.menubaralho411selecionado);
        }
        // Every deck listener stores and passes to the handler the same number as its button
        // position.
        btnDeck1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setDeck(getContext(), 1);
                btnDeck1.setImageResource(R.drawable.menubaralho111selecionado);
                btnDeck2.setImageResource(R.drawable.btn_deck_2);
                btnDeck3.setImageResource(R.drawable.btn_deck_3);
                btnDeck4.setImageResource(R.drawable.btn_deck_4);
                optionsMenuClickHandler.onChangeDeck(1);
            }
        });
        btnDeck2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setDeck(getContext(), 2);
                btnDeck1.setImageResource(R.drawable.btn_deck_1);
                btnDeck2.setImageResource(R.drawable.menubaralho211selecionado);
                btnDeck3.setImageResource(R.drawable.btn_deck_3);
                btnDeck4.setImageResource(R.drawable.btn_deck_4);
                optionsMenuClickHandler.onChangeDeck(2);
            }
        });
        btnDeck3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setDeck(getContext(), 3);
                btnDeck1.setImageResource(R.drawable.btn_deck_1);
                btnDeck2.setImageResource(R.drawable.btn_deck_2);
                btnDeck3.setImageResource(R.drawable.menubaralho311selecionado);
                btnDeck4.setImageResource(R.drawable.btn_deck_4);
                optionsMenuClickHandler.onChangeDeck(3);
            }
        });
        btnDeck4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setDeck(getContext(), 4);
                btnDeck1.setImageResource(R.drawable.btn_deck_1);
                btnDeck2.setImageResource(R.drawable.btn_deck_2);
                btnDeck3.setImageResource(R.drawable.btn_deck_3);
                btnDeck4.setImageResource(R.drawable.menubaralho411selecionado);
                optionsMenuClickHandler.onChangeDeck(4);
            }
        });

        // The table buttons show images in the order table_1, table_3, table_4, table_2; the saved
        // value is the button position 1 to 4, and any other value highlights button 4.
        if (PreferenceInterface.getBkg(buraco) == 1) {
            btnTable1.setImageResource(R.drawable.menu_mesa1ajustadoselecionado);
            btnTable2.setImageResource(R.drawable.btn_table_3);
            btnTable3.setImageResource(R.drawable.btn_table_4);
            btnTable4.setImageResource(R.drawable.btn_table_2);
        } else if (PreferenceInterface.getBkg(buraco) == 2) {
            btnTable1.setImageResource(R.drawable.btn_table_1);
            btnTable2.setImageResource(R.drawable.menu_mesa3ajustadoselecionado);
            btnTable3.setImageResource(R.drawable.btn_table_4);
            btnTable4.setImageResource(R.drawable.btn_table_2);
        } else if (PreferenceInterface.getBkg(buraco) == 3) {
            btnTable1.setImageResource(R.drawable.btn_table_1);
            btnTable2.setImageResource(R.drawable.btn_table_3);
            btnTable3.setImageResource(R.drawable.menu_mesa4ajustadoselecionado);
            btnTable4.setImageResource(R.drawable.btn_table_2);
        } else {
            btnTable1.setImageResource(R.drawable.btn_table_1);
            btnTable2.setImageResource(R.drawable.btn_table_3);
            btnTable3.setImageResource(R.drawable.btn_table_4);
            btnTable4.setImageResource(R.drawable.menu_mesa2ajustadoselecionado);
        }
        // The stored value follows the button position while the handler number follows the image
        // on that button: button 1 stores 1 and passes 1, button 2 stores 2 and passes 3, button 3
        // stores 3 and passes 4, button 4 stores 4 and passes 2.
        btnTable1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setBkg(getContext(), 1);
                btnTable1.setImageResource(R.drawable.menu_mesa1ajustadoselecionado);
                btnTable2.setImageResource(R.drawable.btn_table_3);
                btnTable3.setImageResource(R.drawable.btn_table_4);
                btnTable4.setImageResource(R.drawable.btn_table_2);
                optionsMenuClickHandler.onChangeTable(1);
            }
        });
        btnTable2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setBkg(getContext(), 2);
                btnTable1.setImageResource(R.drawable.btn_table_1);
                btnTable2.setImageResource(R.drawable.menu_mesa3ajustadoselecionado);
                btnTable3.setImageResource(R.drawable.btn_table_4);
                btnTable4.setImageResource(R.drawable.btn_table_2);
                optionsMenuClickHandler.onChangeTable(3);
            }
        });
        btnTable3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setBkg(getContext(), 3);
                btnTable1.setImageResource(R.drawable.btn_table_1);
                btnTable2.setImageResource(R.drawable.btn_table_3);
                btnTable3.setImageResource(R.drawable.menu_mesa4ajustadoselecionado);
                btnTable4.setImageResource(R.drawable.btn_table_2);
                optionsMenuClickHandler.onChangeTable(4);
            }
        });
        btnTable4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceInterface.setBkg(getContext(), 4);
                btnTable1.setImageResource(R.drawable.btn_table_1);
                btnTable2.setImageResource(R.drawable.btn_table_3);
                btnTable3.setImageResource(R.drawable.btn_table_4);
                btnTable4.setImageResource(R.drawable.menu_mesa2ajustadoselecionado);
                optionsMenuClickHandler.onChangeTable(2);
            }
        });

        // Saved orientation maps to spinner position: "auto" to 0, "portrait" to 1, any other
        // string to 2; the selection is set before the listener below is attached.
        if (PreferenceInterface.getOrientation(getContext()).equals("auto")) {
            orientationType.setSelection(0);
        } else if (PreferenceInterface.getOrientation(getContext()).equals("portrait")) {
            orientationType.setSelection(1);
        } else {
            orientationType.setSelection(2);
        }

        orientationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The handler receives the spinner position while the preference stores the
                // matching string; a position outside 0 to 2 falls to default and changes nothing.
                switch (position) {
                    // Auto
                    case 0:
                        PreferenceInterface.setOrientation(getContext(), "auto");
                        optionsMenuClickHandler.onChangeOrientation(0);
                        break;
                    // portrait
                    case 1:
                        PreferenceInterface.setOrientation(getContext(), "portrait");
                        optionsMenuClickHandler.onChangeOrientation(1);
                        break;
                    // landscape
                    case 2:
                        PreferenceInterface.setOrientation(getContext(), "landscape");
                        optionsMenuClickHandler.onChangeOrientation(2);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });


        // Fires on every later change of the checkbox, whether from the user or from a setChecked
        // call, and stores before notifying the handler.
        chkOrientationInv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceInterface.setOrientationInv(getContext(), isChecked);
                optionsMenuClickHandler.onChangeOrientationInv(isChecked);
            }
        });

        // Closing only hides the panel; each setting was already saved by its own listener.
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSoundsManager.INSTANCE.playAction();
                hide();
            }
        });

        btnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSoundsManager.INSTANCE.playAction();
                // The context is an Activity, so startActivity needs no new-task flag;
                // showTutorial is passed as false.
                Intent optionsIntent = new Intent(getContext(), OptionsActivity.class);
                optionsIntent.putExtra("showTutorial", false);
                getContext().startActivity(optionsIntent);
            }
        });

        btnSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so the action sound plays under the new setting and
                // the icon is then redrawn to match it.
                GameSoundsManager.INSTANCE.setSoundEnabled(!GameSoundsManager.INSTANCE.isSoundEnabled());
                GameSoundsManager.INSTANCE.playAction();
                updateSoundButton();
            }
        });
    }

    /**
     * Besides showing the panel and notifying the callback, it refreshes the sound icon so it
     * matches the shared GameSoundsManager state each time the panel opens.
     */
    public void show() {
        visible = true;
        setVisibility(View.VISIBLE);
        if (callbackAds != null) {
            callbackAds.onOptionsShow();
        }
        updateSoundButton();
    }

    /**
     * The icon is chosen from the shared GameSoundsManager state, not from any field of this view.
     */
    public void updateSoundButton() {
        if (GameSoundsManager.INSTANCE.isSoundEnabled()) {
            btnSound.setImageResource(R.drawable.btsound);
        } else {
            btnSound.setImageResource(R.drawable.btsoundmute);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden panel takes no layout space; the callback is
     * notified when set.
     */
    public void hide() {
        visible = false;
        setVisibility(View.GONE);
        if (callbackAds != null) {
            callbackAds.onOptionsHide();
        }
    }

    /**
     * Only exactly 2 hides seats 2 and 4 and the positions description row; any other count, such
     * as 3 or 4, shows all four seats. The count is kept for the index mapping in the setters.
     */
    public void setNumPlayers(int prefNumPlayers) {
        numPlayers = prefNumPlayers;
        if (numPlayers == 2) {
            playerAvatar2.setVisibility(View.GONE);
            playerAvatar4.setVisibility(View.GONE);
            playerName2.setVisibility(View.GONE);
            playerName4.setVisibility(View.GONE);
            playersPositionsDesc.setVisibility(View.GONE);
        } else {
            playerAvatar2.setVisibility(View.VISIBLE);
            playerAvatar4.setVisibility(View.VISIBLE);
            playerName2.setVisibility(View.VISIBLE);
            playerName4.setVisibility(View.VISIBLE);
            playersPositionsDesc.setVisibility(View.VISIBLE);
        }
    }

    public void setWinner(int playerPoints, int rivalPoints) { }

    /**
     * With 4 players, caller indices 1 and 2 swap: index 2 goes to playerAvatar2 (slot 1) and
     * index 1 to playerAvatar3 (slot 2); indices 0 and 3, and every index for other counts, are
     * used as given. An index outside 0 to 3 throws IndexOutOfBoundsException.
     */
    public void setAvatar(String URL, int index) {
        if (numPlayers == 4) {
            if (index == 2) {
                index = 1;
            }else if (index == 1) {
                index = 2;
            }
        }

        // A non-negative id is a bundled drawable set directly; a negative id means the avatar is
        // not local, so the image is loaded from the URL instead.
        int avatarResourceID = AvatarManager.INSTANCE.getLocalAvatarResourceId(URL);
        if (avatarResourceID >= 0) {
            avatars.get(index).setImageResource(avatarResourceID);
        } else if (avatarResourceID < 0) {
            avatars.get(index).setImageUrl(URL);
        }
    }

    /**
     * Uses the same seat mapping as setAvatar: with 4 players, setPlayerName("X", 1) writes
     * playerName3, and setPlayerName("X", 2) writes playerName2.
     */
    public void setPlayerName(String playerName, int index) {
        if (numPlayers == 4) {
            if (index == 2) {
                index = 1;
            }else if (index == 1) {
                index = 2;
            }
        }

        playerNames.get(index).setText(playerName);
    }

    /**
     * findViewById returns null when the inflated layout has no such view, so the text is only set
     * if the view was found.
     */
    public void setBuracoTypeDesc(String buracoTypeString) {
        if (buracoTypeDesc != null) {
            buracoTypeDesc.setText(buracoTypeString);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Passing null stops show and hide notifications.
     */
    public void setCallbackAds(CallbackAds callbackAds) {
        this.callbackAds = callbackAds;
    }

    /**
     * Optional listener told each time show or hide runs.
     */
    public interface CallbackAds {
        void onOptionsShow();
        void onOptionsHide();
    }
}
