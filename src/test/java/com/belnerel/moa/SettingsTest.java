/*
 * Drives the settings pages, opened from the login page or by ext:setting. Tests type values,
 * save, and then read both the visible fields and the systemSetting SharedPreferences. click waits
 * 100 ms so posted work is done before the next read. shown returns the screen currently set as
 * content. The tests check that saved values take effect at once and after a restart, that bad
 * values are refused, that defaults come back, and that the idle lock runs from client.timeout.
 */
package com.belnerel.moa;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import standin.Host;
import standin.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends ClientTest {
	@Test
	public void savedSettingsTakeEffectAndSurviveRestart() throws Exception {
		click(R.id.set);
		// The server field starts with the address of the running test server.
		assertEquals("127.0.0.1:" + server.getPort(), text(R.id.setting_serverIP));
		// The test host has no access points to list.
		assertEquals(0, ((ViewGroup) client.findViewById(R.id.apnTitle)).getChildCount());
		// Starts a new server on a free port and stops the first one, so the later login can only
		// succeed through the newly saved address.
		OfficeServer first = server;
		server = new OfficeServer(0);
		server.start();
		first.stop();
		type(R.id.setting_serverIP, "127.0.0.1:" + server.getPort());
		type(R.id.setting_catche, "3");
		type(R.id.setting_fontSize, "60");
		((CheckBox) client.findViewById(R.id.setting_savePassword)).setChecked(true);
		((CheckBox) client.findViewById(R.id.setting_autoLogin)).setChecked(true);
		click(R.id.save_bt);
		assertEquals(client.getString(R.string.sava_success), message());
		// The font size and cache count apply to the live client right away, and the client
		// returns to the login page.
		assertEquals(60, client.webPage.defaultFont.size);
		assertEquals(3, client.webPage.entry.cachePages);
		assertNotNull(client.webPage.findViewById(R.id.login));
		login("zhangsan", "123456");
		assertTrue(client.webPage.logined);

		// Host.start builds a new client. Because the password is saved and auto-login is on, it
		// logs in by itself, and the settings page reads the values back.
		client = Host.start().get();
		settle();
		assertTrue(client.webPage.logined);
		client.activeLocalApp("ext:setting");
		assertEquals("3", text(R.id.setting_catche));
		assertEquals("60", text(R.id.setting_fontSize));
	}

	@Test
	public void wrongValuesShowAlarmAndBackSavesNothing() {
		// This snapshot shows at the end that no refused save and no back press wrote anything.
		Map<String, ?> before = prefs().getAll();
		click(R.id.set);
		// Each row gives cache pages, download size, font size and the name of the expected alarm
		// string. 8, 0 and 30 pass, so each row has one bad field: x and 11 for cache, 5000 for
		// download, 3 for font.
		String[][] cases = { { "x", "0", "30", "alarm_cache_pagecount_out" },
				{ "8", "5000", "30", "alarm_downloadsize_out" },
				{ "8", "0", "3", "alarm_fontsize_out" }, { "11", "0", "30", "alarm_cache_pagecount_out" } };
		for (String[] c : cases) {
			type(R.id.setting_catche, c[0]);
			type(R.id.setting_download, c[1]);
			type(R.id.setting_fontSize, c[2]);
			click(R.id.save_bt);
			// Looks the alarm string's resource id up by the name given in the row.
			int message = client.getResources().getIdentifier(c[3], "string", client.getPackageName());
			assertEquals(client.getString(message), message());
			// A refused save keeps the settings page open.
			assertNotNull(client.findViewById(R.id.save_bt));
		}
		click(R.id.back_bt);
		assertNotNull(client.webPage.findViewById(R.id.login));
		assertEquals(before, prefs().getAll());
	}

	@Test
	public void basicAndAdvancedPagesStoreTheirChoicesAndKeepTheAccessPoint() {
		// The apType set before opening the page is stored under APN by a plain save.
		client.webPage.info.apType = "cmwap";
		click(R.id.set);
		click(R.id.save_bt);
		assertEquals("cmwap", prefs().getString("APN", null));
		client.webPage.info.apType = "cmnet"; // as the access-point dialog sets it
		// Opens the second settings page directly. Its save stores the lowColor choice and the
		// access point changed meanwhile.
		client.changeSetPage(R.layout.set_, true);
		((Spinner) client.findViewById(R.id.setting_img)).setSelection(1);
		click(R.id.save_bt);
		assertEquals(1, prefs().getInt("lowColor", -1));
		assertEquals("cmnet", prefs().getString("APN", null));
		client.changeSetPage(R.layout.set_, true);
		// The advanced sub-page's own OK button applies the cache count.
		click(R.id.advance_bt);
		type(R.id.setting_catche, "3");
		click(R.id.advance_ok_bt);
		assertEquals(3, client.webPage.entry.cachePages);
	}

	@Test
	public void restoreDefaultsAsksThenPutsDefaultsBack() {
		click(R.id.set);
		type(R.id.setting_fontSize, "60");
		click(R.id.save_bt);
		click(R.id.set);
		// Restoring defaults first asks. The saved font size stays 60 until the user confirms.
		click(R.id.default_bt);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(client.getString(R.string.confirm_default_setting), shadowOf(ask).getMessage().toString());
		assertEquals(60, prefs().getInt("fontSize", 0));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> false, 100);
		// After confirming, the fields show the serverIP string, 8 cache pages and info.FONT_SIZE,
		// and the server preference is reset.
		assertEquals(client.getString(R.string.serverIP), text(R.id.setting_serverIP));
		assertEquals("8", text(R.id.setting_catche));
		assertEquals(Integer.toString(client.webPage.info.FONT_SIZE), text(R.id.setting_fontSize));
		assertEquals(client.getString(R.string.serverIP), prefs().getString("server", null));
	}

	@Test
	public void idlePageLocksAndOpensOnlyWithTheRightPassword() throws Exception {
		login("zhangsan", "123456");
		client.activeLocalApp("ext:setting");
		type(R.id.setting_setting_lock_password, "2468");
		click(R.id.save_bt);
		// Saving a lock password from ext:setting returns to the page view.
		assertTrue(shown() == client.deepLevelScrollView);

		// The lock is due five idle minutes on: run the task timeoutLock scheduled on a thread of
		// its own, as the Timer's thread would, instead of waiting for it.
		TimerTask task = scheduledTask(client.timeout);
		// The task is due 300000 ms, or five minutes, after it was scheduled. The window allows up
		// to 10 seconds to have passed since then.
		long due = task.scheduledExecutionTime() - System.currentTimeMillis();
		assertTrue(due > 290000 && due <= 300000);
		// Cancelling the timer stops it from firing on its own. The thread runs the task once,
		// now, off the main thread.
		client.timeout.cancel();
		Thread timerThread = new Thread(task);
		timerThread.start();
		timerThread.join();
		// The lock screen appears through the main thread, so the test waits until its input view
		// exists.
		waitFor(() -> client.findViewById(R.id.lock_password_input) != null);

		type(R.id.lock_password_input, "1357");
		click(R.id.lock_password_submit);
		// A wrong password shows a toast and keeps the lock screen.
		assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
		assertNotNull(client.findViewById(R.id.lock_password_input));
		// The back key on the lock screen asks whether to quit. The dialog is dismissed
		// unanswered.
		client.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("真的要退出吗?", message());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(R.id.lock_password_input, "2468");
		click(R.id.lock_password_submit);
		// The right password brings back the page view with the login kept.
		assertTrue(shown() == client.deepLevelScrollView);
		assertTrue(client.webPage.logined);
		// Cancels the client's timer so that none is left running after the test ends.
		client.timeout.cancel();
	}

	private void click(int id) {
		client.findViewById(id).performClick();
		Host.waitFor(() -> false, 100);
	}

	private void type(int id, String text) {
		((EditText) client.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) client.findViewById(id)).getText().toString();
	}

	private View shown() {
		// The content frame's first child is the screen currently shown.
		return ((ViewGroup) client.findViewById(android.R.id.content)).getChildAt(0);
	}

	private android.content.SharedPreferences prefs() {
		return client.getSharedPreferences("systemSetting", Context.MODE_PRIVATE);
	}

	/** The task a Timer will run next, read from its queue (java.util keeps it private). */
	private static TimerTask scheduledTask(Timer timer) throws Exception {
		// Unsafe is read from its theUnsafe field so the private fields of Timer and its queue can
		// be read, since setAccessible on java.util classes is refused on recent JDKs.
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		sun.misc.Unsafe u = (sun.misc.Unsafe) f.get(null);
		Object queue = u.getObject(timer, u.objectFieldOffset(Timer.class.getDeclaredField("queue")));
		Field tasks = queue.getClass().getDeclaredField("queue");
		// The timer's queue is a heap stored from index 1, so slot 1 holds the task due first.
		return ((TimerTask[]) u.getObject(queue, u.objectFieldOffset(tasks)))[1];
	}
}
