/*
 * A text block focus item that wraps its string into rows by pixel width and measures text with an
 * Android Paint set up from a numeric style code. getRows stays empty until setPreferredSize fills
 * it, and select is passed on to the attached link when one exists. The font and text manager are
 * transient, so custom serialization writes the font as three ints and rebuilds both on read.
 */
package com.belnerel.ui.focus;

import android.graphics.Paint;

import com.belnerel.entry.CommonTools;
import com.belnerel.ui.TextManage;
import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.RegionItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextArear extends FocusItem implements Serializable {
	private boolean isTagS = false;
	static final int rowSpan = 10;
	String value;
	/**
	 * Transient; writeObject stores it as size, face and style, and readObject rebuilds it.
	 */
	public transient Font font;
	public Link link;
	public transient TextManage manage;
//text的颜色
	public int textColor;
	public int backgroundColor;
	public int style;
	/**
	 * Wrapped rows filled by setPreferredSize; transient, so it is null after deserialization
	 * until setPreferredSize recreates it.
	 */
	private transient java.util.Vector<String> rowStrs;

	@Override
	public void addRegion(RegionItem r) {
		
	}

	@Override
	public void select( WebPage webPage,boolean isOnFocus) {
		// Without a link, selection does nothing.
		if(link != null){
			link.select(webPage,isOnFocus);
		}
	}

	@Override
	public RegionItem getRegion() {
		return null;
	}
	public TextArear(String value, int color, Font font) {
		this.font = font;
		this.value = value;
		this.textColor = color;
		this.rowStrs = new java.util.Vector<String>();
		this.manage = new TextManage();
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Returns a copy, so changes to the array do not reach the stored rows.
	 */
	public String[] getRows() {
		String[] rows = new String[this.rowStrs.size()];
		for (int i = 0; i < rowStrs.size(); i++) {
			rows[i] = this.rowStrs.elementAt(i);
		}
		return rows;
	}

	/**
	 * If the first split yields [A, B, C], row 0 is A, and the text B+C is split again at
	 * displayWidth to give the remaining rows.
	 */
	public void setPreferredSize(int displayWidth, int lastX, int style) {
		// the first row fills the rest of the current line, the others use the full width
		String[] tmp = CommonTools
				.splitStr(lastX, this.value, this.font, style);
		// The vector is reused when present and recreated when null, as after deserialization.
		if (this.rowStrs != null) {
			this.rowStrs.removeAllElements();
		} else {
			this.rowStrs = new java.util.Vector<String>();
		}
		if (tmp != null && tmp.length > 0) {
			this.rowStrs.addElement(tmp[0]);
			StringBuffer sbf = new StringBuffer();
			for (int i = 1; i < tmp.length; i++) {
				sbf.append(tmp[i]);
			}
			if (sbf.length() > 0) {
				tmp = CommonTools.splitStr(displayWidth, sbf.toString(),
						this.font, style);
				if (tmp != null && tmp.length > 0) {
					for (int i = 0; i < tmp.length; i++) {
						this.rowStrs.addElement(tmp[i]);
					}
				} else {
					return;
				}
			}

		} else {
			// With nothing fitting in lastX, row 0 is left empty and the whole value is wrapped at
			// the full width from the next row.
			this.rowStrs.addElement("");
			tmp = CommonTools.splitStr(displayWidth, this.value, this.font,
					style);
			if (tmp != null && tmp.length > 0) {
				for (int i = 0; i < tmp.length; i++) {
					this.rowStrs.addElement(tmp[i]);
				}
			} else {
				return;
			}
		}
	}

	public void setOther(boolean blnOnFocus, boolean blnDraw) {
		if (manage != null) {
			this.manage.setOther(blnOnFocus, blnDraw);
		}
	}

	/**
	 * Style codes: 1 is bold and skewed, 2 bold, 3 skewed, 4 bold at size+8, anything else plain.
	 * Adding 5 adds an underline, so 7 is underlined and skewed. Null text returns -1, and style 3
	 * or 8 measures the text with a trailing space added.
	 */
	public int getHalfStrWidth(String text, int style) {
		Paint paint = new Paint();
		paint.setTypeface(this.font.typeFace);
		// styles above 4 are the same styles with underline
		if (style > 4) {
			paint.setUnderlineText(true);
			style -= 5;
		} else {
			paint.setUnderlineText(false);
		}
		switch (style) {
		case 1:
			paint.setTextSize(this.font.size);
			paint.setFakeBoldText(true);
			paint.setTextSkewX(-0.25F);
			break;
		case 2:
			paint.setTextSize(this.font.size);
			paint.setFakeBoldText(true);
			break;
		case 3:
			paint.setTextSize(this.font.size);
			paint.setTextSkewX(-0.25F);
			break;
		case 4:
			paint.setTextSize(this.font.size + 8);
			paint.setFakeBoldText(true);
			break;
		default:
			paint.setTextSize(this.font.size);
			break;
		}
		if (text == null) {
			return -1;
		}
		if (style == 3) {
			return (int) paint.measureText(text + " ");
		}
		return (int) paint.measureText(text);
	}

	/**
	 * Uses the same style mapping as getHalfStrWidth and returns bottom minus top of the font
	 * metrics, truncated to int.
	 */
	public int getFontHeight(int style) {
		Paint paint = new Paint();
		paint.setTypeface(this.font.typeFace);
		// styles above 4 are the same styles with underline
		if (style > 4) {
			paint.setUnderlineText(true);
			style -= 5;
		} else {
			paint.setUnderlineText(false);
		}
		switch (style) {
		case 1:
			paint.setTextSize(this.font.size);
			paint.setFakeBoldText(true);
			paint.setTextSkewX(-0.25F);
			break;
		case 2:
			paint.setTextSize(this.font.size);
			paint.setFakeBoldText(true);
			break;
		case 3:
			paint.setTextSize(this.font.size);
			paint.setTextSkewX(-0.25F);
			break;
		case 4:
			paint.setTextSize(this.font.size + 8);
			paint.setFakeBoldText(true);
			break;
		default:
			paint.setTextSize(this.font.size);
			break;
		}
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float height = fontMetrics.bottom - fontMetrics.top;
		return (int) height;
	}

	public TextManage getManage() {

		return this.manage;
	}

	/**
	 * @return the isTagS
	 */
	public boolean isTagS() {
		return isTagS;
	}

	/**
	 * @param isTagS
	 *            the isTagS to set
	 */
	public void setTagS(boolean isTagS) {
		this.isTagS = isTagS;
	}

	/**
	 * Clears the rows and resets the manager but keeps value, so setPreferredSize can rebuild the
	 * rows.
	 */
	public void recycle() {
		if (manage != null)
			this.manage.recycle();
		if (rowStrs != null)
			rowStrs.clear();
	}

	
	
	 /**
	 * 序列化
	 * 
	 * @param ous
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream ous) throws IOException {
		// The write order must match readObject exactly: size, face, style, color, value, isTagS,
		// style, link.
		ous.defaultWriteObject();
		ous.writeInt(font.size);
		ous.writeInt(font.face);
		ous.writeInt(font.style);
		ous.writeInt(textColor);
		ous.writeObject(value);
		ous.writeBoolean(isTagS);
		ous.writeInt(style); 
		ous.writeObject(link); 
		
	}

	/**
	 * 反序列化
	 * 
	 * @param ins
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream ins) throws IOException,
			ClassNotFoundException {
		ins.defaultReadObject();
		int size = ins.readInt();
		int face = ins.readInt();
		int style = ins.readInt();
		 // Font.getFont takes face, style and size, which differs from the order they were read
		 // in.
		 font = Font.getFont(face, style, size);
		 textColor=ins.readInt();
		 Object valueObj = ins.readObject();
		 if(valueObj!=null){
			 value = (String) valueObj;
		}
		 isTagS = ins.readBoolean();
		 style= ins.readInt();
		 Object linkObj = ins.readObject();
		 if(linkObj!=null){
			 link = (Link) linkObj;
		 }
		 // A new TextManage is made because the field is transient, so focus and draw state is not
		 // restored.
		 manage= new TextManage();
	}

}
