package com.belnerel.zoom;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

/**
 * Changes a ZoomState: zooms about a point, pans, and lets a pan go on as a fling that slows down
 * until it stops or reaches the image's edge. Positions and velocities are fractions of the view
 * size (0..1), velocities per second. Pan is kept inside the image and the zoom between MIN_ZOOM
 * and MAX_ZOOM.
 */
public class DynamicZoomControl implements Observer {

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 25f;
	/** Share of the fling velocity kept after one second. */
	private static final float FLING_FRICTION = 0.05f;
	/** Below this speed (view sizes per second) a fling stops. */
	private static final float FLING_MIN_VELOCITY = 0.05f;
	private static final long FLING_FRAME = 16;

	private final ZoomState mState = new ZoomState();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AspectQuotient mAspectQuotient;

	private float mVelocityX;
	private float mVelocityY;
	private long mLastFrame;

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			float dt = (now - mLastFrame) / 1000f;
			mLastFrame = now;
			float panX = mState.getPanX();
			float panY = mState.getPanY();
			pan(mVelocityX * dt, mVelocityY * dt);
			// An edge stops the fling along that axis.
			if (mState.getPanX() == panX) {
				mVelocityX = 0;
			}
			if (mState.getPanY() == panY) {
				mVelocityY = 0;
			}
			float decay = (float) Math.pow(FLING_FRICTION, dt);
			mVelocityX *= decay;
			mVelocityY *= decay;
			if (Math.hypot(mVelocityX, mVelocityY) > FLING_MIN_VELOCITY) {
				mHandler.postDelayed(this, FLING_FRAME);
			}
		}
	};

	public ZoomState getZoomState() {
		return mState;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		if (mAspectQuotient != null) {
			mAspectQuotient.deleteObserver(this);
		}
		mAspectQuotient = aspectQuotient;
		mAspectQuotient.addObserver(this);
	}

	/**
	 * Multiplies the zoom by f, keeping the image point under (x, y) where it is on the view.
	 */
	public void zoom(float f, float x, float y) {
		float aspectQuotient = getAspectQuotient();
		float prevZoomX = mState.getZoomX(aspectQuotient);
		float prevZoomY = mState.getZoomY(aspectQuotient);

		mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mState.getZoom() * f)));

		float newZoomX = mState.getZoomX(aspectQuotient);
		float newZoomY = mState.getZoomY(aspectQuotient);
		mState.setPanX(mState.getPanX() + (x - 0.5f) * (1f / prevZoomX - 1f / newZoomX));
		mState.setPanY(mState.getPanY() + (y - 0.5f) * (1f / prevZoomY - 1f / newZoomY));
		limitPan();
		mState.notifyObservers();
	}

	/**
	 * Moves the shown part of the image by (dx, dy) view sizes.
	 */
	public void pan(float dx, float dy) {
		float aspectQuotient = getAspectQuotient();
		mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aspectQuotient));
		mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aspectQuotient));
		limitPan();
		mState.notifyObservers();
	}

	public void startFling(float vx, float vy) {
		stopFling();
		mVelocityX = vx;
		mVelocityY = vy;
		mLastFrame = SystemClock.uptimeMillis();
		mHandler.postDelayed(mFlingRunnable, FLING_FRAME);
	}

	public void stopFling() {
		mHandler.removeCallbacks(mFlingRunnable);
	}

	/** The view's size or image changed: keep the pan inside the new limits. */
	@Override
	public void update(Observable observable, Object data) {
		limitPan();
		mState.notifyObservers();
	}

	private float getAspectQuotient() {
		return mAspectQuotient == null ? 1f : mAspectQuotient.get();
	}

	/**
	 * Keeps the view inside the image along each axis; an axis where the whole image fits stays
	 * centred.
	 */
	private void limitPan() {
		float aspectQuotient = getAspectQuotient();
		mState.setPanX(limit(mState.getPanX(), mState.getZoomX(aspectQuotient)));
		mState.setPanY(limit(mState.getPanY(), mState.getZoomY(aspectQuotient)));
	}

	private static float limit(float pan, float zoom) {
		if (zoom <= 1f) {
			return 0.5f;
		}
		float half = 0.5f / zoom;
		return Math.max(half, Math.min(1f - half, pan));
	}
}
