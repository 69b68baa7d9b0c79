/*
 * Covers the login page shown at start and what follows a login attempt. The cases are an empty
 * name refused on the device, a good login reaching the start page, a wrong password, a server
 * that stops answering, and filling the practice list. Each test reads the client's state after
 * login or follow from ClientTest has run.
 */
package com.belnerel.moa;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ClientTest {
	@Test
	public void startShowsLoginPageAndEmptyNameIsRefused() {
		// Before any login, the page shows the login form.
		assertNotNull(client.webPage.findViewById(R.id.login_password));
		login("", "x");
		// The empty name is refused with the login_name_null message, and logined stays false.
		assertEquals(client.getString(R.string.login_name_null), message());
		assertFalse(client.webPage.logined);
	}

	@Test
	public void goodLoginShowsStartPageAndLinksLeadOn() {
		login("zhangsan", "123456");
		assertTrue(client.webPage.logined);
		assertNotNull(client.homeMenu);
		assertTrue(client.topRegion.getText().length() > 0);
		assertTrue(pageText(), pageText().contains("张三"));
		// Following a link must move currentURI away from the start page's address.
		String before = client.webPage.entry.currentURI;
		follow("链接与锚点");
		assertFalse(before.equals(client.webPage.entry.currentURI));
	}

	@Test
	public void wrongPasswordShowsLoginError() {
		login("zhangsan", "bad");
		assertFalse(client.webPage.logined);
		// A wrong password keeps the login form, fills loginErrorMess and shows a dialog.
		assertTrue(client.loginErrorMess.length() > 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(client.webPage.findViewById(R.id.login));
	}

	@Test
	public void unreachableServerShowsAnError() {
		login("zhangsan", "123456");
		// Stopping the server after login makes the next link fail with the 访问出错 message.
		server.stop();
		follow("链接与锚点");
		assertEquals("访问出错", message());
	}

	@Test
	public void refreshIconFillsPracticeList() {
		android.view.View refresh = client.webPage.findViewById(R.id.refresh_practice);
		// The refresh icon works through its touch listener, so an up event is handed straight to
		// it. Afterwards more than one practice must be loaded.
		shadowOf(refresh).getOnTouchListener().onTouch(refresh,
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
		assertTrue(client.webPage.info.practices.length > 1);
	}
}
