/*
 * Base fragment that subclasses extend to get network-response handling, network-failure feedback,
 * pull-list empty-view animation and navigation-bar setup. Callers deliver results as Messages to
 * the Handler from getHandler, whose switch on msg.what sends each code to an overridable hook
 * (onRequestResult, onNetworkUnavailable, onConnectTimeout, onServerBusy) or to login, toast,
 * update and offline handling. A connectivity failure with the device still online schedules a
 * ping on a Timer thread, and the ping outcome comes back to the main thread through
 * NetworkStatusHandler. The navigation helpers look views up in getView(), so they need the
 * fragment's view to exist, and they assume the hosting activity is a BaseActivity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.mine.LoginActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.widget.PullListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class NaviBarFragment extends Fragment implements View.OnClickListener, PopupWindow.OnDismissListener {
	public BaseActivity activity;

	/**
	 * Mirrors whether the attached list last reported the idle scroll state; it is kept together
	 * with activity.bLoadingLvImage.
	 */
	public boolean scrollIdle = true;
	private Timer timer;
	private Handler uiHandler;
	private NetworkStatusHandler networkHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails unless the host activity extends BaseActivity; every toast and progress
		// helper below goes through this field.
		activity = (BaseActivity) getActivity();
		// Created in onCreate on the main thread, so its messages run on the main looper even when
		// sent from the Timer thread.
		networkHandler = new NetworkStatusHandler();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Cancelling here stops a scheduled ping task that has not started yet from running after
		// the fragment is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	public String getFragmentName() {
		String name = getClass().getSimpleName();
		return name;
	}

	@SuppressLint("HandlerLeak")
	public Handler getHandler() {
		// Built lazily and then reused, so every sender gets the same handler instance.
		if (uiHandler == null)
			uiHandler = new Handler() {
				@SuppressLint("HandlerLeak")
				@Override
				public void handleMessage(Message msg) {
					String str = getFragmentName();
					// Responses that arrive while the activity is finishing are dropped, except
					// when this fragment's simple class name is "NotifyictionTab".
					if (getActivity() != null && getActivity().isFinishing()
							&& !str.equals("NotifyictionTab")) {
						TemplateLogger.info("BaseFragment", "当前activity已销毁，不处理网络响应");
						return;
					}
					switch (msg.what) {
						case 0:
							// vo stays null when the bundle has no "vo_value", and the hook still
							// runs with the raw JSON fields.
							BaseResult vo = null;
							if (msg.getData().containsKey("vo_value")) {
								vo = (BaseResult) msg.getData()
										.getSerializable("vo_value");
							}

							int reqUrl = msg.getData().getInt("requestUrl");
							// Results on this path are always reported with fromCache false.
							NaviBarFragment.this.onRequestResult(vo, reqUrl, msg
											.getData().getString("json_url"),
									msg.getData().getBundle("json_bundle"),
									msg.getData().getString("json_result"),
									false);
							break;

						case 1:
							onNetworkUnavailable();
							break;

						case 2:
							onConnectTimeout();
							break;

						case 4:
							// Persists application state, opens the login screen with CLEAR_TOP so
							// it replaces the activities above it, then finishes the host
							// activity.
							activity.getMyApplication().persistApplication();
							Intent intent = new Intent();
							intent.setClass(activity, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
							activity.finish();
							break;

						case 5:
							onServerBusy();
							break;

						case 6:
							showToast("登录已经过期，请重新登录～");
							break;

						case 7:
							// msg.obj must be the download URL as a String; without it, no dialog
							// is shown.
							if (msg.obj != null) {
								String downloadUrl = (String) msg.obj;
								BaseActivity.showForceUpdateDialog(activity, downloadUrl);
							}
							break;

						case 8:
							DialogHelper.showOfflineDialog(MyApplication.getInstance());
							break;

						default:
							break;
					}
				}
			};
		return uiHandler;
	}

	protected void onConnectTimeout() {
		activity.hideProgressBar();
		showToast("连接服务器超时~");
	}

	protected void onNetworkUnavailable() {
		activity.hideProgressBar();

		// No connection at all gives the simple "not connected" toast. With a connection present,
		// a ping runs 500 ms later to tell an unreachable server (what 1) from a weak network
		// (what 2).
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			showToastById(R.string.network_not_connected);
		} else {
			// One Timer is shared across calls and cancelled in onDestroy.
			if (timer == null)
				timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					TemplateLogger.debug("fragment networkUnavailable", "pingBaidu go go go");
					Message message = new Message();
					// pingBaidu blocks until the ping process ends, which is why it runs on the
					// timer thread and not the UI thread.
					if (pingBaidu()) {
						message.what = 1;
					} else {
						message.what = 2;
					}

					networkHandler.sendMessage(message);
				}
			}, 500);
		}

		// Stops the pull list's loading and refresh indicators so they do not keep spinning after
		// the failure.
		if (listView != null) {
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	}

	@SuppressLint("HandlerLeak")
	class NetworkStatusHandler extends Handler {
		private NetworkStatusHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showToast("连接不上服务器哦～");
			} else if (msg.what == 2) {
				showToast("网络不太给力哦～");
			}
		}
	}

	public void onServerBusy() {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			showToastById(R.string.network_not_connected);
		} else {
			showToast("服务繁忙，请稍后重试～");
		}

		if (listView != null) {
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	}

	/**
	 * Runs the system ping once and scans its output for a reply line. It returns true on the
	 * first line containing "64 bytes from", and false when no reply line appears or an
	 * IOException occurs.
	 */
	public boolean pingBaidu() {
		Process p = null;
		String domain = "www.baidu.com";
		BufferedReader buf = null;
		try {
			p = Runtime.getRuntime().exec("ping -c 1 " + domain);

			buf = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String str = "";
			while ((str = buf.readLine()) != null) {
				System.out.println("ping: " + str);
				if (str.contains("64 bytes from"))
					return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs on the early true return, so the reader is closed and
			// the process destroyed in every case.
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (p != null) {
				p.destroy();
			}
		}
		return false;
	}

	public void showToast(String msg) {
		activity.showToast(msg);

	}

	public void showToastById(int resId) {
		activity.showToast(resId);
	}

	public Bundle getParamsBundle() {
		return activity.getParamsBundle();
	}

	/**
	 * Returns null when the fragment is detached or has no application, so callers must check.
	 */
	public MyApplication getMyApplication() {
		if (getActivity() != null) {
			Application application = getActivity().getApplication();
			if (application != null) {
				return (MyApplication) application;
			}
		}
		return null;
	}

	/**
	 * Empty hook; subclasses override it to receive the parsed result, request code, URL,
	 * parameters and raw JSON of a response.
	 */
	protected void onRequestResult(BaseResult baseResult, int flag, String url,
								Bundle params, String result, boolean fromCache) {

	}


	private PullListView listView;

	private View emptyView;

	public View getEmptyView() {
		return emptyView;
	}

	private void showEmptyView() {
		// The view's tag marks a fade that is in progress, so repeated calls during one show
		// animation do not restart it. The view only becomes VISIBLE when the 100 ms fade ends,
		// and then the tag is cleared.
		if (getEmptyView().getTag() == null || !getEmptyView().getTag().equals("show_anim")) {
			AlphaAnimation showAni = new AlphaAnimation(0f, 1f);
			showAni.setDuration(100);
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

	private void hideEmptyView() {
		// Mirror of showEmptyView, using the "hide_anim" tag and setting GONE when the fade ends.
		if (getEmptyView().getTag() == null || !getEmptyView().getTag().equals("hide_anim")) {
			AlphaAnimation hideAni = new AlphaAnimation(1f, 0f);
			hideAni.setDuration(100);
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
	 * Stores the list for the stop-loading calls in the failure handlers and installs the listener
	 * that tracks scroll idleness and moves the empty view.
	 */
	public void setListView(PullListView lv) {
		listView = lv;
		listView.setOnScrollListener(new PullListView.OnPullScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle sets both flags and calls onScrollIdle. Any other state clears the flags,
				// which pauses list image loading through the activity flag.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollIdle = true;
					activity.bLoadingLvImage = true;
					onScrollIdle();
				} else {
					scrollIdle = false;
					activity.bLoadingLvImage = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrolling(View view) {
			}

			// The empty view is hidden while the list is pulled and shown again for an empty list
			@Override
			public void onPullDistanceChanged(float distance) {
				ListAdapter adapter = listView.getAdapter();
				View emptyView = getEmptyView();
				// Above 5 px of pull, any empty view that is not GONE is hidden, whether or not
				// the list is empty. At 5 px or less, an empty adapter fades the view in and a
				// non-empty one fades it out. Example: distance 3, empty adapter, view GONE leads
				// to showEmptyView.
				if (distance > 5.0f) {
					if (adapter != null && adapter.isEmpty() && emptyView != null
							&& emptyView.getVisibility() != View.GONE) {
						hideEmptyView();
					}

					if (adapter != null && !adapter.isEmpty() && emptyView != null
							&& emptyView.getVisibility() != View.GONE) {
						hideEmptyView();
					}
				} else {
					if (adapter != null && adapter.isEmpty() && emptyView != null
							&& emptyView.getVisibility() != View.VISIBLE) {
						showEmptyView();
					}

					if (adapter != null && !adapter.isEmpty() && emptyView != null
							&& emptyView.getVisibility() != View.GONE) {
						hideEmptyView();
					}
				}
			}

		});
	}

	protected void onScrollIdle() {

	}

	@Override
	public void onDismiss() {

	}

	public void setNaviTitle(String title) {
		// getView() must be non-null here, so these navigation methods only work after
		// onCreateView has returned a layout.
		View naviBar = getView().findViewById(R.id.naviBar);
		if (naviBar != null) {
			naviBar.setVisibility(View.VISIBLE);
		}
		TextView tv_title = (TextView) getView().findViewById(R.id.naviTitle);
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}

	public void hideLeftBtn() {
		View leftBtn = getView().findViewById(R.id.leftBtn);
		if (leftBtn != null) {
			leftBtn.setVisibility(View.GONE);
		}
	}

	public void setLeftBtn(int resIdNormal, int resIdPressed, String txt) {
		View leftBtn = getView().findViewById(R.id.leftBtn);


		if (leftBtn != null) {
			ImageView iv = (ImageView) leftBtn.findViewById(R.id.leftBtnImg);
			// StateListDrawable uses the first state that matches, so the pressed entry must come
			// before the empty catch-all set. Without both ids > 0, the image is left unchanged.
			if (resIdNormal > 0 && resIdPressed > 0 && iv != null) {
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(resIdPressed));
				states.addState(new int[]{}, getResources().getDrawable(resIdNormal));
				iv.setImageDrawable(states);
			}

			TextView tv = (TextView) leftBtn.findViewById(R.id.leftBtnText);
			tv.setText(txt);

			leftBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setRightBtnText(String txt) {
		View rightBtn = getView().findViewById(R.id.rightBtn);
		if (rightBtn != null) {
			// Registering this fragment as listener makes taps reach onRightNaviBtnClick through
			// onClick.
			rightBtn.setOnClickListener(this);
			TextView tv = (TextView) rightBtn
					.findViewById(R.id.rightBtnText);
			tv.setText(txt);
			tv.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rightBtn:
				onRightNaviBtnClick(v);
				break;

		}
	}

	public void onLeftNaviBtnClick(View v) {
		getActivity().finish();
	}

	public void onRightNaviBtnClick(View v) {

	}

	public void onRightClick(View v) {
	}

	public void setRightIcon(int icon) {
		ImageView btnRight = (ImageView) getView().findViewById(R.id.iv_right);
		if (btnRight != null) {
			try {
				StateListDrawable states = new StateListDrawable();
				// The pressed look is a tinted copy of the decoded icon. If decoding runs out of
				// memory, the plain icon is used with no pressed state.
				states.addState(
						new int[]{android.R.attr.state_pressed},
						new BitmapDrawable(BitmapUtil.tintBitmap(BitmapFactory.decodeResource(getResources(), icon), 0xffeeeeee)));
				states.addState(
						new int[]{},
						getResources().getDrawable(icon));
				btnRight.setImageDrawable(states);
			} catch (OutOfMemoryError e) {
				btnRight.setImageResource(icon);
			}

		}

		// Hides the text so only the icon shows; setRightText does the reverse.
		TextView tv_right = (TextView) getView().findViewById(R.id.rightBtnText);
		if (tv_right != null) {
			tv_right.setVisibility(View.GONE);
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setRightText(String txt) {
		TextView tv_right = (TextView) getView().findViewById(R.id.rightBtnText);
		if (tv_right != null) {
			tv_right.setText(txt);
			// The two rows match the two colors by index: pressed uses the first color, not
			// pressed uses white.
			int[][] states = new int[][]{
					new int[]{android.R.attr.state_pressed},
					new int[]{-android.R.attr.state_pressed}
			};
			int[] colors = new int[]{
					Color.parseColor("#ffeeeeee"),
					Color.WHITE
			};
			ColorStateList myList = new ColorStateList(states, colors);
			tv_right.setTextColor(myList);
			tv_right.setVisibility(View.VISIBLE);
		}

		ImageView iv_right = (ImageView) getView().findViewById(R.id.iv_right);
		if (iv_right != null) {
			iv_right.setVisibility(View.GONE);
		}
	}

	public void onRightNaviBtnSecondClick(View v) {

	}

	@SuppressLint("InlinedApi")
	public void setNaviTabs(String[] tabs, int curPos) {
		RadioGroup rg = (RadioGroup) getView().findViewById(R.id.navi_rg);
		if (rg != null) {
			int len = tabs.length;
			for (int i = 0; i < len; i++) {
				RadioButton radioButton = (RadioButton) activity.getLayoutInflater().inflate(R.layout.item_radio_btn, null);
				radioButton.setText(tabs[i]);

				// The index picks the rounded background. A single tab (len 1) gets the
				// left-rounded one because i == 0 is tested first.
				if (i == 0) {
					radioButton.setBackgroundResource(R.drawable.background_hor_view_rounded_left);
				} else if (i == len - 1) {
					radioButton.setBackgroundResource(R.drawable.background_hor_view_rounded_right);
				} else {
					radioButton.setBackgroundResource(R.drawable.background_hor_view_rounded_mid);
				}
				radioButton.setTag(i);
				// The offset gives each index a distinct id inside the group, which lets the
				// change listener find the button by its checked id.
				radioButton.setId(i + 0x00ffffff);

				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams
						(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT, 1);
				radioButton.setLayoutParams(lp);
				rg.addView(radioButton);
			}
		}
		// The initial check happens before the listener is attached, so onNaviTabChecked is called
		// directly here. curPos must be a valid child index.
		if (rg.getChildCount() > 0) {
			RadioButton radioButton = (RadioButton) rg.getChildAt(curPos);
			radioButton.setChecked(true);
			onNaviTabChecked(radioButton);
		}

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radId = group.getCheckedRadioButtonId();
				// The button is found through the activity's view tree by the id assigned in the
				// loop above.
				RadioButton rb = (RadioButton) activity.findViewById(radId);
				onNaviTabChecked(rb);
			}
		});
	}

	public void checkNaviTab(int position) {
		RadioGroup rg = (RadioGroup) getView().findViewById(R.id.navi_rg);
		if (rg != null) {
			if (rg.getChildCount() > 0) {
				RadioButton radioButton = (RadioButton) rg.getChildAt(position);
				boolean wasChecked = radioButton.isChecked();
				radioButton.setChecked(true);
				// setChecked on a button that is already checked does not fire the change
				// listener, so the hook is called by hand. Otherwise the listener reports the
				// change.
				if (wasChecked)
					onNaviTabChecked(radioButton);
			}
		}
	}

	protected void onNaviTabChecked(View v) {

	}
}
