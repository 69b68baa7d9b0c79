/*
 * Focus item for an image area whose picture is decoded lazily from a shared name-to-bytes table
 * into img, which is transient and rebuilt after deserialization. Sizes come from the explicit
 * width and height or from the decoded image times scale. Selecting passes on to link, or else to
 * bc.
 */
package com.belnerel.ui.focus;

import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.RegionItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageArear extends FocusItem {
	public int backgroundColor;
	public boolean changedAble = false;
	/**
	 * Decoded image for imageName; null before a getter decodes it, after recycle, or after a
	 * failed decode.
	 */
	transient Image img;

	public volatile String imageName;

	private byte scale = 1;
	private boolean increase = false;

	/**
	 * Maps image names to encoded image bytes; both size getters need it to be non-null.
	 */
	Hashtable<String, byte[]> imgHash;
	public ButtonControlItem bc;

	public Link link;
	int startx;
	int starty;
	int width;
	int height;
	public boolean blTable = false;
	private boolean changeImage = false;
	public boolean isZoom; // 是否可放大

	public ImageArear(Hashtable<String, byte[]> imgHash, String imgName, int width, int height) {
		this.imgHash = imgHash;
		this.width = width;
		this.height = height;
		this.imageName = imgName;
	}

	public ImageArear(Hashtable<String, byte[]> imgHash, String imgName,
			boolean changedAble, int width, int height) {
		this.imgHash = imgHash;
		this.width = width;
		this.height = height;
		this.imageName = imgName;
		this.changedAble = changedAble;
	}

	public int getHeight() { // 获取高度
		// A decode failure is swallowed and leaves img null, so the next call tries again.
		if (img == null) {
			byte[] bytes = imgHash.get(imageName);
			if (bytes != null) {
				try {
					img = Image.createImage(bytes, 0, bytes.length);
				} catch (IllegalArgumentException iae) {
				}
			}
		}
		// A decoded image overrides any set height: a 40-pixel-high image at scale 2 gives 80,
		// which is stored back into height.
		if (img != null) {
			height = img.getHeight() * scale;
		}
		// Without an image, a positive stored height is returned; anything else gives 0.
		return ((img != null || height > 0) ? height : 0);
	}

	

	@Override
	public void addRegion(RegionItem r) {

	}

	@Override
	public void select(WebPage w, boolean isOnFocus) {
		// link takes priority; bc is used only when there is no link, and with neither, selecting
		// does nothing.
		if (link != null) {
			link.select(w, isOnFocus);
		} else if (bc != null) {
			bc.select(w, isOnFocus);
		}
	}

	@Override
	public RegionItem getRegion() {
		return null;
	}

	@Override
	public void recycle() {
		// Frees the bitmap and drops img, so the next size or getImg call decodes the bytes again.
		if (img != null) {
			img.bitmap.recycle();
			img.bitmap = null;
			img = null;
		}
	}

	public int getWidth() {
		if (img == null) {
			byte[] bytes = imgHash.get(imageName);
			if (bytes != null) {
				try {
					img = Image.createImage(bytes, 0, bytes.length);
				} catch (IllegalArgumentException iae) {
				}
			}
		}
		// Unlike getHeight, a positive explicit width wins over the image; only with width 0 or
		// less does a decoded image give its width times scale, e.g. 30 pixels at scale 2 gives
		// 60.
		return ((img != null || width > 0) ? ((width > 0) ? width
				: img.getWidth() * scale) : 0);
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
	

	/**
	 * url must not be null, since it is compared with equals.
	 */
	public Image getImg(String url) {
		// Unlike the size getters, this tolerates a null imgHash and then returns null. Only the
		// image under imageName is kept; one under another name is decoded on each call.
		Image image = url.equals(imageName) ? img : null;
		if (image == null && imgHash != null) {
			byte[] bytes = imgHash.get(url);
			if (bytes != null) {
				try {
					image = Image.createImage(bytes, 0, bytes.length);
				} catch (IllegalArgumentException iae) {
				}
			}
			if (url.equals(imageName)) {
				img = image;
			}
		}
		return image;
	}


	public float getScale() {
		return scale;
	}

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

	/**
	 * Explicit values follow the default fields in this fixed order; readObject must read them
	 * back in the same order and with the same types.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(startx);
		out.writeInt(starty);
		out.writeInt(width);
		out.writeInt(height);
		out.writeInt(backgroundColor);
		out.writeBoolean(blTable);
		out.writeObject(imageName);
		out.writeObject(imgHash);
		
		out.writeBoolean(changedAble);
		out.writeByte(scale);
		out.writeBoolean(increase);
		out.writeBoolean(changeImage);
		out.writeBoolean(this.isZoom);
		out.writeObject(link);
		out.writeObject(bc);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		startx = in.readInt();
		starty = in.readInt();
		width = in.readInt();
		height = in.readInt();
		backgroundColor = in.readInt();
		blTable = in.readBoolean();
		// A null object read here leaves the field as defaultReadObject restored it.
		Object obj = in.readObject();
		if(obj != null){
			imageName = (String) obj;
		}
		obj = in.readObject();
		if(obj != null){
			imgHash = (Hashtable<String, byte[]>) obj;
		}

		changedAble = in.readBoolean();
		
		scale = in.readByte();
		increase = in.readBoolean();
		changeImage = in.readBoolean();
		this.isZoom = in.readBoolean();
		obj = in.readObject();
		if(obj != null){
			link = (Link)obj;
		}
		obj = in.readObject();
		if(obj != null){
			bc = (ButtonControlItem)obj;
		}
	}

}
