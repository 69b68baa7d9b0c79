/*
 * A radio button bound to a check-control focus item on a WebPage. setControl either disables
 * clicking or installs a listener that hides the soft keyboard, selects the item on the parent
 * page and redraws. setSize stores a fixed size, which onMeasure reports as is, ignoring the
 * measure specs. onDraw logs padding and size before the normal drawing.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.belnerel.ui.focus.CheckControlItem;
import com.belnerel.ui.focus.FocusItem;

public class RadioButtonView extends RadioButton {
	CheckControlItem check;

	WebPage parentPage;

	public RadioButtonView(Context context, WebPage parentPage) {
		super(context);
		this.parentPage = parentPage;
	}

	public void setControl(FocusItem fi) {
		check = (CheckControlItem) fi;
		// If the item has no region or no font, it returns early: no listener is installed and
		// clickability stays unchanged.
		if (check.getRegion() == null) {
			return;
		}
		if (check.getRegion().font == null) {
			return;
		}
		if (this.check.blnDisable) {
			this.setClickable(false);
		} else {
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					parentPage.mmWebClient.hideSoftInput(parentPage);
					check.select(parentPage, true);
					invalidate();
				}
			});
		}
	}

	int w, h;

	public void setSize(int w, int h) {
		this.w = w;
		this.h = h;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height stay 0 until setSize is called, so the button measures as empty before
		// then.
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(this.getClass().getName(), "padding-top is " + getCompoundPaddingTop() + ", padding-left is "
				+ getCompoundPaddingLeft() + ", padding-bottom is " + getCompoundPaddingBottom() + ", padding-right is " + getCompoundPaddingRight());
		Log.d(this.getClass().getName(), "width is " + getWidth() + ", height is " + getHeight());
		super.onDraw(canvas);
	}
}
