package com.midanix.connection.model;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the connection passwords kept in the local store. The key is derived from a fixed
 * phrase, so a password saved in one run can be decrypted in the next.
 */
public class PWManager {
	private static final String KEY_PHRASE = "com.midanix.connection.model.PWManager";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	/**
	 * Returns Base64 text of a random IV followed by the AES-GCM cipher text; null stays null.
	 */
	public static String encrypt(String plain) throws Exception {
		if (plain == null) {
			return null;
		}
		// GCM must not reuse an IV under one key, and the key here never changes, so each call
		// draws a fresh random IV.
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		// The IV is stored in front of the cipher text. A 5-byte password gives 12 + 5 + 16 tag
		// bytes = 33 bytes, which is 44 Base64 characters.
		byte[] result = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, result, 0, iv.length);
		System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
		return Base64.getEncoder().encodeToString(result);
	}

	/**
	 * Reverses encrypt; null stays null. Text that was not made by encrypt throws.
	 */
	public static String decrypt(String enc) throws Exception {
		if (enc == null) {
			return null;
		}
		byte[] data = Base64.getDecoder().decode(enc);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// A wrong key or altered text fails the tag check in doFinal and throws.
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec getKey() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_PHRASE.getBytes(StandardCharsets.UTF_8));
		// The first 16 bytes of the SHA-256 hash give an AES-128 key.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
