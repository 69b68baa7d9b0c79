/*
 * An image region that decodes its picture on demand from a shared name-to-bytes table, keyed by
 * imageName, and caches the result in a transient field. A positive width or height set by the
 * caller overrides the image's own size. The image is not serialized, so a restored region decodes
 * it again on first use, and recycle frees the bitmap and forces the same re-decode.
 */
package com.belnerel.ui.region;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageButtonRegion extends RegionItem implements Serializable {
	public volatile String imageName;
	public boolean changedAble = false;
	transient Image img;
	Hashtable<String, byte[]> imgHash;
	public ImageButtonRegion(Hashtable<String, byte[]> imgHash, String imageName, int width, int height) {
		this.imgHash = imgHash;
		this.width = width;
		this.height = height;
		this.imageName = imageName;
	}
	public ImageButtonRegion(Hashtable<String, byte[]> imgHash, String imageName, boolean changedAble,
			int width, int height) {
		this.imgHash = imgHash;
		this.width = width;
		this.height = height;
		this.imageName = imageName;
		this.changedAble = changedAble;
	}
	
	/**
	 * A second call finds img null and does nothing. The next size or image request decodes the
	 * bytes again.
	 */
	public void recycle(){
		if(img != null){
			img.bitmap.recycle();
			img.bitmap=null;
			img = null;
		}
	}
	
	@Override
	public int getHeight() {
		int i = 0;
		// Bytes that cannot be decoded make createImage throw IllegalArgumentException. The
		// exception is swallowed and img stays null, so a later call tries again.
		if (img == null){
			byte[] bs = imgHash.get(imageName);
			if(bs != null){
				try{
					img = Image.createImage(bs,
							0, bs.length);
				}catch(IllegalArgumentException e){
				}
			}
		}
		// An explicit height wins, then the decoded image's height, and 0 when neither exists.
		// With height 0 and a 48-pixel image this returns 48, while height 30 returns 30 whatever
		// the image.
		i = (img != null || height > 0) ? ((height <= 0) ? img.getHeight()
				: height) : 0;

		return i;
	}

	@Override
	public String getString() {
		return null;
	}

	@Override
	public int getWidth() {
		int i = 0;
		if (img == null){
			byte[] bs = imgHash.get(imageName);
			if(bs != null){
				try {
					img = Image.createImage(bs, 0,
							bs.length);
				} catch (IllegalArgumentException e) {
				}
			}
		}
		i = (img != null || width > 0) ? ((width <= 0) ? img.getWidth()
				: width) : 0;
		return i;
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
	 * Returns the cached image, decoding the bytes stored under imageName on first use. Returns
	 * null when no bytes exist or decoding fails.
	 */
	public Image getImg(String imgName) {
		if (img == null) {
			byte[] bs = imgHash.get(imageName);
			if (bs != null) {
				try {
					img = Image.createImage(bs, 0,
							bs.length);
					return img;
				} catch (IllegalArgumentException e) {
				}
			}
			return null;
		} else {
			return img;
		}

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
		ous.writeObject(imageName);
		ous.writeObject(imgHash);
		ous.writeBoolean(changedAble);
	}

	private void readObject(ObjectInputStream ins) throws IOException,
			ClassNotFoundException {
		ins.defaultReadObject();
		startx = ins.readInt();
		starty = ins.readInt();
		width = ins.readInt();
		height = ins.readInt();
		backgroundColor = ins.readInt();
		blTable = ins.readBoolean();
		Object o = ins.readObject();
		if (o != null) {
			imageName = (String) o;
		}
		o = ins.readObject();
		if (o != null) {
			imgHash = (Hashtable<String, byte[]>) o;
		}
		changedAble = ins.readBoolean();
	}
}
