package com.galravo.enjoystudy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** What the tests share: the stand-in server, and running the main looper while requests come back. */
public final class Screens {
	private Screens() {
	}

	public static StubServer server() {
		return StubServer.get();
	}

	/** The stand-in server, back at its seed data (stubs/server/stubserver/seed.json). */
	public static StubServer freshServer() {
		StubServer s = StubServer.get();
		s.state().reset();
		return s;
	}

	/** Logs a seed user in through the real login screen. */
	public static void login(String phone, String password) {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.etAccount, phone);
		type(a, R.id.etPassword, password);
		a.onLoginClick(null);
		waitUntil(a::isFinishing);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Runs the main looper (and its due timers) until the condition holds; requests answer on other threads. */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets time pass on the main looper: the screens' delayed posts run. */
	public static void passTime(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	public static <T extends Activity> T start(Class<T> c, Intent extras) {
		server();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		if (extras != null) i.putExtras(extras);
		ActivityController<T> ctl = Robolectric.buildActivity(c, i).setup();
		return ctl.get();
	}

	/** The next screen the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
