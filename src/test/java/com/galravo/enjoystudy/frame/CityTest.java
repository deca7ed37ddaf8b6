/*
 * Drives the city-choosing screen with Robolectric, starting each test on a fresh stub server. The
 * static helpers run the splash until it starts a screen, rebuild the city screen from that
 * intent, tap list rows, and read the stored city and the city-change broadcasts. MainFrameTest
 * reuses them to reach a chosen city. The tests cover three cases: a first start must choose a
 * city before the main frame opens, a later start skips the choice, and the location row behaves
 * differently for a served city, an unserved city and a failed fix.
 */
package com.galravo.enjoystudy.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.SplashActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.CityVO;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.PrefsStore;

/** Choosing the city (the city screen in its city-check mode). */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	/**
	 * A new server state per test keeps a stored city or inserted row from reaching the next test.
	 */
	@Before
	public void setUp() {
		Screens.freshServer();
	}

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts the splash and returns the next screen it opens. */
	static Intent afterSplash() {
		Screens.guideSeen();
		Screens.start(SplashActivity.class, null);
		// A one-element array lets the lambda hand the started intent out, since a lambda can
		// capture only effectively final locals.
		Intent[] next = new Intent[1];
		Screens.waitUntil(() -> {
			// Each poll advances the clock by 500 ms so the splash's delayed work and server
			// answer can arrive. The loop ends at the first intent the splash starts.
			Screens.passTime(500);
			return (next[0] = Screens.nextStarted()) != null;
		});
		return next[0];
	}

	/** The city screen as the splash opens it on a first start (the splash brings the cities). */
	static SettingSelectGradeAndCityActivity cityScreenFromSplash() {
		Intent next = afterSplash();
		assertEquals(SettingSelectGradeAndCityActivity.class.getName(), next.getComponent().getClassName());
		// The splash only records the intent, so the same intent is replayed here to build the
		// city screen in its "checkCity" mode.
		assertEquals("checkCity", next.getStringExtra("selectType"));
		return Screens.start(SettingSelectGradeAndCityActivity.class, next);
	}

	/**
	 * Reads the same preference key that HoneyTest.openFeed writes, so this is the city that a
	 * restart would find.
	 */
	static CityVO storedCity() {
		return new CityVO(PrefsStore.getCircleValue(app(), "city_check_cache"));
	}

	/** Records the city-change broadcasts. */
	static List<Intent> cityChanges() {
		// The receiver is registered on the application, so broadcasts sent after the city screen
		// finishes are still recorded as they arrive.
		List<Intent> got = new ArrayList<Intent>();
		app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("updatae_data_by_city_change"));
		return got;
	}

	static void pick(SettingSelectGradeAndCityActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.lv);
		// Uses the laid-out child at that position, so the position must be a row currently on
		// screen. The position is also passed as the item id.
		list.performItemClick(list.getChildAt(position), position, position);
		Screens.passTime(10);
	}

	static void assertMainFrameOpened() {
		assertEquals(MainFrameTabActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aFirstStartAsksForTheCityAndTheNextStartGoesStraightToTheMainFrame() {
		SettingSelectGradeAndCityActivity a = cityScreenFromSplash();
		// On a first start the back button is hidden and back does not finish the screen, so
		// leaving requires a city.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.leftBtn).getVisibility());
		a.onBackPressed();
		assertFalse(a.isFinishing());
		ListView list = (ListView) a.findViewById(R.id.lv);
		// The stub server offers two cities, and row 1 is 上海, stored with cityID 2.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("上海", list.getAdapter().getItem(1));

		List<Intent> changes = cityChanges();
		pick(a, 1);
		assertEquals(2, storedCity().cityID);
		assertEquals("上海", storedCity().cityName);
		assertEquals("上海", app().city.cityName);
		assertTrue(a.isFinishing());
		assertMainFrameOpened();
		// One pick sends exactly one city-change broadcast, and it asks for a progress display.
		assertEquals(1, changes.size());
		assertTrue(changes.get(0).getBooleanExtra("isShowProgress", false));

		// With a city now stored, a second splash run goes straight to the main frame.
		assertEquals(MainFrameTabActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void theLocationRowOffersTheDevicesCityWhenItIsOpen() {
		// A fix in 广州 shows the city with the (未开通) mark, and tapping it neither finishes the
		// screen nor stores anything.
		Screens.deviceLocation(23.13, 113.26, "广州市", "广州市天河区体育西路1号");
		SettingSelectGradeAndCityActivity a = cityScreenFromSplash();
		assertEquals("广州市(未开通)", Screens.text(a, R.id.tvCityLocation));
		Screens.click(a, R.id.tvCityLocation);
		assertFalse(a.isFinishing());

		Screens.deviceLocation(31.23, 121.47, "上海市", "上海市浦东新区世纪大道1号");
		// isLocation makes the reopened screen locate again, here with a fix in the served city.
		Intent checkCity = new Intent().putExtra("selectType", "checkCity").putExtra("isLocation", true);
		a = Screens.start(SettingSelectGradeAndCityActivity.class, checkCity);
		assertEquals("上海市", Screens.text(a, R.id.tvCityLocation));
		Screens.click(a, R.id.tvCityLocation);
		assertEquals("上海", storedCity().cityName);
		assertTrue(a.isFinishing());
		assertMainFrameOpened();

		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With no last known network location there is no fix, so after 20 s the row reports
		// failure and no screen is started.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		a = Screens.start(SettingSelectGradeAndCityActivity.class, checkCity);
		assertEquals("正在定位...", Screens.text(a, R.id.tvCityLocation));
		Screens.passTime(20000);
		assertEquals("定位失败", Screens.text(a, R.id.tvCityLocation));
		assertNull(Screens.nextStarted());
	}
}
