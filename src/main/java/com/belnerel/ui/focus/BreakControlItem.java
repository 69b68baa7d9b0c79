/*
 * Focus item marking a line break: it has no region, and its select, addRegion and recycle do
 * nothing.
 */
package com.belnerel.ui.focus;

import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.RegionItem;

import java.io.Serializable;

/**
 *         换行符控制类
 */
public class BreakControlItem extends FocusItem implements Serializable{
	public RegionItem getRegion() {
		return null;
	}

	public void select(WebPage w, boolean isOnFocus) {

	}

	@Override
	public void addRegion(RegionItem r) {
		
	}

	@Override
	public void recycle() {
		
	}
}
