package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.ConnectVO;
import com.galravo.enjoystudy.chat.SmileUtils;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.GroupVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录adapter
 */
public class ConversationAdapter extends BaseAdapter {

    /**
     * Negative left margins for the unread badge, converted from dp once here rather than on each
     * bind.
     */
    private final int singleDigitMargin;
    private final int multiDigitMargin;

    private BaseActivity activity;
    public ArrayList<EMConversation> conversations;
    private PullListView listView;
    private ConversationListener listener;

    public ConversationAdapter(BaseActivity context, ArrayList<EMConversation> conversationList, PullListView mListView, ConversationListener listener) {
        activity = context;
        conversations = conversationList;
        listView = mListView;
        this.listener = listener;
        this.singleDigitMargin = DimenUtil.dpToPx(context, -10);
        this.multiDigitMargin = DimenUtil.dpToPx(context, -18);
    }

    public int getCount() {
        return conversations.size();
    }

    public Object getItem(int position) {
        return conversations.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ConversationViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ConversationViewHolder();
            convertView = View.inflate(activity, R.layout.item_list_msg_home, null);
            viewHolder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.msgText = (TextView) convertView.findViewById(R.id.tv_msg);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.unreadCountView = (TextView) convertView.findViewById(R.id.unread_msg_number);
            viewHolder.identityText = (TextView) convertView.findViewById(R.id.tvIdentity);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ConversationViewHolder) convertView.getTag();
        }
        // 获取与此用户/群组的会话
        EMConversation conversation = conversations.get(position);
        // 获取聊天记录
        EMMessage emMessage = conversation.getLastMessage();
        // Set first from the last message. When the conversation has messages, it is replaced
        // below by the emoji-rendered digest.
        viewHolder.msgText.setText(getDigest(emMessage, activity));

        // 获取用户username或者群组groupid
        String id = conversation.getUserName();
        // For a group the id is the group id. For a single chat it is the peer's username.
        if (conversation.isGroup()) {
            GroupVO groupvo = getGroupVO(id);
            // Missing or incomplete cached info triggers a single fetch per id. pendingLoadIds
            // stops repeated requests as rows rebind while scrolling.
            if (groupvo == null || StringUtil.isEmpty(groupvo.groupId) || StringUtil.isEmpty(groupvo.groupImg) || StringUtil.isEmpty(groupvo.groupName)) {
                if (!pendingLoadIds.contains(id)) {
                    pendingLoadIds.add(id);
                    listener.onFetchGroupInfo(id);
                }
            }
            // Whatever is cached is shown in the meantime, even if partial. With nothing cached,
            // the row shows the default avatar and no title.
            if (groupvo != null) {
                loadAvatar(viewHolder.avatar, groupvo.groupImg);
                viewHolder.titleText.setText(groupvo.groupName);
            } else {
                loadAvatar(viewHolder.avatar, null);
                viewHolder.titleText.setText(null);
            }
            viewHolder.identityText.setVisibility(View.GONE);
        } else {
            ConnectVO connectVO = DbUtils.getConnect(activity, id);
            if (connectVO == null || StringUtil.isEmpty(connectVO.headIcon) || StringUtil.isEmpty(connectVO.nickName)) {
                if (!pendingLoadIds.contains(id)) {
                    pendingLoadIds.add(id);
                    listener.onFetchUserInfo(id);
                }
            }
            if (connectVO != null) {
                loadAvatar(viewHolder.avatar, connectVO.headIcon);
                viewHolder.titleText.setText(connectVO.nickName);
                if (!TextUtils.isEmpty(connectVO.identity)) {
                    viewHolder.identityText.setText(connectVO.identity);
                    viewHolder.identityText.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not an
                    // identity is shown.
                    viewHolder.identityText.setVisibility(View.INVISIBLE);
                }
            } else {
                loadAvatar(viewHolder.avatar, null);
                viewHolder.titleText.setText(null);
                viewHolder.identityText.setVisibility(View.INVISIBLE);
            }
        }

        if (conversation.getUnreadMsgCount() > 0) {
            // 显示与此用户的消息未读数
            viewHolder.unreadCountView.setText(String.valueOf(conversation.getUnreadMsgCount()));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.unreadCountView.getLayoutParams();
            // Counts 1 to 10 use the small badge and margin. Counts of 11 and above use the wide
            // one, and above 99 the text is capped at "99+".
            if (conversation.getUnreadMsgCount() > 10) {
                if (conversation.getUnreadMsgCount() > 99) {
                    viewHolder.unreadCountView.setText("99+");
                }
                params.leftMargin = multiDigitMargin;
                viewHolder.unreadCountView.setBackgroundResource(R.drawable.point_more);
            } else {
                params.leftMargin = singleDigitMargin;
                viewHolder.unreadCountView.setBackgroundResource(R.drawable.point);
            }
            viewHolder.unreadCountView.setLayoutParams(params);
            viewHolder.unreadCountView.setVisibility(View.VISIBLE);

        } else {
            viewHolder.unreadCountView.setVisibility(View.INVISIBLE);
        }

        if (conversation.getMsgCount() != 0) {
            // 把最后一条消息的内容作为item的message内容
            EMMessage lastMessage = conversation.getLastMessage();
            // 表情过滤的工具类
            viewHolder.msgText.setText(SmileUtils.getSmiledText(activity, getDigest(lastMessage, activity)),
                    TextView.BufferType.SPANNABLE);

            Date msgDate = new Date(lastMessage.getMsgTime());
            viewHolder.timeText.setText(DateUtils.getTimestampString(msgDate));
        }
        return convertView;
    }

    private void loadAvatar(ImageView ivAvatar, String url) {
        // A null or empty url shows the default avatar at once, without going through the loader.
        if (StringUtil.isEmpty(url)) {
            ivAvatar.setImageBitmap(MyApplication.getInstance().getDefaultAvatar());
        } else {
            AsyncImgLoadEngine.getInstance(activity).displayBitmap(url, ivAvatar, listView, activity.bLoadingLvImage, true,
                    MyApplication.getInstance().getDefaultAvatar());
        }
    }

    /**
     * 根据消息内容和消息类型获取消息内容提示
     *
     * @param message
     * @param context
     * @return
     */
    private String getDigest(EMMessage message, Context context) {
        String digest = "";
        switch (message.getType()) {
            case LOCATION: // 位置消息
                // A received location names the sender through the format string and returns at
                // once. A sent one shows only the prefix.
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    digest = getString(context, R.string.location_recv);
                    digest = String.format(digest, message.getFrom());
                    return digest;
                } else {
                    digest = getString(context, R.string.location_prefix);
                }
                break;
            case IMAGE: // 图片消息
                ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
                // The picture label followed by the image's file name.
                digest = getString(context, R.string.picture) + imageBody.getFileName();
                break;
            case VOICE:// 语音消息
                digest = getString(context, R.string.voice);
                break;
            case VIDEO: // 视频消息
                digest = getString(context, R.string.video);
                break;
            case TXT: // 文本消息
                String msgDefined = null;
                try {
                    // A "data" attribute marks a custom message, and its JSON "title" is shown
                    // instead of the body. A missing attribute throws and is treated as absent.
                    msgDefined = message.getStringAttribute("data");
                } catch (EaseMobException e) {
                }
                if (TextUtils.isEmpty(msgDefined)) {
                    // Text messages flagged with is_voice_call get the voice-call label before the
                    // body.
                    if (!message.getBooleanAttribute("is_voice_call", false)) {
                        TextMessageBody txtBody = (TextMessageBody) message.getBody();
                        digest = txtBody.getMessage();
                    } else {
                        TextMessageBody txtBody = (TextMessageBody) message.getBody();
                        digest = getString(context, R.string.voice_call) + txtBody.getMessage();
                    }
                } else {
                    JSONObject json;
                    try {
                        json = new JSONObject(msgDefined);
                        digest = json.optString("title");
                    } catch (JSONException e) {
                        // On malformed JSON the digest stays empty.
                        TemplateLogger.error("HomeMessageAdapter", "get dified msg title failed");
                    }

                }
                break;
            case FILE: // 普通文件消息
                digest = getString(context, R.string.file);
                break;
            default:
                // Unknown message types give an empty digest.
                System.err.println("error, unknow type");
                return "";
        }

        return digest;
    }

    String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public GroupVO getGroupVO(String groupId) {
        return DbUtils.getGroup(activity, groupId);
    }

    /**
     * Ids whose info has already been requested. Entries are added here and not removed by this
     * class.
     */
    public ArrayList<String> pendingLoadIds = new ArrayList<String>();

    static class ConversationViewHolder {
        RoundAngleImageView avatar;
        TextView unreadCountView;
        TextView titleText;
        TextView msgText;
        TextView timeText;
        TextView identityText;
    }

    public interface ConversationListener {

        void onFetchUserInfo(String id);

        void onFetchGroupInfo(String id);
    }
}
