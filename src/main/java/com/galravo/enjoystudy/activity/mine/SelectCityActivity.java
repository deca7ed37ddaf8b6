/*
 * Registration step where the user picks a city. City names are copied from the application-wide
 * city list into the adapter, and a tap marks exactly one row in the adapter's selected array. The
 * right navigation button sends the registration request, combining fields carried in from earlier
 * steps with the chosen city's ID. A 200 response opens the success screen with the city name and
 * the same parameters and closes this one; any other status shows the server's message.
 * selectedIndex is shared by the click handler, the request and the response, and indexes both
 * cityNames and MyApplication's cityList.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.adapter.mine.SelectCityAndGradeAdapter;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.RegisterTransmitParamsVO;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkRequest;
import unnamed.StringUtil;

public class SelectCityActivity extends BaseActivity {

	private RegisterTransmitParamsVO registerParams;
	
	private ArrayList<String> cityNames;
	
	/**
	 * Starts at 0, so pressing the next button without tapping a row registers with the first
	 * city.
	 */
	private int selectedIndex = 0;
	
	private ListView listView;
	private SelectCityAndGradeAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);

		initView();
	}

	private void initView() {
		
		setNaviHeadTitle("选择所在城市");
		setNaviRightButton("下一步");
		
		// Holds the phone, passwords, regcode and optional coupon code from earlier screens; it is
		// read for the request and passed on unchanged to the success screen.
		registerParams = (RegisterTransmitParamsVO)getIntent().getSerializableExtra("registertransmitparams");
		
		cityNames = new ArrayList<String>();
		// Copied in the same order, so index i in cityNames and in cityList refers to the same
		// city.
		for (int i = 0; i < MyApplication.getInstance().cityList.size(); i++) {
			cityNames.add(MyApplication.getInstance().cityList.get(i).cityName);
		}
		
		listView = (ListView)findViewById(R.id.lv);		 
		
		adapter = new SelectCityAndGradeAdapter(this, cityNames, SelectCityAndGradeAdapter.SelectViewType.city, 0);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long position) {
				selectedIndex = index;
				// Sets true only at the tapped index and false everywhere else; tapping row 2 of 4
				// gives false, false, true, false, and notifyDataSetChanged redraws the marks.
				for (int i = 0; i < adapter.getSelected().length; i++) {
					if (index == i) {
						adapter.getSelected()[i] = true;
					}
					else {
						adapter.getSelected()[i] = false;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});		
	}
	
	@Override
	public void onRightNaviBtnClick(View view) {
		requestRegister(0);
	}
	
	@Override
	protected void updateUi(BaseResult requestResult, int requestType, String url, Bundle params, String jsondata, boolean fromCache) {
		super.updateUi(requestResult, requestType, url, params, jsondata, fromCache);		
		try {
			JSONObject json = new JSONObject(jsondata);
			switch (requestType) {
			case 0:
				// Hidden before the status check so the progress bar from requestRegister goes
				// away on both success and error.
				hideProgressBar();
				if (json.optInt("status") == 200) {
					
					Intent registerSuccess = new Intent(SelectCityActivity.this, RegisterSuccessActivity.class);
					// The name is looked up with selectedIndex at response time.
					registerSuccess.putExtra("city", cityNames.get(selectedIndex));
					registerSuccess.putExtra("registertransmitparams", registerParams);
					startActivity(registerSuccess);
					// Closed so that going back from the success screen does not return here.
					finish();
				}
				else{
					showToast(json.optString("message"));
				}
				break;
			}
		} catch (JSONException e) {
			// On an unparsable response the progress bar is hidden and a generic failure toast is
			// shown.
			e.printStackTrace();
			hideProgressBar();
			showToast("请求失败");
		}
	}
	
	protected void requestRegister(int type) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = this.getParamsBundle();
		Handler handler = this.getDefaultNetworkHandler();
		String url;
		switch (type) {
		case 0:
			showProgressBar();
			bundle.putString("json_prefixphone", registerParams.phonenumber);
			bundle.putString("json_prefixpassword1", registerParams.password1);
			bundle.putString("json_prefixpassword2", registerParams.password2);
			// The coupon code is added only when non-empty; otherwise the field is left out of the
			// request.
			if (!StringUtil.isEmpty(registerParams.couponCode)) {
				bundle.putString("json_prefixcouponCode", registerParams.couponCode);
			}
			bundle.putString("json_prefixregcode", registerParams.regcode);
			// The city ID comes from cityList at the same selectedIndex that names the city on
			// success.
			bundle.putInt("json_prefixcityID", MyApplication.getInstance().cityList.get(selectedIndex).cityID);
			
			url = host + "/v3/student/user/register";
			request.setShowLoading(false);
			// Registration is sent with get, unlike the coupon list's post.
			request.get(url, type, bundle, null, handler);
			break;
		}
	}
}
