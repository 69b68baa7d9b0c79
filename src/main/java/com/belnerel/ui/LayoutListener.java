/*
 * Callbacks a layout pass uses to place child views and count them.
 */
package com.belnerel.ui;

import android.content.Context;
import android.view.View;

public interface LayoutListener
{
	void addDisplayable();
	void addChildView(View v, int x, int y, int width, int height);
	int getChildSize();
	Context getContext();
}
