/*
 * Runs one chat screen. It reads the peer or group from the launching Intent, binds the input bar,
 * emoticon pager and push-to-talk recorder, then opens the SDK conversation and shows it through
 * MessageAdapter. Every send path builds an EMMessage, marks it as group chat when chatType is 2,
 * adds it to the conversation, refreshes the adapter and scrolls to the last row. Receivers
 * registered in initConversation and removed in onDestroy feed new messages, read and delivery
 * acks and group changes into the list. Contact and group details arrive asynchronously and may
 * change chatType and redraw the header, while picked media, camera shots and resend requests
 * return through onActivityResult keyed by request code.
 */
package com.galravo.enjoystudy.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.MainFrameTabActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BaseResult;
import com.galravo.enjoystudy.vo.GroupCardVO;
import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.widget.ExpandGridView;
import com.lg.jni.JNIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChatHelper;
import unnamed.SdCardUtils;
import unnamed.DbUtils;
import unnamed.ExpressionAdapter;
import unnamed.ExpressionPagerAdapter;
import unnamed.ImageUtils;
import unnamed.MessageAdapter;
import unnamed.VoicePlayer;
import unnamed.NetworkRequest;
import unnamed.IntentNavigator;
import unnamed.TemplateLogger;
import unnamed.StringUtil;

/**
 * <p>
 *     聊天界面
 * </p>
 */
