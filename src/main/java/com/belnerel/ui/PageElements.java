/*
 * Fixed set of ten slots holding views with their positions and sizes, filled in order by add.
 */
package com.belnerel.ui;

import android.view.View;

public class PageElements
{
	final int num = 10;
	int pos = 0;
	boolean isFinished;

	View[] views = new View[num];
	int[] xPos = new int[num];
	int[] yPos = new int[num];
	int[] widths = new int[num];
	int[] heights = new int[num];

	public void add(View v, int x, int y, int width, int height)
	{
		views[pos] = v;
		xPos[pos] = x;
		yPos[pos] = y;
		widths[pos] = width;
		heights[pos] = height;
		++pos;

		// isFinished turns true once nine views are stored.
		if (pos >= (num - 1))
		{
			isFinished = true;
		}
	}

	public int getLength()
	{
		if (views != null)
		{
			int count = 0;
			// Counts up to the first empty slot: after three adds, 3.
			for (int i = 0; i < num; ++i)
			{
				if (views[i] == null)
				{
					break;
				}
				++count;
			}
			return count;
		}
		return 0;
	}
}
