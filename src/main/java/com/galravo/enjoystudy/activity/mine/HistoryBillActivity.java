/*
 * Shows the student's bills in a paged pull-to-refresh list, filtered by three conditions. Each
 * filter button builds a popup whose first entry is "全部", followed by names from MyApplication's
 * lists. Choosing an entry sets the matching field and restarts from page 1. loadBills always
 * sends the current page and all three filters, so paging keeps whatever filter is in force.
 * updateUi appends or replaces bills, shows the total count and resets the list indicators.
 */
package com.galravo.enjoystudy.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.BillMonthVO;
import com.galravo.enjoystudy.vo.BillServiceTypeVO;
import com.galravo.enjoystudy.vo.BillStatusVO;
import com.galravo.enjoystudy.vo.BillVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BillListAdapter;
import unnamed.NetworkRequest;

/**
 * 历史账单：按月份、交易类型、账单状态筛选账单（筛选项来自基础数据 billingMonthList、
 * billingServiceTypeList、billingStatusList），显示结果条数。
 */
public class HistoryBillActivity extends BaseActivity implements PullListView.PullListListener {

	private ArrayList<BillVO> billList = new ArrayList<BillVO>();
	private BillListAdapter billAdapter;
	private PullListView billListView;
	private TextView timeText, typeText, statusText, resultText;
	private PopupWindow searchPopup;

	/**
	 * Non-zero means more pages exist; set from each successful response.
	 */
	private int hasMore = 0;
	/**
	 * Next page to request; bumped before a load-more and rolled back on failure.
	 */
	private int pageIndex = 1;
	/** 筛选条件，初始为全部（"" / -1） */
	private String month = "";
	private int billingType = -1;
	private int status = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_bill);
		setNaviHeadTitle("历史账单");
		timeText = (TextView) findViewById(R.id.tv_search_time);
		typeText = (TextView) findViewById(R.id.tv_search_type);
		statusText = (TextView) findViewById(R.id.tv_search_status);
		resultText = (TextView) findViewById(R.id.tv_search_result);
		billListView = (PullListView) findViewById(R.id.lv);
		billAdapter = new BillListAdapter(this, billList, billListView);
		billListView.setAdapter(billAdapter);
		billListView.setPullLoadEnable(true);
		billListView.setPullRefreshEnable(true);
		billListView.supportAutoLoad(true);
		billListView.setPullListViewListener(this);

		showProgressBar();
		loadBills();
	}

	/** 按月份筛选 */
	public void onSearchTimeClick(View v) {
		// Names follow the order of billMonthList, so popup position n maps to list entry n-1.
		ArrayList<String> names = new ArrayList<String>();
		names.add("全部");
		for (BillMonthVO vo : MyApplication.getInstance().billMonthList) {
			names.add(vo.monthName);
		}
		showSearchPopup(v, names, 0);
	}

	/** 按交易类型筛选 */
	public void onSearchTypeClick(View v) {
		ArrayList<String> names = new ArrayList<String>();
		names.add("全部");
		for (BillServiceTypeVO vo : MyApplication.getInstance().billServiceTypeList) {
			names.add(vo.billingTypeName);
		}
		showSearchPopup(v, names, 1);
	}

	/** 按账单状态筛选 */
	public void onSearchStatusClick(View v) {
		ArrayList<String> names = new ArrayList<String>();
		names.add("全部");
		for (BillStatusVO vo : MyApplication.getInstance().billStatusList) {
			names.add(vo.statusText);
		}
		showSearchPopup(v, names, 2);
	}

	/**
	 * searchType: 0 月份，1 交易类型，2 账单状态；第一项"全部"取消该条件。选中一项后从第一页重新加载。
	 */
	private void showSearchPopup(View anchor, final ArrayList<String> names, final int searchType) {
		View view = View.inflate(this, R.layout.popu_search_history_bill, null);
		ListView listView = (ListView) view.findViewById(R.id.lv);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyApplication app = MyApplication.getInstance();
				if (searchType == 0) {
					// Position 0 is "全部" and clears the condition; position 3 picks billMonthList
					// entry 2.
					month = position == 0 ? "" : app.billMonthList.get(position - 1).month;
					timeText.setText(names.get(position));
				} else if (searchType == 1) {
					billingType = position == 0 ? -1 : app.billServiceTypeList.get(position - 1).billingType;
					typeText.setText(names.get(position));
				} else {
					status = position == 0 ? -1 : app.billStatusList.get(position - 1).status;
					statusText.setText(names.get(position));
				}
				// The field is set before reloading, so the new request already carries the chosen
				// filter.
				searchPopup.dismiss();
				showProgressBar();
				onRefresh();
			}
		});
		// Focusable, so a touch outside or the back key dismisses it; a new window is made on each
		// click.
		searchPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		searchPopup.showAsDropDown(anchor);
	}

	protected void loadBills() {
		NetworkRequest request = new NetworkRequest(this);
		Bundle params = getParamsBundle();
		params.putString("p", "" + pageIndex);
		params.putString("month", month);
		// Numeric filters go out as strings; -1 means no condition.
		params.putString("billingType", "" + billingType);
		params.putString("status", "" + status);
		request.setUseCache(false);
		request.sendRequest(host + "/v3/student/billing/list", 0, params, null, getDefaultNetworkHandler());
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadBills();
	}

	@Override
	public void onLoadMore(int type) {
		// With no further pages, only the indicators are stopped and no request is sent.
		if (hasMore == 0) {
			finishRefreshAndLoad();
		} else {
			pageIndex++;
			loadBills();
		}
	}

	private void finishRefreshAndLoad() {
		billListView.stopRefresh();
		billListView.stopLoadMore();
		billListView.notifyLoadMore(hasMore != 0);
	}

	@Override
	protected void updateUi(BaseResult result, int flag, String url, Bundle params, String jsonResult,
			boolean fromCache) {
		super.updateUi(result, flag, url, params, jsonResult, fromCache);
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(jsonResult);
			if (json.optInt("status") == 200) {
				// Page 1 replaces the list, so a filter change or a pull shows only the new
				// results.
				if (pageIndex == 1) {
					billList.clear();
				}
				JSONObject data = json.optJSONObject("data");
				hasMore = json.optInt("isMore");
				JSONArray billArray = data.optJSONArray("billingList");
				for (int i = 0; i < billArray.length(); i++) {
					billList.add(BillVO.buildFromJson(billArray.optJSONObject(i)));
				}
				// totalCount is the server's total for the filter, not the number of rows loaded
				// so far.
				resultText.setText("共" + data.optInt("totalCount") + "条账单");
				billAdapter.notifyDataSetChanged();
			} else {
				// If page 2 fails, pageIndex returns to 1 and the next load-more asks for page 2
				// again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				showToast(json.optString("message"));
			}
		} catch (JSONException e) {
			if (pageIndex > 1) {
				pageIndex--;
			}
			e.printStackTrace();
		}
		// Runs after every response, success or failure.
		finishRefreshAndLoad();
	}
}
