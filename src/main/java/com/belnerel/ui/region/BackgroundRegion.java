/*
 * A sized rectangle region whose only state of its own is an int color, and it reports no text.
 * The base class is not Serializable, so writeObject and readObject carry the inherited position,
 * size and table flag by hand.
 */
package com.belnerel.ui.region;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BackgroundRegion extends RegionItem implements Serializable {
	private int color;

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

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	private void writeObject(ObjectOutputStream ous) throws IOException {
		// 先将可以用默认方式序列化的字段写入输出流。
		ous.defaultWriteObject();
		ous.writeInt(startx);
		ous.writeInt(starty);
		ous.writeInt(width);
		ous.writeInt(height);
		ous.writeBoolean(blTable);
		ous.writeInt(color);
	}

	/**
	 * Fields are read back in exactly the order writeObject wrote them. Adding or moving a field
	 * in one method without the other shifts every later value.
	 */
	private void readObject(ObjectInputStream ins) throws IOException,
			ClassNotFoundException {
		ins.defaultReadObject();
		startx = ins.readInt();
		starty = ins.readInt();
		width = ins.readInt();
		height = ins.readInt();
		blTable = ins.readBoolean();
		color = ins.readInt();
	}
}
