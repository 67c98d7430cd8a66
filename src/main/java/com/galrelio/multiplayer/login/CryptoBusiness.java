package com.galrelio.multiplayer.login;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable text digests: SHA-256 as lower-case hex.
 */
public class CryptoBusiness
{
	public static String hashText(String text)
	{
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			return SimpleCrypto.toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The digest of the text followed by the salt.
	 */
	public static String hashText(String text, String salt)
	{
		return hashText(text + salt);
	}
}
