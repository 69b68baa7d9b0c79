/*
 * Focus item wrapping an ImageRegion: both getRegion overloads return it whatever the caret
 * position, select does nothing, and recycle passes on to the region.
 */
package com.belnerel.ui.focus;

import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.ImageRegion;
import com.belnerel.ui.region.RegionItem;

import java.io.Serializable;

public class ImageControlItem extends FocusItem implements Serializable{
	volatile String imageName;
	public Link link;
	
	ImageRegion img;
	public ImageControlItem(ImageRegion img) {
		this.img = img;
	}

	public String getName() {
		return imageName;
	}

	public RegionItem getRegion() {
		return img;
	}
	
	public RegionItem getRegion(int caretPosition){
		return img;
	}

	public void select(WebPage w, boolean isOnFocus) {
	}

	@Override
	public void addRegion(RegionItem r) {
		// A region of any other type throws ClassCastException here.
		img=(ImageRegion)r;
	}

	@Override
	public void recycle() {
		if(img!=null){
			img.recycle();
		}
	}
}
