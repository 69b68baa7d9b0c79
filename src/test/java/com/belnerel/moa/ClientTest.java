package com.belnerel.moa;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belnerel.ui.StringView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Host;
import standin.HostRunner;
import standin.OfficeServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs WebClient, as the program joins it, against the stand-in server on a free port. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ClientTest {
	protected OfficeServer server;
	protected WebClient client;

	@Before
	public void startClient() throws Exception {
		server = new OfficeServer(0);
		server.start();
		Host.install(server);
		client = Host.start().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void waitFor(BooleanSupplier condition) {
		assertTrue("timed out", Host.waitFor(condition, 20000));
	}

	/** Waits until the request in flight has been answered and laid out. */
	protected void settle() {
		Host.waitFor(() -> false, 150);
		waitFor(() -> !client.webPage.blnConnectioning);
		Host.waitFor(() -> false, 150);
	}

	protected void login(String name, String password) {
		((EditText) client.webPage.findViewById(R.id.login_name)).setText(name);
		((EditText) client.webPage.findViewById(R.id.login_password)).setText(password);
		((Button) client.webPage.findViewById(R.id.login)).performClick();
		settle();
	}

	/** The page's texts, each StringView's on a line. */
	protected String pageText() {
		StringBuilder out = new StringBuilder();
		for (StringView v : views(StringView.class)) {
			if (v.textControl != null) {
				out.append(v.textControl.getValue()).append('\n');
			}
		}
		return out.toString();
	}

	/** Follows the page's link whose text is the given one. */
	protected void follow(String text) {
		StringView found = null;
		for (StringView v : views(StringView.class)) {
			if (found == null && v.textControl != null && v.textControl.link != null
					&& text.equals(v.textControl.getValue())) {
				found = v;
			}
		}
		assertTrue("no link " + text + " in\n" + pageText(), found != null);
		found.textControl.select(client.webPage, true);
		settle();
	}

	/** The page's views that are a c, in page order. */
	protected <T extends View> List<T> views(Class<T> c) {
		List<T> found = new ArrayList<T>();
		views(client.webPage, c, found);
		return found;
	}

	private static <T extends View> void views(View v, Class<T> c, List<T> found) {
		if (c.isInstance(v)) {
			found.add(c.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), c, found);
			}
		}
	}

	/** The message of the latest alert dialog. */
	protected static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
