/*
 * Models an HTML form for submission. It keeps the action, method, encoding and charset, and holds
 * its controls in the order they were added. Radios are also kept in a second list, so checking
 * one clears its same-named peers: HtmlRadio.setChecked calls selectRadio to do this. getNVs turns
 * enabled, checked controls into name/value pairs, and the reset methods restore or overwrite
 * control values.
 */
package com.belnerel.moa.web;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class HtmlForm implements Serializable {

    private String action;
    /**
     * True means post. setMethod sets it to false for every other method string.
     */
    private boolean blnPost;
    private String encoding;
    private String charset;   // 字符集
    /**
     * Holds every control in insertion order, radios included; getNVs and both reset methods walk
     * it in that order.
     */
    Vector controlList;  // form中的控件
    private Vector radioList;  // form中的单选框，用于同名单选框的互斥选中

    public HtmlForm(String sAction, boolean blnPost, String encoding, String charset) {
        this.action = sAction;
        this.blnPost = blnPost;
        this.encoding = encoding;
        this.charset = charset;
        controlList = new Vector();
        radioList = new Vector();
    }

    public String getAction() {
        return action;
    }

    public String getCharset() {
        return charset;
    }

    public void setAction(String sAction) {
        if (sAction == null)
            throw new NullPointerException();
        action = sAction;
    }

    public String getMethod() {
        return blnPost ? "post" : "get";
    }

    public void setMethod(String sMethod) {
        // Matches without regard to case, so "POST" gives post; null or any other string gives
        // get.
        blnPost = sMethod != null && sMethod.toLowerCase().equals("post");
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String sEncoding) {
        encoding = sEncoding;
    }

    /**
     * Called by HtmlRadio.setChecked(true). The given radio is spared by identity and peers are
     * found by name with equals, so every registered radio needs a non-null name.
     */
    void selectRadio(HtmlRadio radio) {
        Enumeration enumeration = radioList.elements();
        while (enumeration.hasMoreElements()) {
            HtmlRadio tmpRadio = (HtmlRadio) enumeration.nextElement();
            // 把和当前选中单选框的name值相同的单选框清空
            if (tmpRadio != radio && tmpRadio.getName().equals(radio.getName()))
                tmpRadio.setChecked(false);
        }
    }

    /**
     * Add a radio to the form.
     */
    public void appendHtmlRadio(HtmlRadio radio) {
        // Only radios added here take part in selectRadio. A radio passed straight to
        // appendControl is listed but is never unchecked by its peers.
        radioList.addElement(radio);
        appendControl(radio);
    }

    public void appendControl(HtmlFormControl control) {
        controlList.addElement(control);
    }

    /**
     * Return the number of controls in the form.
     */
    public int length() {
        return controlList.size();
    }

    /**
     * Return the enumeration of controls in the form.
     */
    public Enumeration elements() {
        return controlList.elements();
    }

    /**
     * Skips disabled or unchecked controls. A multiple select yields one pair per selected option:
     * name c with options x and y selected gives (c,x) and (c,y). Other controls give one pair
     * from getValue, which for a single select can be the first option's value even when none is
     * selected.
     */
    public Vector getNVs() {
        Vector vct = new Vector(controlList.size());

        Enumeration enumeration = controlList.elements();
        while (enumeration.hasMoreElements()) {
            HtmlFormControl control = (HtmlFormControl) enumeration.nextElement();
            if (!control.blnDisabled && control.isChecked()) {
                if (control instanceof HtmlSelect && ((HtmlSelect) control).multiple) {
                    Enumeration enumeration2 = ((HtmlSelect) control).optionList.elements();
                    while (enumeration2.hasMoreElements()) {
                        HtmlOption option = (HtmlOption) enumeration2.nextElement();
                        if (option.isSelected)
                            vct.addElement(new NameValuePair(control.getName(),
                                    option.getValue()));
                    }
                } else
                    vct.addElement(new NameValuePair(control.getName(),
                            control.getValue()));
            }
        }
        return vct;
    }

    public void reset() {
        Enumeration enumeration = controlList.elements();
        while (enumeration.hasMoreElements())
            ((HtmlFormControl) enumeration.nextElement()).reset();
    }

    /**
     * Only enabled, checked controls whose name equals key get the new value; all others are left
     * unchanged. A control with a null name throws NullPointerException here.
     */
    public void reset(String key, String value) {
        Enumeration enumeration = controlList.elements();
        while (enumeration.hasMoreElements()) {
            HtmlFormControl control = (HtmlFormControl) enumeration.nextElement();

            if ((control.blnDisabled) || (!control.isChecked()))
                continue;

            if (control.getName().equals(key))
                control.setValue(value);
        }
    }

}
