/*
 * A view that outlines a rectangle in its LineRegion's text color and size, both read from the
 * region on every draw.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Canvas;

import com.belnerel.ui.focus.FocusItem;
import com.belnerel.ui.focus.LineControl;
import com.belnerel.ui.region.LineRegion;

public class LineView extends ViewItem
{
	LineControl line;
	Context context;

	public LineView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setControl(FocusItem fi) {
		line = (LineControl)fi;
	}

	@Override
	public void setSize(int width, int height) {
		// Size is ignored here because drawing takes width and height from the region.
		;
	}
	
	@Override
	protected void onDraw(Canvas canvas){		
		super.onDraw(canvas);

		LineRegion region = (LineRegion)line.getRegion();
		int w = region.width;
		int h = region.height;		
		int color = region.textColor;
		
		g.setColor(color);
		g.drawRect(0, 0, w, h);
	}	
}
