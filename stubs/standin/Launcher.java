/*
 * The start command's launcher (README): it starts the stand-in office server, then WebClient in
 * Robolectric, the host, doing only the host's part (Host), and shows the screen to the user as
 * target/screen-login.png and the texts on it. With -Duser=NAME -Dpassword=PASS it then logs in
 * on the login page and shows the page that comes back as target/screen-page.png.
 * -Dport=N keeps the stand-in on port N (default: a free port).
 */
package standin;

import android.widget.Button;
import android.widget.EditText;

import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void launch() throws Exception {
		OfficeServer server = new OfficeServer(Integer.getInteger("port", 0));
		server.start();
		try {
			Host.install(server);
			final WebClient client = Host.start().get();
			File dir = new File("target");
			System.out.println("== login page: target/screen-login.png ==");
			System.out.print(Host.show(client, new File(dir, "screen-login.png")));
			String user = System.getProperty("user");
			if (user == null) {
				return;
			}
			((EditText) client.webPage.findViewById(R.id.login_name)).setText(user);
			((EditText) client.webPage.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
			((Button) client.webPage.findViewById(R.id.login)).performClick();
			Host.waitFor(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return client.webPage.logined && !client.webPage.blnConnectioning;
				}
			}, 20000);
			Host.waitFor(new BooleanSupplier() {
				public boolean getAsBoolean() {
					return false;
				}
			}, 500);
			System.out.println("== after login: target/screen-page.png ==");
			System.out.print(Host.show(client, new File(dir, "screen-page.png")));
		} finally {
			server.stop();
		}
	}
}
