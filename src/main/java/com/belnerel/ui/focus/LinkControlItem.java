/*
 * A focusable link that, on selection, ignores img and sendwp: hrefs, hands ext: hrefs to the
 * local-app launcher, submits a card's form, or navigates to its href. It holds one or more text
 * or image regions for drawing, and passes focus and recycle calls to the text regions among them.
 * The href is stored as bytes and decoded on demand by getHref. Form submission builds its pairs
 * with genFormData, which resolves $-prefixed control values against the card's variables.
 */
package com.belnerel.ui.focus;

import com.belnerel.entry.CommonTools;
import com.belnerel.moa.web.HtmlForm;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.moa.web.WmlCard;
import com.belnerel.ui.Frame;
import com.belnerel.ui.WebPage;
import com.belnerel.ui.region.ImageRegion;
import com.belnerel.ui.region.RegionItem;
import com.belnerel.ui.region.TextRegion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class LinkControlItem extends FocusItem implements Serializable {
	private static final int TYPE_IMG = 1;
	private static final int TYPE_TEXT = 2;

	/**
	 * Index 0 is the region returned by getRegion(); getRegion(int) indexes the same list by event
	 * type.
	 */
	public List<RegionItem> regions = new ArrayList<RegionItem>();

	/**
	 * Not changed anywhere in this class, so getHref always tries the UTF decode first.
	 */
	private boolean charFromByte = true;

	/**
	 * Set by addRegion from the class of the last region added; transient, so not kept through
	 * serialization.
	 */
	private transient int type = -1;

	/**
	 * Raw href bytes; setURI fills them with the platform charset, and getHref decodes them.
	 */
	public byte[] href;

	public WmlCard wmlCard;

	/**
	 * Either this or isAnchor makes select submit the form instead of navigating to href.
	 */
	public boolean isVar;

	private boolean isAnchor;

	private boolean beLink;

	private boolean beDownLink = false;

	/**
	 * Kept at "_self" when the second constructor receives a null target.
	 */
	public String target = "_self";

	/**
	 * Set only through setHtmlForm; while null, a click on a card link just navigates.
	 */
	private HtmlForm htmlForm;

	/**
	 * Leaves href unset, so setURI or depCopy supplies it.
	 */
	public LinkControlItem(WmlCard card, boolean anchor, boolean isVar) {
		this.isVar = isVar;
		this.wmlCard = card;
		this.isAnchor = anchor;
		beLink = true;
	}

	public LinkControlItem(WmlCard card, byte[] href, boolean isVar,
			String target) {
		super();
		this.href = href;
		this.isVar = isVar;
		this.wmlCard = card;
		beLink = true;

		if (target != null) {
			this.target = target;
		}
	}

	/**
	 * No card is set here, so select can only navigate to a non-empty href.
	 */
	public LinkControlItem(RegionItem ri, boolean beLink) {
		regions.add(ri);
		this.beLink = beLink;
	}

	public LinkControlItem(RegionItem ri, boolean beLink, boolean beDownLink) {
		regions.add(ri);
		this.beLink = beLink;
		this.beDownLink = beDownLink;
	}

	public void setURI(String href) {
		this.href = href.getBytes();
	}

	public void setHtmlForm(HtmlForm htmlForm) {
		this.htmlForm = htmlForm;
	}

	public boolean isLink() {
		return beLink;
	}

	public boolean isDownLink() {
		return beDownLink;
	}

	public RegionItem getRegion() {
		// Throws IndexOutOfBoundsException when no region was added, as with the card
		// constructors.
		return regions.get(0);
	}

	public RegionItem getRegion(int eventType) {
		return regions.get(eventType);
	}

	public void select(WebPage webPage, boolean isLongClick) {
		// While a request is in progress the click only raises an alert and returns.
		if (webPage.blnConnectioning) {
			CommonTools.showAlert(webPage.getContext(), "不能同时点击，请等待返回后再试");
			return;
		}

		webPage.setUrlRef();
		String href = getHref();
		webPage.mmWebClient.hideSoftInput(webPage);
		// A null href becomes "" so the prefix checks below cannot throw.
		if (href == null) {
			href = "";
		}

		if (href.startsWith("img") || href.startsWith("sendwp:")) {
			// no action for image and send links
		}
		else if (href.startsWith("ext:")) {
			webPage.mmWebClient.activeLocalApp(href);
		}
		else {

			// The frame name, or null without a frame, makes the new page load into the containing
			// frame.
			Frame frame = getFrame();

			if (wmlCard != null) {
				NameValuePair[] data;
				// With a card but no form, a click goes to href. A form with no controls sends the
				// card's variables instead.
				if (htmlForm != null) {
					if (htmlForm.length() > 0) {
						data = genFormData();
					} else {
						data = wmlCard.toNameValuePair();
					}
					// Without isVar or isAnchor the form is ignored and the link navigates like a
					// plain href.
					if (isVar || isAnchor) {
						webPage.start(htmlForm.getAction(), htmlForm
								.getMethod(), null, data, htmlForm
								.getCharset(), true, true, true,
								true, false, webPage.info.server,
								webPage.info.model, target, frame == null ? null
										: frame.name);
					} else {
						webPage.go(href, target, frame == null ? null
								: frame.name);
					}
				} else {
					webPage.go(href, target, frame == null ? null : frame.name);
				}
			} else if (href.length() > 0 && !href.equals("null")) {
				webPage.go(href);
			}
		}
	}

	/**
	 * Builds one pair per form control in enumeration order. For example "$(user:e)", "$(user)"
	 * and "$user" all look up the card variable "user", and the pair is dropped when that variable
	 * is null. Values without a leading '$', including null, are passed through unchanged.
	 */
	private NameValuePair[] genFormData() {
		Vector myVct = new Vector(htmlForm.length());

		for (Enumeration ex = htmlForm.elements(); ex.hasMoreElements();) {
			HtmlFormControl control = (HtmlFormControl) ex.nextElement();
			String strName, strValue;
			strName = control.getName();
			strValue = control.getValue();

			// values of the form $name or $(name) / $(name:conv) refer to card variables
			if (strValue != null && strValue.length() > 0
					&& strValue.charAt(0) == '$') {
				if ((strValue.indexOf('(') > 0)
						&& (strValue.indexOf(')') > 0)) {
					if (strValue.indexOf(':') > 0) {
						strValue = strValue.substring(
								strValue.indexOf('(') + 1, strValue
										.indexOf(':'));
					} else {
						strValue = strValue.substring(
								strValue.indexOf('(') + 1, strValue
										.indexOf(')'));
					}

				} else {
					strValue = strValue.substring(1);
				}
				strValue = wmlCard.getVariable(strValue);
				if (strValue != null) {
					myVct.addElement(new NameValuePair(strName, strValue));
				}
			} else {
				myVct.addElement(new NameValuePair(strName, strValue));
			}
		}
		// Copied into an array because the start call takes NameValuePair[].
		NameValuePair[] data = new NameValuePair[myVct.size()];
		myVct.copyInto(data);
		return data;
	}

	public String getHref() {
		// A decode exception is swallowed and the bytes are then read with the platform default
		// charset.
		if (charFromByte) {
			try {
				return CommonTools.utfByteToString(this.href);
			} catch (Exception e) {
			}
		}
		return new String(this.href);
	}

	/**
	 * Only text regions receive the focus and draw state; image regions are skipped.
	 */
	public void setOther(boolean blnOnFocus, boolean blnDraw) {
		Iterator<RegionItem> iter = regions.iterator();
		while (iter.hasNext()) {
			RegionItem ri = iter.next();
			if (ri instanceof TextRegion) {
				TextRegion tr = (TextRegion) ri;
				tr.setOther(blnOnFocus, blnDraw);
			}
		}
	}

	/**
	 * The type follows the last region added; a region that is neither text nor image leaves it
	 * unchanged.
	 */
	public void addRegion(RegionItem region) {

		if (region instanceof TextRegion) {
			type = TYPE_TEXT;
		} else if (region instanceof ImageRegion) {
			type = TYPE_IMG;
		}
		this.regions.add(region);
	}

	/**
	 * Copies only the card, href, isVar and target; the href array is shared, and regions,
	 * isAnchor and htmlForm are left as they were.
	 */
	public void depCopy(LinkControlItem link) {
		wmlCard = link.wmlCard;
		href = link.href;
		isVar = link.isVar;
		target = link.target;

	}

	/**
	 * Only text regions are recycled; the region list itself is kept.
	 */
	public void recycle() {
		if (regions == null || regions.size() <= 0) {
			return;
		}

		for (int i = 0; i < regions.size(); i++) {

			RegionItem ri = regions.get(i);

			if (ri instanceof TextRegion) {

				TextRegion tr = (TextRegion) ri;

				tr.recycle();
			}
		}
	}
}
