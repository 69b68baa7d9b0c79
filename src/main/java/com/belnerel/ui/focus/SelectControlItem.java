/*
 * A focus item for a select control that carries the parsed HtmlSelect, its form, the control id
 * and a SelectRegion for drawing. Selecting and recycling do nothing here.
 */
package com.belnerel.ui.focus;

import com.belnerel.moa.web.HtmlForm;
import com.belnerel.moa.web.HtmlSelect;
import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.RegionItem;
import com.belnerel.ui.region.SelectRegion;

import java.io.Serializable;

import javax.microedition.lcdui.Font;

public class SelectControlItem extends FocusItem implements Serializable {

	public HtmlSelect mySelect;

	public boolean blnConnectNetWork;

	public SelectRegion select;

	public boolean disabled;

	public HtmlForm htmlForm;

	public String controlID;

	public SelectControlItem(SelectRegion select) {
		this.select = select;
	}

	/**
	 * Creates a fresh SelectRegion from the font, while the other constructor wraps a region that
	 * already exists.
	 */
	public SelectControlItem(HtmlSelect htmlselect, Font font,
			boolean blnCNetWork, boolean disabled, HtmlForm htmlform,
			String controlID) {
		mySelect = htmlselect;
		blnConnectNetWork = blnCNetWork;
		this.disabled = disabled;
		htmlForm = htmlform;
		this.controlID = controlID;
		select = new SelectRegion(font);
	}

	public HtmlSelect getSelection() {
		return mySelect;
	}

	public RegionItem getRegion() {
		return select;
	}

	public void select(WebPage webPage, boolean blnOnclick) {
	}

	/**
	 * Replaces the current region; a region that is not a SelectRegion throws ClassCastException.
	 */
	public void addRegion(RegionItem region) {
		select = (SelectRegion) region;

	}

	public void recycle() {

	}
}
