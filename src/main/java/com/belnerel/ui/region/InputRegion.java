/*
 * A form input region that keeps a text value, a row count and a column count, and sizes itself
 * from them and its font. Once an HtmlFormControl is attached, getString reports that control's
 * value instead of the stored text. The size changes only through setPreferredSize or
 * deserialization, because both setters ignore their argument.
 */
package com.belnerel.ui.region;

import com.belnerel.moa.web.HtmlFormControl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.microedition.lcdui.Font;

public class InputRegion extends RegionItem implements Serializable {
	private String value;
	public int row;
	public int col;
	private byte number;

	private HtmlFormControl htmlFormControl;
	public InputRegion(String value, Font font, int row, int col, byte number) {
		this.value = value;
		this.font = font;
		this.row = row;
		// Row counts of zero or below are raised to 1, so setPreferredSize never yields a zero
		// height.
		if (this.row <= 0)
			this.row = 1;
		this.col = 50;
		this.number = number;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public String getString() {
		return htmlFormControl != null ? htmlFormControl.getValue() : value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setHeight(int height) {
	}

	@Override
	public void setWidth(int width) {
	}

	/**
	 * Width is the width of "a" times col, capped at displayWidth, and col 0 or less means the
	 * full display width. An 8-pixel "a" with 50 columns gives 400, cut to 320 on a 320 display.
	 * Three rows of a 20-pixel font give height 60.
	 */
	public void setPreferredSize(int displayWidth) {
		if (col <= 0) {
			width = displayWidth;
		} else {
			width = font.stringWidth("a") * col;
		}
		if (width > displayWidth)
			width = displayWidth;
		height = font.getHeight() * row;
	}

	public byte getNumber() {
		return number;
	}

	public void setNumber(byte number) {
		this.number = number;
	}

	public void setHtmlFormControl(HtmlFormControl htmlFormControl) {
		this.htmlFormControl = htmlFormControl;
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
		ous.writeBoolean(blTable);
		ous.writeByte(number);
		ous.writeObject(value);
		ous.writeObject(htmlFormControl);
	}

	private void readObject(ObjectInputStream ins) throws IOException,
			ClassNotFoundException {
		ins.defaultReadObject();
		int size = ins.readInt();
		int face = ins.readInt();
		int style = ins.readInt();
		font = Font.getFont(face, style, size);
		startx = ins.readInt();
		starty = ins.readInt();
		width = ins.readInt();
		height = ins.readInt();
		textColor = ins.readInt();
		blTable = ins.readBoolean();
		number = ins.readByte();

		Object o = ins.readObject();
		if (o != null)
			value = (String) o;

		o = ins.readObject();
		if (o != null)
			htmlFormControl = (HtmlFormControl) o;
	}
}
