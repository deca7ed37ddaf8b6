/*
 * Drives the two web screens under Robolectric through their WebView shadows: what URL each one
 * loads, how the WebViewClient routes links, and what the "html" JavaScript bridge does when a
 * page calls it. page() starts the screen from its three extras, loaded() lets scheduled work run
 * and then reads the most recent URL, and bridge() fetches the registered interface so that a test
 * can call its methods just as page script would. Callbacks to the page are checked as the
 * javascript: URLs loaded after each bridge call.
 */
package com.galravo.enjoystudy.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.Screens;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.WebViewLinkActivity;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	@Before
	public void setUp() {
		Screens.freshServer();
	}

	static WebViewActivity page(String title, boolean nav, String url) {
		return Screens.start(WebViewActivity.class, new Intent().putExtra("title", title).putExtra("is_show_nav", nav).putExtra("load_url", url));
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webView);
	}

	static String loaded(Activity a) {
		// Time passes first so that loads the activity scheduled have run; only the latest URL is
		// returned, so each assertion sees the newest load.
		Screens.passTime(10);
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	static WebViewActivity.BaseJSInterface bridge(Activity a) {
		// The interface the activity registered under the name "html", the same object page script
		// reaches.
		return (WebViewActivity.BaseJSInterface) shadowOf(web(a)).getJavascriptInterface("html");
	}

	/** Title and bar as the extras say; relative URLs get the host; tel: dials; back closes. */
	@Test
	public void webPage() throws Exception {
		String url = StubServer.HOST + "/m/app/service?plat=android&ver=3.0"; // SystemSettingActivity's 服务协议
		WebViewActivity a = page("服务协议", true, url);
		assertEquals("服务协议", Screens.text(a, R.id.naviTitle));
		assertEquals(url, loaded(a));

		WebViewActivity b = page("期中复习专题", false, "/m/app/special"); // the feed's special link
		// A relative load_url gets StubServer.HOST put in front; with is_show_nav false the bar is
		// GONE, not just invisible.
		assertEquals(StubServer.HOST + "/m/app/special", loaded(b));
		assertEquals(View.GONE, b.findViewById(R.id.naviBar).getVisibility());

		// tel: links are consumed (true) and become an ACTION_DIAL with the same URI; the http
		// link below returns false, so the WebView loads it itself.
		assertTrue(shadowOf(web(b)).getWebViewClient().shouldOverrideUrlLoading(web(b), "tel:4000000000"));
		Intent dial = Screens.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		assertFalse(shadowOf(web(b)).getWebViewClient().shouldOverrideUrlLoading(web(b), StubServer.HOST + "/m/app/about"));

		b.onBackPressed();
		assertTrue(b.isFinishing());
	}

	static String md5(String s) throws Exception {
		// Signum 1 keeps the digest positive, and %032x pads with leading zeros so a digest
		// starting with a zero byte still gives 32 hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	/** The "html" bridge's methods as a page calls them. */
	@Test
	public void theBridge() throws Exception {
		WebViewActivity a = page("精彩活动", true, StubServer.HOST + "/m/app/activity");
		WebViewActivity.BaseJSInterface js = bridge(a);

		// Maps page events to JavaScript function names; after this, back calls onBack() on the
		// page instead of closing the screen.
		js.notifyAndroid_registerEvent("{\"backbutton\":\"onBack\",\"openInput\":\"onOpen\",\"closeInput\":\"onClose\"}");
		a.onBackPressed();
		assertEquals("javascript:onBack()", loaded(a));
		assertFalse(a.isFinishing());
		View root = a.findViewById(R.id.relative_keyboard_listen);
		// The first layout sets the full height as the baseline; a drop to 400 counts as the
		// keyboard opening, and a return to 800 counts as it closing.
		root.layout(0, 0, 480, 800);
		root.layout(0, 0, 480, 400); // keyboard shown
		assertEquals("javascript:onOpen()", loaded(a));
		root.layout(0, 0, 480, 800); // keyboard hidden
		assertEquals("javascript:onClose()", loaded(a));

		js.notifyAndroid_sign("{\"sign_json_string\":{\"b\":\"2\",\"a\":\"1\"},\"callback\":\"onSign\"}");
		// Keys are sorted and joined as key=value with "&" before hashing, so {"b":"2","a":"1"} is
		// signed as "a=1&b=2"; the answer reaches the page as single-quoted JSON.
		assertEquals("javascript:onSign('{\"success\":true,\"sign\":\"" + md5("a=1&b=2") + "\"}')", loaded(a));

		js.notifyAndroid_call("{\"telephone\":\"4000000000\"}");
		assertEquals("tel:4000000000", Screens.nextStarted().getDataString());
		// An empty telephone starts nothing.
		js.notifyAndroid_call("{\"telephone\":\"\"}");
		assertNull(Screens.nextStarted());

		// This call takes its JSON URI-encoded; the expected answer is success false with an empty
		// result.
		js.notifyAndroid_Alipay(Uri.encode("{\"pay_string\":\"order=1\",\"callback\":\"onPay\"}"));
		assertEquals("javascript:onPay('{\"success\":false,\"result\":\"\"}')", loaded(a));

		WebViewActivity other = page("关于我们", true, StubServer.HOST + "/m/app/about");
		js.notifyAndroid_postMessage("{\"callback\":\"onMsg\",\"data\":\"hi\"}");
		// A message posted through one page's bridge is delivered to every open web page, this one
		// included.
		assertEquals("javascript:onMsg('{\"success\":true,\"data\":\"hi\"}')", loaded(other));
		assertEquals("javascript:onMsg('{\"success\":true,\"data\":\"hi\"}')", loaded(a));
		js.notifyAndroid_postMessage("{\"callback\":\"onMsg\",\"data\":\"it's\"}");
		// An apostrophe in the data is escaped as \' so that it cannot end the single-quoted
		// JavaScript argument.
		assertEquals("javascript:onMsg('{\"success\":true,\"data\":\"it\\'s\"}')", loaded(a));

		js.shareAction(0, "精彩活动", "新用户注册即送优惠券", StubServer.HOST + "/img/share.png", StubServer.HOST + "/m/app/activity");
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // its answer: TeacherDetailTest.shareTeacherIsNotShared

		js.notifyAndroid_openNewWebview("{\"keep_self\":true,\"show_navbar\":true,\"title\":\"老师主页\",\"in_app_browser\":false,\"web_url\":\"/m/app/teacher\"}");
		Intent same = Screens.nextStarted();
		assertEquals(WebViewActivity.class.getName(), same.getComponent().getClassName());
		// With keep_self true and in_app_browser false, a new WebViewActivity gets the relative
		// URL unchanged, and the current page stays open.
		assertEquals("/m/app/teacher", same.getStringExtra("load_url"));
		assertFalse(a.isFinishing());
		js.notifyAndroid_openNewWebview("{\"keep_self\":false,\"show_navbar\":false,\"title\":\"外部\",\"in_app_browser\":true,\"web_url\":\"" + StubServer.HOST + "/m/app/about\"}");
		Intent link = Screens.nextStarted();
		assertEquals(WebViewLinkActivity.class.getName(), link.getComponent().getClassName());
		// getBooleanExtra defaults to true here, so the false proves show_navbar was passed on as
		// is_show_nav; keep_self false finishes the calling page.
		assertFalse(link.getBooleanExtra("is_show_nav", true));
		assertTrue(a.isFinishing());

		bridge(other).notifyAndroid_finshActivity("{}");
		assertTrue(other.isFinishing());
	}

	/** The page's file input opens the picker; the picked file (or nothing) goes back to the page. */
	@Test
	public void fileChooser() throws Exception {
		WebViewActivity a = page("意见反馈", true, StubServer.HOST + "/m/app/suggest");
		WebChromeClient chrome = shadowOf(web(a)).getWebChromeClient();
		// chrome is typed as WebChromeClient, so the subclass's public
		// openFileChooser(ValueCallback) is reached by reflection.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		open.setAccessible(true);
		Uri[] got = new Uri[1];
		// Array holders let the lambda write results, and the flag tells "called with null" apart
		// from "never called".
		boolean[] called = new boolean[1];
		ValueCallback<Uri> cb = value -> {
			got[0] = value;
			called[0] = true;
		};
		open.invoke(chrome, cb);
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		// The started intent is a chooser wrapping the real GET_CONTENT request in EXTRA_INTENT.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(photo, got[0]);

		called[0] = false;
		open.invoke(chrome, cb);
		chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		// A cancelled pick still answers the page, with null.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertTrue(called[0]);
		assertNull(got[0]);
	}

	/** The in-app browser with its extras; back, forward and refresh. */
	@Test
	public void inAppLinkBrowser() {
		String url = StubServer.HOST + "/m/app/about";
		WebViewLinkActivity a = Screens.start(WebViewLinkActivity.class,
				new Intent().putExtra("title", "关于我们").putExtra("is_show_nav", true).putExtra("load_url", url));
		assertEquals("关于我们", Screens.text(a, R.id.naviTitle));
		assertEquals(url, loaded(a));
		// Back is allowed only once canGoBack is true; forward is left false, so btn_next makes no
		// goForward call.
		shadowOf(web(a)).setCanGoBack(true);
		Screens.click(a, R.id.btn_pre);
		assertEquals(1, shadowOf(web(a)).getGoBackInvocations());
		Screens.click(a, R.id.btn_refersh);
		assertEquals(1, shadowOf(web(a)).getReloadInvocations());
		Screens.click(a, R.id.btn_next);
		assertEquals(0, shadowOf(web(a)).getGoForwardInvocations()); // nothing to go forward to
	}
}
