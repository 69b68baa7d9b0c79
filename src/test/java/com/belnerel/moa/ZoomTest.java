package com.belnerel.moa;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.belnerel.ui.ImageView;
import com.belnerel.zoom.BitmapTranlation;
import com.belnerel.zoom.ZoomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.Host;
import standin.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone 480 px wide: images above 160 px get the zoom button (LayoutManager.layoutImage). */
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ZoomTest extends ClientTest {

	@Test
	public void wideImageIsFittedWithZoomButtonThatOpensViewer() {
		Intent intent = openViewer();
		assertEquals(ZoomActivity.class.getName(), intent.getComponent().getClassName());
		Bitmap handed = ((BitmapTranlation) RuntimeEnvironment.getApplication()).bitmap;
		assertEquals(900, handed.getWidth());
		assertEquals(300, handed.getHeight());
	}

	@Test
	public void zoomControlsZoomAboutTheCentreAndDragPans() {
		ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, openViewer()).setup().get();
		Host.shown = zoom;
		Host.waitFor(() -> false, 200);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View controls = popup.getContentView();
		Resources system = Resources.getSystem();
		View in = controls.findViewById(system.getIdentifier("zoomIn", "id", "android"));
		View out = controls.findViewById(system.getIdentifier("zoomOut", "id", "android"));
		View view = zoom.findViewById(R.id.zoomview);

		int[] fit = look(view);
		in.performClick();
		int[] zoomed = look(view);
		assertEquals(Math.pow(5, 0.25), zoomed[0] / (double) fit[0], 0.02);
		assertEquals(fit[1], zoomed[1], 3);

		long t = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2, y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		int[] panned = look(view);
		assertEquals(zoomed[0], panned[0]);
		assertTrue(panned[1] + " after " + zoomed[1], panned[1] > zoomed[1] + 10);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x - 100, y, 0));

		out.performClick();
		assertEquals(fit[0], look(view)[0], 1);
	}

	/** Logs in, opens the stand-in's wide image page and releases the only zoom button on it. */
	private Intent openViewer() {
		login("zhangsan", "123456");
		client.webPage.go(OfficeServer.SITE + "wide");
		settle();
		List<ImageButton> buttons = views(ImageButton.class);
		List<ImageView> images = views(ImageView.class);
		images.removeAll(buttons);
		assertEquals(2, images.size());
		assertEquals(1, buttons.size());
		assertEquals(client.webPage.displayWidth, images.get(0).getWidth());
		assertEquals(100, images.get(1).getWidth());
		View button = buttons.get(0);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** What the view draws: the image's height in the middle column, and red at the centre. */
	private static int[] look(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		int rows = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			rows += Color.blue(b.getPixel(b.getWidth() / 2, y)) > 128 ? 1 : 0;
		}
		return new int[] { rows, Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) };
	}
}
