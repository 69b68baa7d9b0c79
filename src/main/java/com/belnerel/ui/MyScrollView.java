/*
 * A ScrollView that calls timeoutLock on its WebPage's client for each touch, while leaving the
 * touch itself to the views below.
 */
package com.belnerel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView
{
	float px, py;
	public WebPage webPage;

	public MyScrollView(Context context)
	{
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (webPage != null)
			webPage.mmWebClient.timeoutLock();
		// Returning false never intercepts, so children receive every event.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Returns false without calling super, so this view never handles a touch itself.
		int ac = ev.getAction();
		float cx, cy;
		switch (ac)
		{
		case MotionEvent.ACTION_DOWN:
			px = ev.getX();
			py = ev.getY();
		// DOWN falls through to MOVE after recording the start point, where both deltas are then
		// zero.
		case MotionEvent.ACTION_MOVE:
			cx = ev.getX();
			cy = ev.getY();
			if (Math.abs((int) (px - cx)) > Math.abs((int) (py - cy)) * 1.2)
			{
			} else
			{
			}
			break;
		}
		return false;
	}

	public void setWebPage(WebPage webPage)
	{
		this.webPage = webPage;
	}
}
