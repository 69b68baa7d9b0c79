package com.belnerel.ui;

import android.content.Context;
import android.os.Looper;

/**
 * The window of one frame of a page: an absolute layout whose size is the one last given to
 * setSize, whatever its children need, so the page grows as the layout places views lower.
 */
public class FrameWindow extends WebContainer {

	private final Runnable relayout = new Runnable() {
		public void run() {
			requestLayout();
		}
	};

	public FrameWindow(Context context) {
		super(context);
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
		// The layout thread calls this too; only the UI thread may ask for a new layout.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestLayout();
		} else {
			post(relayout);
		}
	}

	public int getW() {
		return width;
	}

	public int getH() {
		return height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
