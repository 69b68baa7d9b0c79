/*
 * A selection region sized from the labels of an HtmlSelect plus padding that depends on the
 * screen width in WebClient.width. It keeps no selection data itself and reports no text.
 * Serialization stores only the font attributes, geometry, colors and table flag.
 */
package com.belnerel.ui.region;

import com.belnerel.moa.WebClient;
import com.belnerel.moa.web.HtmlOption;
import com.belnerel.moa.web.HtmlSelect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class SelectRegion extends RegionItem implements Serializable {
	public SelectRegion(Font font) {
		this.font = font;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public String getString() {
		return null;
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

	public void setPreferredSize(HtmlSelect selection, int displayWidth,boolean multiSize) {
		int w;
		// A null selection gives a label width of 0, so the width is just the padding.
		if (selection != null) {
			// 多选且非多行显示时只按选中项宽度计算，否则取所有选项中的最大宽度
			if (!multiSize && selection.multiple) {
				String value = selection.getSelectedLabel();
				w= font.stringWidth(value != null ? value : "");
			}else{
				w = 0;
				Vector<HtmlOption> list = selection.getOptionList();
				if(list != null && list.size() > 0){
					Enumeration<HtmlOption> em = list.elements();
					while(em.hasMoreElements()){
						HtmlOption value = em.nextElement();
						int w0 = font.stringWidth(value.getLabel());
						if(w0 > w)
							w = w0;
					}
					
				}
			}
		}else{
			w= 0;
		}
		width = w;
		
		// Padding is added before the cap. A 100-pixel widest label on a 480-wide client becomes
		// 145, then 120 if displayWidth is 120.
		if(WebClient.width <= 240){
			width += 25;
		}else if (WebClient.width <= 320) {
			width += 30;
		} else {
			width += 45;
		}
		
		if (width > displayWidth)
			width = displayWidth;
		height = font.getHeight();
		
		// In multi-row display each visible row gets 5 extra pixels, so a 20-pixel font with
		// dispSize 4 gives 100.
		if(multiSize)
			height = (font.getHeight() + 5) * (selection.dispSize());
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
	}

	private void readObject(ObjectInputStream ins) throws IOException,
			ClassNotFoundException {
		ins.defaultReadObject();
		int size = ins.readInt();
		int face = ins.readInt();
		int style = ins.readInt();
		// Font.getFont takes face, style and size, so the locals are reordered from the written
		// order of size, face, style.
		font = Font.getFont(face, style, size);
		startx = ins.readInt();
		starty = ins.readInt();
		width = ins.readInt();
		height = ins.readInt();
		textColor = ins.readInt();
		backgroundColor = ins.readInt();
		blTable = ins.readBoolean();
	}

}
