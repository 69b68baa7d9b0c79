package com.belnerel.entry;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the saved login password: AES/CBC/PKCS5Padding with a random IV in front of the
 * cipher text, stored as Base64. With a Context the key is a random one kept in the app's private
 * storage (the sandbox); without one it is a fixed key.
 */
public class CryptTools {

	private static final String KEY_STORE = "cryptKey";

	public static String encrypt(Context context, String text) throws Exception {
		return encrypt(sandboxKey(context), text);
	}

	public static String encrypt(String text) throws Exception {
		return encrypt(fixedKey(), text);
	}

	public static String decrypt(Context context, String text) throws Exception {
		return decrypt(sandboxKey(context), text);
	}

	public static String decrypt(String text) throws Exception {
		return decrypt(fixedKey(), text);
	}

	private static String encrypt(byte[] key, String text) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(data, 0, out, iv.length, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	private static String decrypt(byte[] key, String text) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}

	/** The random key of this installation, made on first use. */
	private static synchronized byte[] sandboxKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(KEY_STORE, Context.MODE_PRIVATE);
		String stored = sp.getString("key", null);
		if (stored != null) {
			return Base64.decode(stored, Base64.NO_WRAP);
		}
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		sp.edit().putString("key", Base64.encodeToString(key, Base64.NO_WRAP)).commit();
		return key;
	}

	private static byte[] fixedKey() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(
				"com.belnerel.entry.CryptTools".getBytes(StandardCharsets.UTF_8));
		byte[] key = new byte[16];
		System.arraycopy(digest, 0, key, 0, 16);
		return key;
	}
}
