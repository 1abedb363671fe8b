package com.elrotix.smartlock.aes;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the app sends to the lock in a P2P JSON field (AddOpenWay: a lock password):
 * AES/ECB/PKCS5Padding with the fixed 128-bit key KEY shared with the lock, written as Base64
 * (no line breaks). decrypt is the lock's side of the same rule; the app itself never calls it,
 * the door-device stand-in does.
 */
public class AES {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "SmartLockP2PKey!".getBytes();
	private final SecretKeySpec keySpec = new SecretKeySpec(KEY, "AES");

	public String encrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			return cipher.doFinal(Base64.decode(text, Base64.NO_WRAP));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
