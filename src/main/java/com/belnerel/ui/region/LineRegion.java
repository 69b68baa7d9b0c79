/*
 * A line region that keeps its color in the inherited textColor and stores a type value it does
 * not interpret. It reports no text. Because the base class is not Serializable, it restores its
 * inherited position, size and colors by hand.
 */
package com.belnerel.ui.region;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LineRegion extends RegionItem implements Serializable {
	int type;
	
	public LineRegion (int color,int type,int width,int height){
		this.textColor=color;
		this.type=type;
		this.width=width;
		this.height = height;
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

	private void writeObject(ObjectOutputStream ous) throws IOException {
		// 先将可以用默认方式序列化的字段写入输出流。
		ous.defaultWriteObject();
		ous.writeInt(startx);
		ous.writeInt(starty);
		ous.writeInt(width);
		ous.writeInt(height);
		ous.writeInt(backgroundColor);
		ous.writeBoolean(blTable);
		ous.writeInt(type);
		ous.writeInt(textColor);
	}

	/**
	 * Values are read in the order written, with type before textColor. Swapping them on one side
	 * alone would load the color into type.
	 */
	private void readObject(ObjectInputStream ins) throws IOException,
			ClassNotFoundException {
		ins.defaultReadObject();
		startx = ins.readInt();
		starty = ins.readInt();
		width = ins.readInt();
		height = ins.readInt();
		backgroundColor = ins.readInt();
		blTable = ins.readBoolean();
		type = ins.readInt();
		textColor = ins.readInt();
	}
}
