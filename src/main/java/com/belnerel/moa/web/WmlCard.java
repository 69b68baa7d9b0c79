/*
 * Collects the input controls of a WML card in insertion order. It exposes them either as an array
 * of name/value pairs or through a lookup by name.
 */
package com.belnerel.moa.web;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A WmlCard holds the input controls of a card.
 */
public class WmlCard implements Serializable {

    private Vector wmlInputVct = new Vector();

    public NameValuePair[] toNameValuePair() {
        Vector tmpVct = new Vector(wmlInputVct.size());

        Enumeration enumeration = wmlInputVct.elements();
        while (enumeration.hasMoreElements()) {
            HtmlFormControl control = (HtmlFormControl) enumeration.nextElement();
            // Unlike HtmlForm.getNVs, this adds every control whatever its disabled or checked
            // state, one pair each; a select contributes its getValue.
            tmpVct.addElement(new NameValuePair(control.getName(), control.getValue()));
        }

        NameValuePair[] nvPair = new NameValuePair[tmpVct.size()];
        tmpVct.copyInto(nvPair);
        return nvPair;
    }

    public void appendControl(HtmlFormControl control) {
        wmlInputVct.addElement(control);
    }

    /*
     * 返回变量名为key的值
       如果key是select中的变量名而且有多个选项
       返回第一个被选中的变量值
     */
    public String getVariable(String key) {
        Enumeration enumeration = wmlInputVct.elements();
        while (enumeration.hasMoreElements()) {
            HtmlFormControl control = (HtmlFormControl) enumeration.nextElement();
            // A null key throws NullPointerException at the first control.
            if (!key.equals(control.getName()))
                continue;
            if (!(control instanceof HtmlSelect)) {
                return control.getValue();
            }
            // A select with no selected option yields nothing, and the search moves on to later
            // controls of the same name. The empty string is returned only when no control
            // supplies a value.
            Enumeration enumeration2 = ((HtmlSelect) control).optionList.elements();
            while (enumeration2.hasMoreElements()) {
                HtmlOption option = (HtmlOption) enumeration2.nextElement();
                if (!option.isSelected)
                    continue;
                return option.getValue();
            }
        }
        return "";
    }

}