public class ChatActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set in initConversation and cleared in onDestroy, so it is null while no chat screen has
	 * finished setting up its conversation.
	 */
	public static ChatActivity instance = null;

	/**
	 * Peer display name used as the title; it starts from the "username" extra and is replaced by
	 * the contact's nickName when loadConnectInfo returns a non-empty one.
	 */
	private String chatUsername;
	private VoiceRecorder voiceRecorder;
	private MessageAdapter messageAdapter;
	/**
	 * Target file handed to the camera through EXTRA_OUTPUT; the request-18 result only sends it
	 * if the file now exists.
	 */
	private File cameraImageFile;
	private ImageView emoticonNormalIcon;
	private ImageView emoticonCheckedIcon;
	private RelativeLayout inputBarLayout;
	private ProgressBar loadMoreProgress;

	/**
	 * Checked before a history page is loaded and reset to false after each page.
	 */
	private boolean isLoadingMore;
	private Button moreButton;
	/**
	 * Raw "userId" extra; the header buttons and the right navigation button parse it with
	 * Long.parseLong.
	 */
	private String userIdExtra;
	/**
	 * Stays null until the loadConnectInfo callback runs, which is why every header method checks
	 * it before reading flags.
	 */
	private ConnectVO connectInfo;
	/**
	 * Set by resendMessage so the next onResume skips its full adapter refresh once, then clears
	 * itself.
	 */
	private boolean skipResumeRefresh;
	/**
	 * Set in finish() so NewMessageReceiver stops touching the list while the activity is being
	 * torn down.
	 */
	private boolean finishing;
	/**
	 * Set after opening the teacher recommendation screen so onResume reloads the contact info
	 * once on return.
	 */
	private boolean refreshOnResume;
	/**
	 * Dim-screen wake lock held only while the talk button is pressed; released on up, cancel, a
	 * failed start and in onPause.
	 */
	private PowerManager.WakeLock wakeLock;
	/** 聊天的用户id */
	protected String conversationId;
	/** 群id */
	protected String groupId;
	public String sessionTag;
	/**
	 * Comes from "chatType", falling back to "userType", else -1. Value 2 switches every send to
	 * group chat, the other values pick the header layout, and loadConnectInfo can overwrite it
	 * with the contact's userType.
	 */
	private int chatType;
	private View recordingContainer;
	private ImageView micImage;
	private TextView recordingHint;
	private ListView messageList;
	private PasteEditText inputEditText;
	private View keyboardModeButton;
	private View voiceModeButton;
	private View sendButton;
	private View pressToSpeakButton;
	private LinearLayout faceContainer;
	private LinearLayout buttonContainer;
	private ImageView sendFlagButton;
	private View moreContainer;
	private ClipboardManager clipboardManager;
	private ViewPager facePager;
	private InputMethodManager inputMethodManager;
	private List<String> emoticonNames;
	private Drawable[] recordAnimationFrames;
	private EMConversation conversation;
	private ChatActivity.NewMessageReceiver newMessageReceiver;
	/**
	 * Number of older messages asked for per scroll-to-top; a shorter page means the stored
	 * history is used up.
	 */
	private final int pageSize = 20;
	/**
	 * Static index into the conversation that resendMessage reads; it must be set before a resend
	 * request code comes back.
	 */
	public static int pendingMessagePosition;
	/**
	 * Starts true and turns false once a history page returns fewer than pageSize messages or
	 * none, which stops further loads.
	 */
	private boolean hasMoreHistory = true;
	/**
	 * VoiceRecorder is built with this handler, and msg.what picks the mic frame, so it must lie
	 * in 0..13 to match the 14 frames.
	 */
	private Handler voiceHandler = new Handler() {
		public void handleMessage(Message msg) {
			micImage.setImageDrawable(recordAnimationFrames[msg.what]);
		}
	};

	/**
	 * Order matters: initChatFromIntent fills conversationId and chatType, bindViews creates the
	 * views that initConversation wires up, and the group card goes last because it needs the
	 * conversation and adapter.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		ChatHelper.loginChatIfNeeded(this);
		initChatFromIntent();
		bindViews();
		initConversation();

		// Sent after the views exist; initConversation below resets the conversation's unread
		// count.
		sendBroadcast(new Intent(MainFrameTabActivity.READ_MESSAGE_ACTION));
		setupHeaderViews();
		ChatHelper.loginChatIfNeeded(this);
		// Only sends when the Intent carries a card; it must run after initConversation has
		// created the conversation and adapter.
		sendGroupCardFromIntent();
	}

	/**
	 * 发送由Intent传入的群名片
	 */
	private void sendGroupCardFromIntent() {
		// A missing "groupCardVO" extra yields null and nothing is sent.
		GroupCardVO cardVO = (GroupCardVO) getIntent().getSerializableExtra(
				"groupCardVO");
		if (cardVO != null) {
			sendGroupCard(cardVO);
		}
	}

	public void finish() {
		// Flag is raised before super.finish so broadcasts arriving during teardown are ignored.
		finishing = true;
		super.finish();
	}

	private void initChatFromIntent() {
		// Example: an Intent with only userType=1 gives chatType 1; with neither extra it gives
		// -1, which falls through to the non-group branch.
		chatType = getIntent().getIntExtra("chatType", getIntent().getIntExtra("userType", -1));
		userIdExtra = getIntent().getStringExtra("userId");
		// For a group, the conversation is keyed by the "hxGroupID" extra, while "groupId" is the
		// server id used to fetch details; otherwise the conversation is keyed by the user id.
		if (chatType == 2) {
			conversationId = getIntent().getStringExtra("hxGroupID");
			groupId = getIntent().getStringExtra("groupId");
			loadGroupDetails(groupId);
		} else {
			conversationId = getIntent().getStringExtra("userId");
			chatUsername = getIntent().getStringExtra("username");
			// Asynchronous; the header is redrawn from its callback once the contact info arrives.
			loadConnectInfo(userIdExtra);
		}
	}

	/**
	 * Each of these three reads chatType and connectInfo, so this is called again from the
	 * loadConnectInfo callback when new info arrives.
	 */
	private void setupHeaderViews() {
		setupTitleBar();
		setupTeacherHeader();
		setupHeaderVisibility();
	}

	protected void bindViews() {
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		messageList = (ListView) findViewById(R.id.list);
		inputEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
		keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
		inputBarLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
		voiceModeButton = findViewById(R.id.btn_set_mode_voice);
		sendButton = findViewById(R.id.btn_send);
		pressToSpeakButton = findViewById(R.id.btn_press_to_speak);
		facePager = (ViewPager) findViewById(R.id.vPager);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		sendFlagButton = (ImageView) findViewById(R.id.btn_send_flag);
		// The flag and recommend buttons route into onClick, which parses userIdExtra.
		sendFlagButton.setOnClickListener(this);
		findViewById(R.id.btn_recommend_realy).setOnClickListener(this);
		emoticonNormalIcon = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonCheckedIcon = (ImageView) findViewById(R.id.iv_emoticons_checked);
		loadMoreProgress = (ProgressBar) findViewById(R.id.pb_load_more);
		moreButton = (Button) findViewById(R.id.btn_more);
		// Initial emoticon state: the normal icon shows and the checked one hides; onClick and the
		// panel handlers swap this pair.
		emoticonNormalIcon.setVisibility(View.VISIBLE);
		emoticonCheckedIcon.setVisibility(View.INVISIBLE);
		moreContainer = findViewById(R.id.more);
		inputBarLayout.setBackgroundResource(R.drawable.input_bar_bg_normal);

		// 动画资源文件,用于录制语音时
		recordAnimationFrames = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14), };
		// Produces ee_1..ee_35; the first page takes names 0..19 and the second the remaining 15.
		emoticonNames = buildEmoticonNames(35);
		List<View> views = new ArrayList<View>();
		View gv1 = buildEmoticonPage(1);
		View gv2 = buildEmoticonPage(2);
		views.add(gv1);
		views.add(gv2);
		facePager.setAdapter(new ExpressionPagerAdapter(views));
		// Gives initial focus to the bar layout rather than the edit text, together with the
		// always-hidden soft input mode set later.
		inputBarLayout.requestFocus();
		// The recorder reports through voiceHandler, which animates micImage while recording.
		voiceRecorder = new VoiceRecorder(voiceHandler);
		pressToSpeakButton.setOnTouchListener(new VoiceTouchListener());
		// Only swaps the bar background between active and normal as the edit text gains or loses
		// focus.
		inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					inputBarLayout
							.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					inputBarLayout
							.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}

			}
		});
		// Tapping the edit text collapses the more panel and both the emoticon and button
		// containers so the keyboard has room.
		inputEditText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				inputBarLayout
						.setBackgroundResource(R.drawable.input_bar_bg_active);
				moreContainer.setVisibility(View.GONE);
				emoticonNormalIcon.setVisibility(View.VISIBLE);
				emoticonCheckedIcon.setVisibility(View.INVISIBLE);
				faceContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.GONE);
			}
		});

		// 有输入内容时显示发送按钮，否则显示更多按钮
		inputEditText.addTextChangedListener(new TextWatcher() {
			// Example: typing "a" hides the more button and shows send; deleting back to empty
			// reverses this. Clearing the text after sending triggers the same swap.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					moreButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				} else {
					moreButton.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据不同用户类型，加载聊天名称右按钮及导航栏文字
	 */
	private void setupTitleBar() {
		// Types 0, 1 and 5 get the single-chat button and a title from chatUsername, else from the
		// stored nickname; if both are empty the title is left as is. The group title is set later
		// in updateUi, and any other value leaves the bar untouched.
		switch (chatType) {
		case 0:
		case 1:
		case 5:
			setNaviRightButton(R.drawable.avatar_single_chat);
			if(!StringUtil.isEmpty(chatUsername)){
				setNaviHeadTitle(chatUsername);
			}else{
				String name = DbUtils.getNickname(this,conversationId);
				if(!StringUtil.isEmpty(name)){
					setNaviHeadTitle(name);
				}
			}
			break;
		case 2:
			setNaviRightButton(R.drawable.avatar_groud_chat);
			break;
		case 3:
			setNaviHeadTitle(chatUsername);
			setNaviRightButton(-1);
			break;
		default:
			break;
		}
	}

	/**
	 * Only type 1 wires the course and call rows and shows the teacher header, and only when
	 * connectInfo reports a related course. Types 5 and -1 hit no case and keep the layout's
	 * default visibility.
	 */
	private void setupTeacherHeader() {
		switch (chatType) {
		case 0:
		case 2:
		case 3:
			findViewById(R.id.headerTeacher).setVisibility(View.GONE);
			break;
		case 1:
			findViewById(R.id.llCourseRelation).setOnClickListener(this);
			findViewById(R.id.llCell).setOnClickListener(this);
			if(connectInfo!=null&&connectInfo.isHasRelationCourse){
				findViewById(R.id.headerTeacher).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.headerTeacher).setVisibility(View.GONE);
			}
			TextView tv = (TextView) findViewById(R.id.tvRelationNum);
			if(connectInfo!=null){
				// Example: relatedCourseCount 3 gives the label text with "(3)".
				tv.setText("相关课程("+connectInfo.relatedCourseCount+")");
			}
			break;
		}
	}

	/**
	 * Type 1 shows the flag and recommend rows from connectInfo flags, but leaves them as laid out
	 * while connectInfo is still null. Type 3 hides the whole bottom input bar and the more panel.
	 */
	private void setupHeaderVisibility() {
		switch (chatType) {
		case 0:
		case 2:
			findViewById(R.id.llFlag).setVisibility(View.GONE);
			findViewById(R.id.llRecommendRealy).setVisibility(View.GONE);
			break;
		case 1:
			if(connectInfo!=null){
				if(connectInfo.isHasTraceRaletion){
					findViewById(R.id.llFlag).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.llFlag).setVisibility(View.GONE);
				}
				if(connectInfo.isShowRecommentReal){
					findViewById(R.id.llRecommendRealy).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.llRecommendRealy).setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			findViewById(R.id.rl_bottom).setVisibility(View.GONE);
			findViewById(R.id.more).setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onRightNaviBtnClick(View v) {
		super.onRightNaviBtnClick(v);
		switch (chatType) {
		case 0:
		case 1:
		case 5:
			if(!TextUtils.isEmpty(userIdExtra)){
				IntentNavigator.openContactsDetail(this,Long.parseLong(userIdExtra));
			}
			break;
		case 2:
			if(!TextUtils.isEmpty(conversationId)){
				IntentNavigator.openGroupDetail(this,conversationId);
			}
			break;
		}
	}

	/**
	 * Registers the static instance before the conversation lookup, so a lookup failure still
	 * leaves instance set until onDestroy. The wake lock is created here but only acquired by the
	 * talk button.
	 */
	private void initConversation() {
		instance = this;
		emoticonNormalIcon.setOnClickListener(this);
		emoticonCheckedIcon.setOnClickListener(this);
		clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		try {
			conversation = EMChatManager.getInstance().getConversation(
					conversationId);
			// A missing conversation or a lookup exception both show or log, retry the chat login
			// and finish. The early return means no adapter is built and no receivers are
			// registered.
			if (conversation == null) {
				showToast("未知的会话");
				ChatHelper.loginChat(this, getMyApplication().getUserInfo().userID,
						JNIHelper.s(getMyApplication().getUserInfo().userID), null);
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ChatHelper.loginChat(this, getMyApplication().getUserInfo().userID,
					JNIHelper.s(getMyApplication().getUserInfo().userID), null);
			finish();
			return;
		}
		// Clears the unread count as soon as the screen opens the conversation.
		conversation.resetUnsetMsgCount();
		TemplateLogger.info("chatactivity", "conversation.getUnreadMsgCount():"+conversation.getUnreadMsgCount()+":username:"+conversation.getUserName());
		// The adapter receives the current user's head picture and the list view it fills.
		messageAdapter = new MessageAdapter(this, conversationId, MyApplication.getInstance().userInfo.headPic,
				messageList);
		messageList.setAdapter(messageAdapter);
		messageList.setOnScrollListener(new ChatActivity.LoadMoreScrollListener());
		// Jumps to the newest message; an empty list stays at the top.
		int count = messageList.getCount();
		if (count > 0) {
			messageList.setSelection(count - 1);
		}
		// Any touch on the list hides the keyboard and collapses all panels; returning false lets
		// the list still scroll and handle clicks.
		messageList.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInput();
				moreContainer.setVisibility(View.GONE);
				emoticonNormalIcon.setVisibility(View.VISIBLE);
				emoticonCheckedIcon.setVisibility(View.INVISIBLE);
				faceContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.GONE);
				return false;
			}
		});
		registerReceivers();
		// When opened to forward a message, it is resent into this conversation right away.
		String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		if(forward_msg_id != null){
			// 显示发送要转发的消息
			forwardMessage(forward_msg_id);
		}
	}

	/**
	 * The three SDK filters use priority 5 and their receivers call abortBroadcast, so
	 * lower-priority receivers of these ordered broadcasts do not get them while this screen is
	 * open. The group receiver takes plain actions.
	 */
	private void registerReceivers() {
		newMessageReceiver = new ChatActivity.NewMessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(newMessageReceiver, intentFilter);

		IntentFilter ackMessageIntentFilter = new IntentFilter(
				EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(5);
		registerReceiver(ackReceiver, ackMessageIntentFilter);

		IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(
				EMChatManager.getInstance()
						.getDeliveryAckMessageBroadcastAction());
		deliveryAckMessageIntentFilter.setPriority(5);
		registerReceiver(deliveryAckReceiver, deliveryAckMessageIntentFilter);

		IntentFilter updateGroupInfoIntentFilter = new IntentFilter(
				"action_exitgroup");
		updateGroupInfoIntentFilter.addAction("update_group_info");
		registerReceiver(groupUpdateReceiver, updateGroupInfoIntentFilter);
	}

	public void toGroupDetails(View view) {
	}

	/**
	 * Result code 7 finishes with RESULT_OK whatever the request. The other branches are keyed by
	 * the request codes this class starts: 2 from emptyHistory, 18 from openCamera, 19 from
	 * openImagePicker and 23 from the video button.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 7) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		// Request 3 with result 1 copies the text of the message at the returned position; it
		// assumes that message has a text body.
		if (requestCode == 3) {
			switch (resultCode) {
				case 1:
					int position = data.getIntExtra("position", -1);
					EMMessage copyMsg = messageAdapter.getMessageItem(position).emMessage;
					clipboardManager.setText(((TextMessageBody) copyMsg.getBody())
							.getMessage());
					break;
				default:
					break;
			}
		}

		// Every branch below runs only on RESULT_OK; a cancelled picker or camera sends nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				// 清空会话
				EMChatManager.getInstance().clearConversation(conversationId);
				messageAdapter.refresh();
			} else if (requestCode == 18) {
				if (cameraImageFile != null && cameraImageFile.exists()) {
					sendImageMessage(cameraImageFile.getAbsolutePath());
				}
			} else if (requestCode == 23) {
				// "dur" arrives in milliseconds and is divided by 1000 in the send below; example:
				// 15300 becomes 15 seconds.
				int duration = data.getIntExtra("dur", 0);
				String videoPath = data.getStringExtra("path");
				// The thumbnail goes into the SDK image directory under "thvideo" plus the current
				// millis, so repeated sends do not collide.
				File file = new File(PathUtil.getInstance().getImagePath(),
						"thvideo" + System.currentTimeMillis());
				Bitmap bitmap = null;
				FileOutputStream fos = null;
				try {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
							Thumbnails.MICRO_KIND);
					// If no frame can be extracted, the app's video icon is written as the
					// thumbnail instead.
					if (bitmap == null) {
						EMLog.d("chatactivity", "problem load video thumbnail bitmap,use default icon");
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.app_panel_video_icon);
					}
					fos = new FileOutputStream(file);
					
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The bitmap is recycled once it is written, since only the file path is
					// passed on.
					if (bitmap != null) {
						bitmap.recycle();
					}
				}
				// Sent even if writing the thumbnail failed; sendVideoMessage still returns early
				// when the video file is missing.
				sendVideoMessage(videoPath, file.getAbsolutePath(), duration / 1000);

			} else if (requestCode == 19) {
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendImageFromUri(selectedImage);
					}
				}

			} else if (requestCode == 24) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						sendFileFromUri(uri);
					}
				}

			} else if (requestCode == 4) { // 地图
				double latitude = data.getDoubleExtra("latitude", 0);
				double longitude = data.getDoubleExtra("longitude", 0);
				String locationAddress = data.getStringExtra("address");
				// An empty or null address is treated as failure; otherwise the panel is toggled
				// through more() and the location is sent with an empty image path.
				if (locationAddress != null && !locationAddress.equals("")) {
					more(moreContainer);
					sendLocationMessage(latitude, longitude, "", locationAddress);
				} else {
					Toast.makeText(this, "无法获取到您的位置信息！", Toast.LENGTH_SHORT).show();
				}
				// 重发消息
			} else if (requestCode == 5) {
				// Request codes 5, 6, 7, 8, 14 and 10 all resend the message at
				// pendingMessagePosition.
				resendMessage();
			} else if (requestCode == 6) {
				resendMessage();
			} else if (requestCode == 7) {
				resendMessage();
			} else if (requestCode == 8) {
				resendMessage();
			} else if (requestCode == 14) {
				resendMessage();
			} else if (requestCode == 10) {
				resendMessage();
			}else if(requestCode == 11){
				// Only clipboard text starting with the EASEMOBIMG prefix is treated as an image;
				// the prefix is stripped to leave the file path.
				if(!TextUtils.isEmpty(clipboardManager.getText())){
					String pasteText = clipboardManager.getText().toString();
					if(pasteText.startsWith("EASEMOBIMG")){
						sendImageMessage(pasteText.replace("EASEMOBIMG", ""));
					}
				}
			}else if(requestCode== 25){//移入黑名单
				// Blacklists the sender of the message at the returned position.
				EMMessage deleteMsg = messageAdapter.getMessageItem(data.getIntExtra
						("position", -1)).emMessage;
				addToBlacklist(deleteMsg.getFrom());
			} else {
				// Any other code refreshes and reports RESULT_OK when the conversation has
				// messages; request 21 refreshes even when it is empty.
				if (conversation.getMsgCount() > 0) {
					messageAdapter.refresh();
					setResult(RESULT_OK);
				} else if (requestCode == 21) {
					messageAdapter.refresh();
				}
				
			}
			
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// Opening emoticons shows the face grid inside the more panel and hides the keyboard; the
		// checked icon switches the panel back to the button grid.
		case R.id.iv_emoticons_normal:
			moreContainer.setVisibility(View.VISIBLE);
			emoticonNormalIcon.setVisibility(View.INVISIBLE);
			emoticonCheckedIcon.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.GONE);
			faceContainer.setVisibility(View.VISIBLE);
			hideSoftInput();
			break;
		case R.id.iv_emoticons_checked:
			emoticonNormalIcon.setVisibility(View.VISIBLE);
			emoticonCheckedIcon.setVisibility(View.INVISIBLE);
			buttonContainer.setVisibility(View.VISIBLE);
			faceContainer.setVisibility(View.GONE);
			moreContainer.setVisibility(View.GONE);
			break;
		// sendTextMessage ignores an empty string, so tapping send with no text does nothing.
		case R.id.btn_send:
			String s = inputEditText.getText().toString();
			sendTextMessage(s);
			break;
		case R.id.btn_picture:
			// Picture, camera and video share one guard: with no logged-in chat username they show
			// a toast, retry login and return without opening a picker.
			if (TextUtils.isEmpty(MyApplication.getInstance().getUsername())) {// 用户没有登录
				showToast("与服务器连接失败，请稍后再试");
				ChatHelper.loginChatIfNeeded(this);
				return;
			} else {
				openImagePicker();
			}
			break;
		case R.id.btn_take_picture:
			if (TextUtils.isEmpty(MyApplication.getInstance().getUsername())) {// 用户没有登录
				showToast("与服务器连接失败，请稍后再试");
				ChatHelper.loginChatIfNeeded(this);
				return;
			} else {
				openCamera();
			}
			break;
		case R.id.btn_video:
			if (TextUtils.isEmpty(MyApplication.getInstance().getUsername())) {// 用户没有登录
				showToast("与服务器连接失败，请稍后再试");
				ChatHelper.loginChatIfNeeded(this);
				return;
			} else {
				Intent intent = new Intent(this, ImageGridActivity.class);
				startActivityForResult(intent, 23);
			}

			break;
			
		case R.id.btn_send_flag:
			IntentNavigator.openSilkFlag(this, Long.parseLong(userIdExtra));
			break;
		// Marks the contact info for a reload in onResume, since the recommendation screen can
		// change what the header shows.
		case R.id.btn_recommend_realy:
			IntentNavigator.openMyTeacherRecommend(this,Long.parseLong(userIdExtra));
			refreshOnResume = true;
			break;
		case R.id.llCourseRelation :
			IntentNavigator.openMessageCourse(this, Long.parseLong(userIdExtra));
			break;
		// The call row dials only once connectInfo has loaded.
		case R.id.llCell :
			if(connectInfo!=null){
				IntentNavigator.dialNumber(this, connectInfo.phone);
			}
			break;
		default:
			break;
		}
	}

	public void openCamera() {
		// Without external storage no file can be created for the camera, so it stops with a
		// toast.
		if (!SdCardUtils.isSdCardExist()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		// Example name: the username followed by the current millis and ".jpg"; parent directories
		// are created first so the camera can write there.
		cameraImageFile = new File(PathUtil.getInstance().getImagePath(),
				MyApplication.getInstance().getUsername() + System.currentTimeMillis() + ".jpg");
		cameraImageFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraImageFile)), 18);
	}

	public void openImagePicker() {
		Intent intent;
		// Below API 19 a GET_CONTENT chooser filtered to images is used, otherwise a pick from
		// external images; both return under request 19.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 19);
	}

	private void sendTextMessage(String content) {
		// Empty input is dropped. Otherwise the message is addressed to conversationId, stored in
		// the conversation and shown at the bottom, and the input is cleared.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(Type.TXT);
			if (chatType == 2)
			message.setChatType(ChatType.GroupChat);
			TextMessageBody txtBody = new TextMessageBody(content);
			message.addBody(txtBody);
			message.setReceipt(conversationId);
			conversation.addMessage(message);
			messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			inputEditText.setText("");
			// RESULT_OK tells the caller the conversation changed.
			setResult(RESULT_OK);
		}
	}

	/**
	 * 发送群名片
	 */
	private void sendGroupCard(GroupCardVO cardVO) {
		if (cardVO != null) {
			EMMessage message = EMMessage.createSendMessage(Type.TXT);
			if (chatType == 2)
			message.setChatType(ChatType.GroupChat);
			// A group card is a text message with an empty body whose card content travels in the
			// "data" attribute.
			TextMessageBody txtBody = new TextMessageBody("");
			message.addBody(txtBody);
			message.setAttribute("data", cardVO.content);
			message.setReceipt(conversationId);
			conversation.addMessage(message);
			messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			inputEditText.setText("");
			setResult(RESULT_OK);
		}
	}
	private void sendVoiceMessage(String filePath, String fileName, String length,
			boolean isResend) {
		// A missing recording file returns silently.
		if (!(new File(filePath).exists())) {
			return;
		}
		try {
			final EMMessage message = EMMessage.createSendMessage(Type.VOICE);
			if (chatType == 2)
			message.setChatType(ChatType.GroupChat);
			message.setReceipt(conversationId);
			// length is the recorder's duration as a string; a non-numeric value throws and is
			// only logged by the catch.
			int len = Integer.parseInt(length);
			VoiceMessageBody body = new VoiceMessageBody(new File(filePath), len);
			message.addBody(body);
			conversation.addMessage(message);
			messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendImageMessage(String imagePath) {
		String to = conversationId;
		EMMessage message = EMMessage.createSendMessage(Type.IMAGE);
		if (chatType == 2)
			message.setChatType(ChatType.GroupChat);
		message.setReceipt(to);
		// No existence check here; callers check the path beforehand except for the forward and
		// paste paths.
		ImageMessageBody body = new ImageMessageBody(new File(imagePath));
		message.addBody(body);
		conversation.addMessage(message);
		messageList.setAdapter(messageAdapter);
		messageAdapter.refresh();
		messageList.setSelection(messageList.getCount() - 1);

		setResult(RESULT_OK);
	}

	private void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
		File videoFile = new File(videoPath);
		if (!videoFile.exists()) {
			return;
		}
		try {
			EMMessage message = EMMessage.createSendMessage(Type.VIDEO);
			if (chatType == 2)
			message.setChatType(ChatType.GroupChat);
			String to = conversationId;
			message.setReceipt(to);
			// The body carries the thumbnail path, the length in seconds and the video size in
			// bytes.
			VideoMessageBody body = new VideoMessageBody(videoFile, thumbPath, videoLength,
					videoFile.length());
			message.addBody(body);
			conversation.addMessage(message);
			messageList.setAdapter(messageAdapter);
			messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void sendImageFromUri(Uri selectedImage) {
		// Resolves the picked image to a file path through the "_data" column; a null cursor means
		// the URI is read as a plain file path instead.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex("_data");
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			// Both a null path and the literal string "null" count as not found.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			sendImageMessage(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;

			}
			sendImageMessage(file.getAbsolutePath());
		}
	}

	private void sendLocationMessage(double latitude, double longitude, String imagePath,
			String locationAddress) {
		EMMessage message = EMMessage.createSendMessage(Type.LOCATION);
		if (chatType == 2)
		message.setChatType(ChatType.GroupChat);
		LocationMessageBody locBody = new LocationMessageBody(locationAddress,
				latitude, longitude);
		message.addBody(locBody);
		message.setReceipt(conversationId);
		conversation.addMessage(message);
		messageList.setAdapter(messageAdapter);
		messageAdapter.notifyDataSetChanged();
		messageList.setSelection(messageList.getCount() - 1);
		setResult(RESULT_OK);
	}

	private void sendFileFromUri(Uri uri){

		String filePath = null;
		// Content URIs are resolved through "_data", file URIs use their path, and any other
		// scheme leaves filePath null and ends at the toast.
		if("content".equalsIgnoreCase(uri.getScheme())){
			String[] projection = {"_data"};
			Cursor cursor = null;

			try {
				cursor = getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if(cursor.moveToFirst()){
					filePath = cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}else if("file".equalsIgnoreCase(uri.getScheme())){
			filePath = uri.getPath();
		}
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.exists()) {
			Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		//大于10M不让发送
		if(file.length() > 10*1024*1024){
			Toast.makeText(getApplicationContext(), "文件不能大于10M", Toast.LENGTH_SHORT).show();
			return;
		}
		EMMessage message = EMMessage.createSendMessage(Type.FILE);
		if (chatType == 2)
		message.setChatType(ChatType.GroupChat);
		message.setReceipt(conversationId);
		NormalFileMessageBody body = new NormalFileMessageBody(new File(filePath));
		message.addBody(body);
		conversation.addMessage(message);
		messageList.setAdapter(messageAdapter);
		messageAdapter.refresh();
		messageList.setSelection(messageList.getCount() - 1);
		setResult(RESULT_OK);

	}

	private void resendMessage() {
		// The status is reset to CREATE, the list redrawn, and the view scrolled to that message,
		// while onResume skips its full refresh once.
		skipResumeRefresh = true; // 在onResume时不刷新messageList只是刷新单条message
		EMMessage msg = conversation.getMessage(pendingMessagePosition);
		msg.status = EMMessage.Status.CREATE;
		messageAdapter.notifyDataSetChanged();
		messageList.setSelection(pendingMessagePosition);
	}

	/**
	 * Switches to voice input: the text bar and more panel hide, the tapped voice button hides,
	 * and the keyboard button and talk button show.
	 */
	public void setModeVoice(View view) {
		hideSoftInput();
		inputBarLayout.setVisibility(View.GONE);
		moreContainer.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		keyboardModeButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		pressToSpeakButton.setVisibility(View.VISIBLE);
		emoticonNormalIcon.setVisibility(View.VISIBLE);
		emoticonCheckedIcon.setVisibility(View.INVISIBLE);
		buttonContainer.setVisibility(View.VISIBLE);
		faceContainer.setVisibility(View.GONE);
	}

	/**
	 * Restores text input and picks send or more from whether text is already typed, matching the
	 * TextWatcher rule.
	 */
	public void setModeKeyboard(View view) {
		inputBarLayout.setVisibility(View.VISIBLE);
		moreContainer.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		voiceModeButton.setVisibility(View.VISIBLE);
		inputEditText.requestFocus();
		pressToSpeakButton.setVisibility(View.GONE);
		if (TextUtils.isEmpty(inputEditText.getText())) {
			moreButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		} else {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Asks for confirmation under request 2; only a RESULT_OK answer clears the conversation in
	 * onActivityResult.
	 */
	public void emptyHistory(View view) {
		Intent intent = new Intent(this, AlertDialog.class);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "是否清空所有聊天记录");
		intent.putExtra("cancel", true);
		startActivityForResult(intent, 2);

	}

	/**
	 * Three states: closed opens the panel with the button grid; open on the face grid switches to
	 * buttons; open on buttons closes it.
	 */
	public void more(View view) {
		if (moreContainer.getVisibility() == View.GONE) {
			hideSoftInput();
			moreContainer.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.VISIBLE);
			faceContainer.setVisibility(View.GONE);
		} else {
			if (faceContainer.getVisibility() == View.VISIBLE) {
				faceContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.VISIBLE);
				emoticonNormalIcon.setVisibility(View.VISIBLE);
				emoticonCheckedIcon.setVisibility(View.INVISIBLE);
			} else {
				moreContainer.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Scrolls to the newest message and closes the more panel if it is open.
	 */
	public void editClick(View v) {
		messageList.setSelection(messageList.getCount() - 1);
		if (moreContainer.getVisibility() == View.VISIBLE) {
			moreContainer.setVisibility(View.GONE);
			emoticonNormalIcon.setVisibility(View.VISIBLE);
			emoticonCheckedIcon.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Page 1 shows names 0..19 and page 2 names 20..34, each followed by a delete tile, so 21 and
	 * 16 tiles.
	 */
	private View buildEmoticonPage(int page) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (page == 1) {
			List<String> list1 = emoticonNames.subList(0, 20);
			list.addAll(list1);
		} else if (page == 2) {
			list.addAll(emoticonNames.subList(20, emoticonNames.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// Taps only act in text mode, when the keyboard-mode button is hidden.
					if (keyboardModeButton.getVisibility() != View.VISIBLE) {
						if (filename != "delete_expression") {
							@SuppressWarnings("rawtypes")
							Class clz = Class.forName("com.galravo.enjoystudy.chat.SmileUtils");
							Field field = clz.getField(filename);
							inputEditText.append(SmileUtils.getSmiledText(ChatActivity.this,
									(String) field.get(null)));
						} else {
							if (!TextUtils.isEmpty(inputEditText.getText())) {

								// Delete removes a whole known token before the cursor, else one
								// character. Example: text "ab[k]" with the cursor at 5 finds "["
								// at 2; if "[k]" is a SmileUtils key it deletes 3 characters
								// leaving "ab", otherwise only "]" is removed. A cursor at 0
								// deletes nothing.
								int selectionStart = inputEditText.getSelectionStart();
								if (selectionStart > 0) {
									String body = inputEditText.getText().toString();
									String tempStr = body.substring(0, selectionStart);
									int i = tempStr.lastIndexOf("[");
									if (i != -1) {
										CharSequence cs = tempStr.substring(i, selectionStart);
										if (SmileUtils.containsKey(cs.toString()))
											inputEditText.getEditableText().delete(i, selectionStart);
										else
											inputEditText.getEditableText().delete(selectionStart - 1,
													selectionStart);
									} else {
										inputEditText.getEditableText().delete(selectionStart - 1,
												selectionStart);
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}

			}
		});
		return view;
	}

	/**
	 * Example: count 35 gives ee_1 to ee_35; a count of 0 or less gives an empty list.
	 */
	public List<String> buildEmoticonNames(int count) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= count; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	protected void onDestroy() {
		// Receivers are removed before super.onDestroy, and instance is cleared afterwards.
		unregisterReceivers();
		super.onDestroy();
		instance = null;
	}

	private void unregisterReceivers() {
		// unregisterReceiver throws for a receiver that was never registered, as when
		// initConversation returned early; the catch absorbs that.
		try{
			unregisterReceiver(newMessageReceiver);
			newMessageReceiver = null;
			unregisterReceiver(ackReceiver);
			ackReceiver = null;
			unregisterReceiver(deliveryAckReceiver);
			deliveryAckReceiver = null;
			unregisterReceiver(groupUpdateReceiver);
			groupUpdateReceiver = null;
		} catch (Exception e) {
		}
	}

	/**
	 * A full refresh picks up messages stored while the screen was paused, unless a resend asked
	 * for it to be skipped once.
	 */
	protected void onResume() {
		super.onResume();
		if (skipResumeRefresh) {
			skipResumeRefresh = false;
		} else {
			messageAdapter.refresh();
		}
		if (refreshOnResume) {
			refreshOnResume = false;
			loadConnectInfo(conversationId);
		}
	}

	/**
	 * Leaving the screen releases the wake lock, stops any playing voice and discards an
	 * unfinished recording.
	 */
	protected void onPause() {
		super.onPause();
		if (wakeLock.isHeld()){
			wakeLock.release();
		}
		if(VoicePlayer.isPlaying
				&& VoicePlayer.currentPlayer != null) {
			VoicePlayer.currentPlayer.stopPlay();
		}

		try {
			// 停止录音
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the ordered new-message broadcast at priority 5.
	 */
	class NewMessageReceiver extends BroadcastReceiver {
		private NewMessageReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// After finish() the broadcast is left untouched, so it is not aborted and reaches
			// lower-priority receivers.
			if(finishing){
				return;
			}
			try {
				abortBroadcast();
			} catch (Exception e) {
			}
			// For group messages the conversation key is the message's recipient, the group,
			// rather than the sender. When the key is not in the local contact store, contact info
			// is requested, and its callback ignores keys other than conversationId.
			String username = intent.getStringExtra("from");
			String msgid = intent.getStringExtra("msgid");
			if(!StringUtil.isEmpty(msgid)){
				EMMessage message = EMChatManager.getInstance().getMessage(msgid);
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					username = message.getTo();
					if(DbUtils.isContactMissing(ChatActivity.this,username)){
						loadConnectInfo(username);
					}
				}else{
					if(DbUtils.isContactMissing(ChatActivity.this,username)){
						loadConnectInfo(username);
					}
				}
			}else{
				if(DbUtils.isContactMissing(ChatActivity.this,username)){
					loadConnectInfo(username);
				}
			}
			// Only messages for this conversation refresh and scroll the list; others are just
			// stored by the SDK.
			if (username.equals(conversationId)) {
				messageAdapter.refresh();
				messageList.setSelection(messageList.getCount() - 1);
			}
		}
	}

	private void addToBlacklist(String username){
		try {
			EMContactManager.getInstance().addUserToBlackList(username,false);
			Toast.makeText(getApplicationContext(), "移入黑名单成功", Toast.LENGTH_SHORT).show();
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "移入黑名单失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * RESULT_FIRST_USER tells the caller the user left by the back control.
	 */
	public void back(View view) {
		setResult(RESULT_FIRST_USER);
		finish();
	}

	public void onBackPressed(){
		// Back first closes an open panel and needs a second press to leave.
		if(moreContainer.getVisibility()==View.VISIBLE){
			moreContainer.setVisibility(View.GONE);
			emoticonNormalIcon.setVisibility(View.VISIBLE);
			emoticonCheckedIcon.setVisibility(View.INVISIBLE);
		}else{
			setResult(RESULT_FIRST_USER);
			finish();
		}
	}

	protected void onNewIntent(Intent intent) {
		// 保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		// The same "userId" reuses this screen; any other Intent finishes it and starts a fresh
		// one, so only one chat screen exists.
		if (conversationId.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	/**
	 * Pages older history in when the list comes to rest at its top row.
	 */
	class LoadMoreScrollListener implements OnScrollListener{

		private LoadMoreScrollListener() {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				break;

			case OnScrollListener.SCROLL_STATE_IDLE:
				if(view.getFirstVisiblePosition()==0  && !isLoadingMore && hasMoreHistory){
					loadMoreProgress.setVisibility(View.VISIBLE);
					// 获取更多消息
					List<EMMessage> messages;
					try {
						// Uses the id of the oldest shown message as the anchor; group chats use
						// the group variant. A failure, for example an empty adapter, hides the
						// spinner and stops.
						if(chatType!=2){
							messages = conversation.loadMoreMsgFromDB(messageAdapter.getMessageItem(0).emMessage.getMsgId(),
									pageSize);
						}else{
							messages = conversation.loadMoreGroupMsgFromDB(messageAdapter.getMessageItem(0).emMessage.getMsgId(),
									pageSize);
						}
					}catch (Exception e1) {
						loadMoreProgress.setVisibility(View.GONE);
						return;
					}
					try {
						// Pauses 300 ms on the UI thread so the spinner stays visible before the
						// list updates.
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}

					// Example: 20 loaded messages select row 19, the newest of the new page,
					// keeping the earlier top in view; 7 loaded also sets hasMoreHistory false
					// since 7 is below 20.
					if (messages.size() != 0) {
						messageAdapter.notifyDataSetChanged();
						messageList.setSelection(messages.size() - 1);
						if(messages.size() != pageSize)
							hasMoreHistory = false;
					} else {
						hasMoreHistory = false;
					}
					loadMoreProgress.setVisibility(View.GONE);
					isLoadingMore=false;
				}
				break;

			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	}

	/**
	 * 按住说话listener
	 *
	 */
	class VoiceTouchListener implements OnTouchListener {
		/**
		 * Push-to-talk: press starts recording, dragging above the button arms cancel, and release
		 * sends or discards.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recording needs external storage; returning false stops this gesture's later
				// events.
				if (!SdCardUtils.isSdCardExist()) {
					Toast.makeText(ChatActivity.this, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);
					// The wake lock keeps the screen on while recording, and any voice playback is
					// stopped first.
					wakeLock.acquire();
					if(VoicePlayer.isPlaying){
						VoicePlayer.currentPlayer.stopPlay();
					}
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					voiceRecorder.startRecording(null, conversationId,
							getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld()){
						wakeLock.release();
					}
					if (voiceRecorder != null){
						voiceRecorder.discardRecording();
					}
					recordingContainer.setVisibility(View.INVISIBLE);
					Toast.makeText(ChatActivity.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
					return false;
				}

				// Returning true keeps the move and up events of this gesture coming here.
				return true;
			case MotionEvent.ACTION_MOVE: {
				// A negative y means the finger is above the button's top edge, so the hint
				// switches to release-to-cancel.
				if (event.getY() < 0) {
					recordingHint.setText(getString(R.string.release_to_cancel));
					recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			} 
			// Cancel and any other action discard the recording; ACTION_UP still matches its own
			// case below.
			case MotionEvent.ACTION_CANCEL:
			default: {
				v.setPressed(false);
				if (wakeLock.isHeld()){
					wakeLock.release();
				}
				recordingContainer.setVisibility(View.INVISIBLE);
				if (voiceRecorder != null){
					voiceRecorder.discardRecording();
				}
				return false;
			}
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				// Released above the button, the audio is thrown away instead of sent.
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();

				} else {
					// stop recording and send voice file
					try {
						// A positive length sends the file; -1011 gets the no-permission toast and
						// any other value gets the too-short toast.
						int length = voiceRecorder.stopRecoding();
						if (length > 0) {
							sendVoiceMessage(voiceRecorder.getVoiceFilePath(),
									voiceRecorder.getVoiceFileName(conversationId),
									Integer.toString(length), false);
						} else if(length == -1011){
							Toast.makeText(getApplicationContext(), "无录音权限", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ChatActivity.this, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT).show();
					}

				}
				return true;
			}
		}
	}

	/**
	 * 转发消息
	 * @param forward_msg_id
	 */
	protected void forwardMessage(String forward_msg_id) {
		final EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
		EMMessage.Type type = forward_msg.getType();
		switch (type) {
		case TXT:
			// 获取消息内容，发送消息
			String content = ((TextMessageBody)forward_msg.getBody()).getMessage();
			sendTextMessage(content);
			break;
		case IMAGE:
			// 发送图片
			String filePath = ((ImageMessageBody)forward_msg.getBody()).getLocalUrl();
			// A null local path sends nothing; a missing full image falls back to its thumbnail
			// path.
			if (filePath != null) {
				File file = new File(filePath);
				if (!file.exists()) {
					// 不存在大图发送缩略图
					filePath = ImageUtils.getThumbnailPath(filePath);
				}
				sendImageMessage(filePath);
			}
			break;
		default:
			break;
		}
		
	}

	// 加载联系人信息，并据此更新聊天类型和界面
	public void loadConnectInfo(final String from) {
		ChatHelper.loadContactInfo(this, from, 0, new ChatHelper.RequestOverCallback(){
			@Override
			public void onRequestOver(Object obj) {
				// Results for other users, such as from new-message lookups, are ignored here.
				if(!TextUtils.equals(from, conversationId)){
					return;
				}
				// A non-ConnectVO result falls back to the locally stored contact.
				if(obj instanceof ConnectVO){
					connectInfo = (ConnectVO) obj;
				}else{
					connectInfo = DbUtils.getConnect(ChatActivity.this,conversationId);
				}
				if(!StringUtil.isEmpty(connectInfo.nickName)){
					chatUsername = connectInfo.nickName;
				}
				// The contact's userType replaces chatType, so the header is rebuilt and the list
				// refreshed with it.
				chatType = connectInfo.userType;
				setupHeaderViews();
				if(messageAdapter!=null){
					messageAdapter.refresh();
				}
				
				
			}
		});
	}

	/**
	 * 查询群详情，保存群信息及群成员信息到数据库
	 * 
	 * @param groupID
	 */
	public void loadGroupDetails(String groupID) {
		NetworkRequest requestNetworkProxy = new NetworkRequest(this);
		try {
			Bundle bundle = getParamsBundle();
			if(!TextUtils.isEmpty(groupID)&&!"0".equals(groupID)){
				bundle.putString("groupID", groupID);
			}else{
				bundle.putString("ishx", "1");
				bundle.putString("groupID", conversationId);
			}
			String url = host + "/v3/message/groupdetail";
			Handler handler = getDefaultNetworkHandler();
			requestNetworkProxy.setShowLoading(false);
			// Command tag 6 routes the reply to the case 6 branch of updateUi.
			requestNetworkProxy.request(url, 6, bundle, null, handler);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void updateUi(BaseResult baseResult, int cmdTag, String url, Bundle paramBundle, String resultJson, boolean fromCache) {
		super.updateUi(baseResult, cmdTag, url, paramBundle, resultJson, fromCache);
		hideProgressBar();
		switch (cmdTag) {
		case 6:
			try {
				JSONObject objBase = new JSONObject(resultJson);
				if (objBase.optInt("status") == 200) {
					JSONObject objData = objBase.optJSONObject("data");
					if (objData != null) {
						GroupVO groupVO = new GroupVO();
						groupVO.groupName = objData.optString("groupName");
						groupVO.groupId = conversationId;
						groupId = objData.optString("groupID");
						groupVO.groupImg = objData.optString("groupHeadPic");
						DbUtils.saveGroup(this,groupVO);
						if(!StringUtil.isEmpty(groupVO.groupName)){
							setNaviHeadTitle(groupVO.groupName);	
						}
						
						JSONArray jsGroupUserList = objData.optJSONArray("groupUserList");
						if (jsGroupUserList != null) {
							for (int i = 0; i < jsGroupUserList.length(); i++) {
								ConnectVO connect = ConnectVO.buildFromJson(jsGroupUserList.optJSONObject(i));
								DbUtils.saveConnect(this,connect);
							}
						}
					}
				} else {
					showToast(objBase.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/** 群退出群解散监听广播 */
	private BroadcastReceiver groupUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action_exitgroup".equals(intent.getAction())) {
				// The "groudId" long extra is compared as text with groupId; example: 123 matches
				// "123". A value of 0 or a missing extra is ignored.
				if (intent.getLongExtra("groudId", 0) == 0)
					return;
				if ((intent.getLongExtra("groudId", 0) + "").equals(groupId))
					finish();
			} else if ("update_group_info".equals(intent.getAction())) {
				// An info update just refetches the details, which also resets the title.
				loadGroupDetails(groupId);
			}
		}
	};

	/**
	 * Marks the message named by "msgid" as read in the sender's conversation and redraws the list
	 * even when no message matched.
	 */
	private BroadcastReceiver ackReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
				}
			}
			messageAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Marks the message as delivered, clears that conversation's unread count and always redraws
	 * the list.
	 */
	private BroadcastReceiver deliveryAckReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 把message设为已送达
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isDelivered = true;
				}
				conversation.resetUnreadMsgCount();
			}
			messageAdapter.notifyDataSetChanged();
		}
	};
}
