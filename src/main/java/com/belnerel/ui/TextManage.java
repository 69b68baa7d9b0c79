/*
 * Keeps a list of StringView items so one call can push the same focus and selection state to all
 * of them; pressed turns true once that has reached at least one view.
 */
package com.belnerel.ui;

import java.util.Enumeration;
import java.util.Vector;

// 使用焦点进行控制的文本进行统一管理
public class TextManage {
	public boolean pressed = false;
	public Vector<StringView> views = new Vector<StringView>();

	public TextManage() {
	};

	public void addViews(StringView sv) {
		views.addElement(sv);
	}

	public void setOther(boolean isOnFocus,boolean isSelected) { // 同步改变所有受管理元素的状态
		Enumeration<StringView> em = views.elements();
		while (em.hasMoreElements()) {
			StringView sv = em.nextElement();
			sv.changeState(isOnFocus,isSelected);
			pressed = true;
		}
	}

	public void recycle() {
		if (views != null) {
			views.clear();
		}
	}
}
