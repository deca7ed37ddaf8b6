package com.galravo.enjoystudy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import unnamed.PrefsStore;
import com.galravo.enjoystudy.base.MyApplication;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowPausedLooper;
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
		try {
			// answers to the last test's screens must not reach this test's looper
			s.awaitQuiet();
			for (long end = System.currentTimeMillis() + 30000; working() && System.currentTimeMillis() < end; ) {
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		ShadowPausedLooper.resetLoopers();
		s.state().reset();
		return s;
	}

	/** What the first-run guide stores once it was seen: later starts go straight on. */
	public static void guideSeen() {
		PrefsStore.setGuideFlag(RuntimeEnvironment.getApplication(), "guide_flag");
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

	/**
	 * Runs the main looper (and its due timers) until the condition holds; requests answer on other threads.
	 * A view, adapter or row that is not there yet is "not yet".
	 */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (!holds(done)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean holds(BooleanSupplier done) {
		try {
			return done.getAsBoolean();
		} catch (NullPointerException | IndexOutOfBoundsException notThereYet) {
			return false;
		}
	}

	/**
	 * Waits until no other thread has run the app's code (requests, image loads) for 300 ms, so that a task just
	 * handed to a pool has started, then runs what they posted.
	 */
	public static void settle() {
		long[] quietSince = {0};
		waitUntil(() -> {
			if (working()) quietSince[0] = 0;
			else if (quietSince[0] == 0) quietSince[0] = System.currentTimeMillis();
			return quietSince[0] != 0 && System.currentTimeMillis() - quietSince[0] >= 300;
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean working() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread()) continue;
			for (StackTraceElement e : t.getValue()) {
				if (e.getClassName().startsWith("unnamed.") || e.getClassName().startsWith("com.galravo.")) return true;
			}
		}
		return false;
	}

	/** Lets time pass on the main looper: the screens' delayed posts run. */
	public static void passTime(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** The device's position (last known fix) and what its geocoder answers for it; city null: no address. */
	public static void deviceLocation(double lat, double lng, String city, String address) {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		List<Address> found = new ArrayList<Address>();
		if (city != null) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			a.setAddressLine(0, address);
			found.add(a);
		}
		((ShadowGeocoder) Shadow.extract(app.locationClient.getGeocoder())).setFromLocation(found);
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

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Rows of the list besides its header and footer views; none while it has no adapter. */
	public static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a == null ? 0 : a.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The list's row at position (headers not counted), as its adapter makes it. */
	public static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
	}

	/** Clicks the view showing the text in the latest dialog (its buttons, list items), or its clickable parent. */
	public static void clickInDialog(String text) {
		View v = withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (v == null) throw new AssertionError("no \"" + text + "\" in the dialog");
		while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
		v.performClick();
	}

	/** The first view under root whose text is the given text, or null. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = withText(g.getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** The texts of all TextViews shown under a view, one per line. */
	public static String textsUnder(View v) {
		StringBuilder b = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		} else if (v.getVisibility() == View.VISIBLE && v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				b.append(textsUnder(g.getChildAt(i)));
			}
		}
		return b.toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
