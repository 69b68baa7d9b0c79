/*
 * Stand-in for the phone that hosts the client: under Robolectric it does only the host's part.
 * It installs the app's permissions as an install would, points the server setting at a stand-in
 * server on this machine, starts WebClient, lets its window draw and runs its main looper, and
 * shows the screen as a PNG of the window and the texts on it. The launcher and the tests use it.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnerel.moa.R;
import com.belnerel.moa.WebClient;
import com.belnerel.ui.StringView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
	/** The activity whose window the host draws while it runs the looper. */
	public static Activity shown;

	private Host() {
	}

	/** Grants the manifest's permissions and sets the server setting to the stand-in's address. */
	public static void install(OfficeServer server) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (permissions != null) {
			shadowOf(app).grantPermissions(permissions);
		}
		app.getSharedPreferences("systemSetting", Context.MODE_PRIVATE).edit()
				.putString("server", "127.0.0.1:" + server.getPort()).commit();
	}

	/** Starts WebClient and runs it until the splash screen has handed over to the login page. */
	public static ActivityController<WebClient> start() {
		ActivityController<WebClient> controller = Robolectric.buildActivity(WebClient.class).setup();
		final WebClient client = controller.get();
		shown = client;
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return client.webPage != null && client.webPage.findViewById(R.id.login) != null;
			}
		}, 20000);
		return controller;
	}

	/** Draws the activity's window and runs its main looper until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (shown != null) {
				draw(shown);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** The window of the activity drawn into a bitmap of its size. */
	public static Bitmap draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Writes the window as a PNG and returns the texts shown on it, one a line. */
	public static String show(Activity activity, File png) throws Exception {
		FileOutputStream out = new FileOutputStream(png);
		draw(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		StringBuilder texts = new StringBuilder();
		texts(activity.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		} else if (v instanceof StringView && ((StringView) v).textControl != null) {
			out.append(((StringView) v).textControl.getValue()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
