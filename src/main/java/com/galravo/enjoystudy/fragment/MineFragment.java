/*
 * Shows the student's profile page: avatar, name, grade, school, balance, coupon count and an
 * optional promo-code row. When the host activity is ready, cached JSON under "minehome" is parsed
 * into mineData and drawn by updateUi; then, if the user is logged in, requestUserInfo(0) fetches
 * fresh data. onRequestResult caches that response, rebuilds mineData and redraws. Two broadcast
 * receivers are registered in onActivityCreated and unregistered in onDestroyView. One patches
 * single fields from "send_type" and "content" and rewrites the cache; the other refetches after a
 * withdrawal. Clicks open detail screens, some gated on login and some on mineData being loaded.
 */
package com.galravo.enjoystudy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.activity.course.CourseTableActivity;
import com.galravo.enjoystudy.activity.mine.AccountActivity;
import com.galravo.enjoystudy.activity.mine.DataSettingActivity;
import com.galravo.enjoystudy.activity.mine.SaleTicketActivity;
import com.galravo.enjoystudy.activity.mine.SystemSettingActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.MineVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheUtil;
import unnamed.NaviBarFragment;
import unnamed.NetworkRequest;
import unnamed.PrefsStore;
import unnamed.StringUtil;

public class MineFragment extends NaviBarFragment implements View.OnClickListener {

	/**
	 * Stays null until the cache or the server supplies data; onClick and the update receiver
	 * check it before use.
	 */
	private MineVO mineData = null;// 数据对象
	private ImageView avatarView;
	private TextView nameView;
	private TextView gradeView;
	private TextView districtView;
	private TextView moneyView;
	private TextView saleTicketCountView;
	private RelativeLayout specialCodeLayout;
	private TextView specialCodeView;
	private TextView couponTipView;
	private View line1View;
	private View line2View;

	/**
	 * Created and registered in onActivityCreated, unregistered and cleared in onDestroyView, so
	 * it lives only as long as the fragment's view.
	 */
	private UpdateDisplayUserDataReceiver updateReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// register receivers
		updateReceiver = new UpdateDisplayUserDataReceiver();
		// Senders of this action choose the field to patch with the "send_type" extra and pass the
		// new value in "content".
		IntentFilter filter = new IntentFilter("intent.action.update_userdata");
		activity.registerReceiver(updateReceiver, filter);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("with_draw_successful");
		// withdrawReceiver is a field initialized when the fragment is built, so it is already
		// non-null here.
		activity.registerReceiver(withdrawReceiver, myIntentFilter);

		initNaviBar();
		setListeners();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onActivityCreated.
		activity.unregisterReceiver(updateReceiver);
		updateReceiver = null;

