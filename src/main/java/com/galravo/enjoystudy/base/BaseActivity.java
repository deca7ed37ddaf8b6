/*
 * Base activity that wraps each screen's layout in a frame, so a loading overlay can be laid on
 * top. It also offers helpers for the navigation bar, tabs, popup menus, toasts, managed dialogs
 * and the empty view of a pull list. Network replies arrive as Messages on a Handler from
 * getDefaultNetworkHandler. Code 0 goes to updateUi or to a supplied JsonResultHandler, and the
 * other codes go to failure hooks such as networkUnavailable, or to a login redirect. Progress,
 * alert and confirm dialogs use the platform showDialog path, while sumDlgShow counts them up on
 * show and down in onDismiss. A receiver registered in onCreate and unregistered in onDestroy lets
 * any code close the screen or trigger its refresh hooks by broadcast.
 */
package com.galravo.enjoystudy.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.service.RecommendAppService;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.UserInfoVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.DeviceInfoBuilder;
import unnamed.CacheUtil;
import unnamed.JsonResultHandler;
import unnamed.LoadingAnimFragment;
import unnamed.NetworkRequest;
import unnamed.UserInfoParser;
import unnamed.ServerUrls;
import unnamed.DialogHelper;
import unnamed.DimenUtil;
import unnamed.IntentNavigator;
import unnamed.TemplateLogger;
import unnamed.NetworkUtils;
import unnamed.PrefsStore;
import unnamed.LogUtils;
import unnamed.StringUtil;
import unnamed.LoadingProgressDialog;

/**
 * Master for multiple network access features.
 * 
 */
