package com.galrelio.sounds;

/**
 * A sound loaded into a SoundManager's pool.
 */
public class Sound
{
	private final SoundManager soundManager;
	private final int soundId;

	Sound(SoundManager soundManager, int soundId)
	{
		this.soundManager = soundManager;
		this.soundId = soundId;
	}

	/**
	 * Plays the sound once at full volume. A sound still loading is not played.
	 */
	public void play()
	{
		soundManager.getSoundPool().play(soundId, 1f, 1f, 1, 0, 1f);
	}
}
