/*
 * Focus item that holds a LineRegion; it does nothing on select or recycle.
 */
package com.belnerel.ui.focus;

import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.LineRegion;
import com.belnerel.ui.region.RegionItem;

import java.io.Serializable;

public class LineControl extends FocusItem implements Serializable{
	LineRegion line;
	public LineControl(LineRegion line) {
		this.line=line;
	}

	@Override
	public RegionItem getRegion() {
		return line;
	}

	@Override
	public void select(WebPage w, boolean isOnFocus) {
		
	}

	@Override
	public void addRegion(RegionItem r) {
		// Regions of other types are ignored and the current line is kept.
		if (r instanceof LineRegion) {
			line = (LineRegion) r;
		}
	}

	@Override
	public void recycle() {
		
	}
}
