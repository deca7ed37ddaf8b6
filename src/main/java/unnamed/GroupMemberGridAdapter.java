/*
 * Feeds a GridView with one cell per group member, followed by two fixed action cells: an add cell
 * and an edit-mode toggle cell. Whether the action cells show depends on the isOwner, isGroupUser
 * and isApproval flags passed to the constructor. editMode is shared state: the toggle cell flips
 * it, and every rebind reads it to show or hide the per-member delete icons. Deleting and adding
 * are handed to the GroupMemberListener, and tapping another member's avatar opens a chat with
 * that member.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.GroupMemberVO;

import java.util.List;

public class GroupMemberGridAdapter extends BaseAdapter {

	private BaseActivity activity;
	private List<GroupMemberVO> members;
	private GridView gridView;
	/**
	 * Flipped by tapping the last cell; while true, each member whose contactID differs from
	 * ownerUserId shows a delete icon.
	 */
	public boolean editMode = false;
	/**
	 * Only the value 1 counts: it makes the toggle cell visible and always makes the add cell
	 * visible.
	 */
	public int isOwner = 0;
	public int isGroupUser = 0;
	public int isApproval =0;
	//在删除群成员的时候,不允许删除群主
    public long ownerUserId;
	private GroupMemberListener listener;

	public GroupMemberGridAdapter(BaseActivity context, GridView gridview, List<GroupMemberVO> groupMembers, int isOwner, int isGroupUser, long ownerUserID, int isApproval, GroupMemberListener listener) {
		activity = context;
		this.isOwner = isOwner;
		this.isGroupUser = isGroupUser;
		gridView = gridview;
		members = groupMembers;
		ownerUserId =ownerUserID;
		this.isApproval=isApproval;
		this.listener = listener;
	}

	public int getCount() {
		// The two extra positions are the add cell (size) and the toggle cell (size + 1), so with
		// 3 members they are positions 3 and 4; getItem only covers member positions 0 to size -
		// 1.
		return members.size() + 2;
	}

	public Object getItem(int position) {
		return members.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MemberViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MemberViewHolder();
			convertView = View.inflate(activity, R.layout.item_gv_headerimage, null);
			viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MemberViewHolder) convertView.getTag();
		}
		//最后一项为切换删除模式的按钮,仅群主可见
		if (position == (getCount() - 1)) {
			viewHolder.avatar.setImageResource(R.drawable.shchu);
			viewHolder.nameText.setText("");
			viewHolder.deleteButton.setVisibility(View.GONE);
			if (isOwner == 1) {
				convertView.setVisibility(View.VISIBLE);
			} else {
				convertView.setVisibility(View.GONE);
			}
		}
		//倒数第二项为添加按钮
		else if (position == (getCount() - 2)) {
			viewHolder.avatar.setImageResource(R.drawable.tjia);
			viewHolder.nameText.setText("");
			viewHolder.deleteButton.setVisibility(View.GONE);
			// The owner always sees the add cell; for anyone else, isApproval == 1 hides it even
			// for group users, and otherwise only group users see it.
			if (isOwner == 1) {
				convertView.setVisibility(View.VISIBLE);
			} else if (isApproval == 1) {
				convertView.setVisibility(View.GONE);
			} else if (isGroupUser == 1) {
				convertView.setVisibility(View.VISIBLE);
			} else {
				convertView.setVisibility(View.GONE);
			}
		} else {
			if (members != null && members.size() > 0) {
				final GroupMemberVO groupMemberVO = members.get(position);
				if (!StringUtil.isEmpty(groupMemberVO.userHeadPic)) {
					AsyncImgLoadEngine.getInstance(activity).displayBitmap(BitmapUtil.getSizedImageUrl(groupMemberVO.userHeadPic, 120, 120), viewHolder.avatar, gridView, activity.bLoadingLvImage, true, MyApplication.getInstance().getDefaultAvatar());
				} else {
					viewHolder.avatar.setImageResource(R.drawable.default_avatar);
				}
				if (!StringUtil.isEmpty(groupMemberVO.userName)) {
					viewHolder.nameText.setText(groupMemberVO.userName);
				} else {
					viewHolder.nameText.setText("");
				}
                // Visibility is set on every bind because recycled cells keep the previous
                // member's delete-icon state.
                if (editMode && groupMemberVO.contactID != ownerUserId) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                }
				// The listener is reattached on each bind so that a recycled cell reports the
				// member and position now bound to it.
				viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onDeleteMember(groupMemberVO, position);
						}
					}
				});
				convertView.setVisibility(View.VISIBLE);
			}
		}
		// The click dispatch reuses the same position arithmetic as the layout branches, so the
		// two must stay in step if the extra cells change.
		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == getCount() - 1) {
					//触发编辑动作
					if (editMode) {
						editMode = false;
					} else {
						editMode = true;
					}
					// Rebinding every cell makes the delete icons appear or vanish according to
					// the new editMode.
					notifyDataSetChanged();
				} else if (position == getCount() - 2) {
					//触发添加群成员
					listener.onAddFriendClick();
				} else {
                    //点击事件判断是否是自己
                    if (MyApplication.getInstance().userInfo!=null&&MyApplication.getInstance().userInfo.userID!=null
                            &&MyApplication.getInstance().userInfo.userID.equals(""+members.get(position).contactID)) {

                    }else {
                        IntentNavigator.openChat(activity,"" + members.get(position).contactID,members.get(position).userName,members.get(position).userType);
                    }
				}

			}
		});
		return convertView;
	}

	/**
	 * Caches the child views in the cell's tag so findViewById runs only when a cell is first
	 * inflated.
	 */
	static class MemberViewHolder {
		ImageView deleteButton;
		ImageView avatar;
		TextView nameText;
	}

	public interface GroupMemberListener {

		void onDeleteMember(GroupMemberVO member, int postion);

		void onAddFriendClick();
	}

}
