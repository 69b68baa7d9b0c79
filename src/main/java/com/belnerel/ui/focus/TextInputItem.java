/*
 * A text input focus item whose go method sends a request on a click or blur event. Before the
 * request it marks the main control and the handler control for that event as checked, and it
 * clears those flags after start returns. With a form it submits all of the form's pairs; without
 * one it sends a single clientAction pair built from the control id and event. select does
 * nothing, so callers invoke go directly.
 */
package com.belnerel.ui.focus;

import com.belnerel.moa.web.HtmlForm;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.ui.Frame;
import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.InputRegion;
import com.belnerel.ui.region.RegionItem;

import java.io.Serializable;
import java.util.Vector;

public class TextInputItem extends FocusItem implements Serializable {

	public InputRegion input;

	public int textType;

	public HtmlFormControl htmlControl;

	public boolean blnOnlyRead = false;

	public HtmlFormControl htmlControlOnclick;

	public HtmlFormControl htmlControlOnblur;

	public int maxlength;

	private boolean blnOnclick;

	public boolean blnOnblur;

	public String oldvalue;

	private HtmlForm htmlForm;

	private String controlID;

	public TextInputItem(HtmlFormControl htmlformcontrol, int maxsize,
			int textType,
			HtmlFormControl htmlControlOnclick,
			HtmlFormControl htmlControlOnblur, HtmlForm htmlForm,
			boolean blnOnclick, boolean blnOnblur,
			String controlID, boolean blnOnlyRead) {
		this.htmlControl = htmlformcontrol;
		this.maxlength = maxsize;
		this.textType = textType;
		this.htmlControlOnblur = htmlControlOnblur;
		this.htmlControlOnclick = htmlControlOnclick;
		this.htmlForm = htmlForm;
		this.blnOnclick = blnOnclick;
		this.blnOnblur = blnOnblur;
		this.controlID = controlID;

		this.blnOnlyRead = blnOnlyRead;
		// oldvalue keeps the starting value, and is "" when there is no control or the control has
		// no value.
		if (htmlControl != null)
			oldvalue = htmlControl.getValue();

		if (oldvalue == null)
			oldvalue = "";

	}

	/**
	 * Leaves all control fields null, so go sends the clientAction pair.
	 */
	public TextInputItem(InputRegion input) {
		this.input = input;
	}

	public RegionItem getRegion() {
		return input;
	}

	public void select(WebPage webPage, boolean arg1) {

	}

	public void addRegion(RegionItem region) {
		input = (InputRegion) region;
	}

	// eventid: 0 = click, 1 = blur
	public void go(WebPage webPage, int eventid) {
		// Only the handler for the given event is marked; any other event id marks just the main
		// control.
		if (eventid == 0) {
			if (htmlControlOnclick != null)
				htmlControlOnclick.checked = true;
		} else if (eventid == 1) {
			if (htmlControlOnblur != null)
				htmlControlOnblur.checked = true;
		}
		if (htmlControl != null)
			htmlControl.checked = true;

		Frame frame = getFrame();

		if (htmlForm != null) {
			// Read after the checked flags are set, so the pairs reflect the marked controls.
			Vector nameValues = htmlForm.getNVs();

			NameValuePair[] pairs = new NameValuePair[nameValues.size()];
			nameValues.copyInto(pairs);

			webPage.setUrlRef();

			webPage.start(htmlForm.getAction(), htmlForm.getMethod(), htmlForm
					.getEncoding(), pairs, htmlForm.getCharset(), false, true,
					true, false, false, webPage.info.server,
					webPage.info.model, "_self", frame == null ? null
							: frame.name);
			webPage.forwardPageControlID = controlID;
		}else{
			NameValuePair[] pairs = new NameValuePair[1];
			// For controlID "name", event 0 gives "name.click"; any other event id gives
			// "name.blur".
			pairs[0] = new NameValuePair("clientAction", controlID + (eventid == 0 ? ".click" : ".blur"));
			webPage.setUrlRef();
			webPage.start(null, null, null, pairs, null, false, true, true, false, false,webPage.info.server,webPage.info.model,"_self",frame == null ? null : frame.name);
			webPage.forwardPageControlID = controlID;
			
		}

		// The flags are cleared in reverse order once the request has been started.
		if (htmlControl != null)
			htmlControl.checked = false;
		if (eventid == 0) {
			if (htmlControlOnclick != null)
				htmlControlOnclick.checked = false;
		} else if (eventid == 1) {
			if (htmlControlOnblur != null)
				htmlControlOnblur.checked = false;
		}

	}

	public void recycle() {

	}
}
