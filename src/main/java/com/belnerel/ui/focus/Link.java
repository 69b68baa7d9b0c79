/*
 * Link target for a page element. select first checks that no request is running; then, depending
 * on the href prefix and on whether a WML card and form are present, it does nothing, opens a
 * local app, sends form data with variables resolved from the card, or navigates to href.
 */
package com.belnerel.ui.focus;

import com.belnerel.entry.CommonTools;
import com.belnerel.moa.web.HtmlForm;
import com.belnerel.moa.web.HtmlFormControl;
import com.belnerel.moa.web.NameValuePair;
import com.belnerel.moa.web.WmlCard;
import com.belnerel.ui.WebPage;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class Link implements Serializable{
	public WmlCard wmlCard;
	private boolean isAnchor; // 是否内部地点寻址
	public boolean isVar; // 是否是可变连接
	private String href; // 连接地址
	private String target; // 打开框架
	private HtmlForm htmlForm; // html控件存放

	public Link(WmlCard w, String href, boolean isAnchor, boolean isVar) {
		this.wmlCard = w;
		this.isAnchor = isAnchor;
		this.isVar = isVar;
		this.href = href;
	}

	public Link(WmlCard w, String href, boolean isVar, String target) {
		this.wmlCard = w;
		this.href = href;
		this.isVar = isVar;
		this.target = target;
	}

	public void setHtmlForm(HtmlForm htmlForm) {
		this.htmlForm = htmlForm;
	}

	public String getURI() {
		return href;
	}

	public void select(WebPage w, boolean isOnFocus) {
		NameValuePair[] data;
		// While a request is in progress, an alert asks the user to wait and the click is dropped.
		if (w.blnConnectioning) { //不能同时点击
			CommonTools.showAlert(w.getContext(), "不能同时点击，请等待返回后再试");
		} else {
			w.setUrlRef();
			w.mmWebClient.hideSoftInput(w);
			if (href == null) {
				href = "";
			}
			// Hrefs starting with "img" or "sendwp:" stop here, after setUrlRef and hiding the
			// keyboard have already run.
			if (href.startsWith("img") || href.startsWith("sendwp:")) {
				return;
			} else if (href.startsWith("ext:")) {
				w.mmWebClient.activeLocalApp(href);
			} else if (wmlCard != null) {
				// With a card but no form, nothing is sent; form data comes from genFormData only
				// when the form has elements, otherwise from the card itself.
				if (htmlForm != null) {

					if (htmlForm.length() > 0) {
						data = genFormData();
					} else {
						data = wmlCard.toNameValuePair();
					}
					// A plain link loads href into target without the data just built; a variable
					// or anchor link submits that data to the form's action.
					if (!isVar && !isAnchor) {
						w.go(href, target, null);
					} else {
						w.start(this.htmlForm.getAction(), this.htmlForm.getMethod(), null, data, htmlForm.getCharset(), true, true, true, true, false, w.info.server, w.info.model, target, null);
					}
				}
			} else if (href.length() > 0 && !href.equals("null")) {
				w.go(href);
			}
		}
	}

	/**
	 * 从表单元素中产生NVs 查找对应$变量值，如果该变量没有值，则不会传递该控件
	 */
	private NameValuePair[] genFormData() {
		String varValue;
		Vector myVct = new Vector(this.htmlForm.length());
		String name, value, varName;
		Enumeration elements = this.htmlForm.elements();
		while (elements.hasMoreElements()) {
			HtmlFormControl control = (HtmlFormControl) elements.nextElement();
			name = control.getName();
			value = control.getValue();

			// A leading '$' names a card variable: "$(user:x)", "$(user)" and "$user" all look up
			// user.
			if (value != null && value.length() > 0 && value.charAt(0) == '$') {
				if (value.indexOf('(') > 0 && value.indexOf(')') > 0) {
					int index = value.indexOf(':');
					if (index > 0) {
						varName = value.substring(value.indexOf('(') + 1, value.indexOf(':'));
					} else {
						varName = value.substring(value.indexOf('(') + 1, value.indexOf(')'));
					}
				} else {
					varName = value.substring(1);
				}
				varValue = wmlCard.getVariable(varName);
				if (varValue != null) {
					myVct.addElement(new NameValuePair(name, varValue));
				}
			} else {
				// Other values, including null and empty ones, are passed on unchanged.
				myVct.addElement(new NameValuePair(name, value));
			}
		}
		NameValuePair[] data = new NameValuePair[myVct.size()];
		myVct.copyInto(data);
		return data;
	}
}
