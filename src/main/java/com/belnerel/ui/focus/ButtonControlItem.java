/*
 * Focus item behind a form button. Selecting it either hands the chosen files to an UploadManager,
 * with this item as its control, or submits the form at once through the page's start call.
 * submit(), from UploadControl, reruns the submission with the page saved by the last select, so
 * select must come first.
 */
package com.belnerel.ui.focus;

import android.widget.Toast;

import com.belnerel.download.FileUtils;
import com.belnerel.moa.web.HtmlForm;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.ui.Frame;
import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.ButtonRegion;
import com.belnerel.ui.region.ImageRegion;
import com.belnerel.ui.region.RegionItem;
import com.belnerel.upload.UploadControl;
import com.belnerel.upload.UploadManager;

import java.io.Serializable;
import java.util.Vector;

public class ButtonControlItem extends FocusItem implements UploadControl, Serializable {
	public HtmlFormControl mainControl;
	public HtmlFormControl subControl;
	/**
	 * Saved by select for submit; being transient, it is null after deserialization until select
	 * runs again.
	 */
	transient WebPage webPage;
	public HtmlForm htmlForm;
	public RegionItem button;
	/**
	 * Set by addRegion to TYPE_TEXT for a ButtonRegion or TYPE_IMG for an ImageRegion; other
	 * regions leave it unchanged, 0 by default.
	 */
	int type;
	private final int TYPE_IMG = 2;
	private final int TYPE_TEXT = 1;
	transient UploadManager upload;

	public ButtonControlItem(HtmlForm _htmlForm, HtmlFormControl _mainControl, HtmlFormControl _subControl) {
		this.htmlForm = _htmlForm;
		this.mainControl = _mainControl;
		this.subControl = _subControl;
	}

	public ButtonControlItem(ButtonRegion br) {
		this.button = br;
	}

	/**
	 * In upload mode the files are sent first and the form is submitted when all are in;
	 * otherwise the form is submitted as a request.
	 */
	public void select(WebPage w, boolean isOnFocus) {
		this.webPage = w;
		webPage.mmWebClient.hideSoftInput(webPage);
		if (w.entry.isUpload) {
			// In upload mode without a form, selecting does nothing beyond hiding the keyboard.
			if (htmlForm != null) {
				Vector vector = htmlForm.getNVs();
				Vector<String> pathes = new Vector<String>();
				Vector<NameValuePair> nvps = new Vector<NameValuePair>();
				for (int i = 0; i < vector.size(); i++) {
					NameValuePair nv = (NameValuePair) vector.get(i);
					// A pair is uploaded only if its name starts with "filename" in any case, such
					// as "FileName1", and its value passes FileUtils.isExit and isFile.
					if (nv.name.toLowerCase().startsWith("filename")) {
						String path = nv.value;
						if (FileUtils.isExit(path) && FileUtils.isFile(path)) {
							pathes.add(path);
							nvps.add(nv);
						}
					}
				}
				if (pathes.size() > 0) {
					upload = new UploadManager(pathes, nvps, w.entry.uploadServer, w.entry.clientID, w.info.downZip,
							w.info.beEncrypt);
					upload.setListener(upload);
					upload.setControl(this);
					upload.showPopupWindow();
					upload.doUpload();
				} else {
					// With no usable file, a long toast tells the user no file was chosen and
					// nothing is sent.
					Toast mToast = Toast.makeText(w.mmWebClient, "您没有选择文件", Toast.LENGTH_LONG);
					mToast.show();
				}
			}
		} else {
			submitControl(w);
		}
	}

	private void submitControl(final WebPage webPage) {
		if (mainControl != null) {
			// Both controls are marked checked only while the request data is gathered and start
			// is issued, then set back to false below.
			mainControl.checked = true;
			if (subControl != null) {
				subControl.checked = true;
			}
			Frame frame = getFrame();
			if (htmlForm != null) {
				Vector vector = htmlForm.getNVs();
				NameValuePair[] data = new NameValuePair[vector.size()];
				vector.copyInto(data);
				webPage.setUrlRef();
				webPage.start(htmlForm.getAction(), htmlForm.getMethod(), htmlForm.getEncoding(), data, htmlForm
						.getCharset(), false,true, true, false, false, webPage.info.server, webPage.info.model, "_self",
						(frame == null) ? null : frame.name);
			} else if (htmlForm == null && subControl != null) {
				// Without a form, only the sub-control's own name and value are sent, with null
				// action, method, encoding and charset.
				NameValuePair[] data = { new NameValuePair(subControl.getName(), subControl.getValue()) };
				webPage.setUrlRef();
				webPage.start(null, null, null, data, null, false,true, true, false, false, webPage.info.server,
						webPage.info.model, "_self", (frame == null) ? null : frame.name);
			}
			mainControl.checked = false;
			if (subControl != null) {
				subControl.checked = false;
			}
		} else if (subControl != null) {
			// Without a main control, the only action is opening a local app for a menuAction
			// sub-control whose controlID starts with "ext:".
			if (subControl.getName().equals("menuAction")) {

				if (subControl.controlID != null && subControl.controlID.startsWith("ext:")) {
					webPage.mmWebClient.activeLocalApp(subControl.controlID);
				}
			}
		}
	}

	public RegionItem getRegion() {
		return button;
	}

	@Override
	public void updateNV() {
	}

	@Override
	public void addRegion(RegionItem r) {
		button = r;
		if (r instanceof ButtonRegion) {
			type = TYPE_TEXT;
		} else if (r instanceof ImageRegion) {
			type = TYPE_IMG;
		}
	}

	@Override
	public void submit() {
		submitControl(webPage);
	}

	@Override
	public void recycle() {
		if (button != null) {
			if (button instanceof ImageRegion) {
				ImageRegion img = (ImageRegion) button;
				img.recycle();
			}
		}
	}
}
