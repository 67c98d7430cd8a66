package com.galrelio.sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Creates sounds from the application's assets, under the base path set.
 */
public class SoundFactory
{
	private static String assetBasePath = "";

	/**
	 * @param pAssetBasePath the asset folder, ending in "/", that later file names are looked up in
	 */
	public static void setAssetBasePath(String pAssetBasePath)
	{
		assetBasePath = pAssetBasePath;
	}

	/**
	 * @throws IOException when the asset is missing or cannot be read
	 */
	public static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext, String pAssetPath) throws IOException
	{
		AssetFileDescriptor descriptor = pContext.getAssets().openFd(assetBasePath + pAssetPath);
		try {
			return new Sound(pSoundManager, pSoundManager.load(descriptor));
		} finally {
			descriptor.close();
		}
	}
}
