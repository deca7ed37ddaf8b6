/*
 * Renders comments and replies as list rows with avatar, nickname, an optional quoted comment, the
 * comment text and a date and time line. getView inflates and caches the row views in a
 * CommentViewHolder, then fills them from the comment at that position. Blank fields get empty
 * text or a default image, so a reused row keeps nothing from its previous comment. Tapping the
 * avatar opens the commenter's contact page through IntentNavigator, and tapping the comment text
 * calls the ReplyListener given to the constructor with that comment and its position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CommentVONew;

import java.util.List;

/**
 * 动态评论/回复列表   Adapter
 */
public class HoneyCommentAdapter extends BaseAdapter {

	/**
	 * Supplied only through the constructor; there is no setter to change it later.
	 */
	private ReplyListener listener;

	private ListView listView;
	private List<CommentVONew> data;
	private Context context;

	/**
	 * The list and ListView are kept by reference; the ListView is passed to the image loader
	 * during binding.
	 */
	public HoneyCommentAdapter(Context context, List<CommentVONew> commentvos, ListView listview, ReplyListener listener) {
		this.data = commentvos;
		this.listView = listview;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder = null;
		if (convertView == null) {
			holder = new CommentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_comment, null);

			holder.headImg = (ImageView) convertView.findViewById(R.id.item_list_blogdetail_comment_headImg);
			holder.nickName = (TextView) convertView.findViewById(R.id.item_list_blogdetail_comment_nickNameTxt);
			holder.quoteLayout = (LinearLayout) convertView.findViewById(R.id.item_list_blogdetail_comment_yinyongll);
			holder.quoteTitle = (TextView) convertView.findViewById(R.id.yinyongTxt);
			holder.quoteText = (TextView) convertView.findViewById(R.id.yinyongTxt2);
			holder.replyText = (TextView) convertView.findViewById(R.id.item_list_blogdetail_comment_replyTxt);
			holder.timeText = (TextView) convertView.findViewById(R.id.item_list_blogdetail_comment_createtimeTxt);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		// Binding happens only when the list has entries; getCount already makes an empty list
		// produce no rows.
		if (data != null && data.size() > 0) {
			final CommentVONew commentVO = data.get(position);

			// 加载头像
			if (!StringUtil.isBlank(commentVO.userHeadPic)) {
				// The context must be a BaseActivity for this cast; the URL is rewritten for a 120
				// by 120 image before loading, with the default head icon as fallback.
				BaseActivity ba = ((BaseActivity) context);
				AsyncImgLoadEngine.getInstance(context).displayResource(
						BitmapUtil.getScaledImageUrl(commentVO.userHeadPic, 120, 120), holder.headImg, listView, ba.bLoadingLvImage, true,
						R.drawable.icon_user_head_icon_default);
			} else {
				// Setting the default directly on a blank URL replaces any avatar left on a
				// recycled row.
				holder.headImg.setImageResource(R.drawable.icon_user_head_icon_default);
			}
			// 加载昵称
			if (!StringUtil.isBlank(commentVO.userName)) {
				holder.nickName.setText(commentVO.userName);
			} else {
				holder.nickName.setText("");
			}
			// 加载引用
			// 引用标题
			if (1 == commentVO.haveQuoteComment) {
				// Only a haveQuoteComment value of 1 shows the quote block; any other value sets
				// it to GONE, which also frees its space in the row.
				holder.quoteLayout.setVisibility(View.VISIBLE);
				if (!StringUtil.isBlank(commentVO.quoteCommentTitle)) {
					holder.quoteTitle.setText(commentVO.quoteCommentTitle);
				} else {
					holder.quoteTitle.setText("");
				}
				// 引用内容
				if (!StringUtil.isBlank(commentVO.quoteCommentText)) {
					holder.quoteText.setText(commentVO.quoteCommentText);
				} else {
					holder.quoteText.setText("");
				}
			} else {
				holder.quoteLayout.setVisibility(View.GONE);
			}
			// 评论内容
			if (!StringUtil.isBlank(commentVO.commentText)) {
				holder.replyText.setText(commentVO.commentText);
			} else {
				holder.replyText.setText("");
			}
			// Date and time are joined with two spaces: date "D" and time "T" give "D  T", a blank
			// date with time "T" gives "  T", and both blank give empty text.
			String time = "";
			if (!StringUtil.isBlank(commentVO.commentDate)) {
				time = commentVO.commentDate;
			}
			if (!StringUtil.isBlank(commentVO.commentTime)) {
				time = time + "  " + commentVO.commentTime;
			}
			if (!StringUtil.isBlank(time)) {
				holder.timeText.setText(time);
			} else {
				holder.timeText.setText("");
			}
			// 点击头像，跳到联系人详情页
			holder.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Listeners are replaced on every bind, and commentVO and position are
					// captured as finals, so a recycled row acts on the comment it now shows.
					IntentNavigator.openContactsDetail((BaseActivity) context, commentVO.contactID);
				}
			});
			// 点击评论内容，回调监听器
			holder.replyText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reports the tapped comment and its position to the listener.
					listener.onReplyClick(commentVO, position);
				}
			});

		}
		return convertView;
	}

	class CommentViewHolder {

		ImageView headImg;
		TextView nickName;
		LinearLayout quoteLayout;
		TextView quoteTitle;
		TextView quoteText;
		TextView replyText;
		TextView timeText;
	}

	public interface ReplyListener {

		void onReplyClick(CommentVONew commentVO, int position);
	}

}
