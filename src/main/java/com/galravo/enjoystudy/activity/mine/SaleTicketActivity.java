/*
 * Shows the student's coupon list. On creation it binds an adapter to an empty list and posts one
 * coupon-list request. The response reaches updateUi, which refills that same list in place and
 * then either refreshes the adapter or inflates an empty-state stub. It then counts coupons whose
 * status is 1 and broadcasts that count on the user-data update action. Request type 0 is the only
 * one sent and the only one handled.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CouponVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CouponListAdapter;
import unnamed.NetworkRequest;

public class SaleTicketActivity extends BaseActivity {

	private CouponListAdapter couponAdapter;
	
	/**
	 * Same list instance as the one given to couponAdapter, so it is cleared and refilled in place
	 * rather than replaced; a new list would leave the adapter showing the old one.
	 */
	private ArrayList<CouponVO> coupons;

	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_ticket);

		initView();
	}

	private void initView() {
		
		setNaviHeadTitle("优惠券");
		
		listView = (ListView)findViewById(R.id.lv);
		
		coupons = new ArrayList<CouponVO>();
		
		couponAdapter = new CouponListAdapter(SaleTicketActivity.this, coupons);
		
		listView.setAdapter(couponAdapter);
		
		// Row taps are accepted but have no effect.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long position) {
			}
		});		
		// Type 0 selects both the coupon-list endpoint in requestCouponList and the matching
		// branch in updateUi.
		requestCouponList(0);
	}
	
	/**
	 * Uses the base class's parameter bundle and default network handler, which hands the response
	 * back to updateUi with the same type; any type other than 0 sends nothing.
	 */
	protected void requestCouponList(int type) {
		NetworkRequest request = new NetworkRequest(this);
		Handler handler = getDefaultNetworkHandler();
		Bundle bundle = this.getParamsBundle();
		switch (type) {
		case 0:
			String url = host + "/v3/student/coupon/list";			
			request.setShowLoading(false);
			request.post(url, type, bundle, null, handler);
			break;			
		default:
			break;
		}
	}
	
	@Override
	protected void updateUi(BaseResult requestResult, int requestType, String url, Bundle params, String jsondata, boolean fromCache) {
		super.updateUi(requestResult, requestType, url, params, jsondata, fromCache);		
		try {
			JSONObject json = new JSONObject(jsondata);
			switch (requestType) {
			case 0:
				// Any status other than 200 leaves the list and views unchanged and sends no
				// broadcast.
				if (json.optInt("status") == 200) {
					// Cleared before refilling so a repeated response does not duplicate coupons.
					coupons.clear();
					JSONArray couponArray = json.optJSONObject("data").optJSONArray("couponList");
					for (int i = 0; i < couponArray.length(); i++) {
						coupons.add(CouponVO.buildFromJson(couponArray.optJSONObject(i)));						
					}
					// With no coupons the ViewStub with id empty is inflated to show the empty
					// state; otherwise the adapter redraws from the refilled list.
					if (coupons.size() == 0) {
						ViewStub emptyLayout = (ViewStub)findViewById(R.id.empty);
						emptyLayout.inflate();
					}
					else {
						couponAdapter.notifyDataSetChanged();		
					}
					
					// broadcast the number of coupons with status 1
					int count = 0;
					for (int i = 0; i < coupons.size(); i++) {
						if (coupons.get(i).status == 1) count++;
					}					
			        // The count travels as a string in content, with send_type 11 identifying this
			        // kind of update to receivers; for example, statuses 1, 0, 1 send "2".
			        Intent intent = new Intent("intent.action.update_userdata");
			        intent.putExtra("content", String.valueOf(count));
			        intent.putExtra("send_type", 11);
			        sendBroadcast(intent);
				}
				break;
			}
		} catch (JSONException e) {
			// Unparsable JSON is only logged and the screen keeps its current state.
			e.printStackTrace();
		}
	}

	
}
