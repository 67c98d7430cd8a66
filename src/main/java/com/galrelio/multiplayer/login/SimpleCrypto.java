/*
 * Each call to encrypt draws a fresh IV, so the same seed and text give different output every
 * time. decrypt reads the IV back from the first 16 bytes. toHex is also used by CryptoBusiness.
 */
package com.galrelio.multiplayer.login;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC with a random IV, the key being the first 16 bytes of the SHA-256 of the given
 * seed. The result is the IV followed by the cipher text, as lower-case hex.
 */
public class SimpleCrypto
{
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static String encrypt(String seed, String cleartext) throws Exception
	{
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
		// copyOf puts the IV first and zero-fills up to the full length, and arraycopy then
		// overwrites the rest with the cipher text. For example, 5 bytes of text pad to 16, giving
		// 32 bytes, or 64 hex characters.
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return toHex(result);
	}

	public static String decrypt(String seed, String encrypted) throws Exception
	{
		byte[] data = fromHex(encrypted);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	static String toHex(byte[] bytes)
	{
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask turns a negative byte such as -1 into 255, which prints as ff.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static byte[] fromHex(String hex)
	{
		// Rejects odd lengths and anything shorter than the 32 hex characters of the IV. A pair
		// that is not hex later makes parseInt throw NumberFormatException.
		if (hex.length() % 2 != 0 || hex.length() < IV_LENGTH * 2) {
			throw new IllegalArgumentException("not an encrypted text");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	private static SecretKeySpec key(String seed) throws Exception
	{
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
		// Keeping the first 16 of the 32 digest bytes gives an AES-128 key.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
