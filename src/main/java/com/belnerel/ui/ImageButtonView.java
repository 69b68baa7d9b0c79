/*
 * An ImageButton that drives a ButtonControlItem by touch. Its listener hides the soft keyboard on
 * every event, but consumes events and tracks beOnFocus only when the bound control is a
 * ButtonControlItem, selecting it on a release near the view. setControl(fi) also loads the
 * region's image as the bitmap, while setControl(fi, index) stores only the control and index.
 * onMeasure reports only the size from setSize.
 */
package com.belnerel.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.belnerel.ui.focus.ButtonControlItem;
import com.belnerel.ui.focus.FocusItem;
import com.belnerel.ui.region.ImageButtonRegion;

import javax.microedition.lcdui.Image;

public class ImageButtonView extends ImageButton
{
	int w;
	int h;
	Context context;
	WebPage parentPage;
	boolean beOnFocus;
	FocusItem control;
	public int index;
	
	public ImageButtonView(Context context, WebPage parentPage) {
		super(context, null);
		this.context = context;
		this.parentPage = parentPage;		
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean eventConsumed = false;
				
				parentPage.mmWebClient.hideSoftInput(parentPage);
				if (control instanceof ButtonControlItem) {
					eventConsumed = true;
					ButtonControlItem imageControl = (ButtonControlItem)control;
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						beOnFocus = true;
						break;
					case MotionEvent.ACTION_UP:
						// For a view 100 wide, a release at x 108 still selects, while one at x
						// 111 or -11 is ignored.
						beOnFocus = false;
						// ignore releases more than 10px outside the view
						if (event.getX()<-10 || event.getY()<-10) {
							;
						} else if (event.getX()>w+10 || event.getY()>h+10) {
							;
						} else {
							imageControl.select(parentPage, true);							
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						beOnFocus = false;
						break;
					case MotionEvent.ACTION_OUTSIDE:
						beOnFocus = false;
					default:
					}
					// Each handled event schedules a redraw so the focus state shows.
					v.postInvalidate();
				}
				return eventConsumed;
			}
			
		});
	}
	
	public void setControl(FocusItem fi) {
		control = fi;
		ImageButtonRegion ibr = (ImageButtonRegion) ((ButtonControlItem)fi).getRegion();
		// A missing image leaves the current drawable in place.
		Image img = ibr.getImg(ibr.imageName);
		if (img != null) {
			setImageBitmap(img.bitmap);
		}
	}

	public void setControl(FocusItem fi, int index) {
		control = fi;
		this.index = index;
	}

	public void setSize(int width, int height) {
		this.w = width;
		this.h = height;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{		
		setMeasuredDimension(w, h);
	}
}
