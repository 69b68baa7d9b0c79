/*
 * A list row that draws its text and, when checked, a check mark near its right edge, and sizes
 * itself from its font. The font from the constructor, setText and setChecked feed onDraw and
 * onMeasure; onDraw needs both text and font set.
 */
package com.belnerel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import javax.microedition.lcdui.Font;

public class MultiSelectItemView extends View
{
	int color = 0xff000000;
	String text;
	Font font;
	boolean checked;

	@Override
	protected void onDraw(Canvas canvas)
	{
		Paint mPaint = new Paint();
	        mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setTextSize(font.size-2);
		Paint.FontMetrics fm = mPaint.getFontMetrics();

                mPaint.setAntiAlias(true);
		// Putting the baseline at the font's top distance plus one places the top of the glyphs
		// about one pixel below the view's top.
		int fy = (int)Math.abs(fm.top);
		canvas.drawText(text, 0, fy+1, mPaint);
		if (checked){
			String s="\u221A";
			// The mark ends 15px before the right edge.
			canvas.drawText(s, getWidth()-font.stringWidth(s)-15, fy+1, mPaint);
		}
	}

	public MultiSelectItemView(Context context, Font font)
	{
		super(context);
		this.font = font;
	}

	public void setText(String t)
	{
		this.text = t;
	}

	public void setColor(int c)
	{
		// ORs into a value whose alpha byte is already ff, so the result stays opaque.
		color |= c;// set high level to ff.
	}

	public void setChecked(boolean ch)
	{
		this.checked = ch;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = measureWidth(widthMeasureSpec);
		int h = measureHeight(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	private int measureHeight(int measureSpec)
	{
		int ret = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Natural height is the font height, or 20 without a font; AT_MOST caps it, EXACTLY
		// replaces it, and UNSPECIFIED keeps it.
		if (font != null)
		{
			ret = font.getHeight();
		} else
		{
			ret = 20;
		}

		if (specMode == MeasureSpec.AT_MOST)
		{
			ret = Math.min(ret, specSize);
		} else if (specMode == MeasureSpec.EXACTLY)
		{
			ret = specSize;
		}
		return ret;
	}

	private int measureWidth(int measureSpec)
	{
		int ret = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (text != null && font != null)
		{
			ret = 20 + font.stringWidth(text);
		} else
		{
			ret = 20;
		}

		// Width follows the same rule with a natural 20px plus the text width: text 100px wide
		// under AT_MOST 90 gives 90.
		if (specMode == MeasureSpec.AT_MOST)
		{
			ret = Math.min(ret, specSize);
		} else if (specMode == MeasureSpec.EXACTLY)
		{
			ret = specSize;
		}

		return ret;
	}
}
