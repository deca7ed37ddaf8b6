/*
 * Entry screen: it starts HttpRequestService with flag 0, sends two requests (base data as flag 0,
 * start-screen advert as flag 1) and logs into chat. It then moves on to the guide or main screen
 * through delayed Handler tasks. Three boolean fields record which responses arrived and whether
 * the advert was clicked; each timer checks them before calling enterMainScreen. updateUi handles
 * both responses: base data schedules navigation after 2500 ms, and the advert response either
 * navigates after 1000 ms or shows a fading advert image with a skip button and an optional
 * countdown. The location callback copies the city and coordinates onto the application object.
 */
package com.galravo.enjoystudy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseLocationActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.service.HttpRequestService;
import com.galravo.enjoystudy.vo.AdverVO;
import com.galravo.enjoystudy.vo.BaseResult;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatHelper;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;
import unnamed.PrefsStore;
import unnamed.SdcardUtil;
import unnamed.StringUtil;
import unnamed.TemplateLogger;

/**
 * 启动页，程序的入口
 * 此页显示程序提供的Logo并获取地址信息
 *
 */

public class SplashActivity extends BaseLocationActivity {
	/**
	 * Set when the base-data response has status 200; both fallback timers stop acting once a
	 * response has arrived.
	 */
	private boolean baseDataLoaded = false;
	/**
	 * Set by a status-200 advert response; it stops the 3000 ms and 2500 ms timers so the advert
	 * flow decides when to leave.
	 */
	private boolean startPicLoaded = false;
	private int splashDurationMs = 4000;
	/**
	 * Set when the advert is clicked, so the countdown timer does not navigate a second time.
	 */
	private boolean adClicked = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An OutOfMemoryError while inflating is logged and the screen carries on without its
		// layout; the later check for a null tv_pass covers that case.
		try {
			setContentView(R.layout.activity_splash_new);
		} catch (OutOfMemoryError e) {
			TemplateLogger.error("SplashActivity", "OutOfMemoryError");
		}
		startService(new Intent(this, HttpRequestService.class).putExtra("flag",0));
		waitForLocation();
		
		// The request types come back as the flag argument of updateUi, so 0 and 1 here must match
		// its switch cases.
		requestData(0);
		requestData(1);
		
