/*
 * Lets the user pick coupons for an order. Course details from the intent are sent to the
 * order-coupon endpoint, and returned coupons are marked checked when their ID was passed in. Each
 * tap toggles a coupon, adjusts the running money total and recomputes which coupons can still be
 * combined. Compatibility uses each coupon's multiple and prime: checked multiples are folded into
 * totalMultiple, and an unchecked coupon stays selectable only while totalMultiple is divisible by
 * its prime. finish() is overridden so the selected IDs and amount go back as the result whenever
 * it runs.
 */
package com.galravo.enjoystudy.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CouponVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppInfoUtil;
import unnamed.NetworkRequest;
import unnamed.SaleTicketAdapter;

public class SelectSaleTicketActivity extends BaseActivity implements PullListView.PullListListener, SaleTicketAdapter.OnSelectClickListener {

	private PullListView listView;
	private SaleTicketAdapter adapter;
	private List<CouponVO> coupons;
	/**
	 * Pull-up loading is disabled and updateUi sets hasMore to false after each response, so
	 * pageIndex normally stays 1 and each response replaces the list.
	 */
	private boolean hasMore = true;
	private int pageIndex = 1;
	
	private long teacherId;
	private int courseType;
	private int subjectId;
	private long classCourseId;
	private double hourCount;
	private double amount;
	
	/**
	 * Checked coupons' multiples folded together with AppInfoUtil.add; 0 means nothing is checked,
	 * and then every coupon is selectable.
	 */
	private long totalMultiple = 0;
	
	/**
	 * IDs arrive in the intent and leave in the result from finish().
	 */
	private List<Long> selectedCouponIds = new ArrayList<Long>();
	
