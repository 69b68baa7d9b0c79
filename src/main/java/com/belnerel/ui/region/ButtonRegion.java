/*
 * A button label region that measures itself with its font and keeps the label as several lines
 * when it is too wide. setPreferredSize sets the size. getPreferredWidth only fills width from the
 * one-line text width when nothing else has set it. The font field is transient, so serialization
 * saves it as size, face and style and rebuilds it on read.
 */
package com.belnerel.ui.region;

import com.belnerel.entry.CommonTools;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.microedition.lcdui.Font;

public class ButtonRegion extends RegionItem implements Serializable {
	public String value;
	public String[] lineText;

	public ButtonRegion(String value, int fontColorNumber, int colorType,
			Font displayFont) {
		this.value = value;
		this.textColor = fontColorNumber;
		this.font = displayFont;
	}

	public ButtonRegion(String value, Font font) {
		this(value, 0, 0, font);
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public String getString() {
		return value;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Stores the one-line width in width the first time, so a positive width from setWidth or
	 * setPreferredSize is returned unchanged.
	 */
	public int getPreferredWidth() {
		if (width <= 0)
			width = font.stringWidth(value);
		return width;
	}

	public void setPreferredSize(int displayWidth) {
		int w = font.stringWidth(value);
		// In the wrapped case, a 20-pixel font and three returned lines give width equal to
		// displayWidth and height 60. If splitStr returns null, the previous size and lineText are
		// kept.
		if (w > displayWidth) {
			String[] ss = CommonTools.splitStr(displayWidth, value, font, 0);
			if (ss != null) {
				lineText = ss;
				width = displayWidth;
				height = ss.length * font.getHeight();
			}
		} else {
			width = font.stringWidth(value);
			height = font.getHeight();
		}
	}

	public int getPreferredHeight() {
		return height;
	}

	public void setValue(String value) {
		this.value = value;
	}

	private void writeObject(ObjectOutputStream ous) throws IOException {
		// 先将可以用默认方式序列化的字段写入输出流。
		ous.defaultWriteObject();
		ous.writeInt(font.size);
		ous.writeInt(font.face);
		ous.writeInt(font.style); 
		ous.writeInt(startx);
		ous.writeInt(starty);
		ous.writeInt(width);
		ous.writeInt(height);
		ous.writeInt(textColor);
		ous.writeInt(backgroundColor);
		ous.writeBoolean(blTable);
		ous.writeObject(value);
	}

	private void readObject(ObjectInputStream ins) throws IOException,
			ClassNotFoundException {
		ins.defaultReadObject();
		int size = ins.readInt();
		int face = ins.readInt();
		int style = ins.readInt();
		// Font.getFont takes face, style and size in that order, which differs from the order they
		// were written, so the locals are passed in this order.
		font = Font.getFont(face, style, size);
		startx = ins.readInt();
		starty = ins.readInt();
		width = ins.readInt();
		height = ins.readInt();
		textColor = ins.readInt();
		backgroundColor = ins.readInt();
		blTable = ins.readBoolean();
		Object o = ins.readObject();
		if (o != null)
			value = (String) o;
	}
}
