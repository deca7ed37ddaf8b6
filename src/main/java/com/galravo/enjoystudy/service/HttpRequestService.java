/*
 * Checks the server for an app update and, if one exists, shows a system-level dialog from this
 * service. onStartCommand reads the "flag" extra, and dispatchFlag sends 0 to checkUpdate, which
 * posts device info and a product ID with request flag 0. onHttpResult passes the "data" object to
 * handleUpdateInfo on status 200 and otherwise stops the service. handleUpdateInfo stores the
 * info, stops when "update" is 0, else builds the dialog; in mode 4 cancel reads "退出" and both
 * buttons broadcast "CLOSE_RECVER".
 */
package com.galravo.enjoystudy.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseHttpRequestService;
import com.galravo.enjoystudy.vo.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CacheUtil;
import unnamed.DeviceInfoBuilder;
import unnamed.NetworkRequest;

/**
 * Title: HttpRequestService
 * <p>
 * Description:请求服务
 *
 */
public class HttpRequestService extends BaseHttpRequestService
{
	public static boolean updateChecking;
	
	/**
	 * Kept so a second result while the dialog is showing does not open another one.
	 */
	private AlertDialog updateDialog;
	
	public DeviceInfoBuilder paramsBuilder = new DeviceInfoBuilder(this);



	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		int result;

		// A null intent carries no flag, so the service stops itself; the result of super is still
		// returned in both branches.
		if (intent == null)
		{
			Log.e("error", "HttpRequestService onStartCommand():intent is null");
			stopSelf();

			result = super.onStartCommand(intent, flags, startId);
		}
		else
		{
			// A missing "flag" extra defaults to 0, so a bare start intent still triggers the
			// update check.
			int flag = intent.getIntExtra("flag", 0);
			dispatchFlag(flag);

			result = super.onStartCommand(intent, flags, startId);
		}

		return result;
	}


	@Override
	protected void dispatchFlag(int flag)
	{
		switch (flag)
		{
			case 0:
				checkUpdate();
				break;
			default:
				break;
		}
	}

	/**
	 * 检查更新
	 */
	public void checkUpdate()
	{
		NetworkRequest request = new NetworkRequest(this);

		BaseResult result = new BaseResult();
		// Device info fields from DeviceInfoBuilder are sent along with the fixed product ID.
		Bundle paramsBundle = paramsBuilder.getDeviceInfoBundle();
		paramsBundle.putString("productID","102");
		String url=host+"/v3/common/update/check";
		
		Handler handler = getHandler();

		request.setShowLoading(false);
		// Request flag 0 routes the reply to case 0 of onHttpResult.
		request.sendRequest(url, 0, paramsBundle, result, handler);

	}

	@Override
	protected void onHttpResult(BaseResult baseResult,
			int flag, String url, String jsonResult,boolean fromCache)
	{
		try
		{
			JSONObject jsonBase = new JSONObject(jsonResult);
			
			switch (flag)
			{
			case 0:
				if (jsonBase.optInt("status") == 200) {
					handleUpdateInfo(jsonBase.getJSONObject("data").toString());
				} else {
					stopSelf();
				}
				break;
			default:
				break;
			}
		}
		catch (JSONException e)
		{
			// Unparsable JSON also stops the service, so a bad reply never leaves it running.
			e.printStackTrace();
			stopSelf();
		}
	}
	
	protected void handleUpdateInfo(String updateInfo) {
		try {
			// The info is stored before the "update" field is checked, so it is saved even when no
			// update is offered.
			CacheUtil.saveToDb(HttpRequestService.this, "update_version_info",
					updateInfo);
			JSONObject jsonData = new JSONObject(updateInfo);
			if (jsonData.optInt("update") == 0) {
				stopSelf();
			} else {
				// 构建dialog内容并显示对话框

				final int mode = jsonData.optInt("mode");
				// Returning here leaves the service running with the existing dialog, whose
				// buttons stop it.
				if (updateDialog != null && updateDialog.isShowing()) {
					return;
				}
				final String url1 = jsonData.optString("updateUrl");
				String versionInfo = jsonData
						.optString("versionName");
				String updateLog = jsonData.optString("updateLog");
				String msgBtnSureString = "更新";
				String msgBtnCancelString;
				if (mode == 4) {
					msgBtnCancelString = "退出";
				} else {
					msgBtnCancelString = "取消";
				}
				
			     AlertDialog.Builder builder = new AlertDialog.Builder(this);
			     View view = View.inflate(this, R.layout.dialog_update, null);
			     TextView tv_cancel=(TextView) view.findViewById(R.id.tv_cancel);
			     TextView tv_enter=(TextView) view.findViewById(R.id.tv_enter);
			     TextView tv_content=(TextView) view.findViewById(R.id.tv_content);
			     tv_cancel.setText(msgBtnCancelString);
			     tv_enter.setText(msgBtnSureString);
			     tv_content.setText(updateLog);
			     
			     // With cancel disabled the user must press a button, and both button handlers end
			     // with stopSelf.
			     builder.setCancelable(false);
			     tv_enter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismisses, then hands the download URL to RecommendAppService with a
						// fixed id and name; in mode 4 it also broadcasts "CLOSE_RECVER" before
						// stopping.
						updateDialog.dismiss();
				         Intent updateAppnIntent = new Intent(HttpRequestService.this, RecommendAppService.class);
						 updateAppnIntent.putExtra("url", url1);
						 updateAppnIntent.putExtra("id", 10001);
						 updateAppnIntent.putExtra("name", "疯狂老师");
					     startService(updateAppnIntent);
						if (mode == 4) {
							Intent closeLogin = new Intent("CLOSE_RECVER");
							sendBroadcast(closeLogin);
						}

						stopSelf();
					}
			     });
			     
			     tv_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						updateDialog.dismiss();

						if (mode == 4) {
							Intent closeLogin = new Intent(
									"CLOSE_RECVER");
							sendBroadcast(closeLogin);
						}

						stopSelf();

					}
					
				});
			     updateDialog = builder.create();
			     updateDialog.setView(view, 0, 0, 0, 0);
			     updateDialog.setInverseBackgroundForced(false);
			     // TYPE_SYSTEM_ALERT lets a dialog built from a Service context show without an
			     // activity window, which needs the system alert window permission.
			     updateDialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); // 设置AlertDialog为系统级别
				updateDialog.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
