/*
 * Radio control that keeps its checked flag, an optional on-screen RadioButtonView and its owning
 * form in step. setChecked updates the view and, when checking, asks the form to uncheck
 * same-named radios.
 */
package com.belnerel.moa.web;

import com.belnerel.ui.RadioButtonView;

import java.io.Serializable;

public class HtmlRadio extends HtmlFormControl implements Serializable {

    private boolean blChoice;
    /**
     * Transient, so it is null after deserialization until setRadioButtonView is called again.
     */
    transient RadioButtonView radioButtonView; // 对应的单选按钮控件
    HtmlForm htmlform;

    public HtmlRadio() {
        this(null, "", "", false, false, "");
    }

    public HtmlRadio(HtmlForm form, String name, String value, boolean checked, boolean blnDisable,
                     String controlID) {
        super(name, value, checked, controlID);
        htmlform = form;
        blnDisabled = blnDisable;
        blChoice = checked;
    }

    public boolean getChecked() {
        return isChecked();
    }

    public void setChecked(boolean flag) {
        checked = flag;
        if (radioButtonView != null) {
            radioButtonView.setChecked(flag);
            radioButtonView.invalidate();
        }
        if (flag && htmlform != null)
            htmlform.selectRadio(this);
    }

    @Override
    public void reset() {
        // Restores the constructed checked state through setChecked. A radio reset to checked
        // therefore also unchecks its peers.
        setChecked(blChoice);
    }

    public void setRadioButtonView(RadioButtonView radioButton) {
        radioButtonView = radioButton;
    }

}
