/*
 * Draws a chat conversation's messages, reading them live from the SDK conversation on every call.
 * A row's view type is the message kind times two plus the direction, and it picks the layout.
 * getView fills the shared header (time and avatar, then the nickname for received rows or the
 * send status for sent ones) and then the body for that kind. Binding a sent row in CREATE state
 * starts the send, and the send's callback refreshes the list.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.AlertDialog;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.chat.SmileUtils;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.MsgSelfDefineVO;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

/**
 * 聊天消息列表：按消息类型和方向显示每条消息；状态为CREATE的发出消息在这里交给SDK发送，
 * 发送失败的消息点状态图标确认后重发。
 */
public class MessageAdapter extends BaseAdapter {
	/** 行类型：消息类型序号*2 + 方向（0发出，1收到）；自定义消息（带"data"属性的文字）另占一对 */
	private static final int TYPE_DEFINED = 6;

	/**
	 * The activity is the context for views and strings, supplies bLoadingLvImage to the image
	 * loader, and starts the resend dialog.
	 */
	private BaseActivity activity;
	private String myHeadPic;
	private ListView listView;
	private EMConversation conversation;

	public MessageAdapter(BaseActivity activity, String username, String myHeadPic, ListView listView) {
		this.activity = activity;
		this.myHeadPic = myHeadPic;
		this.listView = listView;
		// The conversation is looked up once, but its message list is read again on every call, so
		// new messages appear after a refresh.
		conversation = EMChatManager.getInstance().getConversation(username);
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public MessageItem getMessageItem(int position) {
		// Makes a new wrapper on each call, so two calls for the same message give different
		// objects.
		return new MessageItem(conversation.getAllMessages().get(position));
	}

	@Override
	public int getCount() {
		return conversation.getAllMessages().size();
	}

	@Override
	public Object getItem(int position) {
		return getMessageItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Seven row kinds times two directions give view types 0 to 13.
		return 14;
	}

	@Override
	public int getItemViewType(int position) {
		EMMessage message = conversation.getAllMessages().get(position);
		int direct = message.direct == EMMessage.Direct.RECEIVE ? 1 : 0;
		// A received image is 1 * 2 + 1 = 3, which layoutOf maps to the received picture layout.
		return rowType(message) * 2 + direct;
	}

	private int rowType(EMMessage message) {
		switch (message.getType()) {
		case IMAGE:
			return 1;
		case VOICE:
			return 2;
		case VIDEO:
			return 3;
		case LOCATION:
			return 4;
		case FILE:
			return 5;
		default:
			// Text and any other kind count as defined only when the "data" attribute parses,
			// giving types 12 and 13.
			return getSelfDefined(message) != null ? TYPE_DEFINED : 0;
		}
	}

	/**
	 * Even types are sent and odd ones received. File rows (10 and 11) fall back to the text
	 * layouts, as plain text (0 and 1) does.
	 */
	private int layoutOf(int viewType) {
		switch (viewType) {
		case 2: return R.layout.row_sent_picture;
		case 3: return R.layout.row_received_picture;
		case 4: return R.layout.row_sent_voice;
		case 5: return R.layout.row_received_voice;
		case 6: return R.layout.row_sent_video;
		case 7: return R.layout.row_received_video;
		case 8: return R.layout.row_sent_location;
		case 9: return R.layout.row_received_location;
		case 12: return R.layout.row_sent_defined_visiting_card_group;
		case 13: return R.layout.row_received_difined_visiting_card_group;
		case 1:
		case 11: return R.layout.row_received_message;
		default: return R.layout.row_sent_message;
		}
	}

	/** 自定义消息（"data"属性里的json），普通消息返回null */
	private MsgSelfDefineVO getSelfDefined(EMMessage message) {
		try {
			// Any failure, whether a missing attribute or bad JSON, gives null, so the message
			// counts as plain text. The same parse runs in rowType and again in getView.
			return MsgSelfDefineVO.buildFromJson(new JSONObject(message.getStringAttribute("data")));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = conversation.getAllMessages().get(position);
		ViewHolder holder;
		if (convertView == null) {
			// ListView hands back only a recycled view of the same view type, so the holder always
			// matches this layout. findViewById gives null for ids a layout lacks, which is why
			// nick and ack are checked below.
			convertView = View.inflate(activity, layoutOf(getItemViewType(position)), null);
			holder = new ViewHolder();
			holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.nick = (TextView) convertView.findViewById(R.id.tv_userid);
			holder.status = convertView.findViewById(R.id.msg_status);
			holder.sending = convertView.findViewById(R.id.pb_sending);
			holder.ack = convertView.findViewById(R.id.tv_ack);
			holder.delivered = convertView.findViewById(R.id.tv_delivered);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.image = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
			holder.voice = (ImageView) convertView.findViewById(R.id.iv_voice);
			holder.length = (TextView) convertView.findViewById(R.id.tv_length);
			holder.videoLength = (TextView) convertView.findViewById(R.id.chatting_length_iv);
			holder.videoSize = (TextView) convertView.findViewById(R.id.chatting_size_iv);
			holder.location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.cardIcon = (ImageView) convertView.findViewById(R.id.ivAvatarVisitingCard);
			holder.cardTitle = (TextView) convertView.findViewById(R.id.tvVisitingCard);
			holder.cardContent = (TextView) convertView.findViewById(R.id.tvVisitingCardName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 与上一条相隔超过一分钟才显示时间
		if (position == 0 || message.getMsgTime()
				- conversation.getAllMessages().get(position - 1).getMsgTime() > 60 * 1000) {
			// Position 0 cuts the test short, so the first row always shows its time and get(-1)
			// is never reached. A message 45 s after the previous one hides its time.
			holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			holder.timestamp.setVisibility(View.VISIBLE);
		} else {
			holder.timestamp.setVisibility(View.GONE);
		}

		if (message.direct == EMMessage.Direct.RECEIVE) {
			// Sender details come from the local contact store. When none is found, a null address
			// goes to the loader and the nickname falls back to the raw sender name.
			ConnectVO from = DbUtils.getConnect(activity, message.getFrom());
			AsyncImgLoadEngine.getInstance(activity).displayResource(from != null ? from.headIcon : null, holder.head,
					listView, activity.bLoadingLvImage, true, R.drawable.default_avatar);
			if (holder.nick != null) {
				holder.nick.setText(from != null ? from.nickName : message.getFrom());
				// Sender names show only in group chats.
				holder.nick.setVisibility(message.getChatType() == EMMessage.ChatType.GroupChat ? View.VISIBLE : View.GONE);
			}
		} else {
			AsyncImgLoadEngine.getInstance(activity).displayResource(myHeadPic, holder.head, listView,
					activity.bLoadingLvImage, true, R.drawable.default_avatar);
			// Only sent rows get the status views and may start a send.
			bindSendStatus(holder, message, position);
		}

		switch (message.getType()) {
		case IMAGE:
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			// The image loads from the local file path held in the body.
			AsyncImgLoadEngine.getInstance(activity).loadImage(Uri.fromFile(new File(imageBody.getLocalUrl())),
					holder.image, R.drawable.default_image, null, true);
			break;
		case VOICE:
			VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
			holder.length.setText(voiceBody.getLength() + "\"");
			// A new player listener is attached on every bind, replacing the one on the recycled
			// view.
			holder.voice.setOnClickListener(new VoicePlayer(voiceBody.getLocalUrl()));
			break;
		case VIDEO:
			VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
			AsyncImgLoadEngine.getInstance(activity).loadImage(Uri.fromFile(new File(videoBody.getLocalThumb())),
					holder.image, R.drawable.app_panel_video_icon, null, true);
			holder.videoLength.setText(videoBody.getLength() + "\"");
			// Integer division: 2,500,000 bytes show as 2441K.
			holder.videoSize.setText(videoBody.getVideoFileLength() / 1024 + "K");
			break;
		case LOCATION:
			holder.location.setText(((LocationMessageBody) message.getBody()).getAddress());
			break;
		case FILE:
			// File rows use the text layouts, so tv_chatcontent exists here.
			holder.content.setText(activity.getString(R.string.file) + ((NormalFileMessageBody) message.getBody()).getFileName());
			break;
		default:
			final MsgSelfDefineVO defined = getSelfDefined(message);
			if (defined == null) {
				// Any kind not handled above must carry a TextMessageBody, or this cast throws.
				holder.content.setText(SmileUtils.getSmiledText(activity, ((TextMessageBody) message.getBody()).getMessage()),
						TextView.BufferType.SPANNABLE);
			} else {
				AsyncImgLoadEngine.getInstance(activity).displayResource(defined.pictureUrl, holder.cardIcon, listView,
						activity.bLoadingLvImage, true, R.drawable.default_avatar);
				holder.cardTitle.setText(defined.title);
				holder.cardContent.setText(defined.content);
				// Rows of types 12 and 13 only ever hold defined messages, so each bind replaces
				// the listener on the recycled row.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatHelper.navigateToMessage(activity, defined);
					}
				});
			}
			break;
		}
		return convertView;
	}

	/**
	 * 发出消息的状态；CREATE状态的消息在此发送
	 */
	private void bindSendStatus(ViewHolder holder, final EMMessage message, final int position) {
		// A layout with tv_ack must also have tv_delivered, which is used without a check.
		if (holder.ack != null) {
			holder.ack.setVisibility(message.isAcked ? View.VISIBLE : View.GONE);
			// Delivered shows only while the message is not acked, so at most one of the two marks
			// is visible.
			holder.delivered.setVisibility(!message.isAcked && message.isDelivered ? View.VISIBLE : View.GONE);
		}
		holder.status.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
		holder.sending.setVisibility(message.status == EMMessage.Status.CREATE
				|| message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
		holder.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重发：确认后ChatActivity把该消息置回CREATE
				ChatActivity.pendingMessagePosition = position;
				// The row position goes through a static field, since the request code carries
				// only the message kind.
				activity.startActivityForResult(new Intent(activity, AlertDialog.class)
						.putExtra("msg", activity.getString(R.string.confirm_resend)).putExtra("cancel", true),
						resendRequestCode(message));
			}
		});
		if (message.status == EMMessage.Status.CREATE) {
			// Marking INPROGRESS before the send keeps later binds of the same row from sending it
			// again while the first send runs.
			message.status = EMMessage.Status.INPROGRESS;
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				@Override
				public void onSuccess() {
					// Both outcomes redraw the list so the new status shows; runOnUiThread lets
					// the callback arrive on any thread.
					refreshOnUiThread();
				}

				@Override
				public void onError(int code, String error) {
					refreshOnUiThread();
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		}
	}

	private void refreshOnUiThread() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/** ChatActivity.onActivityResult中各类型重发的请求码 */
	private int resendRequestCode(EMMessage message) {
		// Plain text and defined messages fall to 5, and a failed voice message gives 6.
		switch (message.getType()) {
		case VOICE:
			return 6;
		case IMAGE:
			return 7;
		case LOCATION:
			return 8;
		case FILE:
			return 10;
		case VIDEO:
			return 14;
		default:
			return 5;
		}
	}

	public static class MessageItem {
		public EMMessage emMessage;

		MessageItem(EMMessage emMessage) {
			this.emMessage = emMessage;
		}
	}

	/**
	 * One holder type serves every layout; fields for views a layout lacks stay null.
	 */
	static class ViewHolder {
		TextView timestamp;
		ImageView head;
		TextView nick;
		View status;
		View sending;
		View ack;
		View delivered;
		TextView content;
		ImageView image;
		ImageView voice;
		TextView length;
		TextView videoLength;
		TextView videoSize;
		TextView location;
		ImageView cardIcon;
		TextView cardTitle;
		TextView cardContent;
	}
}
