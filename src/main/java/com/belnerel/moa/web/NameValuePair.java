/*
 * Mutable holder for one field name and its value, as built by HtmlForm.getNVs.
 */
package com.belnerel.moa.web;

import java.io.Serializable;

public class NameValuePair implements Serializable {

    public String name;

    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
