/*
 * Checks CommonTools.splitStr, the rule that breaks a text into rows no wider than a given width
 * for a font. Native graphics mode lets font.stringWidth return measured widths rather than
 * stubbed ones.
 */
package com.belnerel.moa;

import com.belnerel.entry.CommonTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import javax.microedition.lcdui.Font;

import standin.HostRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wrapping rule every text on a page is laid out by. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
	@Test
	public void splitStrGivesConsecutiveRowsThatFitAndNoneWhenNothingFits() {
		Font font = Font.getFont(20);
		String text = "wrap these words into rows 中文也一样要换行";
		String[] rows = CommonTools.splitStr(120, text, font, 0);
		// Joining the rows must give back the text with nothing dropped or added at the breaks,
		// and every row must fit within 120 pixels.
		assertEquals(text, String.join("", rows));
		assertTrue(rows.length > 2);
		for (String row : rows) {
			assertTrue(row, font.stringWidth(row) <= 120);
		}
		// The first row ends with a space, so English text breaks after a whole word.
		assertTrue(rows[0], rows[0].endsWith(" "));
		// A width of 1 cannot hold even one character, so the result is an empty array.
		assertEquals(0, CommonTools.splitStr(1, text, font, 0).length);
	}
}
