package oms.dataconnection.helper.httpget.subcontent;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * The header lines of one part of a multipart body.
 */
public class HttpHeader {

	/** Character classes of markCharacter. */
	public static final int OTHER = 0;
	public static final int SPACE = 1;
	public static final int LINE_END = 8;

	/** Values by lower-case header name. */
	private final Hashtable<String, String> headers = new Hashtable<String, String>();

	/**
	 * LINE_END for CR and LF, SPACE for space and tab, OTHER for the rest.
	 */
	public static int markCharacter(byte b) {
		switch (b) {
			case '\r':
			case '\n':
				return LINE_END;
			case ' ':
			case '\t':
				return SPACE;
			default:
				return OTHER;
		}
	}

	/**
	 * Reads "Name: value" lines (ending in CRLF or LF) from offset up to an empty line; a line
	 * starting with a space or tab continues the value before it. Returns the offset after the
	 * empty line, or -1 if the body ends first.
	 */
	public int parse(byte body[], int offset) {
		String last = null;
		while (offset < body.length) {
			int end = offset;
			while (end < body.length && markCharacter(body[end]) != LINE_END) {
				++end;
			}
			if (end >= body.length) {
				return -1;
			}
			int next = end + 1;
			if (body[end] == '\r' && next < body.length && body[next] == '\n') {
				++next;
			}
			if (end == offset) {
				return next;
			}
			String line = new String(body, offset, end - offset, StandardCharsets.ISO_8859_1);
			if (last != null && markCharacter(body[offset]) == SPACE) {
				headers.put(last, headers.get(last) + " " + line.trim());
			} else {
				int colon = line.indexOf(':');
				if (colon > 0) {
					last = line.substring(0, colon).trim().toLowerCase();
					headers.put(last, line.substring(colon + 1).trim());
				}
			}
			offset = next;
		}
		return -1;
	}

	/**
	 * The value of the named header, ignoring case, or null.
	 */
	public String getHeader(String name) {
		return headers.get(name.toLowerCase());
	}
}
