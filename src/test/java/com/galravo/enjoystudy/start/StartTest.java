/*
 * Drives the application's start: the restored user, channel and location, then the splash's
 * routes to the guide, the city choice or the main frame. Each test edits the server's
 * start-picture row before the splash asks for it. Most tests set time with Screens.passTime,
 * asserting that nothing has started just before the expected moment and that the main frame has
 * started just after. The static helpers are shared with the other start tests, which call
 * cityChosen or splash from their own steps.
 */
package com.galravo.enjoystudy.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import com.easemob.chat.EMChat;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.GuiderActivity;
import com.galravo.enjoystudy.activity.SplashActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.mine.SettingSelectGradeAndCityActivity;
import com.galravo.enjoystudy.base.MyApplication;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubserver.StubServer;
import unnamed.PrefsStore;

/** The application's start and the splash (a 1080x1920 screen: h - w = 840). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {
	private JSONObject startpic;

	@Before
	public void setUp() {
		// Row 0 of the startpic table; tests change its fields before they start the splash.
		startpic = Screens.freshServer().state().table("startpic").get(0);
		// The guide test undoes this with an empty guide flag, and only there does the guide open.
		Screens.guideSeen();
	}

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** What the city screen stores once a city is chosen. */
	static void cityChosen() {
		PrefsStore.setCircleValue(app(), "city_check_cache", "{\"cityID\":1,\"cityName\":\"北京\"}");
	}

	/** Starts the splash and lets its base data come back. */
	static SplashActivity splash() {
		SplashActivity a = Screens.start(SplashActivity.class, null);
		// Waits until the application's city list has been filled, which is the sign that base
		// data came back.
		Screens.waitUntil(() -> !app().cityList.isEmpty());
		return a;
	}

	static boolean shown(SplashActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The main frame was started (and nothing else), and the splash finished. */
	static void enteredMainFrame(SplashActivity a) {
		Intent next = Screens.nextStarted();
		assertEquals(MainFrameTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	static JSONObject pic(String url, int w, int h) throws Exception {
		return new JSONObject().put("picUrl", url).put("width", w).put("height", h);
	}

	@Test
	public void theAppStartsWithTheStoredUserItsChannelAndTheDeviceLocation() throws Exception {
		Screens.login("13800000001", "123456");
		EMChat.getInstance().init(app()); // the chat session ends with the process
		// Calling onCreate again on the same application repeats its start with the stored login
		// already in place.
		app().onCreate(); // the next start of the process
		Screens.deviceLocation(39.98, 116.31, "北京市", "北京市海淀区中关村大街1号");
		assertEquals("10001", app().getUserInfo().userID);
		assertEquals("local", app().umengChannel);
		assertTrue(app().locationClient.isStarted());

		cityChosen();
		SplashActivity a = splash();
		// The location arrives asynchronously, so the test waits for a non-zero latitude before
		// reading the rest.
		Screens.waitUntil(() -> app().latitude != 0);
		assertEquals(116.31, app().longitude, 1e-9);
		assertEquals("北京市", app().message);
		assertTrue(EMChat.getInstance().isLoggedIn());
		assertEquals("[北京, 上海]", names());
		assertTrue(PrefsStore.getCircleValue(app(), "key_base_info").contains("上海"));
	}

	static String names() {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < app().cityList.size(); i++) {
			// Joins the names with commas inside brackets: two cities give [A, B] and an empty
			// list gives [].
			b.append(i > 0 ? ", " : "").append(app().cityList.get(i).cityName);
		}
		return b.append("]").toString();
	}

	@Test
	public void theFirstStartShowsTheGuideOnce() throws Exception {
		startpic.put("showStartPic", 0);
		// An empty guide flag counts as a first start.
		PrefsStore.setGuideFlag(app(), "");
		SplashActivity a = splash();
		Screens.settle();
		// 1100 ms lies past the one-second delay, as in the test without a start picture.
		Screens.passTime(1100);
		assertEquals(GuiderActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		Screens.start(GuiderActivity.class, null).onOkClicked(null);
		Intent city = Screens.nextStarted();
		// The guide leads to the city choice in its checkCity mode.
		assertEquals("checkCity", city.getStringExtra("selectType"));
		ListView list = (ListView) Screens.start(SettingSelectGradeAndCityActivity.class, city).findViewById(R.id.lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(MainFrameTabActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		// The second start, with the guide done and a city chosen, enters the main frame instead
		// of the guide.
		a = splash();
		Screens.settle();
		Screens.passTime(1100);
		enteredMainFrame(a);
	}

	@Test
	public void withoutAStartPictureTheSplashEntersAfterOneSecond() throws Exception {
		startpic.put("showStartPic", 0);
		cityChosen();
		SplashActivity a = splash();
		Screens.settle();
		// At 900 ms nothing has started; by 1100 ms the main frame has, so the delay lies between
		// the two.
		Screens.passTime(900);
		assertNull(Screens.nextStarted());
		Screens.passTime(200);
		enteredMainFrame(a);
		assertFalse(shown(a, R.id.tv_pass));
	}

	@Test
	public void thePictureThatFitsTheScreenShowsAndTheCountdownEnters() throws Exception {
		// the first picture does not fit the screen's shape (and could not be loaded)
		startpic.put("countDownSec", 5).put("picList", new JSONArray()
				.put(pic(StubServer.HOST + "/missing/start_720x1280.png", 720, 1280))
				.put(pic(StubServer.HOST + "/img/start_1080x1920.png", 1080, 1920)));
		cityChosen();
		SplashActivity a = splash();
		Screens.waitUntil(() -> shown(a, R.id.tv_pass));
		// Each round moves app time 100 ms before checking, so the picture frame can appear while
		// the countdown runs.
		Screens.waitUntil(() -> {
			Screens.passTime(100);
			return shown(a, R.id.rl_adver);
		});
		assertNull(Screens.nextStarted());
		// Nothing has started while the picture shows; 4000 ms more is enough for the five-second
		// countdown to enter.
		Screens.passTime(4000);
		enteredMainFrame(a);
	}

	@Test
	public void theSkipButtonEntersAtOnce() {
		cityChosen();
		SplashActivity a = splash();
		Screens.waitUntil(() -> shown(a, R.id.tv_pass));
		// The skip button enters the main frame without any time passing.
		Screens.click(a, R.id.tv_pass);
		enteredMainFrame(a);
	}

	@Test
	public void tappingAPictureWithALinkOpensItsPageAboveTheMainFrame() throws Exception {
		cityChosen();
		SplashActivity a = splash();
		Screens.waitUntil(() -> shown(a, R.id.tv_pass));
		Screens.waitUntil(() -> {
			Screens.passTime(100);
			return shown(a, R.id.rl_adver);
		});
		Screens.click(a, R.id.iv_adver);
		Intent page = Screens.nextStarted(); // the last one started, on top
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(StubServer.HOST + "/m/app/activity", page.getStringExtra("load_url"));
		enteredMainFrame(a);
		Screens.passTime(5000); // the countdown no longer enters
		assertNull(Screens.nextStarted());
	}

	@Test
	public void aPictureThatFailsToLoadEntersAfterOneSecond() throws Exception {
		startpic.put("countDownSec", 0).put("picList", new JSONArray().put(pic(StubServer.HOST + "/missing/start.png", 1080, 1920)));
		cityChosen();
		SplashActivity a = splash();
		Screens.waitUntil(() -> shown(a, R.id.tv_pass));
		Screens.settle();
		Screens.passTime(900);
		assertNull(Screens.nextStarted());
		Screens.passTime(200);
		enteredMainFrame(a);
		// The picture frame never showed, though the skip button did, so the one-second path took
		// over.
		assertFalse(shown(a, R.id.rl_adver));
	}

	@Test
	public void aRefusedStartPictureLeavesItToTheBaseDataTimer() {
		// With the startpic table empty, the start-picture request is refused, and entry waits for
		// the base-data timer, which falls between 2400 and 2600 ms.
		Screens.server().state().table("startpic").clear();
		cityChosen();
		SplashActivity a = splash();
		Screens.settle();
		Screens.passTime(2400);
		assertNull(Screens.nextStarted());
		Screens.passTime(200);
		enteredMainFrame(a);
		assertFalse(shown(a, R.id.tv_pass));
	}

	@Test
	public void withoutNetworkTheSplashEntersAfterThreeSeconds() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		cityChosen();
		// Started directly rather than through splash(), since the city list never fills without a
		// network.
		SplashActivity a = Screens.start(SplashActivity.class, null);
		Screens.passTime(100);
		assertEquals(app().getString(R.string.network_not_connected), Screens.toast());
		// 100 + 2800 = 2900 ms show nothing; 3100 ms shows the main frame.
		Screens.passTime(2800);
		assertNull(Screens.nextStarted());
		Screens.passTime(200);
		enteredMainFrame(a);
	}
}
