/*
 * Stand-in for the outside Blowfish library (not served by any registry): a small replacement on
 * javax.crypto's Blowfish. The encrypted text is hex, so it holds no "/" and is safe in a URL.
 */
package org.edu.scut.lab24.tools;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Blowfish {

	private final SecretKeySpec key;

	public Blowfish(String password) {
		key = new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "Blowfish");
	}

	public String encryptString(String text) {
		byte[] encrypted = run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			hex.append(String.format("%02x", b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * Throws IllegalArgumentException for text that is not the hex of an encrypted string.
	 */
	public String decryptString(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] encrypted = new byte[hex.length() / 2];
		for (int i = 0; i < encrypted.length; i++) {
			encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(run(Cipher.DECRYPT_MODE, encrypted), StandardCharsets.UTF_8);
	}

	private byte[] run(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
			cipher.init(mode, key);
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new IllegalArgumentException("Blowfish " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption") + " failed", e);
		}
	}
}
