/*
 * Shows a paged list of posts under one tag, loaded from the tag-detail endpoint, with an optional
 * header for the tag name and counts, and lets a logged-in user like or unlike a post. onCreate
 * registers the broadcast receiver and calls initData, which builds the adapter and loads page 1.
 * loadTopicList sends request type 0, saveThreadUp sends type 1, and updateUi handles both
 * replies. The fields page and hasMore are shared by refresh, load-more, reply handling and the
 * receiver: a new-post broadcast restarts from page 1, and a "datachange" broadcast patches one
 * list item in place.
 */
package com.galravo.enjoystudy.activity.honey;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.TagDetailVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.IntentNavigator;
import unnamed.NetworkRequest;
import unnamed.TeacherDynamicAdapter;

/**
 * 蜂蜜罐-》 话题界面
 */
public class HoneyTopicActivity extends BaseActivity implements
		PullListView.PullListListener {
	private PullListView listView;
	private ArrayList<TeacherDetailVO.TeacherDynamicVO> dynamicList;
	private TeacherDynamicAdapter adapter;

	/**
	 * The server's isMore flag from the last page; 0 means no further page exists, and onLoadMore
	 * then only stops the spinners.
	 */
	private int hasMore;
	/**
	 * One-based page number sent as "p"; it is advanced before a load-more request and stepped
	 * back when that request fails.
	 */
	private int page = 1;
	private View headerView;
	private TextView titleView;
	private TextView topicNumView;
	private TextView discussNumView;
	private Activity activity;
	private long tagId;
	private TagDetailVO tagDetail;

	// 如果已经赞 点击一下取消
	private TeacherDetailVO.TeacherDynamicVO selectedDynamic;
	/**
	 * State sent with the like request: 1 to like, 0 to unlike. If isUped is neither 0 nor 1, the
	 * previous value is kept.
	 */
	int upState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_honey_topic);
		initHeader();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter
				.addAction("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity");
		myIntentFilter.addAction("datachange");
		registerReceiver(dataReceiver, myIntentFilter);
		initData();
	}

	private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if ("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity".equals(intent
					.getAction())) {
				// Sent by the post screen after a successful save; resetting page to 1 makes
				// updateUi clear the list and reload it with the new post.
				hasMore = 0;
				page = 1;
				loadTopicList(0);
			} else if ("datachange".equals(intent.getAction())) {
				// Extras that are missing default to 0, so such a broadcast can only match an item
				// whose threadID is 0.
				long threadID = intent.getLongExtra("threadID", 0);
				String content = intent.getStringExtra("content");
				ArrayList<String> picList = intent.getStringArrayListExtra("picList");
				int commentCount = intent.getIntExtra("commentCount", 0);
				int isUped = intent.getIntExtra("isUped", 0);
				int upCount = intent.getIntExtra("upCount", 0);

				if (dynamicList == null || dynamicList.size() <= 0) {
					return;
				}

				for (TeacherDetailVO.TeacherDynamicVO teacherDynamicVO : dynamicList) {
					if (teacherDynamicVO.threadID == threadID) {
						teacherDynamicVO.content = content;
						// Pictures are replaced only when the extra is present; the counts and
						// like state are always overwritten.
						if (picList != null) {
							teacherDynamicVO.pics = picList;
						}
						teacherDynamicVO.commentCount = commentCount;
						teacherDynamicVO.isUped = isUped;
						teacherDynamicVO.upCount = upCount;
						break;
					}

				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void initData() {
		tagId = getIntent().getLongExtra("tagID", 0);
        // A value of 1 titles the page as the followed list with no post button, but updateUi may
        // still show the button later from isAllowPost.
        int isMyFollow = getIntent().getIntExtra("isMyFollow", 0);
        if (isMyFollow == 1) {
            setNaviHeadTitle("我的关注");
        } else {
            setNaviHeadTitle("话题");
            setNaviRightButton("发帖");
        }

		listView = (PullListView) findViewById(R.id.lv);
		listView.setPullRefreshEnable(true);// 可刷新
		listView.supportAutoLoad(true); // 支持自动加载
		listView.setPullLoadEnable(true);// 可加载更多
		listView.setPullListViewListener(this);
		dynamicList = new ArrayList<TeacherDetailVO.TeacherDynamicVO>();
		// The adapter shares dynamicList, so changes made to that list appear after
		// notifyDataSetChanged.
		adapter = new TeacherDynamicAdapter(this, dynamicList, listView,
				1);
		adapter.setOnItemClickListener(new TeacherDynamicAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, TeacherDetailVO.TeacherDynamicVO teacherDynamicVO) {
				if (teacherDynamicVO == null) {
					return;
				}

				if (isLogin()) {
					selectedDynamic = teacherDynamicVO;
					// Flips the current state: a liked item (1) sends 0, and an unliked item (0)
					// sends 1.
					if (selectedDynamic.isUped == 1) {
						upState = 0;
					} else if (selectedDynamic.isUped == 0) {
						upState = 1;
					}
					saveThreadUp(selectedDynamic.threadID, upState);
				} else {
					redirectToLoginInput();
				}
			}
		});

		showProgressBar();
		loadTopicList(0);
	}

	/**
	 * 点赞
	 *
	 * @param threadID
	 * @param isUp
	 */
	public void saveThreadUp(long threadID, int isUp) {
		try {
			Bundle bundleParams;
			showProgressBar();
			NetworkRequest request = new NetworkRequest(this);
			bundleParams = getParamsBundle();
			// updateUi reads these same concatenated keys back from param to find the thread and
			// the state that were sent.
			bundleParams.putLong("json_prefix" + "threadID", threadID);
			bundleParams.putInt("json_prefix" + "isUp", isUp);
			String url = host + "/v3/find/savethreadup";
			request.post(url, 1, bundleParams, null,
					getDefaultNetworkHandler());
		} catch (Exception e) {
			hideProgressBar();
			e.printStackTrace();
		}
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		if (isLogin()) {
			// Passes tagId, so the new post is saved under this tag.
			IntentNavigator.openNewHoneyInput(this,tagId);
		}else {
			redirectToLoginInput();
		}
	}

	/**
	 * 初始化头部
	 */
	private void initHeader() {
		// Inflated once; it is attached to the list only on a page-1 reply whose isShowHead is 1.
		headerView = View.inflate(activity, R.layout.header_honey_topic, null);
		discussNumView = (TextView) headerView.findViewById(R.id.tv_discuss_people_num);
		titleView = (TextView) headerView.findViewById(R.id.tv_topic_title);
		topicNumView = (TextView) headerView.findViewById(R.id.tv_topic_num);
	}

	@Override
	protected void onDestroy() {
		if (dataReceiver != null) {
			try {
				unregisterReceiver(dataReceiver);
			} catch (Exception e) {

			}
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// A pull-to-refresh restarts paging, and the page-1 reply replaces the list.
		hasMore = 0;
		page = 1;
		loadTopicList(0);
	}

	@Override
	public void onLoadMore(int type) {
		if (hasMore == 0) {
			finishLoading();
		} else {
			// Example: on page 2 with hasMore 1, this requests page 3; if the reply fails,
			// updateUi sets page back to 2.
			page += 1;
			loadTopicList(0);
		}
	}

	private void finishLoading() {
		// Posted to the list's message queue, so the refresh and load-more footers are stopped on
		// the UI thread; load-more stays enabled only while hasMore is not 0.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setRefreshTime("刚刚"); // 设置刷新时间
				listView.notifyLoadMore(hasMore == 0 ? false : true);
			}

		});
	}

	/**
	 * Only type 0 sends a request; any other type does nothing. Caching is off, so every page
	 * comes from the server.
	 */
	protected void loadTopicList(int type) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		Handler handler = getDefaultNetworkHandler();

		switch (type) {
		case 0:
			bundle.putString("tagID", tagId + "");
			bundle.putString("p", String.valueOf(page));
			String url = host + "/v3/find/tagdetail";
			request.setCacheEnabled(false);
			request.get(url, type, bundle, null, handler);
			break;
		default:
			break;
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int requestType, String url, Bundle param, String result,
							boolean isCache) {
		super.updateUi(baseResult, requestType, url, param, result, isCache);
		try {
			JSONObject json = new JSONObject(result);
			switch (requestType) {
			case 0:
				hideProgressBar();
				if (json.optInt("status") == 200) {
					// Page 1 replaces the list instead of adding to it, so a refresh does not
					// duplicate posts.
					if (page == 1) {
						dynamicList.clear();
					}

					JSONObject dataJson = json.optJSONObject("data");
					if (dataJson.optInt("isAllowPost") == 1) {
						setNaviRightButton("发帖");
					} else {
						setNaviRightButton("");
					}
					tagDetail = TagDetailVO.buildFromJson(dataJson);
					hasMore = dataJson.optInt("isMore");
					String teacherHeadPic = dataJson.optString("teacherHeadPic");
					String teacherName = dataJson.optString("teacherName");
					JSONArray threadArray = dataJson.optJSONArray("threadList");
					// Every post takes the teacher name and head picture from the page level of
					// the reply.
					for (int i = 0; i < threadArray.length(); i++) {
						TeacherDetailVO.TeacherDynamicVO dynamic = TeacherDetailVO.TeacherDynamicVO
								.buildFromJson(threadArray.optJSONObject(i));
						dynamic.teacherName = teacherName;
						dynamic.teacherheadPic = teacherHeadPic;
						dynamicList.add(dynamic);
					}
					titleView.setText("#" + tagDetail.tagName + "#");
					topicNumView.setText(getString(R.string.honey_topic_num, tagDetail.threadCount));
					discussNumView.setText(getString(R.string.honey_discuss_num, tagDetail.commentCount));
					if (page == 1) {
						// The header is added only while the list has fewer than two header views,
						// so repeated page-1 loads do not stack it.
						if (tagDetail.isShowHead == 1 && listView.getHeaderViewsCount() < 2) {
							listView.addHeaderView(headerView);
						}
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					if (tagDetail.isAllowPost == 1) {
						setNaviRightButton("发帖");
					} else {
						setNaviRightButton("");
					}
					adapter.setTagId(tagId);
					finishLoading();
				} else {
					// On a failed load-more the page number steps back, so the next attempt asks
					// for the same page again.
					if (page > 1) {
						page -= 1;
					}
					showToast(json.optString("message"));
					finishLoading();
				}
					break;
			case 1:
				hideProgressBar();
				if (json.optInt("status") == 200) {
					// The reply applies to the thread and state its own request sent.
					TeacherDetailVO.TeacherDynamicVO target = null;
					for (TeacherDetailVO.TeacherDynamicVO dynamic : dynamicList) {
						// There is no break, so if two items share the threadID, the last one is
						// updated.
						if (dynamic.threadID == param.getLong("json_prefixthreadID")) {
							target = dynamic;
						}
					}
					int sentState = param.getInt("json_prefixisUp");
					if (target != null) {
						// sentState 1 adds one like and 0 removes one. isUped then takes the
						// state that was just sent.
						if (sentState == 1) {
							target.upCount++;
						} else if (sentState == 0) {
							target.upCount--;
						}
						target.isUped = sentState;
						target.isUpChanged = true;
					}

					adapter.notifyDataSetChanged();
				} else {
					showToast(json.optString("message"));
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideProgressBar();
			// A reply that cannot be parsed on a list load also steps the page back and stops the
			// spinners.
			if (requestType == 0 && page > 1) {
				page -= 1;
			}
			finishLoading();
		}
	}
}
