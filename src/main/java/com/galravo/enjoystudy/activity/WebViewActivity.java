/*
 * Hosts a web page whose JavaScript calls into the activity through a bridge object named "html",
 * and the activity answers by loading "javascript:" URLs into the same WebView. onCreate reads the
 * intent extras, sets up the WebView and loads the URL, adding host in front when the URL has no
 * http or https scheme. The page registers callback names for back press and keyboard show/hide,
 * and onBackPressed and the keyboard listener later call them through executeJavascript. A message
 * posted by one page reaches every open instance through an app-local broadcast that carries a
 * random token made once per process. File picking and share retries are finished in
 * onActivityResult.
 */
package com.galravo.enjoystudy.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.KeyboardListenRelativeLayout;

import java.security.SecureRandom;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogHelper;
import unnamed.PayCallback;
import unnamed.PayManager;
import unnamed.SecretManager;
import unnamed.ShareEngine;
import unnamed.SignUtil;
import unnamed.TemplateLogger;

public class WebViewActivity extends BaseActivity{
	private static final String TAG = WebViewActivity.class.getSimpleName();
	/**
	 * Request code that onActivityResult matches to hand the picked file back to the pending
	 * WebView callback.
	 */
	private static final int FILECHOOSER_RESULTCODE = 2652;
	
	public static final String TITLE = "title";
	public static final String LOAD_URL = "load_url";
	public static final String SHOW_NAV_BAR = "is_show_nav";
	public static final String NEED_RELOADURL = "need_reloadurl";
	public static final String SCROLL_PERCENT = "scroll_percent";
	public static final String ACTION_WEBVIEW_HANDLEJS = "ACTION_WEBVIEW_HANDLEJS";
	private static final String EXTRA_BROADCAST_TOKEN = "token";
	/**
	 * Made once per process when the class loads. The receiver only runs scripts from broadcasts
	 * that carry this exact value, so only code in this process that reads the constant can make
	 * it.
	 */
	private static final String BROADCAST_TOKEN = newBroadcastToken();
	
	/**
	 * Uses 16 bytes from SecureRandom, Base64-encoded with NO_WRAP so the token is a single
	 * 24-character line with no trailing newline.
	 */
	private static String newBroadcastToken() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
	
	protected Handler mHandler;
	protected WebView mWebView;
	protected View mNavibar;
	/**
	 * These three are set by notifyAndroid_registerEvent. An empty string means nothing is
	 * registered, because optString returns "" for a missing key, so registering again without a
	 * key clears it.
	 */
	private String backPressedCallback;
	private String keybordShownCallback;
	private String keyboardHiddenCallback;
	/**
	 * Consumed once in onPageFinished, which loads LOAD_URL a second time and then resets the
	 * flag.
	 */
	private boolean needReload = false;
	
	private ShareEngine mShareEngine;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShareEngine = new ShareEngine(this);
		mShareEngine.setShareEnabled(true);
		IntentFilter myIntentFilter = new IntentFilter();  
	    myIntentFilter.addAction(ACTION_WEBVIEW_HANDLEJS);  
	    // Each instance registers its own receiver, so one postMessage broadcast runs in every
	    // open page, the sender's own page included. onDestroy unregisters it.
	    registerReceiver(mReceiver, myIntentFilter);  
		// Created on the main thread, so runnables posted through executeJavascript and the
		// scroll-restore step run there.
		mHandler = new Handler();
		setContentView(R.layout.activity_webview_base);
		KeyboardListenRelativeLayout relative = (KeyboardListenRelativeLayout) findViewById(R.id.relative_keyboard_listen);
		relative.setOnKeyboardStateChangedListener(mKeyBoardStatechangeListener);
		mNavibar = findViewById(R.id.naviBar);
		mWebView = (WebView)findViewById(R.id.webView);
		// Must run after mWebView is found and before the first loadUrl, so the clients and the
		// bridge are in place for the first page.
		initWebView();
		Intent intent = getIntent();
		if (intent  == null){
			TemplateLogger.error(TAG, "Invalid argument: intent is null");
			finish();
		}
		// SHOW_NAV_BAR defaults to true and NEED_RELOADURL to false when the extra is absent.
		boolean isShowNavbar = intent.getBooleanExtra(SHOW_NAV_BAR, true);
		String title = intent.getStringExtra(TITLE);
		showNavBar(isShowNavbar, title);
		needReload = intent.getBooleanExtra(NEED_RELOADURL, false);
		String webUrl = intent.getStringExtra(LOAD_URL);
		