		ChatHelper.loginChatIfNeeded(this);
	}

	private void waitForLocation() {
		// Any failure to delete the downloaded apk folder is ignored so startup continues.
		try{
			//删除更新下载的apk包
			MyApplication.getInstance().deleteFile(new File(SdcardUtil.getSdcardPath() + "/Download/.um/apk"));
		}catch(Exception e){			
		}
		// 利用Handler启动一个定时任务，3秒后运行，进入主页面
		new Handler().postDelayed(new Runnable() { // Handel定时任务
			@Override
			public void run() { // 运行，进入主页面
				// Runs only if neither response has arrived. Malformed JSON leaves both flags
				// false, so this timer still navigates.
				if(!isFinishing() && !baseDataLoaded && !startPicLoaded){
					enterMainScreen();
				}
			}
		}, 3000);
	}

	public void enterMainScreen(){
		// The first start shows the guide once.
		if (StringUtil.isEmpty(PrefsStore.getGuideFlag(mApp))) {
			PrefsStore.setGuideFlag(mApp, "guide_flag");
			startActivity(new Intent(this, GuiderActivity.class));
			finish();
			return;
		}
		// When hasCheckCity returns false the activity stays open and nothing navigates here.
		if(hasCheckCity()){			
			IntentNavigator.openMainFrame(SplashActivity.this);
			finish();
		}
	}

	/**
	 * 获取地址信息
	 */
	@Override
	protected void setLocation(BDLocation poiLocation) {
		super.setLocation(poiLocation);
		// The city name is stored in the application's field named message.
		MyApplication.getInstance().message = poiLocation.getCity();// 地址信息
		MyApplication.getInstance().latitude = poiLocation.getLatitude();// 纬度
		MyApplication.getInstance().longitude = poiLocation.getLongitude();// 经度
	}
	
	/**
	 * Builds the endpoint from host and sends it without a progress dialog. Types other than 0 and
	 * 1 send nothing.
	 */
	protected void requestData(int requestType) {

		String wholeUrl;
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		switch (requestType) {
		case 0:  //请求基础数据		
			wholeUrl = host + "/v3/common/data/basedata";
			bundle.putString("productID", "102");
			request.setShowProgress(false);
			request.sendRequest(wholeUrl, requestType, bundle, null, handler);
			break;
		case 1: //请求启动页广告					
			wholeUrl = host + "/v3/common/data/startpic";
			request.setShowProgress(false);
			request.sendRequest(wholeUrl, requestType, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int flag, String url,
			Bundle bundle, 
			String jsonResult, boolean fromCache) {
		super.updateUi(baseResult, flag, url, bundle, jsonResult, fromCache);
		try {
			JSONObject json = new JSONObject(jsonResult);
			switch (flag) {
			case 0:
				// Any status other than 200 leaves baseDataLoaded false, so the 3000 ms timer
				// remains the fallback.
				if (json.optInt("status") == 200) {
					MyApplication.getInstance().parseBaseInfo(jsonResult);
					//保存城市数据
					MyApplication.getInstance().loadCityCache();
						baseDataLoaded = true;
						// Gives the advert response 2500 ms more to arrive; if it has arrived,
						// this timer does nothing.
						new Handler().postDelayed(new Runnable() { // Handel定时任务
							@Override
							public void run() { // 运行，进入主页面
								if(!isFinishing() && !startPicLoaded){
									enterMainScreen();
								}
							}} , 2500);
				}
				break;
			case 1:
				if (json.optInt("status") == 200) {
					startPicLoaded = true;
					final AdverVO adverVO = AdverVO.buildFromJson(json.optJSONObject("data"));
					//不显示启动页
					if(adverVO.showStartPic == 0 || findViewById(R.id.tv_pass) == null){
						new Handler().postDelayed(new Runnable() { // Handel定时任务
							@Override
							public void run() { // 运行，进入主页面
								if(!isFinishing()){
									enterMainScreen();
								}
							}} , 1000);						
						break;
					}
					
					// countDownSec is in seconds, so 5 schedules navigation after 5000 ms. A value
					// of 0 sets no countdown, leaving the skip button, an advert click or a load
					// failure to move on.
					if(adverVO.countDownSec != 0){ //有延时
						new Handler().postDelayed(new Runnable() { // Handel定时任务
							@Override
							public void run() { // 运行，进入主页面
								if(!isFinishing() && !adClicked){
									enterMainScreen();
								}
							}} , adverVO.countDownSec * 1000);	
					}
					
					TextView tv_pass = (TextView) findViewById(R.id.tv_pass);
					tv_pass.setVisibility(View.VISIBLE);
					tv_pass.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							enterMainScreen();
						}
					});
					
					//获取合适的图片url
					String imgUrl = "";					
					// Picks the first picture whose height-minus-width is within 100 of the
					// screen's. On a 1920x1080 screen the difference is 840, so a 1280x720 picture
					// (560, off by 280) is skipped and a 1920x1080 one (off by 0) is chosen.
					for(int i = 0; i < adverVO.pics.size(); i ++ ){
						AdverVO.PicVO pic = adverVO.pics.get(i);
						int picDifferenceValue = pic.height - pic.width;
						int currentDifferenceValue = this.mScreenHeight - this.mScreenWidth;
						if(Math.abs(currentDifferenceValue - picDifferenceValue) < 100){ //满足要求						
							imgUrl = pic.picUrl;
							break;
						}
					}
					// Falls back to the first picture. With an empty list, imgUrl stays "".
					if(StringUtil.isEmpty(imgUrl) && adverVO.pics.size() > 0)
						imgUrl = adverVO.pics.get(0).picUrl;
					//加载图片
					final ImageView iv_adver = (ImageView) findViewById(R.id.iv_adver);
					// The advert appears 1000 ms after a load and fades from 0.1 to full opacity
					// over 500 ms, keeping its final state. A failed load navigates after 1000 ms
					// instead.
					final Bitmap bitmap = AsyncImgLoadEngine.getInstance(this).loadImage(imgUrl, 
						iv_adver, new AsyncImgLoadEngine.LoadCallback() {
							
							@Override
							public void onLoaded(final Bitmap imageBitmap, String imageUrl) {						
								new Handler().postDelayed(new Runnable() { // Handel定时任务
									@Override
									public void run() { // 运行逻辑方法
										RelativeLayout rl_adver = (RelativeLayout) findViewById(R.id.rl_adver);
										rl_adver.setVisibility(View.VISIBLE);
										iv_adver.setImageBitmap(imageBitmap);
										//透明度动画
										AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
										alpha.setDuration(500);// 设置动画持续时间
										alpha.setFillAfter(true);//停在结束位置不变更
										rl_adver.startAnimation(alpha);
									}
								}, 1000);

							}
							
							@Override
							public void onFailed(Bitmap imageBitmap, String imageUrl) {
								new Handler().postDelayed(new Runnable() { // Handel定时任务
									@Override
									public void run() { // 运行逻辑方法
										if(!isFinishing()){
											enterMainScreen();
										}
									}
								}, 1000);
							
							}
						}, 1.0f);
					// A bitmap returned directly goes through the same delayed fade-in as one
					// delivered to the callback.
					if(bitmap != null){
						new Handler().postDelayed(new Runnable() { // Handel定时任务
							@Override
							public void run() { // 运行逻辑方法
								RelativeLayout rl_adver = (RelativeLayout) findViewById(R.id.rl_adver);
								rl_adver.setVisibility(View.VISIBLE);
								iv_adver.setImageBitmap(bitmap);
								//透明度动画
								AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
								alpha.setDuration(500);// 设置动画持续时间
								alpha.setFillAfter(true);//停在结束位置不变更
								rl_adver.startAnimation(alpha);
							}
						}, 1000);								
					}
					//设置启动页广告点击响应
					iv_adver.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clicks do nothing without a link. Otherwise the countdown is
							// cancelled, the main screen is opened, and the link opens in
							// WebViewActivity on top of it.
							if(!StringUtil.isEmpty(adverVO.linkUrl)){
								adClicked = true;
								enterMainScreen();
								Intent webViewIntent = new Intent(SplashActivity.this, WebViewActivity.class);
								webViewIntent.putExtra("load_url", adverVO.linkUrl);
								startActivity(webViewIntent);
							}
						}
					});
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
