/*
 * Shows a teacher's group chats through the ViewHolderAdapter hooks. createItemView inflates the
 * row, initHolder finds its three views, and bindHolder fills them from a GroupTalkVO. The list
 * and the list view go to the base class.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.GroupTalkVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

/**
 * 老师的群聊列表：群头像、群名称、成员数与今日消息数
 */
public class GroupTalkAdapter extends ViewHolderAdapter<GroupTalkVO, GroupTalkAdapter.ViewHolder> {

	public GroupTalkAdapter(Context context, ArrayList<GroupTalkVO> list, PullListView listView) {
		super(context, list, listView);
	}

	@Override
	protected ViewHolder createHolder(GroupTalkVO item) {
		// The holder does not depend on the item, so every row gets the same kind.
		return new ViewHolder();
	}

	@Override
	protected View createItemView(Context context, GroupTalkVO item) {
		// Uses the adapter's own context field, not the argument.
		return View.inflate(this.context, R.layout.list_item_group_talk, null);
	}

	@Override
	protected void initHolder(ViewHolder holder, View view, GroupTalkVO item) {
		holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
		holder.title = (TextView) view.findViewById(R.id.tv_grouptalk_title);
		holder.content = (TextView) view.findViewById(R.id.tv_grouptalk_content);
	}

	@Override
	protected void bindHolder(ViewHolder holder, GroupTalkVO vo, int position) {
		// The context must be a BaseActivity, or the cast throws. Its bLoadingLvImage flag goes to
		// the image loader, and the app's default avatar is the fallback.
		AsyncImgLoadEngine.getInstance(context).displayBitmap(vo.groupHeadPic, holder.avatar, listView,
				((BaseActivity) context).bLoadingLvImage, true, MyApplication.getInstance().getDefaultAvatar());
		holder.title.setText(vo.groupName);
		// With 12 members and 3 messages today this reads "成员：12人  消息：今日3条".
		holder.content.setText("成员：" + vo.userCount + "人  消息：今日" + vo.todayMsgCount + "条");
	}

	static class ViewHolder {
		ImageView avatar;
		TextView title;
		TextView content;
	}
}