		TemplateLogger.info(TAG, "webUrl=" + webUrl);
		if (!TextUtils.isEmpty(webUrl)) {
			// A relative path such as "/course/1" becomes host + "/course/1". A full http or https
			// URL is loaded unchanged, and an empty URL loads nothing.
			if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
                webUrl = host + webUrl;
            }
			mWebView.loadUrl(webUrl);
		}
		
	}
	
	@Override
	public void onLeftNaviBtnClick(View v) {
		super.onLeftNaviBtnClick(v);
		hideSoftInput();
	}
	
	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			// unregisterReceiver throws if the receiver is not registered. That exception is
			// swallowed so super.onDestroy still runs.
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Each bridge method takes one JSON string from the page. A JSON parse failure is printed and
	 * otherwise ignored, so the page gets no reply.
	 */
	public class BaseJSInterface{
		protected BaseJSInterface() {}
		
		/** 注册 JS 回调：返回键(backbutton)、键盘打开(openInput)、键盘收起(closeInput)
		 * @param msg
		 */
		public void notifyAndroid_registerEvent(String msg){
			TemplateLogger.debug(TAG, "JS call-notifyAndroid_registerEvent: " + msg);
			try{
				JSONObject jobj = new JSONObject(msg);
				// The stored names are later called with no arguments, as "javascript:<name>()".
				backPressedCallback = jobj.optString("backbutton");
				keybordShownCallback = jobj.optString("openInput");
				keyboardHiddenCallback = jobj.optString("closeInput");

			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		
		public void notifyAndroid_getUserInfo(String json){
			TemplateLogger.debug(TAG, "JS-notifyAndroid_getUserInfo():" + json);
			
		}
		
		/** 对 sign_json_string 中的字段签名，并把结果传给 callback
		 * @param msg
		 */
		public void notifyAndroid_sign(String msg){
			TemplateLogger.debug(TAG, "JS-notifyAndroid_sign(), json:" + msg);
			try{
				JSONObject jobj = new JSONObject(msg);
				JSONObject jobj1 = jobj.optJSONObject("sign_json_string");
				// Copies every key of sign_json_string into a Bundle as a string. getString turns
				// numbers and booleans into their text form, so SignUtil.sign sees only strings.
				Iterator<?> it = jobj1.keys();
				Bundle result = new Bundle();
			    while (it.hasNext()) {
			        String key = it.next().toString();
			        String value = jobj1.getString(key);
			        result.putString(key, value);
			    }
				String s = SignUtil.sign(result);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("success", true);
				jsonObject.put("sign", s);
				// The page's callback is called with the reply {"success":true,"sign":...}, passed
				// as one single-quoted string argument.
				String callback = "javascript:"+jobj.getString("callback")+"('"+jsonObject.toString()+"')";
				executeJavascript(callback);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		
		public void notifyAndroid_finshActivity(String json){
			TemplateLogger.debug(TAG, "JS-notifyAndroid_finshActivity():" + json);
			finish();
		}
		
		public void getContentHeight(String value) {

		}
		
		public void notifyAndroid_checkUserPermission(String json){
			TemplateLogger.debug(TAG, "JS-notifyAndroid_checkUserPermission():" + json);
		}

		
		public void notifyAndroid_openNewWebview(String json){
			TemplateLogger.debug(TAG, "notifyAndroid_openNewWebview" + json);
			try{
				JSONObject param = new JSONObject(json);
				String id = param.optString("id");
				// optBoolean returns false for missing keys. If keep_self is omitted, this page
				// finishes after starting the new one, and if show_navbar is omitted, the new page
				// hides its nav bar.
				boolean keep_self = param.optBoolean("keep_self");
				boolean show_navbar = param.optBoolean("show_navbar");
				String title = param.optString("title");
				boolean inappbrowser = param.optBoolean("in_app_browser");
				String web_url = param.optString("web_url");
				startActivity(getNewTabIntent(inappbrowser).putExtra(TITLE, title).putExtra(SHOW_NAV_BAR, show_navbar).putExtra(LOAD_URL, web_url));
				if(!keep_self)finish();
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		/**
		 * 广播回调 callback(data)，由各 WebView 执行
		 */
		public void notifyAndroid_postMessage(String json) {
			TemplateLogger.debug(TAG, "notifyAndroid_postMessage" + json);
			try {
				JSONObject param = new JSONObject(json);
				String jsCallBack = param.optString("callback");
				// The callback runs in every open WebView of the app, so only a plain function name is taken.
				if (!jsCallBack.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
					return;
				}
				String data = param.optString("data");
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("success", true);
				jsonObj.put("data", data);
				String str = jsonObj.toString();
				// Backslashes are escaped before quotes so that the backslash added in front of
				// each quote is not doubled. For example, it's becomes it\'s inside the
				// single-quoted JavaScript literal.
				String callback = "javascript:" + jsCallBack + "('" + str.replace("\\", "\\\\").replace("'", "\\'") + "')";
				// setPackage limits delivery to this app, and the token extra is what mReceiver
				// checks before it runs the script.
				sendBroadcast(new Intent(ACTION_WEBVIEW_HANDLEJS).setPackage(getPackageName())
						.putExtra("js", callback).putExtra(EXTRA_BROADCAST_TOKEN, BROADCAST_TOKEN));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 打电话 
		 */
		public void notifyAndroid_call(String json) {
			TemplateLogger.debug(TAG, "notifyAndroid_call" + json);
			try {
				JSONObject param = new JSONObject(json);
				String telephone = param.optString("telephone");
				if(!TextUtils.isEmpty(telephone)){
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call. An empty or missing telephone does nothing.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+telephone));
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/**
		 * 重新获得key
		 */
		public void notifyAndroid_getNewKey(String js) {
			TemplateLogger.debug(TAG, "notifyAndroid_getNewKey");
			// Starts the refresh without waiting for it, and no result is passed back to the page.
			SecretManager.refreshSecretAsync(getBaseContext(), null);
		}
		/**
		 * 支付宝结算 回调：
		 *  {
		 * 		success:true/false,
		 * 		result:成功时为 base64 编码的结果
		 *  }
		 */
		public void notifyAndroid_Alipay(String json){
			TemplateLogger.debug(TAG, "notifyAndroid_Alipay" + json);
			try{
				// The whole payload is URL-decoded before parsing, so the page may send it
				// percent-encoded.
				json = Uri.decode(json);
				JSONObject param = new JSONObject(json);
				String signString = param.optString("pay_string");
				final String jsCallBack = param.optString("callback");
				if(!TextUtils.isEmpty(signString)){
					// Payment starts only when pay_string is non-empty. The outcome comes back
					// later through onPayEnd.
					PayManager.getInstance().pay(WebViewActivity.this, 0, signString, new PayCallback() {
						@Override
						public void onPayEnd(boolean isSuccess, String result, String descript) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("success", isSuccess);
								// A successful result is Base64-encoded with NO_WRAP, so it holds
								// no quotes or newlines that would break the single-quoted
								// argument below. A failure result is passed as it is.
								jsonObject.put("result", isSuccess?Base64.encodeToString(result.getBytes(), Base64.NO_WRAP):result);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String callback = "javascript:" + jsCallBack + "('" + jsonObject.toString() + "')";
							// executeJavascript posts to the main-thread Handler, so onPayEnd can
							// be called from any thread.
							executeJavascript(callback);
						}
					});
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void shareAction(int type, String title, String desc, String imagePath, String share_link_url)
		{
			DialogHelper.createShareDialog(WebViewActivity.this, mScreenWidth, title, desc, imagePath, share_link_url);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebView(){
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		// 开启DOM storage API 功能
		webSetting.setDomStorageEnabled(true);
		// 开启database storage API 功能
		webSetting.setDatabaseEnabled(true);
		// getDir creates the app-private directory if needed, and the same path is used for both
		// Web SQL databases and geolocation permissions.
		String databasePath = getDir("database",	Context.MODE_PRIVATE).getPath();
		webSetting.setDatabasePath(databasePath);
		// 启用地理定位
		webSetting.setGeolocationEnabled(true);
		// 设置定位的数据库路径
		webSetting.setGeolocationDatabasePath(databasePath);
		webSetting.setSupportMultipleWindows(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setAllowFileAccess(true);
		// LOAD_NO_CACHE makes every page load go to the network instead of the HTTP cache.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setUseWideViewPort(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
		
		// These three hooks are protected so a subclass can swap the clients or the bridge. They
		// run after the settings are applied and before onCreate loads any URL.
		setWebChromeClient();
		setWebViewClient();
		addJavascriptInterface();
	}
	
	protected void setWebChromeClient(){
		mWebView.setWebChromeClient(mFileChooserWebChromeClient);
	}
	
	protected void setWebViewClient(){
		mWebView.setWebViewClient(mWebViewclient);
	}
	
	@SuppressLint("JavascriptInterface")
	protected void addJavascriptInterface(){
		// Pages reach the bridge as window.html, for example html.notifyAndroid_call(json).
		mWebView.addJavascriptInterface(new BaseJSInterface(), "html");
	}

	public void executeJavascript(final String jsMethod){
		// Bridge methods are called off the main thread, but WebView calls must run on the main
		// thread, so loadUrl is posted through mHandler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(jsMethod);
			}
		});
	}
	
	public void showNavBar(boolean isShowNavbar, String title) {
		if (isShowNavbar) {
			setNaviHeadTitle(title);
		}else{
			mNavibar.setVisibility(View.GONE);
		}
	}
	/** Runs the registered back-button JS callback, or finishes if none was registered.
	 */
	@Override
	public void onBackPressed() {
		// Once a back callback is registered, the page decides what back does. The activity stays
		// open until the page calls, for example, notifyAndroid_finshActivity.
		if(TextUtils.isEmpty(backPressedCallback))
			super.finish();
		else{
			String callback = "javascript:"+backPressedCallback+"()";
			executeJavascript(callback);
		}
		
	}

	/** 加载图片上传处理相关
	 */

	private ValueCallback<Uri> mUploadMessage;
	
	public void openFileChooserExe(ValueCallback<Uri> valueCallback) {
		// Only one upload can be pending at a time. Opening a new chooser replaces the stored
		// callback.
		mUploadMessage = valueCallback;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i,"file Browser"), FILECHOOSER_RESULTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) 
				return;
			// A cancelled pick or a missing Intent sends null, which tells the WebView nothing was
			// chosen. The field is cleared so the callback is answered only once.
			Uri result = intent == null || resultCode != RESULT_OK ? null	: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		
		// This check is separate from the file chooser: a successful result for request 8686
		// retries the share when shareStatus is 0 or 10.
		if(resultCode == RESULT_OK && requestCode == 8686
				&&( mShareEngine.shareStatus == 0 || mShareEngine.shareStatus == 10)){
			mShareEngine.retryShare();
		}
	}
	
	private WebViewClient mWebViewclient = new WebViewClient(){
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgressBar();
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// 当有新连接打开时都会调用这个方法，可以在这里让Android程序接管加载url
			boolean override;
			// tel: links open the dialer and stop the WebView from loading them. All other URLs
			// get the default WebViewClient handling.
			if (url.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				override = true;
			}else 
				override = super.shouldOverrideUrlLoading(webView, url);
			return override;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgressBar();
			// For example, with SCROLL_PERCENT 0.5, content height 2000 and scale 1.0, the page
			// scrolls to y = 1000 + 20 = 1020 after 100 ms. A value of 0 skips scrolling.
			final float percent = getIntent().getFloatExtra(SCROLL_PERCENT, 0);
			if(percent != 0){
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int webViewContentHeight = (int) (mWebView.getContentHeight() * mWebView.getScale() * percent) + 20;// 内容的高度乘以缩放比例就是缩放后WebView的高度了
						mWebView.scrollTo(0, webViewContentHeight);
					}
				}, 100);
				
			}
			// The reload calls onPageFinished again, but needReload is already false by then, so
			// the page reloads only once.
			if(needReload){
				String webUrl = getIntent().getStringExtra(LOAD_URL);
				if (!TextUtils.isEmpty(webUrl)) {
					if (!webUrl.startsWith("http://")	&& !webUrl.startsWith("https://")) {
		                webUrl = host + webUrl;
		            }
					mWebView.loadUrl(webUrl);
				}
				needReload = false;
			}
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

  		 @Override  
         public void onReceive(Context context, Intent intent) { 
			// Runs the script only when the action matches, the token equals this process's token,
			// and the WebView exists.
			if(intent != null && ACTION_WEBVIEW_HANDLEJS.equals(intent.getAction())
					&& BROADCAST_TOKEN.equals(intent.getStringExtra(EXTRA_BROADCAST_TOKEN)) && mWebView != null){
				mWebView.loadUrl(intent.getStringExtra("js"));
			}
         }  
	};
	
	private KeyboardListenRelativeLayout.OnKeyboardStateChangedListener mKeyBoardStatechangeListener = new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {
		@Override
		public void onKeyboardStateChanged(int state) {
			// State values other than -3 and -2 are ignored, and nothing runs when no callback is
			// registered.
			if (-3 == state) { // 键盘显示
				TemplateLogger.debug(TAG, "Keyboard show");
				if(!TextUtils.isEmpty(keybordShownCallback)) {
					executeJavascript("javascript:"+keybordShownCallback+"()");
				}
			} else if (-2 == state) { // 键盘隐藏
				TemplateLogger.debug(TAG, "Keyboard hide");
				if(!TextUtils.isEmpty(keyboardHiddenCallback)){
					String callback = "javascript:"+keyboardHiddenCallback+"()";
					executeJavascript(callback);
				}
			}
		}
	};
	
	private WebChromeClient mFileChooserWebChromeClient = new WebChromeClient()  {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The progress bar is hidden at 90% instead of waiting for 100% or for onPageFinished.
			if(newProgress >= 90){
				hideProgressBar();
			}
			super.onProgressChanged(view, newProgress);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooserExe(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,	String acceptType) {
			openFileChooserExe(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooserExe(uploadMsg);
		}

	};

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url, Bundle bundle, String jsonResult,
			boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		hideProgressBar();
		// The progress bar is hidden for every flag. Flag 4 passes the JSON to onShareResult and
		// flag 5 to onShareFailed.
		switch (flag){
			case 4:
				mShareEngine.onShareResult(jsonResult);
				break;
			case 5:
				mShareEngine.onShareFailed(jsonResult);
				break;
			default:
				break;
		}
	}
	// 重新打开另一个WebView
	private Intent getNewTabIntent(boolean inappbrowser){
		// in_app_browser true opens WebViewLinkActivity; otherwise a new WebViewActivity is
		// stacked on top of this one.
		if(inappbrowser)
			return new Intent(this, WebViewLinkActivity.class);
		else return new Intent(this, WebViewActivity.class);
	}
	
}
