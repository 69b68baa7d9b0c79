package com.belnerel.entry;

import android.content.Context;
import android.graphics.Paint;
import android.widget.Toast;

import com.belnerel.http.HttpBean;
import com.belnerel.moa.web.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text helpers shared by the page views and the request builder.
 */
public class CommonTools {

	public static void showAlert(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fits text into width pixels on one line, cutting it and adding "..." when it is too long.
	 * A null text gives "".
	 */
	public static String getReText(int width, String text, Font font) {
		if (text == null) {
			return "";
		}
		if (font.stringWidth(text) <= width) {
			return text;
		}
		int end = text.length();
		while (end > 0 && font.stringWidth(text.substring(0, end) + "...") > width) {
			end--;
		}
		return text.substring(0, end) + "...";
	}

	/**
	 * Wraps text into rows of at most width pixels, measured in the drawing style the way
	 * TextRegion.getHalfStrWidth does. The rows are consecutive pieces of text. A row ends after
	 * the last space that keeps a word whole, if there is one. When not even the first character
	 * fits, the result is empty; later rows hold at least one character. A null text gives null.
	 */
	public static String[] splitStr(int width, String text, Font font, int style) {
		if (text == null) {
			return null;
		}
		if (style > 4) {
			style -= 5;
		}
		Paint paint = new Paint();
		font.apply(paint, style);
		String extra = style == 3 ? " " : "";
		Vector<String> rows = new Vector<String>();
		int start = 0;
		int len = text.length();
		while (start < len) {
			int end = start;
			while (end < len && paint.measureText(text.substring(start, end + 1) + extra) <= width) {
				end++;
			}
			if (end == start) {
				if (rows.isEmpty()) {
					return new String[0];
				}
				end = start + 1;
			} else if (end < len && isWordChar(text.charAt(end)) && isWordChar(text.charAt(end - 1))) {
				int space = text.lastIndexOf(' ', end - 1);
				if (space >= start) {
					end = space + 1;
				}
			}
			rows.addElement(text.substring(start, end));
			start = end;
		}
		String[] result = new String[rows.size()];
		rows.copyInto(result);
		return result;
	}

	private static boolean isWordChar(char c) {
		return c < 128 && Character.isLetterOrDigit(c);
	}

	/**
	 * Appends one element per pair, e.g. &lt;nv n="name" v="value"/&gt;. Null pairs are skipped and
	 * a null name or value leaves its attribute out. Text is escaped as in the rest of the request:
	 * markup characters as entities, other bytes of the UTF-8 form above 127 as &amp;#N;.
	 */
	public static void writeNameValue(NameValuePair[] nvs, StringBuffer out, String elem,
			String nameAttr, String valueAttr) {
		for (int i = 0; i < nvs.length; i++) {
			if (nvs[i] == null) {
				continue;
			}
			out.append('<').append(elem);
			if (nvs[i].name != null) {
				out.append(' ').append(nameAttr).append("=\"").append(HttpBean.parseHtml(nvs[i].name, true)).append('"');
			}
			if (nvs[i].value != null) {
				out.append(' ').append(valueAttr).append("=\"").append(HttpBean.parseHtml(nvs[i].value, true)).append('"');
			}
			out.append("/>");
		}
	}

	/** The unsigned value of a byte. */
	public static int getCodeInt(byte b) {
		return b & 0xff;
	}

	/** Parses a decimal number; anything else gives 0. */
	public static int getIntValue(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String utfByteToString(byte[] b) throws UnsupportedEncodingException {
		return new String(b, "UTF-8");
	}
}
