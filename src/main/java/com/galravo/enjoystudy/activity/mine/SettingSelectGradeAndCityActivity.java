/*
 * Acts as a list picker for either a grade or a city, chosen by the "selectType" extra: "grade",
 * "recommend", "city" or "checkCity". waitForLocation fills itemNames from the selected city's
 * grades or from MyApplication's cityList, so a list position maps directly to an index in that
 * source list. A tap then posts the choice to savestudentinfo ("city", "grade"), returns the grade
 * to the caller ("recommend"), or saves the city locally and reopens the main frame ("checkCity").
 * When the "isLocation" extra is set, the base class's location callbacks setLocation and
 * onLocationTimeout fill in a tappable located-city row. selectedPosition is shared by the click
 * handler, requestSaveStudentInfo and updateUi.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.adapter.mine.SelectCityAndGradeAdapter;
import com.galravo.enjoystudy.base.BaseLocationActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CityVO;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IntentNavigator;
import unnamed.NetworkRequest;
import unnamed.PrefsStore;

public class SettingSelectGradeAndCityActivity extends BaseLocationActivity {
	private ListView listView;
	private SelectCityAndGradeAdapter adapter;

	private ArrayList<String> itemNames;
	private CityVO selectedCity;
	private int selectedPosition = 0;
	private String locationCity;
	private boolean cityOpened;
	public static String LOCATION_EXTRA = "isLocation";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// autoLocate is assigned before super.onCreate, so its value is already set while the base
		// class's onCreate runs.
		autoLocate = getIntent().getBooleanExtra(LOCATION_EXTRA, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_gradeandcity);
		waitForLocation();
	}

	@Override
	protected void setLocation(BDLocation mLocation) {
		super.setLocation(mLocation);
		// Returns early once the activity is finishing, so a late location result does not touch
		// the views.
		if (this == null || isFinishing()) {
			return;
		}
		// Example: if getCity is empty and getAddrStr is also empty, the row reads "定位失败".
		locationCity = mLocation.getCity();
		//城市名为空时改用另一字段
		if(TextUtils.isEmpty(locationCity)){
			locationCity=mLocation.getAddrStr();
		}
		if (TextUtils.isEmpty(locationCity)) {
			((TextView) findViewById(R.id.tvCityLocation)).setText("定位失败");
		} else {
			final TextView tv = (TextView) findViewById(R.id.tvCityLocation);
			// Only a supported city gets the darker colour and a click listener. A tap looks the
			// city up again by the displayed text and saves it.
			cityOpened = MyApplication.getInstance().isSupportedCity(
					locationCity);
			if (cityOpened) {
				//已开通城市
				tv.setTextColor(getResources().getColor(R.color.color_33));
				tv.setText(locationCity);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveCityAndFinish(MyApplication.getInstance()
								.findCityByName(tv.getText().toString()));
					}
				});
			} else {
				// An unsupported city gets the "(未开通)" suffix and no listener, so tapping it does
				// nothing.
				tv.setText(locationCity + "(未开通)");
			}
		}
	}

	@Override
	protected void onLocationTimeout() {
		super.onLocationTimeout();
		((TextView) findViewById(R.id.tvCityLocation)).setText("定位失败");
	}

	private void waitForLocation() {
		if (autoLocate) {
			findViewById(R.id.llLocationCity).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llLocationCity).setVisibility(View.GONE);
		}
		final String selectType = getIntent().getStringExtra("selectType");
		//检查城市是否做个注册城市
		if (selectType.equals("checkCity")) {
			String cacheCity = PrefsStore.getCircleValue(this, "city_check_cache");
			CityVO cityObj = new CityVO(cacheCity);
			if (cityObj.cityID == 0) {
				//查看是否检查到有已开通城市，否我则不可返回
				this.setNaviLeftButton(-1);
			}
		}
		String contentText = getIntent().getStringExtra("selectContent");

		// 选择年级
		if (selectType.equals("grade") || selectType.equals("recommend")) {
			String selectCity = getIntent().getStringExtra("city");
			findViewById(R.id.rl_title).setVisibility(View.GONE);
			setNaviHeadTitle("学生年级");

			itemNames = new ArrayList<String>();
			// Linear search by exact name. If nothing matches, the code below falls back to the
			// first city in cityList.
			for (int i = 0; i < MyApplication.getInstance().cityList.size(); i++) {

				if (MyApplication.getInstance().cityList.get(i).cityName
						.equals(selectCity)) {
					selectedCity = MyApplication.getInstance().cityList.get(i);
					break;
				}
			}

			if (selectedCity == null) {
				selectedCity = MyApplication.getInstance().cityList.get(0);
			}

			for (int i = 0; i < selectedCity.grades.size(); i++) {
				itemNames.add(selectedCity.grades.get(i).gradeName);
			}
		}
		// 选择城市
		else {
			// 开通城市列表
			if (selectType.equals("city") || selectType.equals("checkCity")) {
				findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
				setNaviHeadTitle("所在地区");
				itemNames = new ArrayList<String>();
				ArrayList<CityVO> openedCityList = MyApplication.getInstance().cityList;// 所有开通城市

				for (int i = 0; i < MyApplication.getInstance().cityList.size(); i++) {
					itemNames.add(MyApplication.getInstance().cityList.get(i).cityName);
				}
			}
		}
		listView = (ListView) findViewById(R.id.lv);
		// indexOf returns -1 when contentText is null or not in itemNames, and that -1 is passed
		// to the adapter as the initial position.
		adapter = new SelectCityAndGradeAdapter(this, itemNames,SelectCityAndGradeAdapter.SelectViewType.grade,
				itemNames.indexOf(contentText));
		//请参数城市无需选择文本框
		if (selectType.equals("checkCity")) {
			adapter.showCheckBox = false;
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The position indexes itemNames, which follows the order of cityList or
				// selectedCity.grades, so the same index is reused in the request and in updateUi.
				selectedPosition = position;
				// 城市
				if (selectType.equals("city")) {
					requestSaveStudentInfo(1);
				}
				//年级
				else if (selectType.equals("grade")) {
					requestSaveStudentInfo(0);
				} else if (selectType.equals("checkCity")) {
					saveCityAndFinish(MyApplication.getInstance().cityList.get(position));
				}
				// 推荐报考选择年级
				else if (selectType.equals("recommend")) {
					// The recommend case returns the grade object directly and makes no network
					// call.
					setResult(Activity.RESULT_OK,
							new Intent().putExtra("grade",selectedCity.grades.get(selectedPosition)));
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		final String selectType = getIntent().getStringExtra("selectType");
		// Repeats the cached-city check from waitForLocation, so Back is swallowed while no city
		// with a non-zero cityID is cached.
		if (selectType.equals("checkCity")) {
			String cacheCity = PrefsStore.getCircleValue(this, "city_check_cache");
			CityVO cityObj = new CityVO(cacheCity);
			if (cityObj.cityID == 0) {
				// 查询是否存在开通城市，若无则无需选择城市不可返回
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}

	}

	/* 保存座城市并结束 */
	private void saveCityAndFinish(CityVO mCity) {
		// Writes the same "city_check_cache" key that waitForLocation and onBackPressed read.
		PrefsStore.setCircleValue(this,
				"city_check_cache", mCity.toJson());
		// The global city is taken from findCityByName on the name, not from the mCity instance
		// passed in.
		MyApplication.getInstance().city = MyApplication.getInstance().findCityByName(mCity.cityName);
		finish();
		IntentNavigator.openMainFrame(this);
		// The broadcast is sent after finish and openMainFrame, with isShowProgress set to true.
		sendBroadcast(new Intent("updatae_data_by_city_change").putExtra("isShowProgress", true));
	}

	@Override
	protected void updateUi(BaseResult obj, int requestCode, final String url,
			final Bundle params, String resultJson, boolean isFromCache) {
		super.updateUi(obj, requestCode, url, params, resultJson, isFromCache);
		try {
			hideProgressBar();
			JSONObject json = new JSONObject(resultJson);
			if (json.optInt("status") != 200) {
				showToast(json.optString("message"));
			} else {
				// Both save requests use request code 0, so this branch does not check which kind
				// of save it was. It returns the chosen item's name with result code 10000.
				setResult(10000, new Intent().putExtra("contentText",itemNames.get(selectedPosition)));
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 保存学生信息
	protected void requestSaveStudentInfo(int requestType) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle params = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url = "";

		switch (requestType) {
			//年级
			case 0:
				if(selectedCity==null){
					showToast("您所选的城市暂未开放");
				}else{
					showProgressBar();
					url = host + "/v3/student/user/savestudentinfo";
					params.putString("json_prefixsaveType", "grade");
					// Sends the gradeID of the grade at selectedPosition as a string. Example:
					// gradeID 3 is sent as "3".
					params.putString("json_prefixsaveValue", selectedCity.grades.get(selectedPosition).gradeID+ "");
					request.setUseCache(false);
					request.post(url, 0, params, null, handler);
				}
				
				break;
				//城市
			case 1:
				showProgressBar();
				url = host + "/v3/student/user/savestudentinfo";
				params.putString("json_prefixsaveType", "city");
				// Uses cityList at the tapped position, which matches itemNames in the city list
				// mode.
				params.putString("json_prefixsaveValue",MyApplication.getInstance().cityList.get(selectedPosition).cityID+ "");
				request.setUseCache(false);
				request.post(url, 0, params, null, handler);
				break;
			default:
				break;
		}
	}
}