	/**
	 * Starts from the incoming couponAmount and moves by each coupon's money as coupons are
	 * toggled.
	 */
	private double selectedAmount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectsaleticket);
		this.coupons = new ArrayList<CouponVO>();
		this.teacherId = getIntent().getLongExtra("teacherID", 0);
		this.courseType = getIntent().getIntExtra("courseType", 0);
		this.subjectId = getIntent().getIntExtra("subjectID", 0);
		this.classCourseId = getIntent().getLongExtra("classCourseID", 0);
		this.hourCount = getIntent().getDoubleExtra("hourCount", 0);
		this.amount = getIntent().getDoubleExtra("amount", 0);
		// Copied into a List<Long> so contains and remove can work by value on the IDs.
		long[] couponsIds = getIntent().getLongArrayExtra("couponIDs");
		if (couponsIds != null) {
			this.selectedCouponIds = new ArrayList<Long>();
			for (int i = 0; i < couponsIds.length; i++) {
				this.selectedCouponIds.add(couponsIds[i]);
			}
		}
		if (selectedCouponIds == null)
			selectedCouponIds = new ArrayList<Long>();
		this.selectedAmount = getIntent().getDoubleExtra("couponAmount", 0);
		initView();
	}

	public void initView() {
		setNaviHeadTitle("优惠券");
		listView = (PullListView)findViewById(R.id.listview);
		adapter = new SaleTicketAdapter(this, coupons, this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);//不允许上拉加载更多
        listView.setPullRefreshEnable(true);//允许下拉刷新
        listView.supportAutoLoad(false);  
        listView.setPullListViewListener(this);
        this.setPullListView(listView);
        showProgressBar();
		this.requestCouponList();
	}

	public void requestCouponList() {
		try {
			NetworkRequest request = new NetworkRequest(this);
			Bundle bundle = getParamsBundle();
			bundle.putLong("json_prefixteacherID", teacherId);
			bundle.putInt("json_prefixcourseType", courseType);
			
			// Course type 2 sends classCourseID; any other type sends subjectID instead.
			if (courseType == 2) {
				bundle.putLong("json_prefixclassCourseID", classCourseId);
			}
			else {
				bundle.putInt("json_prefixsubjectID", subjectId);
			}
			bundle.putDouble("json_prefixhourCount", hourCount);
			bundle.putDouble("json_prefixamount", amount);
			
			String url = host + "/v3/student/coupon/ordercouponlist";
			Handler handler = getDefaultNetworkHandler();
			request.setShowLoading(false);
			request.get(url, 0, bundle, null, handler);
		} catch (Exception e) {	
			hideProgressBar();
			finishLoading();
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		this.hasMore = true;
		this.pageIndex = 1;
		requestCouponList();
	}

	@Override
	public void onLoadMore(int type) {
		if (!hasMore) {
			finishLoading();
		} 
		else {
			// Advances the page only when some coupons are already shown.
			if (coupons != null && coupons.size() > 0) {
				++ pageIndex;
				requestCouponList();
			}
		}
	}
	
	public void finishLoading() {
		// Posted to the list view so the indicator changes run on its thread after the current
		// work.
		listView.post(new Runnable() {
			@Override
			public void run() { 
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				listView.notifyLoadMore(hasMore);				
			}
		});
	}

	@Override
	protected void updateUi(BaseResult requestResult, int requestType, String url, Bundle params, String jsondata, boolean fromCache) {
		super.updateUi(requestResult, requestType, url, params, jsondata, fromCache);
		hideProgressBar();
		switch (requestType) {
		case 0:
	        // Set before parsing so finishLoading reports no more pages for this response.
	        this.hasMore = false;
			try {
				JSONObject jo = new JSONObject(jsondata);
				if (jo.optInt("status") == 200) {
					// The first page replaces the list; later pages would be appended.
					if (this.pageIndex == 1) coupons.clear();
					JSONArray a = jo.optJSONObject("data").optJSONArray("couponList");
					// A missing couponList is treated as zero coupons.
					int l = a == null ? 0 : a.length();
					if (l > 0) {
						for (int i = 0; i < a.length(); i++) {
							CouponVO couponVO = CouponVO.buildFromJson(a.optJSONObject(i));
							// Restores earlier choices; if ID 42 was passed in, coupon 42 arrives
							// checked.
							if (selectedCouponIds != null && selectedCouponIds.size() > 0) {
								if (selectedCouponIds.contains(couponVO.couponID)) couponVO.isCheck = true;
							}
							coupons.add(couponVO);
						}	
					}
					
					// Recomputed over the whole list because checked flags were just rebuilt from
					// the IDs.
					totalMultiple = calculateMultiple(coupons);
					
					updateSelectable();
					
					adapter.notifyDataSetChanged();
					
					if (coupons != null && coupons.size() > 0) {
						this.findViewById(R.id.empty).setVisibility(View.GONE);
					}
					else {
						this.findViewById(R.id.empty).setVisibility(View.VISIBLE);
					}
				}
				else {
					this.showToast(jo.optString("message"));
				}
			} catch (Exception e) {	
				e.printStackTrace();
			}
			// Runs after success, a server error message or an exception alike.
			finishLoading();			
		    break;
		}
	}
	
	/**
	 * Folds each checked coupon's multiple into a result that starts at 0 using AppInfoUtil.add; a
	 * null or empty list returns 0.
	 */
	public long calculateMultiple(List<CouponVO> cs) {
		long result = 0;
		if (cs != null && cs.size() > 0) {
			for (int i = 0; i < cs.size(); i++) {
				if (cs.get(i).isCheck) {
				   result = AppInfoUtil.add(result, cs.get(i).multiple);
				}
			}
		}
		return result;
	}
	
	@Override
	public void onSelect(int position, CouponVO cvo) {
		if (cvo.isCheck) {
			// Unchecking recomputes totalMultiple from the remaining checked coupons. Long.valueOf
			// makes remove match by value instead of treating the ID as a list index.
			selectedAmount = selectedAmount - cvo.money;
			this.selectedCouponIds.remove(Long.valueOf(cvo.couponID));
			this.coupons.get(position).isCheck = false;		
			totalMultiple = calculateMultiple(coupons);
			updateSelectable();
			adapter.notifyDataSetChanged();
		}
		else {
			// Checking folds the new coupon's multiple into the current total incrementally.
			selectedAmount = selectedAmount + cvo.money;
			selectedCouponIds.add(cvo.couponID);
			this.coupons.get(position).isCheck = true;
			totalMultiple = AppInfoUtil.add(totalMultiple, cvo.multiple);
			updateSelectable();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Checked coupons always stay selectable so they can be unchecked. For example, with
	 * totalMultiple 6, an unchecked coupon with prime 3 stays selectable and one with prime 5 does
	 * not.
	 */
	public void updateSelectable() {
		if (coupons != null && coupons.size() > 0) {
			for (CouponVO cvo : coupons) {
				if (totalMultiple == 0) {
					cvo.isCanSelect = true;
				}
				else {
					if (cvo.isCheck) {
						cvo.isCanSelect = true;
					}
					else {
						if (totalMultiple % cvo.prime == 0) 
							cvo.isCanSelect = true;
						else 
							cvo.isCanSelect = false;
					}
				}			
			}
		}
	}
	
	@Override
	public void finish() {		
		Intent data = new Intent();
		if (selectedCouponIds == null) selectedCouponIds = new ArrayList<Long>();
		long[] couponsIds = new long[selectedCouponIds.size()];
		for (int i = 0; i < selectedCouponIds.size(); i++) {
			couponsIds[i] = selectedCouponIds.get(i);
		}
		data.putExtra("couponIDs", couponsIds);
		data.putExtra("couponAmount", this.selectedAmount);
		// RESULT_OK is returned even when the selection did not change.
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}
}
