/*
 * Checks how the client moves through saved pages. This covers the back, forward and home buttons,
 * the back key, the pop-up menu's items, the ext: local commands and the update headers. Each test
 * opens a HistoryPages or OfficeServer page after logging in, acts, and calls settle before
 * reading pageText or a button's background. Saved pages are kept as files under
 * PageEntry.HISTORY_TMP_PATH, so tests count those files to see pages being stored and cleared. A
 * button's state is read from the drawable resource its background was made from.
 */
package com.belnerel.moa;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belnerel.entry.PageEntry;
import com.belnerel.ui.focus.LineControl;
import com.belnerel.ui.region.TextRegion;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;

import standin.HistoryPages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends ClientTest {

	/** Logs in and shows the address the way the address bar does (WebClient.onActivityResult). */
	private void open(String url) {
		login("zhangsan", "123456");
		client.webPage.go(url, null, null);
		settle();
	}

	private void has(String text) {
		assertTrue(pageText(), pageText().contains(text));
	}

	private int background(View v) {
		// Robolectric's drawable shadow keeps the resource id the drawable came from. Comparing it
		// with R.drawable ids tells which state image a menu button shows.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Opens the pop-up menu with the menu bar's "more" button and clicks its item at index
	 * (refresh, setting, page info, download, about, logout, exit). */
	private void popMenu(int index) {
		((ViewGroup) client.windowLayout.getChildAt(2)).getChildAt(3).performClick();
		((ViewGroup) client.windowLayout.getChildAt(3)).getChildAt(index).performClick();
		settle();
	}

	private void answer(int button) {
		// button is a DialogInterface constant such as BUTTON_POSITIVE, clicked on the newest
		// alert dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	@Test
	public void backForwardAndHomeGoThroughSavedPages() {
		open(HistoryPages.CHAIN + "?n=1");
		follow("下一页");
		// Keeps page 2's first control so the test can later show that going back rebuilds the
		// page instead of reusing this object.
		Object second = client.webPage.controlList.get(0);
		follow("下一页");
		has("第 3 页");
		// Page 3 is the newest page, so there is nothing forward and the forward button shows its
		// off image.
		assertEquals(R.drawable.forwardoff, background(client.forwardMenu));
		client.backMenu.performClick();
		settle();
		has("第 2 页");
		assertNotSame(second, client.webPage.controlList.get(0));
		assertEquals(R.drawable.forward, background(client.forwardMenu));
		// Pages 1 and the start page are still behind page 2, so back keeps its enabled image.
		assertEquals(R.drawable.back_btton, background(client.backMenu));
		client.forwardMenu.performClick();
		settle();
		has("第 3 页");
		assertEquals(R.drawable.forwardoff, background(client.forwardMenu));
		assertEquals(R.drawable.home, background(client.homeMenu));
		// Each visited page left a file in the history directory, which lies inside the app's own
		// files directory.
		assertTrue(new File(PageEntry.HISTORY_TMP_PATH).list().length >= 3);
		assertTrue(PageEntry.HISTORY_TMP_PATH.startsWith(client.getFilesDir().getPath()));
		client.homeMenu.performClick();
		settle();
		// Home returns to the start page. Once there, home shows its off image.
		has("欢迎");
		assertEquals(R.drawable.homeoff, background(client.homeMenu));
	}

	@Test
	public void pageMarkedForSavingIsShownFromItsCacheWhileUnchanged() {
		// The save flag marks page 1 for caching. Going to it again still shows request count 1,
		// so the saved copy was shown without asking the server.
		open(HistoryPages.CHAIN + "?save&n=1");
		follow("下一页");
		client.webPage.go(HistoryPages.CHAIN + "?save&n=1", null, null);
		settle();
		has("第 1 页, 第 1 次请求");
	}

	@Test
	public void pageItemsComeBackWholeFromHistory() throws Exception {
		open(standin.OfficeServer.SITE + "lists");
		client.webPage.go(standin.OfficeServer.SITE + "text", null, null);
		settle();
		// Coming back from the text page rebuilds the lists page from history. The check below
		// collects the text colour of each LineControl region.
		client.backMenu.performClick();
		settle();
		List<Integer> colours = new ArrayList<Integer>();
		for (Object item : client.webPage.controlList) {
			if (item instanceof LineControl) {
				colours.add(((LineControl) item).getRegion().textColor);
			}
		}
		// The two line colours are ARGB ints that must come back unchanged from the saved page.
		assertEquals(Arrays.asList(0xFF999999, 0xFF3366CC), colours);

		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// A TextRegion written with Java serialization and read back is given its font again, laid
		// out in 200 by 200, and must still yield the single row 行.
		new ObjectOutputStream(saved).writeObject(new TextRegion("行", Font.getDefaultFont()));
		TextRegion text = (TextRegion) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray()))
				.readObject();
		text.font = Font.getDefaultFont();
		text.setPreferredSize(200, 200, 0);
		assertEquals("行", text.getRows()[0]);
	}

	@Test
	public void backKeyGoesBackAndAsksBeforeLeavingTheFirstPage() {
		open(HistoryPages.CHAIN + "?n=1");
		// The first back key leaves page 1 for the start page. The second has nothing behind it,
		// so it asks whether to exit, and confirming finishes the activity.
		back();
		has("欢迎");
		back();
		assertEquals("真的要退出吗?", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(client.isFinishing());
	}

	@Test
	public void refreshAsksTheServerAgainForTheSamePage() {
		open(HistoryPages.CHAIN + "?n=1");
		has("第 1 次请求");
		// Menu item 0 is refresh. The server counts a second request while the current address
		// stays the same.
		popMenu(0);
		has("第 2 次请求");
		assertEquals(HistoryPages.CHAIN + "?n=1", client.webPage.entry.currentURI);
	}

	@Test
	public void pageInfoAndAboutShowAddressAndVersion() {
		open(HistoryPages.CHAIN + "?n=1");
		// Item 2 (page info) names the current address, and item 4 (about) names the app name and
		// version strings.
		popMenu(2);
		assertTrue(message().contains(HistoryPages.CHAIN + "?n=1"));
		popMenu(4);
		assertTrue(message().contains(client.getString(R.string.app_name)));
		assertTrue(message().contains(client.getString(R.string.version)));
	}

	@Test
	public void logoutClearsHistoryAndShowsLoginPage() {
		open(HistoryPages.CHAIN + "?n=1");
		follow("下一页");
		// Confirmed logout (item 5) shows the login view and clears logined and restPages. It
		// leaves the history directory in place but empty.
		popMenu(5);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(client.webPage.findViewById(R.id.login));
		assertFalse(client.webPage.logined);
		assertEquals(0, client.webPage.entry.restPages);
		assertEquals(0, new File(PageEntry.HISTORY_TMP_PATH).list().length);
	}

	@Test
	public void exitRemovesHistoryAndEndsTheClient() {
		open(HistoryPages.CHAIN + "?n=1");
		follow("下一页");
		assertTrue(new File(PageEntry.HISTORY_TMP_PATH).exists());
		popMenu(6);
		// Declining exit keeps the client running. Only confirming removes the history directory,
		// finishes the client and empties YXTActivityManager.activityList.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(client.isFinishing());
		popMenu(6);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(PageEntry.HISTORY_TMP_PATH).exists());
		assertTrue(client.isFinishing());
		assertTrue(YXTActivityManager.activityList.isEmpty());
	}

	@Test
	public void localCommandsMoveThroughHistoryAndAskTheServer() {
		open(HistoryPages.CHAIN + "?n=1");
		follow("下一页");
		// The COMMANDS page lists ext: links, which the client handles itself.
		client.webPage.go(HistoryPages.COMMANDS, null, null);
		settle();
		follow("ext:refresh");
		has("第 2 次请求");
		// ext:back steps back in history to chain page 2, and the forward button then returns to
		// the commands page for the next link.
		follow("ext:back");
		has("第 2 页");
		client.forwardMenu.performClick();
		settle();
		// ext:startpage goes home. The back button returns to the commands page, and ext:forward
		// moves again to the start page it just left.
		follow("ext:startpage");
		has("欢迎");
		client.backMenu.performClick();
		settle();
		follow("ext:forward");
		has("欢迎");
		client.backMenu.performClick();
		settle();
		// signup_subs and retrieve_password are sent to the server, which answers with 命令 and the
		// command name. The back key returns to the commands page between the two.
		follow("ext:signup_subs");
		has("命令 signup_subs");
		back();
		follow("ext:retrieve_password");
		has("命令 retrieve_password");
	}

	@Test
	public void localCommandsStartPhoneAppsSettingsLogoutAndQuit() {
		open(HistoryPages.COMMANDS);
		follow("ext:tel/10086");
		Intent dial = shadowOf(client).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel://10086", dial.getDataString());
		follow("ext:sms/pn=10086&content=Hello");
		Intent sms = shadowOf(client).getNextStartedActivity();
		assertEquals("10086", sms.getStringExtra("address"));
		assertEquals("Hello", sms.getStringExtra("sms_body"));
		// ext:setting opens the settings view inside the client, and the back key removes it
		// again.
		follow("ext:setting");
		assertNotNull(client.findViewById(R.id.save_bt));
		back();
		assertNull(client.findViewById(R.id.save_bt));
		// quit and logout both ask first. Cancelling quit keeps the client running, and confirming
		// logout shows the login page.
		follow("ext:quit");
		assertEquals("真的要退出吗?", message());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(client.isFinishing());
		follow("ext:logout");
		assertEquals("真的要注销吗?", message());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(client.webPage.findViewById(R.id.login));
	}

	@Test
	public void updateHeadersBringUpTheUpdateDialog() {
		// A status=1 response triggers the update dialog with version 2.0. Confirming it opens
		// SITE plus moa.apk with ACTION_VIEW.
		open(HistoryPages.UPDATE + "?status=1");
		assertTrue(message(), message().contains("有新版本") && message().contains("版本 2.0"));
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(client).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(standin.OfficeServer.SITE + "moa.apk", view.getDataString());
		// Given url=moa.apk, a relative address, the same confirmation reports 升级地址不合法.
		client.webPage.go(HistoryPages.UPDATE + "?status=1&url=moa.apk", null, null);
		settle();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(message(), message().contains("升级地址不合法"));
	}

	private void back() {
		// Only a key-down event is sent, which is enough for the client to act on the back key.
		client.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}
}
