/*
 * Select control whose value comes from its options instead of the inherited value field; getValue
 * and getSelectedIndex scan optionList for the first selected option. Single selects keep one
 * option selected through setSelectedIndex and deselectOthers, and fall back to the first option
 * when none is selected. Multiple selects report -1 instead. reset restores each option's initial
 * selection.
 */
package com.belnerel.moa.web;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A SELECT control.
 */
public class HtmlSelect extends HtmlFormControl implements Serializable {

    boolean disable = false;

    public Vector<HtmlOption> optionList;
    public boolean multiple;
    int size;

    public HtmlSelect() {
        this("", false, "");
    }

    /**
     * 构造一个可用且选中的SELECT控件，初始没有选项(<option>)
     *
     * @param name        : SELECT控件的name属性(<select name="xxx">)
     * @param multiSelect : SELECT控件是否是多选的(<select multiple>)
     * @param controID    : SELECT控件的ID属性(<select id="xxx">)
     */
    public HtmlSelect(String name, boolean multiSelect, String controID) {
        // Passes null as the value and true as checked, so a new select counts as checked in
        // HtmlForm.getNVs.
        super(name, null, true, controID);
        multiple = multiSelect;
        optionList = new Vector<>();
    }

    /**
     * 构造一个可用且选中的SELECT控件，初始没有选项(<option>)
     *
     * @param name        : SELECT控件的name属性(<select name="xxx">)
     * @param multiSelect : SELECT控件是否是多选的(<select multiple>)
     * @param controID    : SELECT控件的ID属性(<select id="xxx">)
     * @param size        : 显示的行数
     */
    public HtmlSelect(String name, boolean multiSelect, String controID, int size) {
        this(name, multiSelect, controID);
        this.size = size;
    }

    public boolean multiple() {
        return multiple;
    }

    public int dispSize() {
        return size;
    }

    @Override
    public String getValue() {
        int selectedIndex = getSelectedIndex();
        // Returns null when getSelectedIndex gives -1: a multiple select with nothing selected, or
        // an empty option list.
        return selectedIndex < 0 ? null : optionList.elementAt(selectedIndex).getValue();
    }

    /**
     * For a non-empty single select getSelectedIndex is at least 0, so elementAt cannot fail. A
     * multiple select always shows the fixed marker.
     */
    public String getSelectedLabel() {
        return multiple ?
                "(多选)" :
                (optionList.isEmpty() ? null : optionList.elementAt(getSelectedIndex()).getLabel());
    }

    void deselectOthers(HtmlOption exception) {
        Enumeration enumeration = optionList.elements();
        while (enumeration.hasMoreElements()) {
            HtmlOption option = (HtmlOption) enumeration.nextElement();
            if (option != exception)
                option.setSelected(false);
        }
    }

    public Vector options() {
        return optionList;
    }

    public int getSelectedIndex() {
        int index = 0;
        Enumeration enumeration = optionList.elements();
        while (enumeration.hasMoreElements()) {
            HtmlOption option = (HtmlOption) enumeration.nextElement();
            if (option.isSelected)
                return index;
            index++;
        }
        // Example: with options a, b, c and none selected, a single select gives 0 and acts as if
        // a were chosen. A multiple select, or one with no options, gives -1.
        return (multiple || optionList.isEmpty()) ? -1 : 0;
    }

    public void setMultiSelected(int index, boolean selected) {
        // -1 is ignored; any other out-of-range index throws from elementAt.
        if (index == -1)
            return;
        optionList.elementAt(index).setSelected(selected);
    }

    public void setSelectedIndex(int index) {
        // -1 clears every option, because deselectOthers(null) spares none.
        if (index == -1)
            deselectOthers(null);
        else {
            optionList.elementAt(index).setSelected(true);
            if (!multiple)
                deselectOthers(optionList.elementAt(index));
        }
    }

    @Override
    public void reset() {
        Enumeration enumeration = optionList.elements();
        while (enumeration.hasMoreElements())
            ((HtmlOption) enumeration.nextElement()).reset();
    }

    public Vector<HtmlOption> getOptionList(){
        return optionList;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }
}
