/*
 * Lists course comments using the BaseListFragment flow: request type 0 sends a JSON request
 * carrying the teacherId from the activity's intent, parseItems turns the reply's "list" array
 * into CommentVOs, and CommentAdapter renders them. initViews seeds ten blank placeholder items.
 * Tapping an item whose typeShow is 2 opens the comment-show screen.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.galravo.enjoystudy.vo.CommentVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程评价列表Fragment
 * 
 */
public class CourseCommentFragment extends BaseListFragment<CommentVO> {

	public static CourseCommentFragment newInstance() {
		CourseCommentFragment fragment = new CourseCommentFragment();
		return fragment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		registerBroadcast();
		// Placeholders are added after super.initViews, so dataList already exists and holds ten
		// empty CommentVOs before any reply.
		addPlaceholderItems();
	}

	private void registerBroadcast() {
	}

	// 先填充10条空的占位数据
	private void addPlaceholderItems() {
		for (int i = 0; i < 10; i++) {
			dataList.add(new CommentVO());
		}
	}

	@Override
	public String getNaviTitle() {
		return "课程评价";
	}

	@Override
	protected void onDataItemClick(int index) {
		super.onDataItemClick(index);
		CommentVO commentVO = dataList.get(index);
		// Only items with typeShow 2 navigate; any other tap does nothing beyond super's handling.
		if (commentVO.typeShow == 2) {
			IntentNavigator.openCommentShow(getActivity());
		}
	}

	@Override
	protected void setRequestType(int requestType) {
		// Only request type 0 is handled; other types send nothing.
		switch (requestType) {
		case 0:
			activity.showProgressBar();
			Bundle bundle = new Bundle();
			try {
				NetworkRequest networkRequest = new NetworkRequest(getActivity());
				JSONObject jobjTempParams = activity.getParamsJson();
				// teacherId is added to the shared parameter JSON, and the whole object is sent as
				// a string under "json_key".
				jobjTempParams.put("teacherId", activity.getIntent()
						.getStringExtra("teacherId"));
				bundle.putString("json_key", jobjTempParams.toString());
				String url = activity.host
						+ "/v1.3.1/usercenter/getnicknameandheadicon";
				Handler handler = getHandler();
				networkRequest.setUseCache(false);
				networkRequest.sendJsonRequest(url, requestType, bundle, null, handler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected ArrayList<CommentVO> parseItems(JSONObject jobjResult) {
		// A missing or empty "list" array returns null rather than an empty list.
		ArrayList<CommentVO> temps = null;
		JSONArray jarrDatas = jobjResult.optJSONArray("list");
		if (jarrDatas != null && jarrDatas.length() > 0) {
			temps = new ArrayList<CommentVO>();
			for (int i = 0; i < jarrDatas.length(); i++) {
				JSONObject jobjTemp = jarrDatas.optJSONObject(i);
				CommentVO temp = new CommentVO(jobjTemp);
				temps.add(temp);
			}
		}
		return temps;
	}

	@Override
	protected ViewHolderAdapter<CommentVO, ?> createAdapter(Context context,
			ArrayList<CommentVO> objs, PullListView listView) {
		return new CommentAdapter(context, objs, listView);
	}
}
