package com.belnerel.contact.io;

import java.io.BufferedReader;
import java.io.IOException;

public class VcardLineReader {

	/**
	 * Returns the next non-blank line, trimmed, or null at end of input. A trailing "=" joins the
	 * following line, and at most one indented continuation line is added.
	 */
	public static String nextLine(BufferedReader reader)
			throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		while (line.length() == 0) {
			// ignore blank lines.
			line = reader.readLine();

			if (line == null) {
				return null;
			}
		}

		// join the line if it ends with =
		while (line.endsWith("=")) {
			line = line.substring(0, line.length() - 1);
			String joined = reader.readLine();
			if (joined == null) {
				break;
			}
			line += joined;
		}

		// concatenate if next line begins with a space or tab
		reader.mark(1);
		int next = reader.read();
		reader.reset();
		if ((next == ' ') || (next == '\t')) {
			line += reader.readLine().substring(1);
		}

		line = line.trim();

		return line;

	}

}
