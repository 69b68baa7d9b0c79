/*
 * An image region like the button variant, but with an integer scale factor applied to the decoded
 * image's size. It also has three flags and a zoom marker that are only stored and serialized
 * here. Images are decoded lazily from a shared name-to-bytes table and cached in a transient
 * field, so serialization keeps the name and the table and a restored region decodes again.
 * getHeight rewrites height from the image, while getWidth only computes the value.
 */
package com.belnerel.ui.region;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageRegion extends RegionItem implements Serializable {
	public volatile String imageName;
	public boolean changedAble = false;
	transient Image img;
	private byte scale = 1;
	private boolean increase = false;
	private boolean changeImage=false;
	public boolean isZoom;
	
	Hashtable<String, byte[]> imgHash;
	
	public ImageRegion(Hashtable<String, byte[]> imgHash, String imageName, int width, int height) {
		this.imgHash = imgHash;
		this.width = width;
		this.height = height;
		this.imageName = imageName;
	}
	public ImageRegion(Hashtable<String, byte[]> imgHash, String imageName, boolean changedAble,
			int width, int height) {
		this.imgHash = imgHash;
		this.width = width;
		this.height = height;
		this.imageName = imageName;
		this.changedAble = changedAble;
	}
	
	@Override
	public int getHeight() {
		int i = 0;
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
		// Once an image is loaded, height is overwritten with the scaled image height on every
		// call, so setHeight only holds until the image decodes. A 40-pixel image at scale 2
		// yields 80. Without an image, a positive height is returned, and 0 otherwise.
		if (img != null || height > 0) {
			// 已加载图片时按缩放比例更新高度
			if (img != null) {
				height = img.getHeight() * scale;
			}
			i = height;
		}
		return i;
	}
	
	/**
	 * Frees the bitmap and drops the cache. The next getHeight, getWidth or getImg under imageName
	 * decodes it again.
	 */
	public void recycle(){
		if(img != null){
			img.bitmap.recycle();
			img.bitmap=null;
			img = null;
		}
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
		// A positive width is returned as set and never scaled. Only when width is 0 or less is
		// the image width multiplied by scale, so 50 times 2 gives 100, and that result is not
		// stored.
		i = (img != null || width > 0) ? ((width <= 0) ? img.getWidth()
				* scale : width) : 0;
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

	public Image getImg(String imgName) {
		// Only the image under imageName is kept; one under another name is decoded on each call.
		Image image = imgName.equals(imageName) ? img : null;
		// With no imgHash, this returns only the cached image, or null.
		if (image == null && imgHash != null) {
			byte[] bs = imgHash.get(imgName);
			if(bs != null){
				try {
					image = Image.createImage(bs, 0,
							bs.length);
				} catch (IllegalArgumentException e) {
				}
			}
			if (imgName.equals(imageName)) {
				img = image;
			}
		}
		return image;
	}

	/**
	 * 获取图片的缩放比例
	 * 
	 * @return
	 */
	public float getScale() {
		// The byte scale widens to float here. It is 1 unless setScale or deserialization changed
		// it.
		return scale;
	}

	/**
	 * 设置图片的缩放比例
	 * 
	 * @param scale
	 */
	public void setScale(byte scale) {
		this.scale = scale;
	}
	public boolean isIncrease() {
		return increase;
	}
	public void setIncrease(boolean increase) {
		this.increase = increase;
	}
	public boolean isChangeImage() {
		return changeImage;
	}
	
	public void setChangeImage(boolean changeImage) {
		this.changeImage = changeImage;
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
		ous.writeByte(scale);
		ous.writeBoolean(increase);
		ous.writeBoolean(changeImage);
		ous.writeBoolean(isZoom);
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
		scale = ins.readByte();
		increase = ins.readBoolean();
		changeImage = ins.readBoolean();
		isZoom = ins.readBoolean();
	}
}
