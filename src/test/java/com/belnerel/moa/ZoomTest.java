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

import com.belnerel.http.parser.Tag;
import com.belnerel.ui.ImageView;
import com.belnerel.ui.focus.ImageArear;
import com.belnerel.ui.focus.Link;
import com.belnerel.zoom.BitmapTranlation;
import com.belnerel.zoom.ZoomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Hashtable;
import java.util.List;

import standin.Host;
import standin.OfficeServer;
import standin.PageWriter;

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
		// The bitmap handed over through the application object keeps the image's full 900 by 300
		// size.
		Bitmap handed = ((BitmapTranlation) RuntimeEnvironment.getApplication()).bitmap;
		assertEquals(900, handed.getWidth());
		assertEquals(300, handed.getHeight());
	}

	@Test
	public void zoomControlsZoomAboutTheCentreAndDragPans() {
		ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, openViewer()).setup().get();
		// With the viewer set as shown, waitFor draws its window while idling the looper. The
		// condition is always false, so the full 200 ms pass and the zoom controls popup has time
		// to appear.
		Host.shown = zoom;
		Host.waitFor(() -> false, 200);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View controls = popup.getContentView();
		Resources system = Resources.getSystem();
		// The zoom controls use the platform's zoomIn and zoomOut ids, so they are looked up
		// through the system resources, not R.
		View in = controls.findViewById(system.getIdentifier("zoomIn", "id", "android"));
		View out = controls.findViewById(system.getIdentifier("zoomOut", "id", "android"));
		View view = zoom.findViewById(R.id.zoomview);

		// fit[0] is the image's drawn height and fit[1] the red value at the centre.
		int[] fit = look(view);
		in.performClick();
		int[] zoomed = look(view);
		// One zoom-in step must scale the height by the fourth root of 5, about 1.495. The centre
		// pixel's red value staying within 3 shows the zoom kept the centre in place.
		assertEquals(Math.pow(5, 0.25), zoomed[0] / (double) fit[0], 0.02);
		assertEquals(fit[1], zoomed[1], 3);

		long t = SystemClock.uptimeMillis();
		int x = view.getWidth() / 2, y = view.getHeight() / 2;
		// A drag to the left by 100 px in two 50 px moves must leave the height unchanged and
		// raise the centre's red value by more than 10.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 50, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		int[] panned = look(view);
		assertEquals(zoomed[0], panned[0]);
		assertTrue(panned[1] + " after " + zoomed[1], panned[1] > zoomed[1] + 10);
		// The up event ends the drag before the zoom-out click.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x - 100, y, 0));

		out.performClick();
		// One zoom-out step returns the height to the fitted one within 1 pixel.
		assertEquals(fit[0], look(view)[0], 1);
	}

	/** Wide images whose data follows the page, in and out of a table, a table in a cell after an
	 * image and one first in a cell: the images keep their shape, each table row is as high as its
	 * own items. */
	@Test
	public void wideImagesKeepTheirShapeAndTableRowsTheirOwnHeight() {
		login("zhangsan", "123456");
		server.page(OfficeServer.SITE + "late", (q, a) -> {
			// The page starts with a 900 by 300 image outside the tables. The outer table's first
			// cell then holds a 40 by 100 image and an inner table with rows of 100, 20 and 20
			// wide images, each 30 high.
			PageWriter w = img(a.page, "wide", 900, 300).tag(Tag.TAG_TABLE, null, null, null);
			img(w.tag(Tag.TAG_TR, null, null, null).tag(Tag.TAG_TD, null, null, null), "tall", 40, 100);
			w.tag(Tag.TAG_TABLE, null, null, null);
			for (int width : new int[] { 100, 20, 20 }) {
				w.tag(Tag.TAG_TR, null, null, null).tag(Tag.TAG_TD, null, null, null);
				img(w, "w" + width, width, 30).end(Tag.TAG_TD).end(Tag.TAG_TR);
			}
			w.end(Tag.TAG_TABLE).end(Tag.TAG_TD).end(Tag.TAG_TR).tag(Tag.TAG_TR, null, null, null);
			img(w.tag(Tag.TAG_TD, null, null, null), "wide", 900, 300).end(Tag.TAG_TD).end(Tag.TAG_TR);
			w.end(Tag.TAG_TABLE);
			// The last 20 by 30 image sits six levels deep, with a table placed first in a cell.
			int[] nest = { Tag.TAG_TABLE, Tag.TAG_TR, Tag.TAG_TD, Tag.TAG_TABLE, Tag.TAG_TR, Tag.TAG_TD };
			for (int code : nest) {
				w.tag(code, null, null, null);
			}
			img(w, "w20", 20, 30);
			for (int k = nest.length - 1; k >= 0; k--) {
				w.end(nest[k]);
			}
		});
		client.webPage.go(OfficeServer.SITE + "late");
		settle();
		List<ImageView> images = views(ImageView.class);
		// The seven images, in order, are: wide, tall, w100, w20, w20, the wide image in a cell,
		// and the deep w20.
		assertEquals(7, images.size());
		// The height of a wide image fitted to the display, for example 480 * 300 / 900 = 160.
		int fitted = client.webPage.displayWidth * 300 / 900;
		// The space between the tall image and the first inner row serves as the measure for the
		// checks that follow.
		int gap = images.get(2).getTop() - images.get(1).getBottom();
		assertEquals(fitted, images.get(0).getHeight());
		assertEquals(fitted, images.get(5).getHeight());
		assertEquals(images.get(2).getBottom() + gap, images.get(3).getTop());
		assertEquals(images.get(3).getBottom(), images.get(4).getTop());
		assertEquals(images.get(4).getBottom(), images.get(5).getTop());
	}

	/** A sized IMG whose image follows the page. */
	private static PageWriter img(PageWriter w, String name, int width, int height) {
		byte[] png = PageWriter.png(width, height, 0xFF);
		return w.img(OfficeServer.SITE + "img/" + name + ".png", width, height, png);
	}

	@Test
	public void changeableImageShowsTheImageItsFocusPicks() {
		Hashtable<String, byte[]> images = new Hashtable<String, byte[]>();
		images.put("a", PageWriter.png(20, 20, 0x0000FF));
		images.put("abig", PageWriter.png(20, 20, 0xFF0000));
		images.put("asmall", PageWriter.png(20, 20, 0x00FF00));
		ImageArear image = new ImageArear(images, "a", true, 20, 20);
		image.link = new Link(null, "img", false, false);
		ImageView view = new ImageView(client, client.webPage);
		view.setControl(image);
		view.setSize(20, 20);
		view.measure(0, 0);
		view.layout(0, 0, 20, 20);
		// Before any touch the view shows the "asmall" image, which is green.
		assertEquals(Color.GREEN, centre(view));
		// A touch down at (5, 5) must make the view show the "abig" image, which is red.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(Color.RED, centre(view));
	}

	private static int centre(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	/** Logs in, opens the stand-in's wide image page and releases the only zoom button on it. */
	private Intent openViewer() {
		login("zhangsan", "123456");
		client.webPage.go(OfficeServer.SITE + "wide");
		settle();
		List<ImageButton> buttons = views(ImageButton.class);
		List<ImageView> images = views(ImageView.class);
		// Dropping the button from the image list leaves the page's two images: the wide one
		// fitted to the display width and one 100 wide.
		images.removeAll(buttons);
		assertEquals(2, images.size());
		assertEquals(1, buttons.size());
		assertEquals(client.webPage.displayWidth, images.get(0).getWidth());
		assertEquals(100, images.get(1).getWidth());
		View button = buttons.get(0);
		// A down and an up at the same point release the button. The activity it starts is read
		// back from the application's record of started activities.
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
			// Counts the rows in the middle column whose blue component is above 128, which gives
			// the blue image's drawn height.
			rows += Color.blue(b.getPixel(b.getWidth() / 2, y)) > 128 ? 1 : 0;
		}
		return new int[] { rows, Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) };
	}
}
