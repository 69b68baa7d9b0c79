/*
 * A view that draws one image of an ImageArear control and selects the control when tapped.
 * Touches and focus changes set beOnFocus and request a redraw; doPaint then picks the image from
 * that state and outlines it in blue while focused. setControl must run before any touch or draw,
 * since both read control, and setSize before layout, since onMeasure reports only the stored
 * size. The index given with setControl picks the region that getImageName reads.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.belnerel.ui.focus.FocusItem;
import com.belnerel.ui.focus.ImageArear;
import com.belnerel.ui.region.ImageRegion;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageView extends ViewItem
{
	private ImageArear control;
	private int w;
	private int h;

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist;
	public Bitmap bitmap = null;
	private Context context;
	private WebPage parentPage;
	public int index;

	public ImageView(final Context context, final WebPage parentPage) {
		super(context);
		
		setClickable(true);
		setLongClickable(true);
		
		this.context = context;
		this.parentPage = parentPage;
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean eventConsumed = false;
				// Touches are consumed only when the area has a link or a bc; otherwise they pass
				// on and the focus state is left unchanged.
				if (control.link != null || control.bc != null) {
					eventConsumed = true;
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						beOnFocus = true;
						break;
					case MotionEvent.ACTION_UP:
						beOnFocus = false;
						// ignore releases more than 10px outside the view
						if (event.getX()<-10 || event.getY()<-10) {
							;
						} else if (event.getX()>w+10 || event.getY()>h+10) {
							;
						} else if (w <= parentPage.displayWidth){
							control.select(parentPage, true);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						beOnFocus = false;
						break;
					case MotionEvent.ACTION_OUTSIDE:
						beOnFocus = false;
					default:
					}
					v.postInvalidate();
				}
				return eventConsumed;
			}
			
		});
	}
	
	@Override   
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)   
	{		
		if (focused) {
			beOnFocus = true;
		} else {
			beOnFocus = false;
		}
		postInvalidate();
		super.onFocusChanged(focused, direction, previouslyFocusedRect);   
	}     

	@Override
	public void setControl(FocusItem fi) {
		this.control = (ImageArear)fi;
	}

	public void setControl(FocusItem fi, int index) {
		this.control = (ImageArear)fi;
		this.index = index;
	}

	@Override
	public void setSize(int width, int height) {
		this.w = width;
		this.h = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{		
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas){		
		super.onDraw(canvas);	
		doPaint(g);
	}
	
	private void doPaint(Graphics g) {
		Image img;
		// A changeable image uses two names built from imageName: for "home", "homebig" while
		// focused and "homesmall" otherwise.
		if (control.changedAble) {
			if (beOnFocus) {
				img = control.getImg(control.imageName+"big");
				// With no big image, a rounded rectangle is filled instead, in the area's
				// background color made opaque when it is positive, or else in light grey.
				if (img == null) {
					if (control.backgroundColor > 0) {
						g.setColor(0xff000000|control.backgroundColor);
					} else {
						g.setColor(0xffaaaaaa);
					}
					g.fillRoundRect(0, 0, w, h, 10.5f, 10.5f);					
				}
			} else {
				img = control.getImg(control.imageName+"small");
			}
		} else {
			img = control.getImg(control.imageName);
		}
		if (img != null) {
			// The bitmap comes from the first image found and is kept (the layout may set a scaled
			// one); a changeable image takes the one its focus picks on each paint.
			if (bitmap == null || control.changedAble) {
				bitmap = img.bitmap;
			}
			
			g.drawBitmap(bitmap, 0, 0);
			// The focus outline starts one pixel in from the top-left and is two pixels smaller
			// than the view.
			if (beOnFocus) {
				g.setColor(Color.BLUE);
				g.drawRect(1, 1, w-2, h-2);
			}	
		}
	}

	public boolean IsOnFocus() {
		return beOnFocus;  
	}

	public String getImageName() {
		return ((ImageRegion)control.getRegion(index)).imageName;
	}
}
