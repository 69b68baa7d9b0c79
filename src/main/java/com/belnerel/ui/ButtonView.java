/*
 * A Button bound to a ButtonControlItem whose region supplies its font size and label. setControl
 * must run before any click, since the listener reads control, and setSize before layout, since
 * onMeasure reports only the stored size.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.ui.focus.ButtonControlItem;
import com.belnerel.ui.focus.FocusItem;
import com.belnerel.ui.region.ButtonRegion;

public class ButtonView extends Button
{
	private static final int Offset_To_Default = 2;
	ButtonControlItem control;
	int width;
	int height;

	public ButtonView(final Context context, final WebPage parentPage) {
		super(context);

		setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				parentPage.mmWebClient.hideSoftInput(parentPage);
				// Only a button with a sub-control is selected; the soft keyboard is hidden on
				// every click either way.
				if (control.subControl != null) {
					control.select(parentPage, true);
				}
			}
		});
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{		
		setMeasuredDimension(width, height);
	}

	public void setControl(FocusItem fi) {
		setBackgroundResource(R.drawable.btn_bg);
		control = (ButtonControlItem)fi;
		// Scales the region's font size against a 320-wide screen: size 16 on a 480-wide client
		// gives 320*16/480, about 10.7.
		setTextSize(320f*control.getRegion().font.getSize()/WebClient.width);
		setPadding(0, 0, 0, 0);
		setGravity(android.view.Gravity.CENTER);
		setTextColor(Color.BLACK);
		
		if (((ButtonRegion)control.getRegion()).lineText != null) {
			// The label lines are joined with no separator; without lines the region's single
			// string is used, and with neither the text is left as it is.
			StringBuffer sf = new StringBuffer("");
			for (int i=0; i<((ButtonRegion)control.getRegion()).lineText.length;i++) {
				sf.append(((ButtonRegion)control.getRegion()).lineText[i]);
			}
			setText(sf.toString());
		} else if (((ButtonRegion)control.getRegion()).getString() != null) {
			setText(((ButtonRegion)control.getRegion()).getString());
		}
	}
}
