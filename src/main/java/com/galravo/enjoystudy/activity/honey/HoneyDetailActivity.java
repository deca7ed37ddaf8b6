/*
 * Shows one post with its comments and lets the user like it, comment on it or open its editor.
 * All three requests go through sendRequest with a type constant, which comes back to updateUi as
 * the flag that picks the branch. A like updates the held thread locally and broadcasts at once. A
 * comment or an edit instead reloads the detail, and the dataChanged flag makes that reload
 * broadcast the fresh values. thread stays null until the first detail load succeeds, so the like
 * and edit handlers do nothing before then.
 */
package com.galravo.enjoystudy.activity.honey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.CommentVONew;
import com.galravo.enjoystudy.vo.HoneyVO;
import com.galravo.enjoystudy.vo.TeacherDetailVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HoneyCommentAdapter;
import unnamed.DimenUtil;
import unnamed.IntentNavigator;
import unnamed.NetworkRequest;

/**
 * 帖子详情：帖子内容、图片、赞和评论；可回复某条评论，自己的帖子可编辑。
 * 赞、评论或编辑后发出 "datachange" 广播，列表页据此更新这条帖子。
 * extras: threadID（帖子）；honeyID 各入口含义不同（话题、联系人或 0），这里不用
 */
public class HoneyDetailActivity extends BaseActivity {
	/**
	 * Request types, passed as the request flag and matched again in updateUi.
	 */
	private static final int REQUEST_DETAIL = 0;
	private static final int REQUEST_UP = 1;
	private static final int REQUEST_COMMENT = 2;

	private long threadId;
	/**
	 * Replaced on every successful detail load; likes change its upCount and isUped in place.
	 */
	private TeacherDetailVO.TeacherDynamicVO thread;
	/**
	 * 1 when the post belongs to the current user, which enables the edit button.
	 */
	private int isMine;
	private ArrayList<CommentVONew> comments = new ArrayList<CommentVONew>();
	private HoneyCommentAdapter adapter;
	/**
	 * Comment being replied to; its id goes out with the next comment, and it is cleared once that
	 * comment is saved.
	 */
	private CommentVONew quoteComment;
	/**
	 * Target like state of the pending like request: 1 to like, 0 to unlike.
	 */
	private int upState;
	/** 赞、评论或编辑之后置位，下一次加载完成时通知列表页 */
	private boolean dataChanged;

	private View headerView;
	private EditText inputView;
	private TextView praiseView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		threadId = getIntent().getLongExtra("threadID", 0);
		setContentView(R.layout.activity_hostdetail);
		setNaviHeadTitle("帖子详情");

		ListView listView = (ListView) findViewById(R.id.activity_honeydetail_listview);
		headerView = View.inflate(this, R.layout.layout_honeydetail_head, null);
		// The post itself is rendered into this header, so comment rows follow it in the list.
		listView.addHeaderView(headerView);
		adapter = new HoneyCommentAdapter(this, comments, listView, new HoneyCommentAdapter.ReplyListener() {
			@Override
			public void onReplyClick(CommentVONew commentVO, int position) {
				// 回复这条评论：发送时带上它的 id
				quoteComment = commentVO;
				inputView.setHint("回复" + commentVO.userName + "：");
				inputView.requestFocus();
			}
		});
		listView.setAdapter(adapter);