		if (withdrawReceiver != null) {
			// Any exception from unregistering is swallowed so that super.onDestroyView still
			// runs.
			try {
				activity.unregisterReceiver(withdrawReceiver);
			} catch (Exception e) {

			}
		}

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Besides setting the title bar, this binds every view that updateUi writes to, so it must run
	 * before any cached or fetched data is drawn.
	 */
	private void initNaviBar() {
		setNaviTitle("我");
		setRightIcon(R.drawable.icon_setting);
		avatarView = (ImageView) getView().findViewById(R.id.iv_icon);
		nameView = (TextView) getView().findViewById(R.id.tv_name);
		gradeView = (TextView) getView().findViewById(R.id.tv_grade);
		districtView = (TextView) getView().findViewById(R.id.tv_district);
		moneyView = (TextView) getView().findViewById(R.id.tv_money);
		saleTicketCountView = (TextView) getView().findViewById(
				R.id.tv_saleTicket_count);
		specialCodeLayout = (RelativeLayout) getView().findViewById(
				R.id.rl_specialcode);
		specialCodeView = (TextView) getView().findViewById(R.id.tv_specialcode);
		line1View = getView().findViewById(R.id.line1);
		line2View = getView().findViewById(R.id.line2);
		couponTipView = (TextView) getView().findViewById(R.id.tv_coupon_tip);

		// The cache is drawn first so the page is filled before the network reply; it holds the
		// server's "data" object, written by onRequestResult and by the update receiver.
		String mineJson = CacheUtil.getString(activity, "minehome");
		if (!StringUtil.isEmpty(mineJson)) {
			try {
				JSONObject json = new JSONObject(mineJson);
				mineData = MineVO.buildFromJson(json);
				updateUi();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The tip stays visible until the promo-code row is clicked once, which stores the flag in
		// PrefsStore.
		if (!PrefsStore.isCouponClicked(activity)) {
			couponTipView.setVisibility(View.VISIBLE);
		} else {
			couponTipView.setVisibility(View.GONE);
		}
		// 如果已登录，立即从服务端获取用户信息
		if (activity.isLogin()) {
			// Type 0 is the only request type handled; its reply arrives in onRequestResult with
			// flag 0.
			requestUserInfo(0);
		}
	}

	private void setListeners() {
		getView().findViewById(R.id.rl_data_setting).setOnClickListener(this);
		getView().findViewById(R.id.rl_courseTable).setOnClickListener(this);
		getView().findViewById(R.id.rl_account).setOnClickListener(this);
		getView().findViewById(R.id.rl_sale_ticket).setOnClickListener(this);
		getView().findViewById(R.id.iv_right).setOnClickListener(this);
		getView().findViewById(R.id.rl_specialcode).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_data_setting:
			// Data settings needs the loaded MineVO, passed as the "Mine" extra, so before loading
			// it only shows a wait toast.
			if (mineData != null) {
				Intent dataSetting = new Intent(activity,
						DataSettingActivity.class);
				dataSetting.putExtra("Mine", mineData);
				startActivity(dataSetting);
			} else {
				showToast("请等待加载数据");
			}
			break;
		case R.id.rl_courseTable:
			// 课程表
			if (activity.isLogin()) {
				Intent courseTable = new Intent(activity,
						CourseTableActivity.class);
				startActivity(courseTable);
			} else {
				activity.redirectToLoginInput();
			}
			break;
		case R.id.rl_account:
			// 账户
			if (activity.isLogin()) {
				Intent account = new Intent(activity, AccountActivity.class);
				startActivity(account);
			} else {
				activity.redirectToLoginInput();
			}
			break;
		case R.id.rl_sale_ticket:
			// 优惠券
			if (activity.isLogin()) {
				Intent saleTicket = new Intent(activity,
						SaleTicketActivity.class);
				startActivity(saleTicket);
			} else {
				activity.redirectToLoginInput();
			}
			break;
		case R.id.rl_specialcode:
			// 专属促销码
			if (mineData != null) {
				// On the first click only: hide the tip, save the flag, and broadcast so the main
				// screen clears its own coupon hint.
				if (!PrefsStore.isCouponClicked(activity)) {
					couponTipView.setVisibility(View.GONE);
					PrefsStore.setCouponClicked(activity, true);
					activity.sendBroadcast(new Intent(
							MainFrameTabActivity.COUPON_CLICK_ACTION)); // 通知主界面清空coupon提示
				}
				// The web page's title and URL both come from mineData.
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", mineData.couponCodeName);
				intent.putExtra("load_url", mineData.couponCodeLink);
				startActivity(intent);
			}
			break;
		case R.id.iv_right:
			// 系统设置
			if (activity.isLogin()) {
				// System settings needs both a login and loaded data, because it reads the
				// push-closed flag from mineData.
				if (mineData != null) {
					Intent systemSetting = new Intent(activity,
							SystemSettingActivity.class);
					systemSetting.putExtra("isPushClosed",
							mineData.isPushCloesd);
					startActivity(systemSetting);
				} else {
					showToast("请等待加载数据");
				}
			} else {
				activity.redirectToLoginInput();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Only type 0 builds a URL; any other value sends nothing. The loading indicator is off, so
	 * the refresh is silent, and flag 0 ties the reply to case 0 in onRequestResult.
	 */
	protected void requestUserInfo(int requestType) {
		NetworkRequest request = new NetworkRequest(activity);

		Bundle bundle = getParamsBundle();
		String url = null;
		Handler handler = getHandler();

		switch (requestType) {
		case 0:
			url = activity.host + "/v3/student/user/studentinfo";

			request.setShowLoading(false);
			request.sendRequest(url, 0, bundle, null, handler);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRequestResult(BaseResult baseResult, int flag, String url,
			Bundle bundle, String jsonResult, boolean fromCache) {
		super.onRequestResult(baseResult, flag, url, bundle, jsonResult,
				fromCache);
		try {
			JSONObject json = new JSONObject(jsonResult);
			switch (flag) {
			case 0:
				// Only status 200 replaces mineData; any other status leaves the current data and
				// the cache untouched.
				if (json.optInt("status") == 200) {
					CacheUtil.putString(activity, "minehome", json
							.optJSONObject("data").toString());
					JSONObject dataJson = json.optJSONObject("data");
					mineData = MineVO.buildFromJson(dataJson);
					updateUi();
				}
				break;

			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while mineData is null.
	 */
	private void updateUi() {
		if (mineData != null) {
			AsyncImgLoadEngine.getInstance(activity).loadImage(mineData.headPic,
					avatarView, R.drawable.default_avatar, null);
			nameView.setText(mineData.studentName);
			gradeView.setText(mineData.gradeName);
			districtView.setText(mineData.school);
			moneyView.setText(mineData.amount + "元");
			saleTicketCountView.setText(mineData.couponCount);
			// A value of 1 shows the promo-code row and both separator lines; any other value
			// hides all three.
			if (mineData.showCouponCode == 1) {
				specialCodeLayout.setVisibility(View.VISIBLE);
				line1View.setVisibility(View.VISIBLE);
				line2View.setVisibility(View.VISIBLE);
			} else {
				specialCodeLayout.setVisibility(View.GONE);
				line1View.setVisibility(View.GONE);
				line2View.setVisibility(View.GONE);
			}
			// An empty name clears the label so that text from earlier data does not stay.
			if (!StringUtil.isEmpty(mineData.couponCodeName)) {
				specialCodeView.setText(mineData.couponCodeName);
			} else {
				specialCodeView.setText("");
			}
		}
	}
	
    /**
     * On a "with_draw_successful" broadcast, refetches user info when logged in, so the balance
     * shown is updated.
     */
    private BroadcastReceiver withdrawReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
        	// 如果已登录，立即从服务端获取用户信息
    		if (activity.isLogin()) {
    			requestUserInfo(0);
    		}
        }
    };

	/**
	 * 广播更新用户信息
	 * 
	 */
	public class UpdateDisplayUserDataReceiver extends BroadcastReceiver {
		/**
		 * Receives the update broadcast. Each send_type from 1 to 9 and 11 patches one field of
		 * mineData, and the view too when that field is shown; type 10 refetches everything. For
		 * example, send_type 9 with content "12.5" sets amount and shows "12.5元".
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives 0, which falls to the default branch and only rewrites the
			// cache.
			int type = intent.getIntExtra("send_type", 0);
			String content = intent.getStringExtra("content");
			// With no data loaded, every type except 10 returns here, because the patch branches
			// would dereference a null mineData.
			if (mineData == null && type != 10) {
				return;
			}
			switch (type) {
			case 1:
				// 更新头像
				AsyncImgLoadEngine.getInstance(activity).loadImage(
						content,
						avatarView,
						R.drawable.default_avatar, null);
				mineData.headPic = content;
				break;
			case 2:
				// 更新昵称
				nameView.setText(content);
				mineData.studentName = content;
				break;
			case 3:
				// 更新年级
				gradeView.setText(content);
				mineData.gradeName = content;
				break;
			case 4:
				// 更新城市
				mineData.city = content;
				break;
			case 5:
				// 更新地址
				mineData.address = content;
				break;
			case 6:
				// 更新学校
				mineData.school = content;
				districtView.setText(content);
				break;
			case 7:
				// 更新性别
				mineData.gender = Integer.parseInt(content);
				break;
			case 8:
				// 推送提醒
				mineData.isPushCloesd = Integer.parseInt(content);
				System.out.println("notify:" + content);
				break;
			case 9:
				// 更新金额
				mineData.amount = content;
				moneyView.setText(content + "元");
				break;
			case 10:
				// 重新获取用户信息
				requestUserInfo(0);
				break;
			case 11:
				mineData.couponCount = content;
				saleTicketCountView.setText(content);
				break;
			default:
				break;
			}
			// Once data exists, the cache is rewritten after every branch, so the next cache read
			// on view creation shows the patched fields.
			if (mineData != null)
			CacheUtil.putString(activity, "minehome",
					MineVO.ObjectFromJson(mineData));
		}
	}
}
