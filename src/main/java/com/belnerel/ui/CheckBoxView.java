/*
 * A CheckBox bound to a CheckControlItem: setControl takes its font size and wires the click, and
 * onMeasure reports only the size stored by setSize.
 */
package com.belnerel.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.belnerel.ui.focus.CheckControlItem;
import com.belnerel.ui.focus.FocusItem;

public class CheckBoxView extends CheckBox
{
	CheckControlItem check;
	int w;
	int h;
	WebPage parentPage;

	public CheckBoxView(Context context, WebPage parentPage) {
		super(context);
		this.parentPage = parentPage;		
	}

	public void setControl(FocusItem fi) {
		check = (CheckControlItem)fi;
		if (check.getRegion() != null 
				&& check.getRegion().font != null) {
			setTextSize(check.getRegion().font.getSize());
		}
		// A disabled control gets no listener and cannot be clicked; otherwise each click hides
		// the soft keyboard, selects the item and redraws.
		if (check.blnDisable) {
			setClickable(false);
		} else {	
			setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					parentPage.mmWebClient.hideSoftInput(parentPage);
					check.select(parentPage, true);
					invalidate();
				}
			});
		}
	}
	
	public void setSize(int width, int height) {
		w = width;
		h = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{	
		setMeasuredDimension(w, h);
	}
}
