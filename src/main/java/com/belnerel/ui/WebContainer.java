/*
 * Absolute-position container that records a display width and height and places each child at an
 * explicit x and y with its own width and height.
 */
package com.belnerel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

public class WebContainer extends AbsoluteLayout {
	int width;// 显示的宽度
	int height;// 显示的高度

	public WebContainer(Context context) {
		super(context);
	}

	public void initContainer(int aWidth, int aHeight) {
		width = aWidth;
		height = aHeight;
		// Fills the parent's width, while the height is fixed at 10 pixels regardless of aHeight.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 10);
		this.setLayoutParams(lp);
	}

	public void addView(View newView, int x, int y, int w, int h) {

		LayoutParams lp = new AbsoluteLayout.LayoutParams(w, h, x, y);

		this.addView(newView, lp);
	}
}
