/*
 * Focus item for a checkbox or radio button. Unless disabled, selecting it toggles the checkbox or
 * sets the radio; for a network action it then sends the form, or just a click action, and records
 * controlID as the page's forward control.
 */
package com.belnerel.ui.focus;

import com.belnerel.moa.web.HtmlCheckbox;
import com.belnerel.moa.web.HtmlForm;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.HtmlRadio;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.ui.Frame;
import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.CheckRegion;
import com.belnerel.ui.region.RegionItem;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** 存放选择框和单选框 **/
public class CheckControlItem extends FocusItem implements Serializable{
	public static final int TYPE_RADIO = 1;// 单选框
	public static final int TYPE_CHECKBOX = 2;// 复选框
	CheckRegion check;
	public HtmlFormControl htmlControl;
	private boolean blnNetWorkAction; // 该动作由网络来传递
	private String controlID; // 网络交互的ID
	private HtmlForm htmlform;
	public boolean blnDisable; // 不能使用
	public CheckControlItem(HtmlForm htmlform, HtmlFormControl htmlControl, boolean blnNetWorkAction, String controlID, boolean blnDisable) {
		this.htmlControl = htmlControl;
		this.blnNetWorkAction = blnNetWorkAction;
		this.htmlform = htmlform;
		this.controlID = controlID;
		this.blnDisable = blnDisable;
	}

	public RegionItem getRegion() {
		return check;
	}

	public void select(WebPage w, boolean isOnFocus) {
		w.mmWebClient.hideSoftInput(w);
		if (!blnDisable){
			// A checkbox flips its state; any other control is cast to HtmlRadio and only set
			// checked, so selecting an already checked radio changes nothing locally.
			if (htmlControl instanceof HtmlCheckbox) {
				((HtmlCheckbox) htmlControl).setChecked(!htmlControl.isChecked());
			} else {
				((HtmlRadio) htmlControl).setChecked(true);
			}
			Frame frame = getFrame();
			if (blnNetWorkAction && htmlform != null) {
				HtmlFormControl hfc = null;
				// Looks for the clientAction control whose value is controlID + ".click" or the
				// control's name + ".click"; with controlID "c1" it matches "c1.click". hfc is
				// reset after each miss, so it is null when nothing matches.
				Enumeration enumeration = htmlform.elements();
				while (enumeration.hasMoreElements()) {
					hfc = (HtmlFormControl) enumeration.nextElement();
					if (hfc.getName().equals("clientAction") && (hfc.getValue().equals(controlID + ".click") || hfc.getValue().equals(htmlControl.getName() + ".click"))) {
						break;
					}
					hfc = null;
				}
				if (hfc != null) {
					// The matched clientAction control is checked only for this request and
					// cleared right after start.
					hfc.checked = true;
				}
				Vector vector = htmlform.getNVs();
				NameValuePair[] data = new NameValuePair[vector.size()];
				vector.copyInto(data);
				w.setUrlRef();
				w.start(htmlform.getAction(), htmlform.getMethod(), htmlform.getEncoding(), data, htmlform.getCharset(), false,true, true, false, false, w.info.server, w.info.model, "_self", (frame == null) ? null : frame.name);
				w.forwardPageControlID = this.controlID;
				if (hfc != null) {
					hfc.checked = false;
				}
			} else if (blnNetWorkAction) {
				// Without a form, exactly one pair is sent: clientAction with the value controlID
				// + ".click".
				NameValuePair[] data = { new NameValuePair("clientAction", controlID + ".click") };
				w.setUrlRef();
				w.start(null, null, null, data, null, false, true, true, false, false, w.info.server, w.info.model, "_self", (frame == null) ? null : frame.name);
				w.forwardPageControlID = this.controlID;
			}
		}
	}

	@Override
	public void addRegion(RegionItem r) {
		check = (CheckRegion) r;

	}

	/**
	 * Returns -1 when there is no control or it is neither a radio nor a checkbox.
	 */
	public int getType() {
		if (htmlControl != null) {
			if (htmlControl instanceof HtmlRadio) {
				return TYPE_RADIO;
			} else if (htmlControl instanceof HtmlCheckbox) {
				return TYPE_CHECKBOX;
			}
		}

		return -1;
	}

	@Override
	public void recycle() {
		
	}
}
