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

import java.util.function.BooleanSupplier;

import standin.Host;
import standin.HostRunner;
import standin.OfficeServer;

import static org.junit.Assert.assertTrue;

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
		collect(client.webPage, out, null);
		return out.toString();
	}

	/** Follows the page's link whose text is the given one. */
	protected void follow(String text) {
		StringView[] found = new StringView[1];
		collect(client.webPage, new StringBuilder(), v -> {
			if (found[0] == null && v.textControl.link != null && text.equals(v.textControl.getValue())) {
				found[0] = v;
			}
		});
		assertTrue("no link " + text + " in\n" + pageText(), found[0] != null);
		found[0].textControl.select(client.webPage, true);
		settle();
	}

	private static void collect(View v, StringBuilder out, java.util.function.Consumer<StringView> each) {
		if (v instanceof StringView && ((StringView) v).textControl != null) {
			out.append(((StringView) v).textControl.getValue()).append('\n');
			if (each != null) {
				each.accept((StringView) v);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out, each);
			}
		}
	}
}
