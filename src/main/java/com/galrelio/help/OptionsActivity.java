/*
 * Lets the player change sound, bot difficulty and what the table shows, and opens each help
 * screen. onCreate sets every control from the stored settings before the screen appears, so each
 * click handler only writes back the one value it changes, to GameSoundsManager, PreferenceRules
 * or PreferenceInterface. Every handler plays the click sound, and the screens opened through open
 * stay above this one, so going back from them returns here.
 */
package com.galrelio.help;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galrelio.buraco.PreferenceInterface;
import com.galrelio.buraco.PreferenceRules;
import com.galrelio.buraco.R;
import com.galrelio.buraco.sound.GameSoundsManager;
import com.galrelio.buraco.tutorial.BuracoTutorial;
import com.galrelio.feedback.GalrelioFeedback;
import com.galrelio.util.ImmersiveUtil;

/**
 * Options and help: sound, the computer's difficulty and what the table shows, then one button per
 * help screen. The "showTutorial" extra set to false hides the tutorial button; the in-game menu
 * sets it, since the tutorial would leave the match.
 */
public class OptionsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ((CheckBox) findViewById(R.id.optSound)).setChecked(GameSoundsManager.INSTANCE.isSoundEnabled());
        ((CheckBox) findViewById(R.id.optShowMeldArea)).setChecked(PreferenceInterface.getShowMeldArea(this));
        ((CheckBox) findViewById(R.id.optShowMeldedPoints)).setChecked(PreferenceInterface.getShowMeldedPoints(this));
        // Each difficulty button's tag is the value PreferenceRules keeps: easy, normal or hard.
        ((RadioButton) findViewById(R.id.optDifficulty).findViewWithTag(PreferenceRules.getDifficult(this))).setChecked(true);

        // The extra defaults to true, so callers that pass nothing keep the tutorial button.
        if(!getIntent().getBooleanExtra("showTutorial", true)) {
            findViewById(R.id.btnTutorial).setVisibility(View.GONE);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if(null != getSupportActionBar()) {
            getSupportActionBar().setTitle(R.string.options);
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
        // The toolbar's up arrow only finishes this activity, which returns to whichever screen
        // opened it.
        if(android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checkbox has already toggled when this runs, so isChecked is the new value. It is stored
     * before playAction, so the click runs under the new setting.
     */
    public void onClickSound(View v) {
        GameSoundsManager.INSTANCE.setSoundEnabled(((CheckBox) v).isChecked());
        GameSoundsManager.INSTANCE.playAction();
    }

    /**
     * The tag is the same string onCreate uses to find the button, so the value stored here is the
     * one that selects this button next time.
     */
    public void onClickDifficulty(View v) {
        GameSoundsManager.INSTANCE.playAction();
        PreferenceRules.setDifficult(this, (String) v.getTag());
    }

    public void onClickShowMeldArea(View v) {
        GameSoundsManager.INSTANCE.playAction();
        PreferenceInterface.setShowMedlArea(this, ((CheckBox) v).isChecked());
    }

    public void onClickShowMeldedPoints(View v) {
        GameSoundsManager.INSTANCE.playAction();
        PreferenceInterface.setShowMeldedPoints(this, ((CheckBox) v).isChecked());
    }

    public void onClickTutorial(View v) {
        open(BuracoTutorial.class);
    }

    public void onClickRules(View v) {
        open(Rules.class);
    }

    public void onClickFAQ(View v) {
        open(FAQ.class);
    }

    public void onClickPlayingWithBots(View v) {
        open(PlayingWithBots.class);
    }

    public void onClickPlayingOnline(View v) {
        open(PlayingOnline.class);
    }

    public void onClickFeedback(View v) {
        open(GalrelioFeedback.class);
    }

    public void onClickAgreement(View v) {
        open(AgreementDelas.class);
    }

    /**
     * startActivity keeps this activity on the back stack, so finishing the opened screen, by its
     * up arrow or back, returns to the options.
     */
    private void open(Class<?> screen) {
        GameSoundsManager.INSTANCE.playAction();
        startActivity(new Intent(this, screen));
    }
}
