package com.belnerel.contact.io;

import java.nio.charset.StandardCharsets;

/**
 * Quoted-printable encoding of vCard values.
 */
public class QuotedPrintable {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Encodes the UTF-8 bytes of s as quoted-printable: printable ASCII stays, every other byte
	 * and '=', ';' (the vCard field separator) and space become =XX. Null gives "".
	 */
	public static String encode(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c > ' ' && c < 127 && c != '=' && c != ';') {
				sb.append((char) c);
			} else {
				sb.append('=').append(HEX[c >> 4]).append(HEX[c & 0x0f]);
			}
		}
		return sb.toString();
	}
}
