/*
 * Exercises the open-address flow in a single test process. openURL starts OpenUrlActivity for a
 * result, and the test builds that activity from the recorded intent and types into it. After a
 * button press, the activity's result code and intent are handed back to the client with
 * receiveResult. request links the two helpers, so the result goes back for the same intent that
 * asked for it.
 */
package com.belnerel.moa;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.OfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WebClient.openURL: OpenUrlActivity asks for an address, its result is shown by WebPage.go. */
public class OpenUrlTest extends ClientTest {
	/**
	 * Set by openUrl and read by returnResult, so openUrl must run first.
	 */
	private ShadowActivity.IntentForResult request;

	/** Starts OpenUrlActivity the way WebClient.openURL asks for it and types the address. */
	private Activity openUrl(String address) {
		client.openURL();
		request = shadowOf(client).getNextStartedActivityForResult();
		// Robolectric only records the started activity, so the test builds it from request.intent
		// to give it whatever the client put there.
		Activity open = Robolectric.buildActivity(OpenUrlActivity.class, request.intent).setup().get();
		((EditText) open.findViewById(R.id.url)).setText(address);
		return open;
	}

	/** Hands the finished activity's result back to WebClient and waits for what it starts. */
	private void returnResult(Activity open) {
		// The button must have ended the activity before its result code and intent are read.
		assertTrue(open.isFinishing());
		shadowOf(client).receiveResult(request.intent, shadowOf(open).getResultCode(),
				shadowOf(open).getResultIntent());
		settle();
	}

	@Test
	public void typedAddressShowsItsPage() {
		// The webbrowser view is hidden while the login page is shown.
		assertEquals(View.GONE, client.webPage.findViewById(R.id.webbrowser).getVisibility());
		login("zhangsan", "123456");
		Activity open = openUrl(OfficeServer.SITE + "lists");
		open.findViewById(R.id.openBtn).performClick();
		returnResult(open);
		assertEquals(OfficeServer.SITE + "lists", client.webPage.entry.currentURI);
		assertTrue(pageText(), pageText().contains("香蕉"));
	}

	@Test
	public void emptyAddressIsRefusedAndBackChangesNothing() {
		login("zhangsan", "123456");
		String uri = client.webPage.entry.currentURI, page = pageText();
		// An address of spaces only counts as empty. The open button shows the url_not_null toast
		// and the activity stays open.
		Activity open = openUrl("  ");
		open.findViewById(R.id.openBtn).performClick();
		assertEquals(client.getString(R.string.url_not_null), ShadowToast.getTextOfLatestToast());
		assertFalse(open.isFinishing());
		// Back ends the activity with RESULT_CANCELED, and the client's address and page text stay
		// as they were.
		open.findViewById(R.id.backBtn).performClick();
		returnResult(open);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(open).getResultCode());
		assertEquals(uri, client.webPage.entry.currentURI);
		assertEquals(page, pageText());
	}
}
