/*
 * A check-box region that holds a label and sizes its box, not its text. The box size comes from
 * the font's line height or, failing that, from the screen width in WebClient.width, and it is
 * square whenever the font height is usable. Serialization saves the transient font as size, face
 * and style and restores the inherited fields by hand in the same order.
 */
package com.belnerel.ui.region;

import android.graphics.Paint;

import com.belnerel.moa.WebClient;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.microedition.lcdui.Font;

public class CheckRegion extends RegionItem implements Serializable {

	private static final String TAG = CheckRegion.class.getName();

	private String[] lineText;
	private String text;

	public CheckRegion(String value, Font font) {
		this.text = value;
		this.font = font;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public String getString() {
		return text;
	}

	public String[] getLineText() {
		return lineText;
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
	 * A positive font height wins: font metrics spanning 23.4 pixels give a 30 by 30 box. The
	 * screen-width tiers apply only when getFontHeight returns 0, so a 600-pixel client gets 40
	 * wide by 50 high.
	 */
	public void setPrefferedSize(int displayWidth) {
		int clientWidth = WebClient.width;
		int fontHeight = getFontHeight();
		
		if(fontHeight > 0){
			width = fontHeight;
			height = fontHeight;
		}else if (clientWidth <= 240) {
			width = 30;
			height = 30;
		} else if (clientWidth <= 320) {
			width = 40;
			height = 40;
		} else if (clientWidth <= 480) {
			width = 40;
			height = 50; // 50=40*1.25
		} else if (clientWidth <= 720) {
			width = 40; // 40=32*1.25
			height = 50;// 50=40*1.25
		} else if (clientWidth <= 1080) {
			width = 65; // 65=52*1.25
			height = 60;// 60=48*1.25
		} else {
			width = 80; // 80=64*1.25
			height = 60;// 60=48*1.25
		}
	}
	
	// 字体行高向上取整到10的倍数
	private int getFontHeight(){
		// Returns 0 when there is no font or no Paint behind it, which tells setPrefferedSize to
		// fall back to the fixed sizes.
		int height=0;
		if (font != null
				&& font.mPaint != null) {
			Paint p = font.mPaint;
			height = (int) Math.ceil((p.getFontMetrics().bottom - p
					.getFontMetrics().top) / 10.0) * 10;
		}
		return height;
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
		ous.writeObject(text);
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
		backgroundColor = ins.readInt();
		blTable = ins.readBoolean();
		// A null label in the stream leaves text as it was rather than clearing it.
		Object o = ins.readObject();
		if (o != null)
			text = (String) o;
	}
}
