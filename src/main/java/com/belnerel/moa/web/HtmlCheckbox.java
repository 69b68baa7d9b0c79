package com.belnerel.moa.web;

import java.io.Serializable;

/**
 * A checkbox of a form. Unlike a radio it toggles on its own and does not touch controls of the
 * same name.
 */
public class HtmlCheckbox extends HtmlFormControl implements Serializable {

    public HtmlCheckbox(String name, String value, boolean checked, boolean disabled,
                        String controlID) {
        super(name, value, checked, controlID);
        blnDisabled = disabled;
    }

    public boolean getChecked() {
        return isChecked();
    }

    public void setChecked(boolean flag) {
        checked = flag;
    }

}
