/*
 * A view that paints one filled rectangle of the size stored by setSize or setH, and reports that
 * stored size when measured, whatever the parent's constraints.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Canvas;

import com.belnerel.ui.focus.FocusItem;

import javax.microedition.lcdui.Graphics;

public class BackgroundView extends ViewItem {
    private Context context;

	private int h;
	private int w;
	private int color;

	public BackgroundView(Context context) {		
		super(context);
		this.context = context;
	}

    @Override
    public void setControl(FocusItem fi) {
    }

	@Override
	public void setSize(int width, int height) {
		w = width;
		h = height;
	}
	
	@Override
	protected void onDraw(Canvas canvas){		
		super.onDraw(canvas);
		doPaint(g);
	}
	
	private void doPaint(Graphics g) {
		// Only a positive color is applied, made opaque by the 0xff alpha byte; with zero the fill
		// uses whatever color g already holds.
		if (color > 0) {
			g.setColor(0xff000000|color);
		}
		g.fillRect(0, 0, w, h);
	}	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{		
		setMeasuredDimension(w, h);
	}

	public void setColor(int color) {
		this.color = color;		
	}
	
	public void setH(int h) {
		this.h = h;
		// Re-measures so the new height takes effect with the stored width.
		measure(w, h);
	}
	
	public int getH() {
		return h;
	}
}
