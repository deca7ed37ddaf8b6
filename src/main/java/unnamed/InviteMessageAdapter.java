/*
 * Shows incoming friend invitations and group applications as fixed-height rows, with accept and
 * ignore buttons while a message is in BEINVITEED status. A tap runs the matching chat SDK call on
 * a new background thread. On success it returns to the UI thread, marks the message AGREED or
 * REFUSED, saves the status ordinal through InviteMessageDao and rebinds the list. On failure it
 * shows the exception message as a toast. A null group ID selects the friend-invitation call; a
 * non-null one selects the group-application call.
 */
package unnamed;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.chat.InviteMessage;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.List;

public class InviteMessageAdapter extends BaseAdapter {

	private BaseActivity activity;
	private InviteMessageDao inviteDao;
	private List<InviteMessage> messages;
	private PullListView listView;

	public InviteMessageAdapter(BaseActivity context, List<InviteMessage> msgs, PullListView mListView) {
		activity = context;
		messages = msgs;
		listView = mListView;
		// Used only to persist a message's new status after it is accepted or refused.
		inviteDao = new InviteMessageDao(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		InviteViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new InviteViewHolder();
			convertView = View.inflate(activity, R.layout.item_list_friendrequest, null);
			
	        // Inflating with a null parent discards the layout root's own size, so row height is
	        // set here; 69dp becomes 138px at density 2.
	        android.widget.AbsListView.LayoutParams lp =new android.widget.AbsListView.LayoutParams(
	                android.widget.AbsListView.LayoutParams.MATCH_PARENT,
	                DimenUtil.dpToPx(activity, 69));// 每个item的高度为69dp
	        convertView.setLayoutParams(lp);
			
			viewHolder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.passButton = (TextView) convertView.findViewById(R.id.tv_pass);
			viewHolder.ignoreButton = (TextView) convertView.findViewById(R.id.tv_ignore);
			viewHolder.resultText = (TextView) convertView.findViewById(R.id.tv_result);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (InviteViewHolder) convertView.getTag();
		}
		final InviteMessage msg = messages.get(position);

		if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
			// A final copy, so the click listeners can reach this row's resultText.
			final InviteViewHolder holder = viewHolder;
			viewHolder.passButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.showToast("通过:"+position);
					acceptInvite(holder.resultText, msg);
				}
			});
			viewHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.showToast("忽略:"+position);
					refuseInvite(holder.resultText, msg);
				}
			});
			viewHolder.passButton.setVisibility(View.VISIBLE);
			viewHolder.ignoreButton.setVisibility(View.VISIBLE);
			viewHolder.resultText.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.passButton.setVisibility(View.INVISIBLE);
			viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
			viewHolder.resultText.setVisibility(View.VISIBLE);
			// For any non-pending message, AGREED shows the added label; every other status,
			// REFUSED included, shows the ignored label.
			viewHolder.resultText.setText(msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED ? "已添加" : "已忽略");
		}
		viewHolder.descText.setText(msg.getReason());
		viewHolder.nameText.setText(msg.getUsername());
		
		// The avatar URL is requested at 120x120 through BitmapUtil, with the application's
		// default avatar as the fallback.
		AsyncImgLoadEngine.getInstance(activity).displayBitmap(BitmapUtil.getSizedImageUrl(msg.getAvatarUrl(), 120, 120), viewHolder.avatar, listView, activity.bLoadingLvImage, true, MyApplication.getInstance().getDefaultAvatar());
		
		return convertView;
	}

	/**
	 * 同意好友请求或者群申请
	 * 
	 * @param button
	 * @param msg
	 */
	private void acceptInvite(final TextView button, final InviteMessage msg) {
		// Shown on the UI thread before the network call starts; both the success path and the
		// failure path hide it again.
		activity.showProgressBar();
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk的同意方法
					if (msg.getGroupId() == null) {
						EMChatManager.getInstance().acceptInvitation(msg.getUsername());
					} else {
						EMGroupManager.getInstance().acceptApplication(msg.getUsername(), msg.getGroupId());
					}
					// View and database updates run on the UI thread because views may only be
					// touched there. The status is set before its ordinal is read, so the stored
					// value is AGREED's ordinal, and reordering the enum would change what stored
					// rows mean.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.hideProgressBar();
							button.setText("已添加");
							msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
							// 更新db
							ContentValues values = new ContentValues();
							values.put("status", msg.getStatus().ordinal());
							inviteDao.updateMessage(msg.getId(), values);
							// After the rebind this row shows the result label, because its status
							// is no longer BEINVITEED.
							notifyDataSetChanged();

							// Here button is the row's resultText, so the label loses its
							// background and stops responding.
							button.setBackgroundDrawable(null);
							button.setEnabled(false);

						}
					});
				} catch (Exception e) {
					// Any exception from the SDK call lands here. Neither the message nor the
					// database is changed, so the row stays pending and can be tried again.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.hideProgressBar();
							activity.showToast(""+e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Mirrors acceptInvite but uses the refuse and decline calls, passes an empty decline reason
	 * for groups, and stores REFUSED.
	 */
	private void refuseInvite(final TextView button, final InviteMessage msg) {
		activity.showProgressBar();
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk的拒绝方法
					if (msg.getGroupId() == null) {
						EMChatManager.getInstance().refuseInvitation(msg.getUsername());
					} else {
						EMGroupManager.getInstance().declineApplication(msg.getUsername(), msg.getGroupId(), "");
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.hideProgressBar();
							button.setText("已忽略");
							msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
							// 更新db
							ContentValues values = new ContentValues();
							values.put("status", msg.getStatus().ordinal());
							inviteDao.updateMessage(msg.getId(), values);
							notifyDataSetChanged();
							button.setBackgroundDrawable(null);
							button.setEnabled(false);

						}
					});
				} catch (Exception e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							activity.hideProgressBar();
							activity.showToast(""+e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 份子信息
	 * 
	 */
	public static class InviteViewHolder {
		RoundAngleImageView avatar;
		TextView nameText;
		TextView descText;
		TextView statusText;
		public TextView passButton;
		public TextView ignoreButton;
		public TextView resultText;
	}
}
