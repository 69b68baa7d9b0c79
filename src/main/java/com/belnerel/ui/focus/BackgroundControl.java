/*
 * Focus item for a background area: it stores a color and counts the non-null foreground controls
 * added to it, but has no region and does nothing on select, addRegion or recycle.
 */
package com.belnerel.ui.focus;

import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.RegionItem;

import java.io.Serializable;

public class BackgroundControl extends FocusItem implements Serializable{
	int backColor;

	public BackgroundControl() {

	}

	private int forgroundControlNum;

	/**
	 * Only the count changes; the control itself is not kept, and null is ignored.
	 */
	public void addControls(FocusItem control) {
		if (control != null){
			forgroundControlNum++;
		}
	}

	public RegionItem getRegion() {
		return null;
	}

	public int getContainedNum() {
		return forgroundControlNum;
	}

	public void setColor(int r) {
		backColor=r;
	}
	public int getColor(){
		return backColor;
	}

	@Override
	public void addRegion(RegionItem r) {
		
	}

	@Override
	public void recycle() {
		
	}

	@Override
	public void select(WebPage webPage, boolean firstInto) {
		
	}
}
