package com.belnerel.tea;

import java.nio.charset.StandardCharsets;

/**
 * The client's cipher: TEA (64-bit blocks, 128-bit key, 32 cycles, delta 0x9E3779B9) on
 * big-endian words, blocks enciphered one by one. Every call is a whole message: the data gets
 * 1 to 8 bytes of padding, each holding the padding length, so decryption gives back exactly the
 * bytes that were encrypted. A key String gives the cipher key through its UTF-8 bytes, cut or
 * filled with zero bytes to 16.
 * Data is encrypted with ENCRYPT_KEY, the key the server handed out, and with key while there is
 * none. key, built in, is also the key the server's keys come under.
 */
public class Tea {

	private static final int DELTA = 0x9E3779B9;

	/** The data key sent by the server (keyset 1), or null before one arrived. */
	public static String ENCRYPT_KEY;

	/** The key both sides know before any exchange; the server may replace it (keyset 2). */
	public static String key = "MOA-TEA-KEY-2013";

	public static byte[] encryptionC(String data) {
		return encryptionC(data.getBytes());
	}

	public static byte[] encryptionC(byte[] data) {
		return encrypt(data, ENCRYPT_KEY != null ? ENCRYPT_KEY : key);
	}

	public static byte[] decryptionC(byte[] data) {
		return decrypt(data, ENCRYPT_KEY != null ? ENCRYPT_KEY : key);
	}

	/** Decrypts a key sent by the server, which encrypts it with key. */
	public static String decryptKey(byte[] data) {
		return new String(decrypt(data, key));
	}

	private static int[] toKey(String k) {
		byte[] b = new byte[16];
		byte[] s = k.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(s, 0, b, 0, Math.min(16, s.length));
		int[] r = new int[4];
		for (int i = 0; i < 4; i++) {
			r[i] = getInt(b, i * 4);
		}
		return r;
	}

	private static byte[] encrypt(byte[] data, String k) {
		int[] kk = toKey(k);
		int pad = 8 - data.length % 8;
		byte[] out = new byte[data.length + pad];
		System.arraycopy(data, 0, out, 0, data.length);
		for (int i = data.length; i < out.length; i++) {
			out[i] = (byte) pad;
		}
		for (int i = 0; i < out.length; i += 8) {
			int v0 = getInt(out, i), v1 = getInt(out, i + 4), sum = 0;
			for (int n = 0; n < 32; n++) {
				sum += DELTA;
				v0 += ((v1 << 4) + kk[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + kk[1]);
				v1 += ((v0 << 4) + kk[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + kk[3]);
			}
			putInt(out, i, v0);
			putInt(out, i + 4, v1);
		}
		return out;
	}

	/**
	 * Deciphers the whole blocks of data. Padding that is not valid is left in place, so a wrong
	 * key shows as a checksum mismatch at the caller.
	 */
	private static byte[] decrypt(byte[] data, String k) {
		int[] kk = toKey(k);
		int len = data.length - data.length % 8;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i += 8) {
			int v0 = getInt(data, i), v1 = getInt(data, i + 4), sum = DELTA * 32;
			for (int n = 0; n < 32; n++) {
				v1 -= ((v0 << 4) + kk[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + kk[3]);
				v0 -= ((v1 << 4) + kk[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + kk[1]);
				sum -= DELTA;
			}
			putInt(out, i, v0);
			putInt(out, i + 4, v1);
		}
		int pad = len > 0 ? out[len - 1] : 0;
		if (pad < 1 || pad > 8) {
			return out;
		}
		byte[] r = new byte[len - pad];
		System.arraycopy(out, 0, r, 0, r.length);
		return r;
	}

	private static int getInt(byte[] b, int i) {
		return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
	}

	private static void putInt(byte[] b, int i, int v) {
		b[i] = (byte) (v >>> 24);
		b[i + 1] = (byte) (v >>> 16);
		b[i + 2] = (byte) (v >>> 8);
		b[i + 3] = (byte) v;
	}
}
