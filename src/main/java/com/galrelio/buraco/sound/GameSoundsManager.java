package com.galrelio.buraco.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.galrelio.sounds.Sound;
import com.galrelio.sounds.SoundFactory;
import com.galrelio.sounds.SoundManager;

import java.io.IOException;

/**
 * Enum singleton. Call loadGameSounds before any play method, vibrate or setter, because the
 * sounds, the vibrator and the context stay null until then.
 */
public enum GameSoundsManager
{
    INSTANCE;
	
	private static final String PREF_SOUND_ENABLE = "sound_enabled";
	private static final String PREF_VIBRATION_ENABLE = "vibration_enabled";

	private static final String SOUND_CANASTA_CLEAN = "canasta_clean.wav";
	private static final String SOUND_CANASTA_500 = "canasta500.wav";
	private static final String SOUND_CANASTA_1000 = "canasta1000.wav";
	private static final String SOUND_CARD = "card_sound.wav";
	private static final String SOUND_CHAT = "chat.wav";
	private static final String SOUND_DEFEAT = "defeat.wav";
    private static final String SOUND_QUIT = "penalty_quit_game.wav";
	private static final String SOUND_MENU = "popup.wav";
	private static final String SOUND_POT = "pot_acquired.wav";
	private static final String SOUND_TURN_START = "turn_start.wav";
    private static final String SOUND_TURN_END = "turn_end.wav";
    private static final String SOUND_VICTORY = "victory.wav";
    private static final String SOUND_ERROR = "error.wav";
    
	private static final long VIBRATE_TIME_IN_MILISECONDS = 300;
	
	private Sound soundCanastaClean;
	private Sound soundCanasta500;
	private Sound soundCanasta1000;
	private Sound soundCard;
	private Sound soundChat;
	private Sound soundDefeat;
    private Sound soundQuit;
	private Sound soundMenu;
	private Sound soundPot;
	private Sound soundTurnStart;
	private Sound soundTurnEnd;
    private Sound soundVictory;
    private Sound soundError;
    
    private Context applicationContext;
    
	/**
	 * One SoundManager, shared through the static field, backs every sound this instance creates.
	 */
	private static final SoundManager soundManager = new SoundManager();
	
	private Vibrator vibrator;
	
	/**
	 * Both flags stay true until loadGameSounds reads the saved preferences, which also default to
	 * true when nothing is stored.
	 */
	private boolean soundEnabled = true;
	private boolean vibrationEnabled = true;
	
    private  GameSoundsManager()
    {    	
    }
    
    /**
     * Load all game sounds
     * @param pApplicationContext the context used to load the sounds
     */
	public void loadGameSounds(Context pApplicationContext)
	{
		applicationContext = pApplicationContext;
		vibrator = (Vibrator) applicationContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Set before any sound is created, so the file names below are looked up under "sfx/".
		SoundFactory.setAssetBasePath("sfx/");

		// If one asset throws, the assignments after it are skipped, those fields keep their
		// previous value, and the error is only printed.
		try {
			
			soundEnabled = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(PREF_SOUND_ENABLE, true);
			vibrationEnabled = PreferenceManager.getDefaultSharedPreferences(applicationContext).getBoolean(PREF_VIBRATION_ENABLE, true);
			
			soundCanastaClean = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CANASTA_CLEAN);
			soundCanasta500 = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CANASTA_500);
			soundCanasta1000 = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CANASTA_1000);
			soundCard = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CARD);
			soundChat = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CHAT);	
			soundDefeat = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_DEFEAT);
            soundQuit = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_QUIT);
			soundMenu = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_MENU);
			soundPot = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_POT);
			soundTurnStart = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_TURN_START);
            soundTurnEnd = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_TURN_END);
			soundVictory = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_VICTORY);
			soundError = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_ERROR);
			
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the canasta clean sound
	 */
	public void playCanastaClean() {
		// Every play method follows this pattern: it does nothing while sound is disabled and does
		// not queue the sound for later.
		if (soundEnabled) {
			soundCanastaClean.play();
		}
	}
	
	/**
	 * Plays the canasta with 500 points sound
	 */
	public void playCanasta500() {
		if (soundEnabled) {
			soundCanasta500.play();
		}
	}
	
	/**
	 * Plays the canasta with 1000 points sound
	 */
	public void playCanasta1000() {
		if (soundEnabled) {
			soundCanasta1000.play();
		}
	}

	/**
	 * Plays the card sound
	 */
	public void playCard() {
		if (soundEnabled) {
			soundCard.play();
		}
	}

	/**
	 * Plays the chat sound
	 */
	public void playChat() {
		if (soundEnabled) {
			soundChat.play();
		}
	}

	/**
	 * Plays the defeat sound
	 */
	public void playDefeat() {
		if (soundEnabled) {
			soundDefeat.play();
		}
	}

    /**
     * Plays the quit sound
     */
    public void playQuitGame() {
        if (soundEnabled) {
            soundQuit.play();
        }
    }

	/**
	 * Plays the menu sound
	 */
	public void playMenu() {
		if (soundEnabled) {
			soundMenu.play();
		}
	}

	/**
	 * Plays the pot sound
	 */
	public void playPot() {
		if (soundEnabled) {
			soundPot.play();
		}
	}
	
	/**
	 * Plays a sound to alert an end of turn
	 */
	public void playTurnEnd() {
		if (soundEnabled) {
			soundTurnEnd.play();
		}
	}

	/**
	 * Plays a sound to alert the start of a player's turn
	 */
	public void playTurnStart() {
		if (soundEnabled) {
			soundTurnStart.play();
		}
	}

	/**
	 * Plays sound to say that the user won the game
	 */
	public void playVictory() {
		if (soundEnabled) {
			soundVictory.play();
		}
	}

	/**
	 * Plays error sound
	 */
	public void playError() {
		if (soundEnabled) {
			soundError.play();
		}
	}

	/**
	 * Plays action sound
	 */
	public void playAction() {
		// There is no separate action asset; this reuses the menu sound.
		if (soundEnabled) {
			soundMenu.play();
		}
	}

	/**
	 * Plays warning sound
	 */
	public void playWarning() {
		// There is no separate warning asset; this reuses the chat sound.
		if (soundEnabled) {
			soundChat.play();
		}
	}
	
	/**
	 * Make the device vibrate
	 */
	public void vibrate()
	{
		// Vibrates once for VIBRATE_TIME_IN_MILISECONDS (300 ms) and only while vibration is
		// enabled.
		if (vibrationEnabled) {
			vibrator.vibrate(VIBRATE_TIME_IN_MILISECONDS);
		}
	}
	
	/**
	 * 
	 * @return true if sound is enabled, false otherwise
	 */
	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * 
	 * @param soundEnabled true to enable the sound or false otherwise
	 */
	public void setSoundEnabled(boolean soundEnabled) {
		
		// Writes to the preferences before changing the field, so the choice survives a restart.
		// The field is updated even if commit returns false.
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
		editor.putBoolean(PREF_SOUND_ENABLE, soundEnabled);
		editor.commit();
		
		this.soundEnabled = soundEnabled;
	}

	/**
	 * 
	 * @return true if vibration is enabled, false otherwise
	 */
	public boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	/**
	 * 
	 * @param vibrationEnabled true if the game should vibrate or false otherwise
	 */
	public void setVibrationEnabled(boolean vibrationEnabled) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
		editor.putBoolean(PREF_VIBRATION_ENABLE, vibrationEnabled);
		editor.commit();
		// As with sound, the field changes after commit, whatever commit returns.
		this.vibrationEnabled = vibrationEnabled;
	}

}
