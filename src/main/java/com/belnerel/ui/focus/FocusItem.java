/*
 * Abstract base for focusable page elements, each giving its region, select action, region setter
 * and cleanup; getRegion with a caret position returns null unless overridden.
 */
package com.belnerel.ui.focus;

import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.RegionItem;

import java.io.Serializable;

public abstract class FocusItem extends Displayable implements Serializable {
	public RegionItem getRegion(int caretPositon) {
		return null;
	}

	public abstract RegionItem getRegion();

	public abstract void select(WebPage w, boolean isOnFocus);

	public abstract void addRegion(RegionItem r);

	public abstract void recycle();

}
