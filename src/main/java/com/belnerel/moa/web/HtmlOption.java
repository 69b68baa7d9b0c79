/*
 * One option of a select. It holds a label and a value, each mapped to an empty string when null.
 * It also holds the current selection flag and the initial flag that reset restores. The no-arg
 * constructor gives an unselected option with an empty label and value and no owning select.
 */
package com.belnerel.moa.web;

import java.io.Serializable;

/**
 * An option of a SELECT control.
 */
public class HtmlOption implements Serializable {

    private String lable;

    private String value;

    public boolean isSelected;

    private boolean oldSelected;

    private HtmlSelect mySelect;

    public HtmlOption() {
        this(null, "", "", false);
    }

    public HtmlOption(HtmlSelect htmlselect, String label, String value, boolean selected) {
        mySelect = htmlselect;

        setLabel(label);
        setValue(value);
        // Captured only here; setSelected never changes it, so reset always returns to the
        // constructed selection.
        oldSelected = selected;
        isSelected = selected;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean flag) {
        isSelected = flag;
    }

    public String getLabel() {
        return lable == null ? "" : lable;
    }

    public void setLabel(String s) {
        if (s == null) {
            lable = "";

        } else
            lable = s;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String s) {
        if (s == null) {
            value = "";
        } else
            value = s;
    }

    public void reset() {
        isSelected = oldSelected;
    }
}
