package javax.microedition.midlet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.belnerel.ui.WebPage;

import java.util.Timer;

/**
 * J2ME MIDlet life cycle on an Android Activity: startApp runs once from onCreate, pauseApp from
 * onPause and destroyApp(true) from onDestroy. It also holds the state WebClient shares with the
 * rest of the client: the running instance, the content size, the page, the loading dialog and
 * the auto-lock timer.
 */
public abstract class MIDlet extends Activity {
	protected static volatile MIDlet instance;
	public static int width, height;
	public WebPage webPage;
	public ProgressDialog dialog;
	public Timer timeout;

	/** The running MIDlet; worker threads read it, so it is a plain volatile read. */
	public static MIDlet getMIDlet() {
		return instance;
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		startApp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseApp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyApp(true);
	}
}
