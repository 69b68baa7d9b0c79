/*
 * Base form control holding a name, a current value and the value that reset restores. Subclasses
 * override getValue and reset when their state lives elsewhere.
 */
package com.belnerel.moa.web;

import java.io.Serializable;

/**
 * 该类代表一个输入框
 */
public class HtmlFormControl implements Serializable {

    private String value;    // 值
    private String newValue;  // 寄存新值，为reset准备

    boolean blnDisabled;    // 控件是否不可用
    public boolean checked;    // 控件是否选中
    private String name;    // name属性
    public String controlID;
    boolean blnClicked = false;

    public HtmlFormControl(String sName, String sValue, boolean checked, String controlID) {
        name = sName;
        newValue = sValue;
        value = sValue;
        this.checked = checked;
        blnDisabled = false;
        this.controlID = controlID;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isBlnClicked() {
        return blnClicked;
    }

    public void setBlnClicked(boolean blnClicked) {
        this.blnClicked = blnClicked;
    }

    /**
     * 改变控件的值时value字段随之改变，但newValue保持不变。
     * 如果newValue没有初始化，就用新值初始化newValue。
     */
    public void setValue(String sValue) {
        if (sValue == null)
            throw new NullPointerException();
        // A control built with a null value, such as HtmlSelect, takes its first assigned value as
        // its reset value.
        if (newValue == null)
            newValue = sValue;
        value = sValue;
    }

    public void reset() {
        value = newValue;
    }

    /**
     * 清除该控件中的一些变量
     */
    public void recycle() {
        // Detaches a radio from its RadioButtonView, so later setChecked calls no longer update
        // that view. Other control types have nothing to clear.
        if (this instanceof HtmlRadio)
            ((HtmlRadio) this).setRadioButtonView(null);
    }
}
