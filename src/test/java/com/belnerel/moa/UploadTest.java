/*
 * Uploads a file through the server's upload page. The test writes seeded random bytes to external
 * storage, puts the path in the page's file field, submits, and waits for the answer page. That
 * page must name the file with its byte count and CRC32. server.uploads counts POSTs, so tests can
 * show retries, a single delivery after a dropped connection, and nothing sent on failure.
 * Progress and error text appear in a PopupWindow, whose R.id.file view is polled.
 */
package com.belnerel.moa;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnerel.filebrowser.FileBrowserIntent;
import com.belnerel.ui.ButtonView;
import com.belnerel.ui.TextInputView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import standin.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends ClientTest {

	@Test
	public void pickedFileUploadsInBlocksAndTheAnswerNamesItsSizeAndCrc() throws Exception {
		File f = file("report.bin", 50000); // three blocks
		openUploadPage();
		TextInputView field = views(TextInputView.class).get(0);
		field.performClick();
		ShadowActivity.IntentForResult asked = shadowOf(client).getNextStartedActivityForResult();
		// Builds the file browser from the intent the client asked for and clicks the row whose
		// item is f's absolute file.
		FileBrowserIntent browser = Robolectric.buildActivity(FileBrowserIntent.class, asked.intent).setup().get();
		ListView list = browser.findViewById(R.id.filebrowser);
		for (int i = 0; i < list.getCount(); i++) {
			if (f.getAbsoluteFile().equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
			}
		}
		// Hands the browser's result back, after which the field holds f's absolute path.
		shadowOf(client).receiveResult(asked.intent, shadowOf(browser).getResultCode(),
				shadowOf(browser).getResultIntent());
		assertEquals(f.getAbsolutePath(), field.getText().toString());
		submitAndExpect(f);
	}

	@Test
	public void zippedUploadArrivesUnzipped() throws Exception {
		File f = file("photo.bin", 30000); // random bytes: the gzip still takes two blocks
		openUploadPage();
		// downZip makes the client gzip the file before sending. The answer still gives the
		// original size and CRC, so the server unzips it.
		client.webPage.info.downZip = true;
		views(TextInputView.class).get(0).setText(f.getAbsolutePath());
		submitAndExpect(f);
	}

	@Test
	public void noFileChosenShowsMessageAndSendsNothing() {
		openUploadPage();
		String before = client.webPage.entry.currentURI;
		// With no file chosen, the button shows a toast, sends no POST and leaves the page
		// unchanged.
		views(ButtonView.class).get(0).performClick();
		settle();
		assertEquals("您没有选择文件", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.uploads.posts.get());
		assertEquals(before, client.webPage.entry.currentURI);
	}

	@Test
	public void refusedBlockIsRetriedTwiceThenReported() throws Exception {
		// The REFUSE name makes the server refuse the block. Three POSTs are the first try plus
		// two retries.
		File f = file(standin.Uploads.REFUSE + ".txt", 100);
		openUploadPage();
		String before = client.webPage.entry.currentURI;
		views(TextInputView.class).get(0).setText(f.getAbsolutePath());
		views(ButtonView.class).get(0).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView mess = popup.getContentView().findViewById(R.id.file);
		waitFor(() -> mess.getText().toString().equals(f.getName() + "上传失败"));
		assertTrue(popup.isShowing()); // the message stays five seconds
		// Moving the main looper on by 5 seconds must hide the pop-up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> !popup.isShowing());
		assertEquals(3, server.uploads.posts.get());
		assertEquals(before, client.webPage.entry.currentURI);
	}

	@Test
	public void blockRetriedAfterDroppedConnectionIsSentOnce() throws Exception {
		File f = file("once.txt", 100);
		openUploadPage();
		AtomicInteger dropped = new AtomicInteger();
		server.register("/flaky", ex -> { // drops the first POST (the JDK sends it twice)
			if (dropped.getAndIncrement() < 2) ex.close(); else server.uploads.handle(ex);
		});
		// Uploads go to /flaky, whose first two exchanges are closed. The one counted POST shows
		// the retried block was delivered once.
		client.webPage.entry.uploadServer = "http://127.0.0.1:" + server.getPort() + "/flaky";
		views(TextInputView.class).get(0).setText(f.getAbsolutePath());
		submitAndExpect(f);
		assertEquals(1, server.uploads.posts.get());
	}

	@Test
	public void failedCompressionIsReportedAndSendsNothing() throws Exception {
		File f = file("nozip.bin", 100);
		// A directory at the .tmp path blocks the compressed copy. The pop-up reports it, and no
		// POST is made.
		new File(f.getPath() + ".tmp").mkdir(); // the compressed copy can't be written
		openUploadPage();
		client.webPage.info.downZip = true;
		views(TextInputView.class).get(0).setText(f.getAbsolutePath());
		views(ButtonView.class).get(0).performClick();
		TextView mess = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.file);
		waitFor(() -> mess.getText().toString().equals("内存卡余量不足，无法生存压缩文件"));
		assertEquals(0, server.uploads.posts.get());
	}

	private void openUploadPage() {
		login("zhangsan", "123456");
		client.webPage.go(OfficeServer.SITE + "upload", null, null);
		settle();
	}

	/** Submits the form: the progress pop-up shows, then the answer names f's size and CRC. */
	private void submitAndExpect(File f) throws Exception {
		views(ButtonView.class).get(0).performClick();
		// The progress pop-up shows while sending and must be gone once the answer is shown.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		waitFor(() -> pageText().contains(f.getName()));
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(f.toPath()));
		assertTrue(pageText(), pageText().contains("已收到 " + f.getName() + ": " + f.length() + " 字节, CRC "
				+ crc.getValue()));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	private static File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding Random with the size gives the same bytes for a given size on every run.
		new Random(size).nextBytes(data);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), data);
		return f;
	}
}
