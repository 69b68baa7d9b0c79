/*
 * Each test starts from an empty download manager and empty folders, logs in and opens the
 * server's downloads page. It then drives downloads through page links or by adding
 * DownloadTaskInfo tasks directly. Most results are checked on the files in FileUtils.downloadPath
 * and downedPath, on the requests the server logged, and on the rows of the DownLoading activity.
 * That activity is opened through the pop-up menu. Downloads.pace slows the server so that a task
 * can be caught while it runs, and fullSpeed resets it after every test.
 */
package com.belnerel.moa;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnerel.download.DownLoading;
import com.belnerel.download.DownloadTaskInfo;
import com.belnerel.download.DownloadTaskManager;
import com.belnerel.download.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Collections;

import standin.Downloads;
import standin.Host;
import standin.OfficeServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends ClientTest {

	/** The download manager outlives each test (one sandbox): its tasks, listener and folders go. */
	@Before
	public void emptyDownloads() {
		// The manager is a singleton that keeps its tasks and listener from earlier tests, so both
		// are cleared first.
		DownloadTaskManager.getInstance().deleteAll();
		DownloadTaskManager.getInstance().setUIListener(null);
		FileUtils.delFolder(FileUtils.downloadPath);
		FileUtils.delFolder(FileUtils.downedPath);
		// The folders are created again after deletion, so downloads have somewhere to write.
		new File(FileUtils.downloadPath).mkdirs();
		new File(FileUtils.downedPath).mkdirs();
		// The request log is shared by all tests, and assertions such as REQUESTS.get(0) need it
		// empty at the start.
		Downloads.REQUESTS.clear();
		login("zhangsan", "123456");
		client.webPage.go(OfficeServer.SITE + "downloads");
		settle();
	}

	@After
	public void fullSpeed() {
		Downloads.pace = 0;
	}

	@Test
	public void linkDownloadsFileIntoDownedFolder() throws Exception {
		follow("report.dat");
		assertTrue(pageText().contains("开始下载 report.dat"));
		waitFor(() -> downed("report.dat").length() == Downloads.FILES.get("report.dat").length);
		assertArrayEquals(Downloads.FILES.get("report.dat"), Files.readAllBytes(downed("report.dat").toPath()));
		// A finished download leaves no partial file under the suffix name, and no task stays in
		// the manager.
		assertFalse(new File(FileUtils.downloadPath, "report.dat" + FileUtils.suffix).exists());
		assertTrue(DownloadTaskManager.getInstance().getTasks().isEmpty());
	}

	@Test
	public void pausedTaskResumesFromPartialFile() throws Exception {
		Downloads.pace = 1000;
		follow("report.dat");
		File part = new File(FileUtils.downloadPath, "report.dat");
		// The test waits for at least 20480 bytes, the size of the first block that the server
		// logs as bytes=0-20479.
		waitFor(() -> part.length() >= 20480);
		DownLoading manager = openManager();
		waitFor(() -> row(manager, 0, R.id.progressBar) != null
				&& ((ProgressBar) row(manager, 0, R.id.progressBar)).getProgress() > 0);
		assertEquals(R.drawable.downstart, icon(manager, 0));
		assertEquals("report.dat", ((TextView) row(manager, 0, R.id.textView)).getText().toString());
		// The row shows "(done/total)" in K; the 150000-byte file is about 146.5 KiB and appears
		// as 147K.
		assertTrue(((TextView) row(manager, 0, R.id.textView2)).getText().toString().matches("\\(\\d+K/147K\\)"));

		choose(manager, 0, "暂停");
		assertEquals(R.drawable.downstop, icon(manager, 0));
		Downloads.pace = 0;
		// The server is sped up, and the test waits 1.5 seconds so that any block in flight can
		// land before the partial length is measured.
		Host.waitFor(() -> false, 1500);
		long partial = part.length();
		// A length under 150000 shows that the pause stopped the download before the end.
		assertTrue(partial >= 20480 && partial < 150000);

		choose(manager, 0, "开始");
		waitFor(() -> downed("report.dat").length() == 150000);
		assertArrayEquals(Downloads.FILES.get("report.dat"), Files.readAllBytes(downed("report.dat").toPath()));
		// The first block was requested only once, so the resume went on from the partial file and
		// did not start again at byte 0.
		assertEquals(1, Collections.frequency(Downloads.REQUESTS, "report.dat bytes=0-20479"));
	}

	@Test
	public void oneTaskRunsOthersWaitAndDeleteRemovesThem() {
		Downloads.pace = 1000;
		follow("report.dat");
		follow("返回下载页");
		follow("photo.png");
		File part = new File(FileUtils.downloadPath, "report.dat");
		waitFor(() -> part.length() >= 20480);
		DownLoading manager = openManager();
		// Only one task runs: row 0 shows the running icon and row 1 the waiting one.
		assertEquals(R.drawable.downstart, icon(manager, 0));
		assertEquals(R.drawable.downwait, icon(manager, 1));

		choose(manager, 0, "删除");
		// A position of -1 taps no row and only presses the confirm button of the dialog the
		// delete opened.
		choose(manager, -1, "确定");
		Host.waitFor(() -> false, 1500); // its block request in flight comes back and is dropped
		assertFalse(part.exists());
		assertFalse(new File(FileUtils.downloadPath, "report.dat" + FileUtils.suffix).exists());
		assertEquals(1, DownloadTaskManager.getInstance().getTasks().size());
		// The list view drops the row too, not only the manager.
		assertEquals(1, manager.listView.getCount());

		RoboMenu menu = new RoboMenu(manager);
		manager.onPrepareOptionsMenu(menu);
		// Menu item 1 empties every task; after confirmation the download folder itself is gone.
		manager.onMenuItemSelected(0, menu.getItem(1));
		choose(manager, -1, "确定");
		assertTrue(DownloadTaskManager.getInstance().getTasks().isEmpty());
		assertEquals(0, manager.listView.getCount());
		assertFalse(new File(FileUtils.downloadPath).exists());
	}

	@Test
	public void zippedDownloadArrivesUnzipped() throws Exception {
		client.webPage.info.downZip = true;
		follow("notice.txt");
		waitFor(() -> downed("notice.txt").exists() && DownloadTaskManager.getInstance().getTasks().isEmpty());
		assertArrayEquals(Downloads.FILES.get("notice.txt"), Files.readAllBytes(downed("notice.txt").toPath()));
		// With downZip set, the logged request ends in " gzip", and the file still arrives
		// byte-equal to the original.
		assertTrue(Downloads.REQUESTS.get(0).endsWith(" gzip"));
	}

	/** With encryption on the link's blocks come Tea-encrypted; a wrong Crccode (?crc=wrong) stops. */
	@Test
	public void encryptedBlocksAreCheckedAndDecrypted() throws Exception {
		client.webPage.info.beEncrypt = true;
		follow("report.dat");
		waitFor(() -> downed("report.dat").length() == Downloads.FILES.get("report.dat").length);
		assertArrayEquals(Downloads.FILES.get("report.dat"), Files.readAllBytes(downed("report.dat").toPath()));
		// With encryption on, the first logged request ends in " ecp", and the decrypted blocks
		// match the original bytes.
		assertTrue(Downloads.REQUESTS.get(0).endsWith(" ecp"));
		DownloadTaskInfo bad = new DownloadTaskInfo("http://" + client.webPage.info.server
				+ "/files/photo.png?crc=wrong", "photo.png", null, null, true, false);
		DownloadTaskManager.getInstance().addTask(bad);
		// these wait behind it: a missing file (404) fails in turn, then the next one runs
		DownloadTaskInfo missing = new DownloadTaskInfo(bad.getDwURL().replace("photo.png?crc=wrong", "none"), "none", null, null);
		DownloadTaskManager.getInstance().addTask(missing);
		DownloadTaskManager.getInstance().addTask(new DownloadTaskInfo(missing.getDwURL().replace("none", "notice.txt"), "notice.txt", null, null));
		// notice.txt arriving shows that the queue moved past both failed tasks.
		waitFor(() -> downed("notice.txt").exists());
		assertEquals(DownloadTaskInfo.STATE_ERROR, bad.getState());
		assertEquals(DownloadTaskInfo.STATE_ERROR, missing.getState());
		assertFalse(downed("photo.png").exists());

		DownLoading manager = openManager();
		assertEquals(R.drawable.downerror, icon(manager, 0));
		// The failed row shows the error icon and the CRC message in its third text view.
		assertEquals("CRC校验错误", ((TextView) row(manager, 0, R.id.textView3)).getText().toString());
	}

	@Test
	public void corruptZippedDownloadFailsAndKeepsItsFile() throws Exception {
		client.webPage.info.downZip = true;
		Downloads.pace = 1000;
		follow("report.dat");
		File part = new File(FileUtils.downloadPath, "report.dat");
		waitFor(() -> part.length() >= 20480);
		try (RandomAccessFile f = new RandomAccessFile(part, "rw")) {
			// Overwriting the first two bytes of the partial file breaks its gzip header, so
			// unpacking fails once the download ends.
			f.write(new byte[2]); // no gzip header any more
		}
		Downloads.pace = 0;
		DownloadTaskInfo task = DownloadTaskManager.getInstance().getTasks().get(0);
		// The test waits for any state other than running, then expects an error, with the partial
		// file kept.
		waitFor(() -> task.getState() != DownloadTaskInfo.STATE_START);
		assertEquals(DownloadTaskInfo.STATE_ERROR, task.getState());
		assertTrue(part.exists());
	}

	@Test
	public void exitWithUnfinishedTaskClosesTheManager() {
		Downloads.pace = 1000;
		follow("report.dat");
		DownLoading manager = openManager();
		RoboMenu menu = new RoboMenu(manager);
		manager.onPrepareOptionsMenu(menu);
		// Menu item 2 exits: once confirmed, the manager finishes with an empty list although a
		// task was unfinished.
		manager.onMenuItemSelected(0, menu.getItem(2));
		choose(manager, -1, "确定");
		assertTrue(manager.isFinishing());
		assertEquals(0, manager.listView.getCount());
	}

	private static File downed(String name) {
		return new File(FileUtils.downedPath, name);
	}

	/** Opens the download manager from the pop-up menu's download icon. */
	private DownLoading openManager() {
		View root = client.getWindow().getDecorView();
		find(root, R.drawable.more).performClick();
		find(root, R.drawable.download).performClick();
		// The short wait lets the click start the activity before its intent is read.
		Host.waitFor(() -> false, 100);
		// The intent the client started is used to build and set up DownLoading by hand, since
		// Robolectric does not launch it by itself.
		DownLoading manager = Robolectric.buildActivity(DownLoading.class,
				shadowOf(client).getNextStartedActivity()).setup().get();
		Host.shown = manager;
		Host.waitFor(() -> false, 100);
		return manager;
	}

	private static View find(View v, int drawable) {
		// A drawable is matched by the resource it was created from: an ImageView's image, or any
		// other view's background. The search is depth-first, and the first match in tree order
		// wins.
		Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
		if (d != null && shadowOf(d).getCreatedFromResId() == drawable) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), drawable);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View row(DownLoading manager, int pos, int id) {
		View row = manager.listView.getChildAt(pos);
		return row == null ? null : row.findViewById(id);
	}

	private static int icon(DownLoading manager, int pos) {
		return shadowOf(((ImageView) row(manager, pos, R.id.imageView)).getDrawable()).getCreatedFromResId();
	}

	/** Taps row pos (-1: none) and then the button of the dialog that shows. */
	private static void choose(DownLoading manager, int pos, String button) {
		if (pos >= 0) {
			manager.listView.performItemClick(manager.listView.getChildAt(pos), pos, pos);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's positive and neutral buttons are compared by label, and a label that
		// matches neither clicks nothing.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL }) {
			if (button.equals(dialog.getButton(which).getText().toString())) {
				dialog.getButton(which).performClick();
			}
		}
		Host.waitFor(() -> false, 100);
	}
}
