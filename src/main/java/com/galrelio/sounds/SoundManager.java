package com.galrelio.sounds;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Owns the SoundPool that the sounds created with it are loaded into and played from. The pool is
 * made on the first load.
 */
public class SoundManager
{
	private static final int MAX_STREAMS = 8;

	private SoundPool soundPool;

	synchronized SoundPool getSoundPool()
	{
		if (soundPool == null) {
			soundPool = new SoundPool.Builder()
					.setMaxStreams(MAX_STREAMS)
					.setAudioAttributes(new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_GAME)
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.build())
					.build();
		}
		return soundPool;
	}

	int load(AssetFileDescriptor descriptor)
	{
		return getSoundPool().load(descriptor, 1);
	}
}