		inputView = (EditText) findViewById(R.id.activity_honeydetail_inputcomment);
		praiseView = (TextView) findViewById(R.id.activity_honeydetail_praiseTxt);
		praiseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (thread == null) {
					return;
				}
				if (isLogin()) {
					// Toggles against the current state: a liked post (isUped 1) sends 0.
					upState = thread.isUped == 1 ? 0 : 1;
					sendRequest(REQUEST_UP);
				} else {
					redirectToLoginInput();
				}
			}
		});
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLogin()) {
					redirectToLoginInput();
				} else if (inputView.getText().toString().trim().length() == 0) {
					showToast("评论内容不能为空");
				} else {
					sendRequest(REQUEST_COMMENT);
				}
			}
		});

		// 编辑帖子成功后 NewHoneyInputActivity 发出此广播
		registerReceiver(editReceiver, new IntentFilter("com.galravo.enjoystudy.base.activity.NewHoneyInputActivity"));
		showProgressBar();
		sendRequest(REQUEST_DETAIL);
	}

	private void sendRequest(int type) {
		NetworkRequest request = new NetworkRequest(this);
		Bundle bundle = getParamsBundle();
		request.setCacheEnabled(false);
		switch (type) {
		case REQUEST_DETAIL:
			bundle.putString("threadID", String.valueOf(threadId));
			request.get(host + "/v3/find/threaddetail", type, bundle, null, getDefaultNetworkHandler());
			break;
		case REQUEST_UP:
			showProgressBar();
			// Post keys carry the "json_prefix" prefix, unlike the plain threadID query parameter
			// of the detail request.
			bundle.putLong("json_prefix" + "threadID", threadId);
			bundle.putInt("json_prefix" + "isUp", upState);
			request.post(host + "/v3/find/savethreadup", type, bundle, null, getDefaultNetworkHandler());
			break;
		case REQUEST_COMMENT:
			showProgressBar();
			bundle.putLong("json_prefix" + "threadID", threadId);
			bundle.putString("json_prefix" + "commentText", inputView.getText().toString().trim());
			// Without a quoted comment, the comment goes to the post itself.
			if (quoteComment != null) {
				bundle.putLong("json_prefix" + "quoteCommentID", quoteComment.commentID);
			}
			request.post(host + "/v3/find/savethreadcomment", type, bundle, null, getDefaultNetworkHandler());
			break;
		}
	}

	@Override
	public void updateUi(BaseResult baseResult, int type, String url, Bundle param, String result, boolean isCache) {
		super.updateUi(baseResult, type, url, param, result, isCache);
		hideProgressBar();
		try {
			JSONObject json = new JSONObject(result);
			// Any non-200 status shows the message and changes no state, so a failed like leaves
			// the count and icon as they were.
			if (json.optInt("status") != 200) {
				showToast(json.optString("message"));
				return;
			}
			switch (type) {
			case REQUEST_DETAIL:
				JSONObject data = json.optJSONObject("data");
				thread = TeacherDetailVO.TeacherDynamicVO.buildFromJson(data.optJSONObject("threadInfo"));
				isMine = data.optInt("isMine");
				comments.clear();
				JSONArray commentArray = data.optJSONArray("commentList");
				for (int i = 0; commentArray != null && i < commentArray.length(); i++) {
					comments.add(CommentVONew.buildFromJson(commentArray.optJSONObject(i)));
				}
				adapter.notifyDataSetChanged();
				// The button is only ever set here, never removed, and onRightNaviBtnClick checks
				// isMine again.
				if (isMine == 1) {
					setNaviRightButton("编辑");
				}
				bindThread();
				// Broadcast only on a reload that follows a comment or edit, so list pages get the
				// reloaded content and comment count.
				if (dataChanged) {
					dataChanged = false;
					sendDataChange();
				}
				break;
			case REQUEST_UP:
				// Adjusts the count locally instead of reloading: 12 likes and a successful like
				// give 13, and an unlike gives 11.
				thread.upCount += upState == 1 ? 1 : -1;
				thread.isUped = upState;
				bindThread();
				sendDataChange();
				break;
			case REQUEST_COMMENT:
				inputView.setText("");
				inputView.setHint("");
				quoteComment = null;
				hideSoftInput();
				dataChanged = true;
				// The new comment is shown by reloading the whole detail rather than by adding it
				// locally.
				sendRequest(REQUEST_DETAIL);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void bindThread() {
		ImageView icon = (ImageView) headerView.findViewById(R.id.iv_dynamicIcon);
		AsyncImgLoadEngine.getInstance(this).loadImage(thread.userHeadPic, icon, R.drawable.default_avatar, null);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentNavigator.openContactsDetail(HoneyDetailActivity.this, thread.contactID);
			}
		});
		((TextView) headerView.findViewById(R.id.tv_teacherName)).setText(thread.userName);
		((TextView) headerView.findViewById(R.id.tv_type)).setText(thread.callName + "  " + thread.grade);
		((TextView) headerView.findViewById(R.id.tv_time)).setText(thread.threadDate + " " + thread.threadTime);
		((TextView) headerView.findViewById(R.id.tv_desc)).setText(thread.content);
		((TextView) headerView.findViewById(R.id.tv_messageCount)).setText("评论 " + thread.commentCount);
		AutoLineBreakLayout picLayout = (AutoLineBreakLayout) headerView.findViewById(R.id.dynamicImg);
		// Cleared first because bindThread runs after every reload and like; otherwise pictures
		// would pile up.
		picLayout.removeAllViews();
		// Each thumbnail is a 79dp square with 5dp spacing, converted to pixels for this screen.
		int size = DimenUtil.dpToPx(this, 79);
		for (int i = 0; i < thread.pics.size(); i++) {
			// Copied into a final local so each click handler opens the viewer at its own picture.
			final int selectIndex = i;
			View view = View.inflate(this, R.layout.item_imageview_honey, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			AsyncImgLoadEngine.getInstance(this).loadImage(thread.pics.get(i), iv, R.drawable.default_image, null);
			picLayout.addView(view, new AutoLineBreakLayout.LabelLayoutParams(size, size, DimenUtil.dpToPx(this, 5),
					DimenUtil.dpToPx(this, 5)));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(HoneyDetailActivity.this, PhotoViewActivity.class);
					i.putExtra("imgUrlList", thread.pics);
					i.putExtra("selectIndex", selectIndex);
					startActivity(i);
				}
			});
		}
		praiseView.setText(String.valueOf(thread.upCount));
		praiseView.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(thread.isUped == 1 ? R.drawable.i_praise_2 : R.drawable.i_praise), null, null, null);
	}

	/**
	 * 通知话题列表、老师动态等页面更新这条帖子
	 */
	private void sendDataChange() {
		// Carries only the fields a list item shows, keyed by threadID so receivers can find the
		// post.
		Intent intent = new Intent("datachange");
		intent.putExtra("threadID", thread.threadID);
		intent.putExtra("content", thread.content);
		intent.putStringArrayListExtra("picList", thread.pics);
		intent.putExtra("commentCount", thread.commentCount);
		intent.putExtra("isUped", thread.isUped);
		intent.putExtra("upCount", thread.upCount);
		sendBroadcast(intent);
	}

	/**
	 * 编辑自己的帖子
	 */
	@Override
	public void onRightNaviBtnClick(View v) {
		// Guarded because the button may be tapped before the first detail load, or on a post that
		// isn't the user's.
		if (thread != null && isMine == 1) {
			HoneyVO hvo = new HoneyVO();
			hvo.threadID = thread.threadID;
			hvo.content = thread.content;
			hvo.picList = thread.pics;
			IntentNavigator.openHoneyInputWithVo(this, hvo);
		}
	}

	private BroadcastReceiver editReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets the flag so the reload that follows broadcasts the edited content.
			dataChanged = true;
			sendRequest(REQUEST_DETAIL);
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(editReceiver);
		super.onDestroy();
	}
}
