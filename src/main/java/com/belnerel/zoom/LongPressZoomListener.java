package com.belnerel.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch handling for ImageZoomView: dragging pans and a released drag flings; holding still for
 * a long press and then dragging up or down zooms in or out about the pressed point.
 */
public class LongPressZoomListener implements View.OnTouchListener {

	/** Zoom factor for dragging over the whole view height after a long press. */
	private static final float ZOOM_PER_HEIGHT = 20f;

	private enum Mode {
		UNDEFINED, PAN, ZOOM
	}

	private final int mScaledTouchSlop;
	private final int mLongPressTimeout;

	private DynamicZoomControl mZoomControl;
	private VelocityTracker mVelocityTracker;
	private Mode mMode = Mode.UNDEFINED;
	private float mDownX;
	private float mDownY;
	private float mX;
	private float mY;

	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			mMode = Mode.ZOOM;
		}
	};

	public LongPressZoomListener(Context context) {
		mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
	}

	public void setZoomControl(DynamicZoomControl control) {
		mZoomControl = control;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mZoomControl.stopFling();
				v.postDelayed(mLongPressRunnable, mLongPressTimeout);
				mDownX = x;
				mDownY = y;
				mX = x;
				mY = y;
				break;

			case MotionEvent.ACTION_MOVE: {
				float dx = (x - mX) / v.getWidth();
				float dy = (y - mY) / v.getHeight();
				if (mMode == Mode.ZOOM) {
					mZoomControl.zoom((float) Math.pow(ZOOM_PER_HEIGHT, -dy), mDownX / v.getWidth(),
							mDownY / v.getHeight());
				} else if (mMode == Mode.PAN) {
					mZoomControl.pan(-dx, -dy);
				} else if (Math.hypot(x - mDownX, y - mDownY) >= mScaledTouchSlop) {
					mMode = Mode.PAN;
					v.removeCallbacks(mLongPressRunnable);
				} else {
					// still within the slop: keep the start point for the pan
					break;
				}
				mX = x;
				mY = y;
				break;
			}

			case MotionEvent.ACTION_UP:
				if (mMode == Mode.PAN) {
					mVelocityTracker.computeCurrentVelocity(1000);
					mZoomControl.startFling(-mVelocityTracker.getXVelocity() / v.getWidth(),
							-mVelocityTracker.getYVelocity() / v.getHeight());
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				v.removeCallbacks(mLongPressRunnable);
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mMode = Mode.UNDEFINED;
				break;
		}
		return true;
	}
}