public class BaseActivity extends FragmentActivity
		implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, PopupWindow.OnDismissListener {
	/**
	 * Broadcast actions handled by mReceiver: the close action finishes the activity, and the two
	 * refresh actions call doRefershByMaualLogin and refreshContent.
	 */
	public static final String ACTION_CLOSE_ACTIVITY = "CLOSE_RECVER";
	public static final String ACTION_REFERSH_ACTIVITY = "REFERSH_RECVER";
	public static final String ACTION_REFERSH_ACTIVITY_CONTENT = "REFERSH_CONTENT_RECVER";

	protected static int mErrCode;
	protected static final String BaseSpmActivity = null;
	public static final String LogTag = "BaseSpmActivity";
	/** Server host addresses. */
	public String host;
	/**
	 * Filled from ServerUrls in onCreate; both hosts stay null if reading the configuration
	 * throws.
	 */
	public String host_m;

	/**
	 * These style values double as dialog ids for showDialog. The START and END values only bound
	 * ranges, so the progress styles are 1 and 2 and the dialog styles are 5 and 6.
	 * hideProgressBar tests currentDialogId against the progress range.
	 */
	public static final int TYPE_PROGRESS_STYLE_START = 0;
	public static final int TYPE_PROGRESS_STYLE_UNCANCELABLE = 1;
	public static final int TYPE_PROGRESS_STYLE_CANCELABLE = 2;
	public static final int TYPE_PROGRESS_STYLE_END = 3;
	public static final int TYPE_DIALOG_STYLE_START = 4;
	public static final int TYPE_DIALOG_STYLE_ALERT = 5;
	public static final int TYPE_DIALOG_STYLE_CONFIRM = 6;
	public static final int TYPE_DIALOG_STYLE_END = 7;
	public static final int TYPE_DIALOG_MENU_START = 8;
	public static final int TYPE_DIALOG_MENU_EXIT = 9;
	public static final int TYPE_DIALOG_PHOTO_LIST = 10;
	public static final int TYPE_DIALOG_MENU_END = 11;
	public Class<?> backtoActivity;// back to Actvity

	/**
	 * Raised by showProgressBar, showAlertDialog and showConfirmDialog, and lowered by
	 * onDismiss(DialogInterface). Those methods show a new dialog only while the count is 0 or 1,
	 * so they can count at most two at once.
	 */
	protected int sumDlgShow = 0;// How many Dialog is displaying.

	protected boolean isHeadUnplugged;

	public NetworkRequest mCurRequest = null;// Current requests.
	/** Popup controls. */
	public PopupWindow noticeWindow;

	// popupWindow 
	public PopupWindow menuWindow; 
	// popupWindow 
	public PopupWindow menuTitleWindow;
    public PopupWindow menuXWindow;
    //Pop dialog progress bar.
 	public PopupWindow progressWindow;
 	/**
 	 * Set when showPopupWindow runs before the window has focus; onWindowFocusChanged then shows
 	 * the popup and clears the flag.
 	 */
 	private boolean showDelpay = false;
 	/**
 	 * Becomes true on the first focus gain and is never set back to false.
 	 */
 	private boolean windowHasFocued = false;
	// Popup dialog session.
	private DialogInterface.OnClickListener callback;

	// Popup dialog title.
	protected String dialogTitleStr;
	// Popup dialog picture.
	protected Drawable dialogIconDrawable;
	/**
	 * The title, icon, message and callback fields are written by the show methods before
	 * showDialog, then read by createDialog and onPrepareDialog.
	 */
	protected CharSequence dialogMsgStr;
	// Popup dialog handle.
	protected int dialogId;
	/**
	 * Id and instance of the dialog most recently passed to onPrepareDialog; showProgressBar and
	 * hideProgressBar decide from these.
	 */
	protected int currentDialogId;
	protected Dialog currentDialog;

	// Whether list images may be loaded (true while the list is idle).
	public boolean bLoadingLvImage = true;
	// the network handler.
	private Handler networkhandler;
	/**
	 * Blocking handler and the JsonResultHandler it was built for. The pair is compared on each
	 * getDefaultNetworkHandler(true, ...) call to decide whether the handler can be reused.
	 */
	private Handler networkhandlerBlock;
	private JsonResultHandler networkhandlerBlockResult;

	/**
	 * Message for the progress dialogs; onPrepareDialog copies it into the dialog each time one is
	 * shown.
	 */
	private String progressText;
	// application
	public MyApplication mApp;

	// Input filter rejecting emoji and unsupported characters.
	public InputFilter emFilter;

	//The length and width of the screen.
		public int mScreenWidth;
		public int mScreenHeight;
		/**
		 * Created in onCreate on the main thread, so messages sent from the Timer thread in
		 * networkUnavailable are handled on the main thread.
		 */
		private UiHandler mUIHandler=null;
	/**
	 * Built at field initialization with this activity; getParamsBundle and getParamsJson read
	 * device data through it.
	 */
	private DeviceInfoBuilder mHelper = new DeviceInfoBuilder(this);

	/**
	 * Returns mApp once onCreate has set it; before that it casts getApplication() to
	 * MyApplication.
	 */
	public MyApplication getMyApplication() {
		if (mApp == null) {
			Application application = super.getApplication();
			return application != null ? (MyApplication) application : null;
		}
		return mApp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set sensor disabling
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		TemplateLogger.info(LogTag, "onCreate current acitvity is " + this.getClass().getName());

		// A failure while reading the server URLs is swallowed, leaving host and host_m null.
		try {
			ServerUrls config = ServerUrls.getInstance(this);
			host = config.getHost();
			host_m = config.getMobileHost();

		} catch (Exception e) {
		}
		emFilter = new InputFilter() {
			Pattern allowedChars = Pattern.compile("[0-9a-zA-Z\u4e00-\u9fa5  ,.，。?？#-\\[\\]【】()（）“”\"\"!！@$%&*+-_<>{}|~]*",
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Pattern emoji = Pattern
					.compile(
							"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
							Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

			// Returning an empty string drops the inserted text, and returning null keeps it as
			// typed. The text is dropped whenever the emoji pattern finds a match anywhere in
			// source.
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Matcher matcher = allowedChars.matcher(source);
				Matcher emojiMatcher = emoji.matcher(source);

				boolean flag = matcher.find();
				if (!flag) {
					return "";
				} else {
					boolean flag2 = emojiMatcher.find();
					if (flag2) {
						return "";
					} else {
						return null;
					}
				}
			}
		};
		//Get the device length and width.
		getScreenWidthAndHeight();

		//If you need to do some background data update, this code is also added.
		IntentFilter intentFilter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so every live BaseActivity receives these
		// broadcasts. One ACTION_CLOSE_ACTIVITY broadcast therefore finishes all of them at once.
		intentFilter.addAction(ACTION_CLOSE_ACTIVITY);
		intentFilter.addAction(ACTION_REFERSH_ACTIVITY);
		intentFilter.addAction(ACTION_REFERSH_ACTIVITY_CONTENT);
		registerReceiver(mReceiver, intentFilter);
		// mApp is assigned near the end of onCreate; getMyApplication falls back to
		// getApplication() for calls made earlier.
		mApp=(MyApplication) getApplication();
		// Must be built on the main thread, because networkUnavailable sends results to it from a
		// Timer thread.
		mUIHandler = new UiHandler();
	}
	/**
	 * Get the device length and width.
	 */
	public void getScreenWidthAndHeight() {
		// Reads the current display size in pixels into mScreenWidth and mScreenHeight; the values
		// are those at the moment of the call.
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels; // Screen width (pixels).
		mScreenHeight = metric.heightPixels; // Screen height (pixels).
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	    //umeng.
		MobclickAgent.onResume(this);
		// Page-visible logging pairs with logPageHidden in onPause.
		LogUtils.logPageVisible(this);
		
	}
	/**
	 * Hook called by mReceiver for ACTION_REFERSH_ACTIVITY; the base version only logs.
	 */
	protected void doRefershByMaualLogin(){
		
			TemplateLogger.info("BaseActivity", "doRefershByMaualLogin");
		
	}
	/**
	 * Hook called by mReceiver for ACTION_REFERSH_ACTIVITY_CONTENT; the base version only logs.
	 */
	protected void refreshContent(){
		TemplateLogger.info("BaseActivity", "refreshContent");
	}

	@Override
	protected void onPause() {
		super.onPause();// Parent
		
		//umeng
		MobclickAgent.onPause(this);
		
		LogUtils.logPageHidden(this);
		}
	
	@Override
	protected void onDestroy() {
		TemplateLogger.info(getClass().getName(), "onDestroy");
		// The receiver is unregistered before super.onDestroy, and any exception from
		// unregistering is ignored.
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}
		// Cancels the ping timer created by networkUnavailable, so no scheduled task runs after
		// the activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The network handler compares this simple name with NotifyictionTab to exempt that class from
	 * the finishing check.
	 */
	public String getSimpleClassName() {
		return getClass().getSimpleName();
	}

	/**
	 * Get the default Handler
	 * 
	 * @return
	 */
	public Handler getDefaultNetworkHandler() {
		// Non-blocking form: returns the shared handler, which sends code 0 results to updateUi.
		return getDefaultNetworkHandler(false, null);
	}
	public Handler getDefaultNetworkHandler(final boolean isBlockHandle, final JsonResultHandler
			handleRequestResult) {
		// One handler of each kind is created lazily and then reused. A blocking call with a
		// different handleRequestResult gets a new blocking handler bound to that callback.
		if (networkhandler == null && !isBlockHandle || isBlockHandle && (networkhandlerBlock == null || networkhandlerBlockResult != handleRequestResult)) {
			// The Handler binds to the Looper of the thread that calls this method. msg.what
			// selects one of the reactions below.
			Handler tempHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					String str =getSimpleClassName();
					// Current activity exterminate, no longer handle the message response
					if (isFinishing() && !str.equals("NotifyictionTab")) {
						TemplateLogger.info(LogTag, "当前activity已销毁，不处理网络响应");
						return;
					}
					switch (msg.what) {
					//Request to return the data result.
					case 0:
						// vo_value holds an optional parsed result. requestUrl is an int request
						// id, passed on as requestActionId to updateUi or as the first argument to
						// the JsonResultHandler.
						BaseResult baseResult = null;
						if (msg.getData().containsKey("vo_value")) {
							baseResult = (BaseResult) msg.getData().getSerializable("vo_value");
						}
						int flag = msg.getData().getInt("requestUrl");
						// A blocking handler built with a callback hands only the raw JSON to that
						// callback and skips updateUi.
						if (isBlockHandle && handleRequestResult != null) {
							handleRequestResult.handleResult(flag, msg.getData().getString("json_result"));
							break;
						}
						// This path always passes false for isReadCache.
						updateUi(baseResult, flag, msg.getData().getString("json_url"),
								msg.getData().getBundle("json_bundle"), msg.getData().getString("json_result"), false);
						break;
						//Network is not available.
					case 1:
						networkUnavailable();
						break;
						//Connection server timeout.
					case 2:
						connectServerTimeOut();
						break;
						//Network connection failed.
					case 3:
						netWorkFailed();
						break;
						//Responding to the background, out of logon loss.
					case 4:
						// Lost login: shows a toast and calls persistApplication. It then opens
						// LoginActivity with CLEAR_TOP and finishes this screen.
						networkfaile("登录失效，请重新登录");
						mApp.persistApplication();
						Intent intent = new Intent();
						intent.setClass(BaseActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					
						
						finish();
						break;
					case 5:
						serverResponseError();
						break;
					case 6:
						showToast("登录已经过期，请重新登录～");
						break;
					case 7:
						// msg.obj must be a String URL; a null obj skips the force-update dialog.
						if (msg.obj != null) {
							String url = (String) msg.obj;
							showForceUpdateDialog(BaseActivity.this, url);
						}
						break;
					case 8:
						// The offline dialog gets the application instance rather than this
						// activity.
						DialogHelper.showOfflineDialog(MyApplication.getInstance());
						break;
					default:
						break;
					}
				}

			};
			// The new handler is cached in the field for its kind. The blocking one also stores
			// its callback for the next comparison.
			if (isBlockHandle) {
				this.networkhandlerBlock = tempHandler;
				this.networkhandlerBlockResult = handleRequestResult;
				return networkhandlerBlock;
			}
			this.networkhandler = tempHandler;
			return networkhandler;
		}
		// Reached when the cached handler of the requested kind can be reused.
		if (isBlockHandle) {
			return networkhandlerBlock;
		} else {
			return networkhandler;
		}

	}

	/**
	 * Shared failure path: hides the progress dialog and shows the text. It then stops both
	 * load-more and refresh on the attached pull list, if one is set.
	 */
	public void networkfaile(String text) {
		hideProgressBar();

		showToast(text);

		if (mPullListView != null) {
			mPullListView.stopLoadMore();
			mPullListView.stopRefresh();
		}
	}

	/**
	 * networkhandlerBlockResult is left as it is, so getDefaultNetworkHandler(true, cb) returns
	 * this handler only when cb is the stored callback.
	 */
	public void setNetworkhandlerBlock(Handler networkhandlerBlock) {
		this.networkhandlerBlock = networkhandlerBlock;
	}

	/**
	 * Request to return the data processing.
	 * @param result Returns the data packet.
	 * @param requestActionId
	 * @param url
	 * @param param
	 * @param originalResult Returns the original data is not processed.
	 * @param isReadCache
	 */
	protected void updateUi(BaseResult result, int requestActionId, String url, Bundle param, String originalResult,
			boolean isReadCache) {

	}

	/**
	 *Hide the keyboard.
	 */
	public void hideSoftInput() {
		// Does nothing when no view has focus, because the window token comes from the focused
		// view.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Show the keyboard.
	 */
	public void showSoftInput() {
		// showSoftInput needs the focused view; with none focused, nothing happens.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.showSoftInput(getCurrentFocus(), 0);
		}
	}

	// ==========================================NavigationHeadView Start==================================

	/**
	 * Set the head title.
	 * 
	 * @param msg
	 */
	public void setNaviHeadTitle(String msg) {
		// The navigation helpers look views up by id and do nothing when the current layout has no
		// such view.
		TextView tv = (TextView) findViewById(R.id.naviTitle);
		if (tv != null) {
			tv.setText(msg);
		}
	}

	/**
	 * Set the head title.
	 * 
	 * @param msgResId
	 */
	public void setNaviHeadTitle(int msgResId) {
		TextView tv = (TextView) findViewById(R.id.naviTitle);
		if (tv != null) {
			tv.setText(msgResId);
		}
	}

	/**
	 * Get head title.
	 */
	public String getNaviHeadTitle() {
		// Returns null when the layout has no title view.
		TextView tv = (TextView) findViewById(R.id.naviTitle);
		if (tv != null) {
			return tv.getText().toString();
		}
		return null;
	}

	/**
	 * Set up the header image on the left side.
	 * 
	 * @param drawableid Image reference.
	 */
	public void setNaviLeftButton(int drawableid) {
		// A positive resource id shows the button with that image. Zero or a negative id hides it
		// with INVISIBLE, which keeps its space.
		View leftBtn = findViewById(R.id.leftBtn);
		if (leftBtn != null) {
			ImageView iv = (ImageView) leftBtn.findViewById(R.id.leftBtnImg);

			if (drawableid > 0) {
				iv.setImageResource(drawableid);
				leftBtn.setVisibility(View.VISIBLE);
			} else {
				leftBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Set up the header image on the left side.
	 * 
	 * @param normalResId Normal references.
	 * @param pressedResId Designated reference.
	 */
	public void setNaviLeftButton(int normalResId, int pressedResId) {
		View leftBtn = findViewById(R.id.leftBtn);
		if (leftBtn != null) {
			ImageView iv = (ImageView) leftBtn.findViewById(R.id.leftBtnImg);

			// The pressed state is added first because StateListDrawable picks the first matching
			// entry, and the empty state set matches any state.
			if (normalResId > 0 && pressedResId > 0) {
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedResId));
				states.addState(new int[] {}, getResources().getDrawable(normalResId));
				iv.setImageDrawable(states);
			}
			// The button is made visible even when an id is not positive and no image was set.
			leftBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set up the returned arrow on the left.
	 */
	public void setNaviLeftBackButton() {
		setNaviLeftButton(R.drawable.navi_back_normal, R.drawable.navi_back_pressed, "返回");
	}

	/**
	 * Set up the header image on the left side.
	 * 
	 * @param normalResId Normal references.
	 * @param pressedResId Designated reference.
	 */
	public void setNaviLeftButton(int normalResId, int pressedResId, String text) {
		View leftBtn = findViewById(R.id.leftBtn);
		if (leftBtn != null) {
			ImageView iv = (ImageView) leftBtn.findViewById(R.id.leftBtnImg);

			if (normalResId > 0 && pressedResId > 0 && iv != null) {
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedResId));
				states.addState(new int[] {}, getResources().getDrawable(normalResId));
				iv.setImageDrawable(states);
			}

			TextView tv = (TextView) leftBtn.findViewById(R.id.leftBtnText);
			tv.setText(text);
			leftBtn.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Set the left button and its content.
	 * 
	 * @param text
	 */
	public void setNaviLeftButton(String text) {
		View leftBtn = findViewById(R.id.leftBtn);
		if (leftBtn != null) {
			ImageView iv = (ImageView) leftBtn.findViewById(R.id.leftBtnImg);
			// Text-only form: the image is removed from layout with GONE, so the label takes its
			// place.
			iv.setVisibility(View.GONE);

			TextView tv = (TextView) leftBtn.findViewById(R.id.leftBtnText);
			tv.setText(text);
			leftBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enables or disables the right button.
	 * 
	 * @param b
	 */
	public void setEnabledNaviRightButton(boolean b) {
		View rightBtn = findViewById(R.id.rightBtn);
		if (rightBtn != null) {
			rightBtn.setEnabled(b);
		}
	}

	/**
	 * Set key graph on the right.
	 * 
	 * @param drawableid Image reference.
	 */
	public void setNaviRightButton(int drawableid) {
		View rightBtn = findViewById(R.id.rightBtn);
		if (rightBtn != null) {
			ImageView iv = (ImageView) rightBtn.findViewById(R.id.rightBtnImg);

			// Same rule as setNaviLeftButton(int): a non-positive id hides the button but keeps
			// its space.
			if (drawableid > 0) {
				iv.setImageResource(drawableid);
				rightBtn.setVisibility(View.VISIBLE);
			} else {
				rightBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Set key graph on the right.
	 * 
	 * @param normalResId Normal references.
	 * @param pressedResId Designated reference.
	 */
	public void setNaviRightButton(int normalResId, int pressedResId) {
		View rightBtn = findViewById(R.id.rightBtn);
		if (rightBtn != null) {
			ImageView iv = (ImageView) rightBtn.findViewById(R.id.rightBtnImg);

			if (normalResId > 0 && pressedResId > 0) {
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedResId));
				states.addState(new int[] {}, getResources().getDrawable(normalResId));
				iv.setImageDrawable(states);
			}
			rightBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setNaviRightButton(String text) {
		View rightBtn = findViewById(R.id.rightBtn);
		if (rightBtn != null) {
			// Shows the label and removes the image. When StringUtil.isEmpty reports the text
			// empty, the whole button is then hidden, keeping its space.
			TextView tv = (TextView) rightBtn.findViewById(R.id.rightBtnText);
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);

			rightBtn.findViewById(R.id.rightBtnImg).setVisibility(View.GONE);

			rightBtn.setVisibility(View.VISIBLE);
		}
		if (rightBtn != null && StringUtil.isEmpty(text)) {
			rightBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Set key graph on the right.
	 * 
	 * @param normalResId Normal references.
	 * @param pressedResId Designated reference.
	 */
	public void setNaviRightButton(int normalResId, int pressedResId, String text) {
		View rightBtn = findViewById(R.id.rightBtn);
		if (rightBtn != null) {
			ImageView iv = (ImageView) rightBtn.findViewById(R.id.rightBtnImg);

			// Unlike setNaviRightButton(String), this form keeps the image visible next to the
			// label.
			if (normalResId > 0 && pressedResId > 0 && iv != null) {
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressedResId));
				states.addState(new int[] {}, getResources().getDrawable(normalResId));
				iv.setImageDrawable(states);
			}

			TextView tv = (TextView) rightBtn.findViewById(R.id.rightBtnText);
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);

			rightBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hide key on the right.
	 */
	public void hideNaviRightButton() {
		View rightBtn = findViewById(R.id.rightBtn);
		if (rightBtn != null) {
			rightBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hide key on the left.
	 */
	public void hideNaviLeftButton() {
		// Hides the left button with INVISIBLE, keeping its space; setNaviLeftButtonGone removes
		// it from layout instead.
		View rightBtn = findViewById(R.id.leftBtn);
		if (rightBtn != null) {
			rightBtn.setVisibility(View.INVISIBLE);
		}
	}

	public void setNaviLeftButtonGone() {
		View rightBtn = findViewById(R.id.leftBtn);
		if (rightBtn != null) {
			rightBtn.setVisibility(View.GONE);
		}
	}

	public void showNaviLeftButton() {
		View rightBtn = findViewById(R.id.leftBtn);
		if (rightBtn != null) {
			rightBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Display key on the right.
	 */
	public void showNaviRightButton() {
		View rightBtn = findViewById(R.id.rightBtn);
		if (rightBtn != null) {
			rightBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Left click event handling. No user coverage, the default response to event
	 * click.
	 * 
	 * @param v
	 */
	public void onLeftNaviBtnClick(View v) {
		// Default left-button behaviour: hides the keyboard, then closes the screen.
		hideSoftInput();
		finish();
	}

	/**
	 * After click processing.
	 * 
	 * @param v
	 */
	public void onRightNaviBtnClick(View v) {
	}
	/**
	 * Right is clicked.
	 * 
	 * @param v
	 */
	public void onRightClick(View v) {
	}


	/**
	 * Second right click processing.
	 * 
	 * @param v
	 */
	public void onRightNaviBtnSecondClick(View v) {
	}

	/**
	 * Set up the two key graphs on the right side.
	 * 
	 * @param isShow
	 */
	public void setNaviSecRightButtonVisible(boolean isShow) {
		// Shows the second right button or removes it from layout; nothing changes when the view
		// is absent.
		View rightBtn = findViewById(R.id.rightBtnSecond);
		if (rightBtn != null) {
			if (isShow) {
				rightBtn.setVisibility(View.VISIBLE);
			} else {
				rightBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Set key graph on the right.
	 * 
	 * @param drawableid Image reference.
	 */
	public void setNaviSecRightButton(int drawableid) {
		View rightBtn = findViewById(R.id.rightBtnSecond);
		if (rightBtn != null) {
			ImageView iv = (ImageView) rightBtn.findViewById(R.id.rightBtnImgSecond);

			// Only a positive id is applied; a zero or negative id leaves the button as it was.
			if (drawableid > 0) {
				iv.setImageResource(drawableid);
				rightBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Initialize the navigation tab.
	 * @param strTabTitle Tab names.
	 * @param defaultChecked Tag of default selection items.
	 */
	@SuppressLint("InlinedApi")
	public void setNaviTabItems(String[] strTabTitle, int defaultChecked) {
		// Buttons are appended to whatever navi_rg already holds and get ids 0xFFFFFF + index.
		// Three titles give ids 16777215, 16777216 and 16777217, with tags 0, 1 and 2. The first
		// button gets the left rounded background, the last the right one and the rest the middle
		// one; a single title gets the left one.
		RadioGroup rg = (RadioGroup) findViewById(R.id.navi_rg);
		if (rg != null) {
			int len = strTabTitle.length;
			for (int i = 0; i < len; i++) {
				RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.item_radio_btn, null);
				rb.setText(strTabTitle[i]);

				if (i == 0) {
					rb.setBackgroundResource(R.drawable.background_hor_view_rounded_left);
				} else if (i == len - 1) {
					rb.setBackgroundResource(R.drawable.background_hor_view_rounded_right);
				} else {
					rb.setBackgroundResource(R.drawable.background_hor_view_rounded_mid);
				}

				rb.setTag(i);
				rb.setId(0xFFFFFF + i);
				// Weight 1 on every button gives each tab the same share of the group.
				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				rb.setLayoutParams(lp);
				rg.addView(rb);
			}
		}
		if (rg == null) {
			return;
		}
		// defaultChecked must be a valid child index. onNaviTabItemClicked is called directly here
		// because the change listener is attached only afterwards.
		if (rg.getChildCount() > 0) {
			RadioButton rb = (RadioButton) rg.getChildAt(defaultChecked);
			rb.setChecked(true);
			onNaviTabItemClicked(rb);
		}

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Finds the checked button through the activity's view tree by the id assigned
				// above.
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				onNaviTabItemClicked(rb);
			}
		});
	}
	/**
	 * Set up the menu options.
	 * 
	 * @param flg
	 */
	public void setNaviShowItem(boolean flg) {
		RadioGroup rg = (RadioGroup) findViewById(R.id.navi_rg);
		if (flg) {
			// 16777216 is 0xFFFFFF + 1, the id setNaviTabItems gives the second tab, so true
			// selects that tab; false does nothing.
			rg.check(16777216);
		}

	}

	public View getLeftNaviTab() {
		RadioGroup rg = (RadioGroup) findViewById(R.id.navi_rg);
		return rg == null ? null : rg;
	}
	/**
	 * Set the selected state of a tag item.
	 * 
	 * @param defaultChecked
	 */
	public void setNaviTabItemCheck(int defaultChecked) {
		// When the selection actually changes, the group listener set by setNaviTabItems also
		// calls onNaviTabItemClicked, in addition to the direct call below.
		RadioGroup rg = (RadioGroup) findViewById(R.id.navi_rg);
		if (rg != null && rg.getChildCount() > 0) {
			RadioButton rb = (RadioButton) rg.getChildAt(defaultChecked);
			rb.setChecked(true);
			onNaviTabItemClicked(rb);
		}
	}

	/**
	 *Tag selected event. Not covered is no problem.
	 * 
	 * @param v
	 */
	protected void onNaviTabItemClicked(View v) {
	}

	// ==========================================NavigationHeadView End================================
	/* Processing dialog things. */
	/**
	 * Functionality to implement a network waiting to view bar.
	 * 
	 * @param information
	 *            displayed messages
	 * @param style Dialog style.
	 */
	public void showProgressBar(String information, int style) {
		// Does nothing once the activity is finishing. showDialog creates the dialog through
		// onCreateDialog the first time an id is used, and calls onPrepareDialog on every show,
		// where progressText becomes the message.
		if (!isFinishing()) {
			if (style <= TYPE_PROGRESS_STYLE_START || style >= TYPE_PROGRESS_STYLE_END) {
				new IllegalArgumentException(
						"no dialog for style:" + style + " was used by " + "showProgressBar");
			}
			if (information == null || information.trim().length() == 0) {
				new IllegalArgumentException(
						"no resource string for information was used by " + "showProgressBar");
			}

			progressText = information;
			if (sumDlgShow <= 1) {
				// Computed before showDialog, because onPrepareDialog overwrites currentDialogId
				// and currentDialog. Showing the same progress style again while it is on screen
				// updates its text without raising sumDlgShow.
				boolean alreadyShowing = currentDialogId == style && currentDialog != null && currentDialog.isShowing();
				showDialog(style);
				if (!alreadyShowing) {
					sumDlgShow++;
				}
			}
		}
	}

	/**
	 * Functionality to implement a network waiting to view bar.
	 * 
	 * @param resId
	 * @param style
	 */
	public void showProgressBar(int resId, int style) {
		// Resolves the string resource, then delegates; the delegate sets progressText again to
		// the same value.
		progressText = getResources().getString(resId);
		showProgressBar(progressText, style);
	}

	/**
	 * Functionality to implement a network waiting to view bar.
	 * 
	 * @param style
	 */
	public void showProgressBar(int style) {
		progressText = "请稍候...";
		showProgressBar(progressText, style);
	}

	/**
	 * Show The wait bar.
	 */
	public void showProgressBar() {
		// Default form: the cancelable style with the standard wait text.
		progressText = "请稍候...";
		showProgressBar(progressText, TYPE_PROGRESS_STYLE_CANCELABLE);
	}

	/**
	 * Replace the default wait bar.
	 */
	private LoadingAnimFragment emptyAnimalFragment;

	protected void showLoadingFragment() {
		// Network handling.
		if (!NetworkUtils.isNetworkConnected(this)) {
			return;
		}
		// This transaction begins before removeLoadingFragment commits its own removal, so the
		// removal and the add are two separate commits.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// Each call removes an earlier fragment first, so removeLoadingFragment always removes the
		// one on screen.
		removeLoadingFragment();
		emptyAnimalFragment = new LoadingAnimFragment();
		// If the tab rendering on the use of nesting, fragment of Nested cannot use
		// "android.R.id.content".
		transaction.add(android.R.id.content, emptyAnimalFragment, "emptyAnimalFragment");
		// Fragment commits run asynchronously, so the fragment appears on a later main-thread pass
		// rather than when this method returns.
		transaction.commit();
	}

	protected void removeLoadingFragment() {
		if (emptyAnimalFragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// Stops the fragment's animation before removal, and clears the field so a second call
			// does nothing.
			emptyAnimalFragment.stopAnimation();
			transaction.remove(emptyAnimalFragment);
			transaction.commit();
			emptyAnimalFragment = null;
		}

	}

	public void showLoadingBar() {
		// Needs mBaseContentLayout, which only setContentView(int) sets. The overlay is added
		// once, guarded by the R.id.loading lookup, and tapping it removes it.
		if (mBaseContentLayout != null) {
			if (mBaseContentLayout.findViewById(R.id.loading) == null) {
				View view = getLayoutInflater().inflate(R.layout.custom_loading, mBaseContentLayout, false);
				mBaseContentLayout.addView(view);

				// custom_loading must contain a view with id loading, both for this lookup and for
				// the guard above.
				View loadingView = (View) findViewById(R.id.loading);
				loadingView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideLoadingBar();
					}

				});
			}
		}
	}

	/**
	 * 
	 * @return When true, close the view bar. Return false Status: close bar did not
	 *         monitor.
	 */
	public boolean hideLoadingBar() {
		// Returns true only when an overlay was found and removed; onKeyDown and onBackPressed use
		// this to consume back presses while it shows.
		View view;
		if (mBaseContentLayout != null) {
			view = (View) mBaseContentLayout.findViewById(R.id.loading);
			if (view != null) {
				mBaseContentLayout.removeView(view);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press that removed the loading overlay returns false without reaching
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			boolean b = hideLoadingBar();

			if (b == true) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back removes the loading overlay first; the default back handling runs only when no
		// overlay was showing.
		boolean b = hideLoadingBar();

		if (b == false) {
			super.onBackPressed();
		}
	}

	/**
	 * Jump to the landing page.
	 */
	public void redirectToLoginInput() {
		// Opens LoginActivity without flags, leaving this screen in the back stack.
		Intent login = new Intent(this, LoginActivity.class);
		startActivity(login);
	}

	/**
	 * Waiting for a view bar to the center.
	 */
	public void showPopupWindow() {
		// The window and its key listener are built on the first call and reused on later calls.
		if (progressWindow == null) {
			progressWindow = new PopupWindow(this);
			RelativeLayout contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.spm_loading, null);
			contentView.setGravity(Gravity.CENTER);
			progressWindow.setBackgroundDrawable(null);
			contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			progressWindow.setAnimationStyle(R.style.AnimationFade);
			progressWindow.setWidth(getResources().getDimensionPixelSize(R.dimen.popupwindow_wdith));
			progressWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.popupwindow_height));
			progressWindow.setContentView(contentView);
			progressWindow.setOutsideTouchable(false);
			progressWindow.setFocusable(true);

			RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.mainview);
			layout.setFocusableInTouchMode(true);
			// The layout takes focus in touch mode so this listener receives key events. Back and
			// menu call hideProgressBar, and every key is consumed because the method returns
			// true.
			layout.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int code, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (code) {
						case KeyEvent.KEYCODE_BACK:
							hideProgressBar();
							break;
						case KeyEvent.KEYCODE_MENU:
							hideProgressBar();
							break;
						default:
							break;
						}
					}
					return true;
				}
			});
		}
		// Before the first window focus the show is deferred through showDelpay until
		// onWindowFocusChanged; afterwards the popup is centred on the decor view unless it is
		// already showing.
		if (!windowHasFocued) {
			showDelpay = true;
		} else if (!progressWindow.isShowing()) {
			progressWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only a focus gain is recorded; a later loss of focus leaves windowHasFocued true.
		if (hasFocus) {
			windowHasFocued = hasFocus;
		}
		// Shows a popup deferred by showPopupWindow, then clears the flag so the popup is shown
		// only once.
		if (hasFocus && showDelpay) {
			showPopupWindow();
			showDelpay=false;
		}
	}

	/**
	 * Stop waiting progress bar.
	 */

	public void hideProgressBar() {
		// Dismisses only when the most recently prepared dialog id is a progress style (1 or 2).
		// dismissDialog throws IllegalArgumentException for an id never shown, which is caught and
		// printed here.
		if (currentDialogId > TYPE_PROGRESS_STYLE_START && currentDialogId < TYPE_PROGRESS_STYLE_END) {
			try {
				dismissDialog(currentDialogId);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Build the Dialog box.
	 * 
	 * @param type
	 * @return
	 */
	protected Dialog createDialog(int type) {

		// Dialogs use the parent activity as their context when this screen is hosted inside one,
		// otherwise this activity. Ids other than the four handled styles return null.
		Activity activity = this;
		Dialog dialog = null;
		switch (type) {

		case TYPE_PROGRESS_STYLE_UNCANCELABLE:
			// Indeterminate and not cancelable, so back does not dismiss it.
			LoadingProgressDialog progressDialogA = new LoadingProgressDialog(getParent() != null ? getParent() : activity);
			progressDialogA.setIndeterminate(true);
			progressDialogA.setCancelable(false);
			dialog = progressDialogA;
			break;

		// Same as the uncancelable style, except that back cancels it.
		case TYPE_PROGRESS_STYLE_CANCELABLE:
			LoadingProgressDialog progressDialogB = new LoadingProgressDialog(getParent() != null ? getParent() : activity);
			progressDialogB.setIndeterminate(true);
			progressDialogB.setCancelable(true);
			dialog = progressDialogB;
			break;
		case TYPE_DIALOG_STYLE_ALERT:
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getParent() != null ? getParent() : this);
			alertBuilder.setCancelable(true);
			alertBuilder.setMessage(dialogMsgStr);
			alertBuilder.setTitle(dialogTitleStr);
			// onCreateDialog runs once per id. Later calls refresh the title, message, icon and
			// callback in onPrepareDialog.
			alertBuilder.setNeutralButton(R.string.ok, callback);
			alertBuilder.setIcon(dialogIconDrawable);
			dialog = alertBuilder.create();
			break;
		case TYPE_DIALOG_STYLE_CONFIRM:
			AlertDialog.Builder alertBuilder2 = new AlertDialog.Builder(getParent() != null ? getParent() : this);
			alertBuilder2.setCancelable(true);
			alertBuilder2.setIcon(dialogIconDrawable);
			alertBuilder2.setMessage(dialogMsgStr);
			alertBuilder2.setTitle(dialogTitleStr);
			alertBuilder2.setPositiveButton(R.string.ok, callback);
			alertBuilder2.setNegativeButton(R.string.cancel, callback);
			dialog = alertBuilder2.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Rewrite the parent class to create the Dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every managed dialog id goes through createDialog, so a subclass can add dialog types by
		// overriding that method.
		return createDialog(id);
	}

	/**
	 * Dialog handle.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Records the dialog being shown, so showProgressBar and hideProgressBar can tell which
		// managed dialog is current.
		currentDialogId = id;
		currentDialog = dialog;
		switch (id) {
		case TYPE_PROGRESS_STYLE_UNCANCELABLE:
			// The cast requires LoadingProgressDialog to be a ProgressDialog subclass.
			ProgressDialog progressDialogA = (ProgressDialog) dialog;
			progressDialogA.setMessage(progressText);
			break;
		case TYPE_PROGRESS_STYLE_CANCELABLE:
			ProgressDialog progressDialogB = (ProgressDialog) dialog;
			progressDialogB.setMessage(progressText);
			break;
		case TYPE_DIALOG_STYLE_ALERT:
			AlertDialog alertDialog = (AlertDialog) dialog;
			alertDialog.setMessage(dialogMsgStr);
			alertDialog.setTitle(dialogTitleStr);
			alertDialog.setIcon(dialogIconDrawable);
			// Buttons are set again here, so a dialog reused for a new call uses the latest
			// callback rather than the one captured at creation.
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), callback);
			break;
		case TYPE_DIALOG_STYLE_CONFIRM:
			AlertDialog alertDialog2 = (AlertDialog) dialog;
			alertDialog2.setMessage(dialogMsgStr);
			alertDialog2.setTitle(dialogTitleStr);
			alertDialog2.setIcon(dialogIconDrawable);
			alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), callback);
			alertDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), callback);
			break;
		default:
			break;
		}
		// Each prepared dialog reports its dismissal to onDismiss(DialogInterface), which lowers
		// sumDlgShow.
		dialog.setOnDismissListener(this);
		super.onPrepareDialog(id, dialog);
	}

	/* Exit application*/
	public void exitApp() {

	}

	/**
	 * Shared toast reused by showToast(String).
	 */
	private Toast toast;

	/**
	 * Reuses one Toast, so rapid calls replace the text on screen instead of queuing; null or
	 * empty messages are ignored.
	 */
	public void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, msg, 3000);
			}
			toast.setText(msg);
			toast.show();
		}
	}

	/**
	 * Show Toast.
	 * 
	 * @param msgId
	 */
	public void showToast(int msgId) {
		// Unlike showToast(String), this builds a new Toast on every call.
		Toast.makeText(this, getString(msgId), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Alert dialog for User Selection.
	 * 
	 * @param titleString dialog box titled.
	 * @param iconDrawable icon dialog.
	 * @param messageString dialog message.
	 * @param callback User Click Callback callback function.
	 */
	public void showConfirmDialog(String titleString, Drawable iconDrawable, CharSequence messageString,
			DialogInterface.OnClickListener callback) {
		// A null title or message leaves the dialog unshown and the stored fields unchanged.
		if (titleString == null || messageString == null) {
			new IllegalArgumentException(
					"titleString, iconDrawable or " + "messageString is null for showConfirmDialog"
							+ "(String titleString, Drawable iconDrawable, String messageString)");
		} else {
			dialogTitleStr = titleString;
			dialogIconDrawable = iconDrawable;
			dialogMsgStr = messageString;
			// Stores the listener for both confirm buttons; onPrepareDialog attaches it each time
			// the dialog is shown.
			this.callback = callback;
			// Shown only while sumDlgShow is 0 or 1. Otherwise the call has no visible effect,
			// though the fields above are already updated.
			if (sumDlgShow <= 1) {
				showDialog(TYPE_DIALOG_STYLE_CONFIRM);
				sumDlgShow++;
			}
		}
	}

	/**
	 * Alert dialog for User Selection.
	 * 
	 * @param messageString dialog message.
	 * @param dialogInterface unused.
	 */
	public void showConfirmDialog(CharSequence messageString, DialogInterface dialogInterface) {
		if (messageString == null) {
			new IllegalArgumentException("titleString, iconDrawable or "
					+ "messageString is null for showConfirmDialog"
					+ "(String titleString, Drawable iconDrawable, String messageString)");
		} else {
			dialogTitleStr = getResources().getString(R.string.dialog_title);
			dialogIconDrawable = null;
			dialogMsgStr = messageString;
			// Passes this activity as the click listener, so onClick(DialogInterface, int)
			// receives both buttons; the dialogInterface argument is not read.
			showConfirmDialog(dialogTitleStr, dialogIconDrawable, dialogMsgStr, this);
		}
	}

	/**
	 * Alert dialog for User Selection.
	 * 
	 * @param messageString dialog message.
	 */
	public void showConfirmDialog(CharSequence messageString) {
		if (messageString == null) {
			new IllegalArgumentException("titleString, iconDrawable or "
					+ "messageString is null for showConfirmDialog"
					+ "(String titleString, Drawable iconDrawable, String messageString)");
		} else {
			dialogTitleStr = getResources().getString(R.string.dialog_title);
			dialogIconDrawable = null;
			dialogMsgStr = messageString;
			// Uses the default dialog_title string and no icon, with this activity handling both
			// buttons.
			showConfirmDialog(dialogTitleStr, dialogIconDrawable, dialogMsgStr, this);
		}
	}

	/**
	 * Display an alert dialog.
	 * 
	 * @param titleResourceId dialog box titled.
	 * @param messageResourceId dialog box message.
	 */
	public void showAlertDialog(int titleResourceId, int messageResourceId) {
		String titleString = this.getResources().getString(titleResourceId);
		String messageString = this.getResources().getString(messageResourceId);
		// Resolves both strings and shows an alert whose OK button goes to this activity's
		// onClick.
		showAlertDialog(titleString, null, messageString, this);
	}

	/**
	 * Display an alert dialog.
	 * 
	 * @param titleString dialog box titled.
	 * @param iconDrawable dialog icon box.
	 * @param messageString Dialog box message.
	 * @param callback User Click Callback callback function.
	 */
	public void showAlertDialog(String titleString, Drawable iconDrawable, CharSequence messageString,
			DialogInterface.OnClickListener callback) {
		// Unlike the confirm variants, a null title or message throws here; nothing happens once
		// the activity is finishing.
		if (!isFinishing()) {
			if (titleString == null || messageString == null) {
				throw new IllegalArgumentException("titleString, iconDrawable or "
						+ "messageString is null for showAlertDialog" + "(String titleString, Drawable iconDrawable, String messageString)");
			} else {
				dialogTitleStr = titleString;
				dialogIconDrawable = iconDrawable;
				dialogMsgStr = messageString;
				this.callback = callback;
				if (sumDlgShow <= 1) {
					showDialog(TYPE_DIALOG_STYLE_ALERT);
					sumDlgShow++;
				}
			}
		}
	}

	/**
	 * Display an alert dialog.
	 * 
	 * @param titleString dialog box titled.
	 * @param iconDrawable icon dialog.
	 * @param messageString dialog message.
	 */
	public void showAlertDialog(String titleString, Drawable iconDrawable, CharSequence messageString) {
		showAlertDialog(titleString, iconDrawable, messageString, this);
	}
	/**
	 * Set the image of the right head button.
	 * 
	 * @param drawableId
	 */
	public void setRightBtn(int drawableId) {
		// Targets R.id.iv_right, which is a different view from the rightBtn views used by the
		// helpers above.
		ImageView iv = (ImageView) findViewById(R.id.iv_right);
		if (iv != null) {
			iv.setImageResource(drawableId);
		}
	}

	/**
	 * Dialog pops Dialog.
	 * 
	 * @param messageString dialog message.
	 */
	public void showAlertDialog(CharSequence messageString) {
		if (messageString == null) {
			new IllegalArgumentException("titleString, iconDrawable or "
					+ "messageString is null for showAlertDialog"
					+ "(String titleString, Drawable iconDrawable, String messageString)");
		} else {
			dialogTitleStr = getResources().getString(R.string.dialog_title);
			dialogIconDrawable = null;
			dialogMsgStr = messageString;
			// Passes the callback field through unchanged, so the OK button keeps whatever
			// listener the previous alert or confirm call stored, or null if none did.
			showAlertDialog(dialogTitleStr, dialogIconDrawable, dialogMsgStr, callback);
		}
	}

	private PullListView mPullListView;

	public PullListView getmPullListView() {
		return mPullListView;
	}

	public void setPullListView(PullListView listView) {
		// Replaces any scroll listener on the list; listView must not be null.
		mPullListView = listView;
		mPullListView.setOnScrollListener(new PullListView.OnPullScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// bLoadingLvImage is true only while the list is idle, and updateListViewWhenIdle
				// runs each time scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					bLoadingLvImage = true;
					updateListViewWhenIdle();
				} else {
					bLoadingLvImage = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onViewScrolled(View view) {

			}

			// Slide the gradient distance recording callback.
			@Override
			public void onPullDistanceChanged(float deltaY) {

				// Show or hide the empty view depending on the pull distance.
				ListAdapter adapter = mPullListView.getAdapter();
				View emptyView = getEmptyView();
				// Pulled further than 5, the empty view is hidden whether or not the list has
				// items. Otherwise it fades in only for an empty adapter and fades out for a
				// non-empty one.
				if (deltaY > 5) {
					// Hidden + "This list is empty" + notice.
					if (adapter != null && adapter.isEmpty() && emptyView != null && emptyView.getVisibility() != View.GONE) {
						hideEmptyViewWithAnim();
					}

					if (adapter != null && !adapter.isEmpty() && emptyView != null
							&& emptyView.getVisibility() != View.GONE) {
						hideEmptyViewWithAnim();
					}

				} else {

					// Show + "This list is empty" prompt
					if (adapter != null && adapter.isEmpty() && emptyView != null
							&& emptyView.getVisibility() != View.VISIBLE) {
						showEmptyViewWithAnim();
					}

					if (adapter != null && !adapter.isEmpty() && emptyView != null
							&& emptyView.getVisibility() != View.GONE) {
						hideEmptyViewWithAnim();
					}
				}
			}

		});
	}

	private View mEmptyView;

	protected void setEmptyView(View emptyView) {
		mEmptyView = emptyView;
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	private void showEmptyViewWithAnim() {
		// getEmptyView() must be non-null, which the pull callback checks first. The tag marks a
		// running fade so repeated callbacks do not restart it, and visibility changes only when
		// the fade ends, where the tag is cleared.
		if (getEmptyView().getTag() == null || !getEmptyView().getTag().equals("show_anim")) {
			AlphaAnimation showAni = new AlphaAnimation(0f, 1f);
			showAni.setDuration(100L);
			showAni.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					getEmptyView().setTag("show_anim");
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					getEmptyView().setVisibility(View.VISIBLE);
					getEmptyView().setTag(null);
				}
			});
			getEmptyView().startAnimation(showAni);
		}
	}

	private void hideEmptyViewWithAnim() {
		// Mirror of showEmptyViewWithAnim using the hide_anim tag; the view becomes GONE after the
		// 100 ms fade.
		if (getEmptyView().getTag() == null || !getEmptyView().getTag().equals("hide_anim")) {
			AlphaAnimation hideAni = new AlphaAnimation(1f, 0f);
			hideAni.setDuration(100L);
			hideAni.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					getEmptyView().setTag("hide_anim");
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					getEmptyView().setVisibility(View.GONE);
					getEmptyView().setTag(null);
				}
			});
			getEmptyView().startAnimation(hideAni);
		}
	}
	/**
	 * Refresh callback function ListView when the screen stops rolling.
	 */
	protected void updateListViewWhenIdle() {
	};

	/**
	 * Network is not available when the callback function.
	 */
	public void networkUnavailable() {
		// With no network the not-connected toast shows at once. With a network present, the cause
		// is probed by a ping 500 ms later on the Timer thread.
		hideProgressBar();

		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.network_not_connected);
		} else {
			if (mTimer == null) {
				mTimer = new Timer();
			}
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					TemplateLogger.debug("networkUnavailable", "pingBaidu go go go");
					Message msg = new Message();
					// A ping reply sends code 1, the server-unreachable toast; no reply sends code
					// 2, the weak-network toast. Both go to mUIHandler on the main thread.
					if (pingBaidu()) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					mUIHandler.sendMessage(msg);
				}
			}, 500);
		}
		// Stops load-more and refresh on the pull list, so the failure ends both states.
		if (mPullListView != null) {
			mPullListView.stopLoadMore();
			mPullListView.stopRefresh();
		}
	}

	public void serverResponseError() {
		hideProgressBar();
		// Chooses the toast by connectivity: the not-connected message, or a server fault message.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.network_not_connected);
		} else {
			showToast("服务器故障，请稍后重试～");
		}

		if (mPullListView != null) {
			mPullListView.stopLoadMore();
			mPullListView.stopRefresh();
		}
	}

	public boolean pingBaidu() {
		Process p;
		try {
			// Runs the system ping once and blocks until its output ends or a reply line is seen;
			// networkUnavailable runs it on its Timer thread.
			p = Runtime.getRuntime().exec("ping -c 1 www.baidu.com");
			BufferedReader buf = null;
			try {
				buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String str = null;
				while ((str = buf.readLine()) != null) {
					System.out.println("ping: " + str);
					// A line containing this text counts as a reply; any other output, including
					// none, yields false.
					if (str.contains("64 bytes from")) {
						return true;
					}
				}
				return false;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (buf != null) {
					try {
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The process is destroyed in finally, including after an early return on a reply.
				p.destroy();
			}
		} catch (IOException e1) {
			// If the command cannot start, the method falls through and returns false.
			e1.printStackTrace();
		}

		return false;
	}

	public void onTitleNaviBtnClick(View v) {
	};

	protected void netWorkFailed() {
		// Unlike connectServerTimeOut, this does not hide the progress dialog.
		showToast("连接到服务器失败~");
	}

	protected void connectServerTimeOut() {
		hideProgressBar();
		showToast("连接服务器超时~");
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Pairs with the increments in the show methods. It runs for managed dialogs through the
		// listener attached in onPrepareDialog.
		sumDlgShow--;
	};

	public void setTitleNaviIcon(int resId) {
		ImageView iv = (ImageView) findViewById(R.id.icon_ind);
		if (iv != null) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(resId);
		}
	};

	public void showCustomToast(View layout) {
		// Long, vertically centred toast with a view supplied by the caller; a new Toast is built
		// on each call.
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	// The new menu with the button.
	public void showPopupMenu(String[] strTitles, int[] normalImg, int[] pressImg, View.OnClickListener listener) {
		// A new PopupWindow replaces menuWindow on every call, so hidePopupMenu reaches only the
		// latest one. Row i gets tag i and its title under R.id.tag_first, so the shared listener
		// can tell rows apart.
		menuWindow = new PopupWindow(this);
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		int len = strTitles.length;
		for (int i = 0; i < len; i++) {
			View layout = getLayoutInflater().inflate(R.layout.item_popup_menu, null);
			// Without both image arrays, the icon space is kept but blank. With them, each array
			// needs at least as many entries as there are titles.
			if (pressImg == null || normalImg == null) {
				layout.findViewById(R.id.thumb).setVisibility(View.INVISIBLE);
			} else {
				ImageView iv = (ImageView) layout.findViewById(R.id.thumb);

				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressImg[i]));
				states.addState(new int[] {}, getResources().getDrawable(normalImg[i]));
				iv.setBackgroundDrawable(states);
			}

			TextView tv = (TextView) layout.findViewById(R.id.title);
			tv.setText(strTitles[i]);

			layout.setOnClickListener(listener);
			layout.setTag(i);
			layout.setTag(R.id.tag_first, strTitles[i]);

			contentView.addView(layout);
		}

		contentView.setGravity(Gravity.CENTER);
		contentView.setBackgroundResource(R.drawable.menu_background);
		menuWindow.setBackgroundDrawable(new ColorDrawable(0));
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		menuWindow.setAnimationStyle(R.style.AnimationTitleDialogFade);
		menuWindow.setWidth(DimenUtil.dpToPx(BaseActivity.this, 146));
		// Height is 40 dp per row plus 20 dp, so three titles give 140 dp; the width is fixed at
		// 146 dp.
		menuWindow.setHeight(DimenUtil.dpToPx(this, len * 40 + 20));
		menuWindow.setContentView(contentView);
		menuWindow.setOutsideTouchable(false);
		menuWindow.setFocusable(true);
		// Dismissal reaches onDismiss(), which calls onPopupMenuDismissed.
		menuWindow.setOnDismissListener(this);

		View navi = findViewById(R.id.naviBar);
		if (!menuWindow.isShowing()) {

			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;

			// Anchored at the top right, below the status bar and the tab header and raised by 8
			// dp. frame.top gives the status bar height from the visible display frame.
			menuWindow.showAtLocation(navi, Gravity.TOP | Gravity.RIGHT, 0, statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.tab_head_height)
							- DimenUtil.dpToPx(this, 8));
		}
		// update() applies the settings above to the window if it is already showing.
		menuWindow.update();
	}

	// The new menu with the button.
	public void showPopupMenuWithMediumWidth(String[] strTitles, int[] normalImg, int[] pressImg,
			View.OnClickListener listener) {
		// Same as showPopupMenu, but 200 dp wide.
		menuWindow = new PopupWindow(this);
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		int len = strTitles.length;
		for (int i = 0; i < len; i++) {
			View layout = getLayoutInflater().inflate(R.layout.item_popup_menu, null);
			if (pressImg == null || normalImg == null) {
				layout.findViewById(R.id.thumb).setVisibility(View.INVISIBLE);
			} else {
				ImageView iv = (ImageView) layout.findViewById(R.id.thumb);

				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressImg[i]));
				states.addState(new int[] {}, getResources().getDrawable(normalImg[i]));
				iv.setBackgroundDrawable(states);
			}

			TextView tv = (TextView) layout.findViewById(R.id.title);
			tv.setText(strTitles[i]);

			layout.setOnClickListener(listener);
			layout.setTag(i);
			layout.setTag(R.id.tag_first, strTitles[i]);

			contentView.addView(layout);
		}

		contentView.setGravity(Gravity.CENTER);
		contentView.setBackgroundResource(R.drawable.menu_background);
		menuWindow.setBackgroundDrawable(new ColorDrawable(0));
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		menuWindow.setAnimationStyle(R.style.AnimationTitleDialogFade);
		menuWindow.setWidth(DimenUtil.dpToPx(BaseActivity.this, 200));
		menuWindow.setHeight(DimenUtil.dpToPx(this, len * 40 + 20));
		menuWindow.setContentView(contentView);
		menuWindow.setOutsideTouchable(false);
		menuWindow.setFocusable(true);
		menuWindow.setOnDismissListener(this);

		View navi = findViewById(R.id.naviBar);
		if (!menuWindow.isShowing()) {

			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;

			menuWindow.showAtLocation(navi, Gravity.TOP | Gravity.RIGHT, 0, statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.tab_head_height)
							- DimenUtil.dpToPx(this, 8));
		}
		menuWindow.update();
	}

	public void hidePopupMenu() {
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}
	/**
	 * Title bar menu options.
	 * 
	 * @param strTitles
	 * @param normalImg
	 * @param pressImg
	 * @param listener
	 */
	public void showTitlePopupMenu(String[] strTitles, int[] normalImg, int[] pressImg,
			View.OnClickListener listener) {
		// Title-bar variant stored in menuTitleWindow. Unlike showPopupMenu, it requires both
		// image arrays, with an entry for each title.
		menuTitleWindow = new PopupWindow(this);
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		int len = strTitles.length;
		for (int i = 0; i < len; i++) {
			View layout = getLayoutInflater().inflate(R.layout.item_popup_menu, null);
			ImageView iv = (ImageView) layout.findViewById(R.id.thumb);

			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressImg[i]));
			states.addState(new int[] {}, getResources().getDrawable(normalImg[i]));
			iv.setBackgroundDrawable(states);

			TextView tv = (TextView) layout.findViewById(R.id.title);
			tv.setText(strTitles[i]);

			layout.setOnClickListener(listener);
			layout.setTag(i);
			layout.setTag(R.id.tag_first, strTitles[i]);

			contentView.addView(layout);
		}

		contentView.setGravity(Gravity.CENTER);
		contentView.setBackgroundResource(R.drawable.menu_background);
		menuTitleWindow.setBackgroundDrawable(new ColorDrawable(0));
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		menuTitleWindow.setAnimationStyle(R.style.AnimationTitleDialogFade);
		menuTitleWindow.setWidth(DimenUtil.dpToPx(BaseActivity.this, 146));
		menuTitleWindow.setHeight(DimenUtil.dpToPx(this, len * 40 + 20));
		menuTitleWindow.setContentView(contentView);
		menuTitleWindow.setOutsideTouchable(false);
		menuTitleWindow.setFocusable(true);
		menuTitleWindow.setOnDismissListener(this);

		View navi = findViewById(R.id.naviBar);
		if (!menuTitleWindow.isShowing()) {

			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;

			menuTitleWindow.showAtLocation(navi, Gravity.TOP | Gravity.RIGHT, 0, statusBarHeight + getResources().getDimensionPixelOffset(R.dimen.tab_head_height)
							- DimenUtil.dpToPx(this, 8));
		}
		menuTitleWindow.update();
	}

	public void hideTitlePopupMenu() {
		if (menuTitleWindow != null && menuTitleWindow.isShowing()) {
			menuTitleWindow.dismiss();
		}
	}

	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void showXMenu(String[] strTitles, View.OnClickListener listener) {
		// Horizontal menu with a divider before the first item and between items, so three titles
		// give three items and three dividers.
		menuXWindow = new PopupWindow(this);
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.HORIZONTAL);
		int len = strTitles.length;
		for (int i = 0; i < len; i++) {

			if (i == 0) {
				View selLine = new View(mApp);
				// Dividers use the application context, a width from DimenUtil.pxToDp(mApp, 3) and
				// 6 dp top and bottom margins; 0x52FFFFFF is a partly transparent white.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DimenUtil.pxToDp(mApp, 3), ViewGroup.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, DimenUtil.dpToPx(mApp, 6), 0, DimenUtil.dpToPx(mApp, 6));
				selLine.setBackgroundColor(0x52FFFFFF);
				selLine.setLayoutParams(lp);
				contentView.addView(selLine);
			}

			View layout = getLayoutInflater().inflate(R.layout.item_x_menu, null);

			TextView tv = (TextView) layout.findViewById(R.id.title);
			tv.setText(strTitles[i]);

			layout.setOnClickListener(listener);
			layout.setTag(i);
			layout.setTag(R.id.tag_first, strTitles[i]);

			contentView.addView(layout);

			if (i!=len-1) {
				View selLine = new View(mApp);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DimenUtil.pxToDp(mApp, 3), ViewGroup.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, DimenUtil.dpToPx(mApp, 6), 0, DimenUtil.dpToPx(mApp, 6));
				selLine.setBackgroundColor(0x52FFFFFF);
				selLine.setLayoutParams(lp);
				contentView.addView(selLine);	}
		}

		contentView.setGravity(Gravity.CENTER);
		contentView.setBackgroundColor(getResources().getColor(R.color.color_btn_normal));
		menuXWindow.setBackgroundDrawable(new ColorDrawable(0));
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		menuXWindow.setAnimationStyle(R.style.AnimationLeft2right);
		// Width is 82 dp per title, so three titles give 246 dp; the height is 60 dp.
		menuXWindow.setWidth(DimenUtil.dpToPx(BaseActivity.this, len * 82));
		menuXWindow.setHeight(DimenUtil.dpToPx(this, 60));
		menuXWindow.setContentView(contentView);
		menuXWindow.setOutsideTouchable(false);
		menuXWindow.setFocusable(true);
		menuXWindow.setOnDismissListener(this);

		View navi = findViewById(R.id.naviBar);
		if (!menuXWindow.isShowing()) {

			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// Placed from the bottom left, 60 dp across and 80 dp up.
			menuXWindow.showAtLocation(navi, Gravity.BOTTOM|Gravity.LEFT, DimenUtil.dpToPx(mApp, 60),DimenUtil.dpToPx(mApp,80));
		}
		menuXWindow.update();
	}
	public void hideXMenu() {
		if (menuXWindow != null && menuXWindow.isShowing()) {
			menuXWindow.dismiss();
		}
	}
	public boolean isLogin() {
		boolean isLogin = true;
		// Logged in means the cached login JSON parses to a user with a non-empty userID and a
		// cookie is stored. As a side effect, the application's user info is set to that user, or
		// to a fresh empty UserInfoVO otherwise.
		String uinfoStr = CacheUtil.getString(this, "loginJsonInfo");
		UserInfoVO user = UserInfoParser.parse(uinfoStr);
		if (user == null || TextUtils.isEmpty(user.userID)|| PrefsStore.getCookie(mApp) == null) {//Also added judgment cookie
			isLogin = false;
			getMyApplication().setUserInfo(new UserInfoVO());
		} else {
			getMyApplication().setUserInfo(user);
		}
		return isLogin;
	}

	/**
	 * Check whether the user is logged on to determine whether to remind the user
	 * to log in
	 * 
	 * @return
	 */
	public boolean checkUnLoginWithDialog() {
		return checkUnLoginWithDialog("登录后才能使用这个功能哦~");
	}

	/**
	 * Check whether the user is logged on to determine whether to remind the user
	 * to log in
	 * 
	 * @return
	 */
	public boolean checkUnLoginWithDialog(String msg) {
		// The login button opens the login screen and the cancel button only dismisses the dialog.
		// The false return is what tells the caller to stop.
		if (!isLogin() && !isFinishing()) {
			Dialog dialog = new AlertDialog.Builder(this).setMessage(msg)
					.setPositiveButton("登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							redirectToLoginInput();
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();

			return false;// Not logged in; the caller has to handle it.
		} else {
			return true;
		}
	}
	/**
	 * Called when a popup menu is dismissed.
	 */
	@Override
	public void onDismiss() {
		// PopupWindow dismiss callback for the menus; it is separate from
		// onDismiss(DialogInterface), which counts dialogs.
		onPopupMenuDismissed();
	}

	protected void onPopupMenuDismissed() {
	}

	public int getRelativeLeft(View myView) {
		// Adds the view's left offset to those of its ancestors until the parent is the root view.
		// A view at left 10, inside a container at left 20 whose parent is the root, yields 30.
		if (myView.getParent() == myView.getRootView())
			return myView.getLeft();
		else
			return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	public int getRelativeTop(View myView) {
		// Same sum as getRelativeLeft, using top offsets.
		if (myView.getParent() == myView.getRootView())
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	private Timer mTimer;

	class UiHandler extends Handler {
		private UiHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Codes come from the ping task in networkUnavailable: 1 means a ping reply came back,
			// 2 means none did.
			if (msg.what == 1) {
				showToast("连接不上服务器哦～");
			} else if (msg.what == 2) {
				showToast("网络不太给力哦～");
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If you need to receive broadcastings do this.
			if (intent != null && intent.getAction().equals(ACTION_CLOSE_ACTIVITY)) {
				// showForceUpdateDialog sends this action, so every registered screen finishes.
				finish();
			} else if (intent != null && intent.getAction().equals(ACTION_REFERSH_ACTIVITY)) {
				doRefershByMaualLogin();
			} else if (intent != null && intent.getAction().equals(ACTION_REFERSH_ACTIVITY_CONTENT)) {
				refreshContent();
			}
		}

	};

	protected boolean hasCheckCity() {
		// A cached city with a non-zero cityID counts as chosen and is mapped to the application's
		// city by name. Otherwise the city picker opens and this activity finishes, so a false
		// result means the caller should stop.
		String cityStringCache = PrefsStore.getCircleValue(this, "city_check_cache");
		CityVO cityVO = new CityVO(cityStringCache);
		if (cityVO != null && cityVO.cityID != 0) {// Has been selected
			getMyApplication().city = getMyApplication().findCityByName(cityVO.cityName);
			return true;
		} else {
			IntentNavigator.openGradeCitySelect(BaseActivity.this, true, "checkCity");
			finish();
			return false;
		}
	}

	private FrameLayout mBaseContentLayout=null;


	// Wraps the content view in the base content layout.
	@Override
	public void setContentView(int layoutResID) {
		// Each layout passed here is placed inside base_content_view, whose FrameLayout is the one
		// showLoadingBar and hideLoadingBar use.
		super.setContentView(R.layout.base_content_view);
		mBaseContentLayout = (FrameLayout) findViewById(R.id.base_content_view);
		mBaseContentLayout.addView(getLayoutInflater().inflate(layoutResID, mBaseContentLayout, false));
	}

	public static void showForceUpdateDialog(final Context context, final String url) {
		// Static, so any Context can show it. The dialog cannot be cancelled, so the user must
		// choose either update or quit.
		new AlertDialog.Builder(context).setMessage("有新版本啦！要想继续使用疯狂老师，你必须安装新版本。").setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Update starts RecommendAppService with the download URL and fixed id and
						// name extras. It then broadcasts the close action to all registered
						// screens.
						Intent intent = new Intent(context, RecommendAppService.class);
						intent.putExtra("url", url);
						intent.putExtra("id", 10001);
						intent.putExtra("name", "疯狂老师");
						context.startService(intent);
						context.sendBroadcast(new Intent(ACTION_CLOSE_ACTIVITY));
						dialog.dismiss();
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Quit only broadcasts the close action.
						context.sendBroadcast(new Intent(ACTION_CLOSE_ACTIVITY));
						dialog.dismiss();
					}
				}).create().show();
	}
	/**
	     * Get the parameters required for all client bundle, the default does not include the parameters put
	     */
	    public Bundle getParamsBundle() {
	        // Starts from the device info bundle and adds userid and token only when isLogin
	        // succeeds. isLogin runs first because it refreshes the user info read on the next
	        // lines.
	        Bundle result = mHelper.getDeviceInfoBundle();
	        if (isLogin()) {
	            result.putString("userid", MyApplication.getInstance().userInfo.userID);
	            result.putString("token", MyApplication.getInstance().userInfo.token);
	        }
	        // Coordinates are added as strings even when the user is not logged in.
	        result.putString("lat", mApp.latitude + "");
	        result.putString("lng", mApp.longitude + "");
	        return result;
	    }

	    public JSONObject getParamsJson() {
	    	// Returns device info only; no user or location fields are added here, unlike in
	    	// getParamsBundle.
	    	return mHelper.getDeviceInfoJson();
	    }

}
