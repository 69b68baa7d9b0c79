/*
 * Base for every layout region. Position, size, colors, font and table flag live here, while each
 * subclass decides how size and text are reported.
 */
package com.belnerel.ui.region;

import javax.microedition.lcdui.Font;

public abstract class RegionItem {
	public int width;
	public int height;
	public transient Font font;
	public int startx;
	public int starty;
	public int textColor;
	public int backgroundColor; // Region背景色
	public boolean blTable = false;

	public void confirmSize() {

	}

	public abstract int getHeight();

	public abstract String getString();

	public abstract int getWidth();

	public abstract void setHeight(int height);

	public abstract void setWidth(int width);
}
