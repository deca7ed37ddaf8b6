/*
 * Shows system settings: links to the password screens, web pages for the service terms, about and
 * feedback, an app-market update link, a push notification toggle and logout. pushClosed starts
 * from the "isPushClosed" extra; 0 shows the switch on. The toggle flips pushClosed first and
 * posts the new value. updateUi then either redraws the icon and broadcasts the change, or flips
 * the value back on a failed status or a JSON error. Logout runs only after the confirm dialog. On
 * success, updateUi clears the stored login data, starts MainFrameTabActivity in a fresh task and
 * logs out of the chat service.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.activity.WebViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogHelper;
import unnamed.NetworkRequest;
import unnamed.PrefsStore;

public class SystemSettingActivity extends BaseActivity {
	
	private ImageView notifySwitch;
	private int pushClosed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		
		initViews();
	}
	
	private void initViews(){
		// When the extra is absent the default is 0, so the switch is shown on.
		pushClosed = getIntent().getIntExtra("isPushClosed",0);
		
		setNaviHeadTitle("系统设置");
		
		notifySwitch = (ImageView) findViewById(R.id.iv_notify);
		
		if(pushClosed == 0){
			notifySwitch.setImageResource(R.drawable.switch_on);
		}else{
			notifySwitch.setImageResource(R.drawable.switch_off);
		}
	}
	
	/** 修改登录密码 */
	public void onUpdatePwdClick(View obj) {
		Intent intent = new Intent(this, UpdatePwdActivity.class);
		startActivity(intent);
	}

	/** 找回登录密码 */
	public void onSeekPwdClick(View obj) {
		Intent intent = new Intent(this, ForgetPwd1Activity.class);
		startActivity(intent);
	}
	
	/** 服务协议 */
	public void onServiceClick(View obj) {
		// The relative path is appended to host_m to form the page URL that WebViewActivity loads.
		String u ="app/service?plat=android&ver=3.0";
		Intent intent = new Intent();
		intent.setClass(this, WebViewActivity.class);
		intent.putExtra("is_show_nav", true);
		intent.putExtra("title", "服务协议");
		intent.putExtra("load_url", host_m+u);
		startActivity(intent);
	}
	
	/** 关于我们 */
	public void onAboutUsClick(View obj) {
		String u ="app/about?plat=android&ver=3.0";
		Intent intent = new Intent();
		intent.setClass(this, WebViewActivity.class);
		intent.putExtra("is_show_nav", true);
		intent.putExtra("title", "关于我们");
		intent.putExtra("load_url", host_m+u);
		startActivity(intent);
	}
	
	/** 意见反馈 */
	public void onFeedBackClick(View obj) {
		// The feedback URL also carries the current user's userID.
		String u ="app/suggest?plat=android&ver=3.0&userid="+MyApplication.getInstance().userInfo.userID;
		Intent intent = new Intent();
		intent.setClass(this, WebViewActivity.class);
		intent.putExtra("is_show_nav", true);
		intent.putExtra("title", "意见反馈");
		intent.putExtra("load_url", host_m+u);
		startActivity(intent);
	}
	
	/** 去应用市场更新 */
	public void onUpClick(View obj) {
		// An ActivityNotFoundException is swallowed, so tapping the link does nothing when no app
		// can open a market URI.
		try{
		    Uri uri = Uri.parse( "market://details?id=" + getPackageName());
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		}catch (ActivityNotFoundException e) {
		}
	}
	
	/** 系统通知 */
	public void onNotifyClick(View obj) {
		// The value is flipped before the request. The icon changes only after the server
		// confirms, in updateUi.
		if(pushClosed == 0){
			pushClosed = 1;
		}else{
			pushClosed = 0;
		}
		
		requestUserAction(1);
	}
	
	/** 退出 */
	public void onExitLoginClick(View obj) {
		DialogHelper.showConfirmDialog(this, "","确定要退出登录吗?", "确定", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The logout request is sent only from the dialog's confirm listener.
				requestUserAction(0);
			}
		});
	}
	
	protected void requestUserAction(int requestType) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle params = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url = "";

		switch (requestType) {
			case 0:
				showProgressBar();
				params.putString("json_prefixphone", MyApplication.getInstance().userInfo.phone);
				url = host + "/v3/student/user/logout";
				request.setUseCache(false);
				// requestType is passed as the request code, which is the value updateUi's switch
				// uses to tell the two requests apart.
				request.post(url, requestType, params, null, handler);
				break;
			case 1:
				showProgressBar();
				params.putInt("json_prefixisPushCloesd", pushClosed);
				url = host + "/v3/student/user/setsysnotify";
				request.setUseCache(false);
				request.post(url, requestType, params, null, handler);
				break;
			default:
				break;
		}
	}
	@Override
	protected void updateUi(BaseResult obj, int requestCode, final String url,
							final Bundle params, String resultJson, boolean isFromCache) {
		super.updateUi(obj, requestCode, url, params, resultJson, isFromCache);
		try {
			JSONObject json = new JSONObject(resultJson);
			switch (requestCode) {
				case 0:
					hideProgressBar();
					hideSoftInput();
					if (json.optInt("status") != 200) {
						showToast(json.optString("message"));
					} else {
						// On a successful logout, the stored login info and the mine tab's cache are cleared and
						// the main frame is restarted before the chat service logs out.
						PrefsStore.setCircleValue(mApp, "loginJsonInfo", "");
						PrefsStore.setCircleValue(mApp, "minehome", "");
						Intent intent = new Intent(this,MainFrameTabActivity.class);
						// NEW_TASK together with CLEAR_TASK clears the existing task, so this
						// settings screen and the activities below it are removed.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
	
						//开始环信退出
						EMChatManager.getInstance().logout();
						//结束环信退出
					}
					break;

				case 1:
					hideProgressBar();
					if (json.optInt("status") != 200) {
						// 1 - pushClosed swaps 0 and 1. Example: it was 0, onNotifyClick set it to
						// 1, the server rejects the change, and it goes back to 0 while the icon
						// stays on.
						pushClosed = 1 - pushClosed;
						showToast(json.optString("message"));
					} else {
						if(pushClosed == 0){
							notifySwitch.setImageResource(R.drawable.switch_on);
						}else{
							notifySwitch.setImageResource(R.drawable.switch_off);
						}
						// The new state is broadcast as the string "0" or "1" with send_type 8.
						sendBroadcast(new Intent("intent.action.update_userdata").putExtra("content", pushClosed + "").putExtra("send_type", 8));
					}
					break;

				default:
					break;
			}
		} catch (JSONException e) {
			// A parse failure also undoes the toggle. For logout there is no state to undo.
			if (requestCode == 1) {
				pushClosed = 1 - pushClosed;
			}
			e.printStackTrace();
		}
	}
}
