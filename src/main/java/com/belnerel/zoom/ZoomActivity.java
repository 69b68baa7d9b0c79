/*
 * Shows one bitmap with touch and button zoom. The bitmap is taken from the BitmapTranlation
 * application object. DynamicZoomControl owns the zoom state that ImageZoomView is given,
 * LongPressZoomListener turns the view's touches into calls on that control, and the popup's zoom
 * buttons call it directly. onCreate wires these together, and onDestroy detaches them.
 */
package com.belnerel.zoom;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ZoomControls;

import com.belnerel.moa.R;

/**
 * Shows a bitmap with zoom controls. Handles ZoomControl and ZoomState setup and listens to touch
 * events.
 */
public class ZoomActivity extends Activity {

	private ImageZoomView mZoomView;

	private Bitmap mBitmap;

	private DynamicZoomControl mZoomControl;
	private LongPressZoomListener mZoomListener;

	private static final int MENU_ID_RESET = 0;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom);

		mZoomControl = new DynamicZoomControl();

		// the bitmap is handed over through the application object
		BitmapTranlation tranlation=(BitmapTranlation)this.getApplication();
		this.mBitmap=tranlation.bitmap;
		// Clearing the field leaves this activity as the only holder of the bitmap.
		tranlation.bitmap=null;

		mZoomListener = new LongPressZoomListener(getApplicationContext());
		mZoomListener.setZoomControl(mZoomControl);

		mZoomView = (ImageZoomView) findViewById(R.id.zoomview);
		mZoomView.setZoomState(mZoomControl.getZoomState());
		mZoomView.setImage(mBitmap);
		mZoomView.setOnTouchListener(mZoomListener);

		mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());

		resetZoomState();

		ZoomControls zoomCtrls = new ZoomControls(this);

		zoomCtrls.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zoom-in passes a factor of 5^0.25 (about 1.495) about the centre (0.5, 0.5);
				// zoom-out passes its reciprocal.
				mZoomControl.zoom(ZOOM_UNIT, 0.5f, 0.5f);
			}
		});

		zoomCtrls.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mZoomControl.zoom((float) Math.pow(5, -0.25), 0.5f, 0.5f);
			}
		});

		zoomControlWindow = new PopupWindow(zoomCtrls);

		// Runs once the queue is idle after onCreate, when mZoomView can act as the anchor;
		// returning false removes the handler, so the popup is shown once.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

			@Override
			public boolean queueIdle() {
				zoomControlWindow.showAtLocation(mZoomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				zoomControlWindow.update(0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				return false;
			}
		});
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the touch listener and the zoom state observers, and closes the popup so it
        // does not outlive the activity.
        mZoomView.setOnTouchListener(null);
        mZoomControl.getZoomState().deleteObservers();
        zoomControlWindow.dismiss();
    }

	private static final float ZOOM_UNIT = (float) Math.pow(5, 0.25);
	private PopupWindow zoomControlWindow;

	/**
	 * Centres the pan at (0.5, 0.5) with zoom 1, then notifies observers so the view picks up the
	 * new state.
	 */
	private void resetZoomState() {
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
