/*
 * Lists join requests with pull-to-refresh and paging, and lets each request be accepted or
 * ignored, or all of them cleared. loadRequests fetches page pageNo (flag 0). dealApply (flag 1)
 * and ignoreAll (flag 3) post to one endpoint with dealType 1, 2 or 3. updateUi branches on the
 * flag. processing and clickedPosition allow one accept or ignore at a time and tell the flag-1
 * reply which row to mark.
 */
package com.galravo.enjoystudy.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.GroupRequestVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GroupRequestAdapter;
import unnamed.NetworkRequest;

public class GroupRequestActivity extends BaseActivity implements PullListView.PullListListener{

	private PullListView listView;
	private GroupRequestAdapter adapter;
	private ArrayList<GroupRequestVO> requests;
	/**
	 * Copied from the last page's isMore; 0 disables load-more.
	 */
	private int hasMore;
	private int pageNo=1;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initViews();
	}

	private void initViews(){
		setNaviHeadTitle("加群请求");
		setNaviRightButton("清空");
		listView = (PullListView) findViewById(R.id.lv);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.supportAutoLoad(true);
		listView.setPullListViewListener(this);
		setPullListView(listView);

		requests = new ArrayList<GroupRequestVO>();
		adapter = new GroupRequestAdapter(this,requests,listView);
		adapter.setListener(new GroupRequestAdapter.GroupRequestListener() {
			@Override
			public void onIgnore(GroupRequestVO vo, int position) {
				// While a previous accept or ignore awaits its reply, further taps only show a
				// toast.
				if(processing){
					showToast("正在处理上一次的请求,请稍候");
				}else{
					processing = true;
					clickedPosition = position;
					showProgressBar();
					dealApply(2,vo.applyID);
				}
			}
			
			@Override
			public void onAccept(GroupRequestVO vo, int position) {
				if(processing){
					showToast("正在处理上一次的请求,请稍候");
				}else{
					processing = true;
					clickedPosition = position;
					showProgressBar();
					dealApply(1,vo.applyID);
				}
			}
		});
		listView.setAdapter(adapter);
		loadRequests(0);
	}
	
	@Override
	public void onRightNaviBtnClick(View v){
		ignoreAll();
	}

	protected void loadRequests(int requestType){
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();
		String url;
		// Only type 0 is handled; any other value sends nothing.
		switch(requestType){
			case 0:
				bundle.putString("p",String.valueOf(pageNo));
				url = host + "/v3/message/groupapplylist";
				request.setUseCache(false);
				request.get(url,0,bundle,null,handler);
				break;
		}
	}
	
	/**
	 * opType 1 accepts and 2 ignores; the reply's branch reads the same value back from the
	 * bundle.
	 */
	protected void dealApply(int opType,long applyID){
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		bundle.putInt("json_prefix" + "dealType",opType);
		bundle.putLong("json_prefix" + "applyID", applyID);
		Handler handler = getDefaultNetworkHandler();
		String url;
		url = host + "/v3/message/savegroupapplydeal";
		request.setUseCache(false);
		request.post(url,1,bundle,null,handler);
	}
	
	/**
	 * dealType 3 with no applyID; on success the whole list is cleared locally.
	 */
	protected void ignoreAll(){
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		bundle.putInt("json_prefix" + "dealType", 3);
		Handler handler = getDefaultNetworkHandler();
		String url;
		url = host + "/v3/message/savegroupapplydeal";
		request.setUseCache(false);
		request.post(url,3,bundle,null,handler);
	}

	@Override
	protected void updateUi(BaseResult baseResult,int flag,String url,Bundle bundle,String jsonResult,boolean fromCache){
		super.updateUi(baseResult,flag,url,bundle,jsonResult,fromCache);
		JSONObject json=null;
		try{
			json=new JSONObject(jsonResult);
			switch(flag){
				case 0:
					
					if(json.optInt("status") == 200){
						JSONObject dataJson=json.optJSONObject("data");
						// Page 1 replaces the list and later pages append. For example, onRefresh
						// sets pageNo to 1 and clears it, then onLoadMore raises pageNo to 2 and
						// appends.
						if(pageNo==1)requests.clear();
						hasMore = dataJson.optInt("isMore");
						JSONArray groupApplyArray = dataJson.optJSONArray("groupApplyList");
						for(int i=0;i<groupApplyArray.length();i++){
							requests.add(GroupRequestVO.buildFromjson(groupApplyArray.optJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
						
					}else{
						showToast(json.optString("message"));
					}
					stopListLoading();
					break;
				case 1:
					hideProgressBar();
					if(json.optInt("status") == 200){
						// The request bundle is passed back here, so the operation is recovered
						// without extra state.
						int optType = bundle.getInt("json_prefix"+"dealType");
						if(optType==2){
							requests.get(clickedPosition).status=2;
							requests.get(clickedPosition).statusText="已忽略";
						}else if(optType ==1){
							requests.get(clickedPosition).status=1;
							requests.get(clickedPosition).statusText="已通过";
						}
						adapter.notifyDataSetChanged();
					}else{
						showToast(json.optString("message"));
					}
					processing=false;
					break;
				case 3:
					if(json.optInt("status") == 200){
						requests.clear();
						adapter.notifyDataSetChanged();
					}else{
						showToast(json.optString("message"));
					}
					break;
			}
		}catch(JSONException e){
			e.printStackTrace();
			// On a parse failure it resets the spinner and the processing lock, or the list
			// loading, so the user can retry.
			if(flag==1){
				hideProgressBar();
				processing=false;
			}else if(flag==0){
				stopListLoading();
			}
		}
	}
	

	@Override
	public void onRefresh(){
		pageNo=1;
		loadRequests(0);
	}

	private void stopListLoading(){
		listView.post(new Runnable(){
			public void run(){
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚");
				// Runs on the list's thread via post; load-more stays enabled only while hasMore
				// is non-zero.
				listView.notifyLoadMore(hasMore != 0);
			}
		});
	}

	@Override
	public void onLoadMore(int type){
		// With no more pages it just ends the loading indicator without a request.
		if(hasMore==0){
			stopListLoading();
		}else{
			pageNo++;
			loadRequests(0);
		}
	}
	boolean processing=false;
	int clickedPosition;
}
