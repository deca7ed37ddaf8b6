/*
 * Builds topic feed rows, each pairing a topic tag with one thread under it: tag title and counts,
 * the poster's avatar, name and label, the thread text, a grid of thread pictures, time, praise
 * and comment counts. getView caches the row views in a HoneyViewHolder, then rebinds every field
 * and click target from the HoneyHomeItemVO at that position. Taps on the post area or text open
 * the thread, the tag entry opens the topic, the people area opens the poster's contact page, and
 * a picture opens PhotoViewActivity at that picture. Praise taps only reach the
 * PraiseClickListener with the position; the adapter itself changes no praise state.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.HoneyHomeItemVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;

/**
 * 蜂蜜首页话题列表
 */
public class HoneyHomeAdapter extends BaseAdapter {

	private PraiseClickListener praiseListener;
	/**
	 * Fetched once in the constructor and reused for the avatar and every thumbnail.
	 */
	private AsyncImgLoadEngine imageLoader;
	private BaseActivity context;
	private ArrayList<HoneyHomeItemVO> items;
	private PullListView listView;
	private HoneyHomeFragment honeyFragment;

	public HoneyHomeAdapter(BaseActivity context, ArrayList<HoneyHomeItemVO> mData, PullListView lv,
			HoneyHomeFragment honeyHomeFragment) {
		this.imageLoader = AsyncImgLoadEngine.getInstance(context);
		this.context = context;
		this.items = mData;
		this.listView = lv;
		this.honeyFragment = honeyHomeFragment;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoneyViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_fengmi_home, null);
			holder = new HoneyViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_labelTitle);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_labelPostDesc);
			holder.icon = (RoundAngleImageView) convertView.findViewById(R.id.iv_dynamicIcon);
			holder.teacherName = (TextView) convertView.findViewById(R.id.tv_teacherName);
			holder.teacherLabel = (TextView) convertView.findViewById(R.id.tv_teacherLabel);
			holder.newPostFlag = (TextView) convertView.findViewById(R.id.tv_newPost_flag);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.peopleLayout = (RelativeLayout) convertView.findViewById(R.id.rl_people);
			holder.postLayout = (LinearLayout) convertView.findViewById(R.id.ll_post);
			holder.postImgs = (AutoLineBreakLayout) convertView.findViewById(R.id.postImgs);
			holder.postTime = (TextView) convertView.findViewById(R.id.tv_postTime);
			holder.upCount = (TextView) convertView.findViewById(R.id.tv_upCount);
			holder.messageCount = (TextView) convertView.findViewById(R.id.tv_messageCount);
			holder.tagEntry = (RelativeLayout) convertView.findViewById(R.id.tagEntryView);
			holder.honeyTag = (ImageView) convertView.findViewById(R.id.iv_honeytitle_tag);
			convertView.setTag(holder);
		} else {
			holder = (HoneyViewHolder) convertView.getTag();
		}
		final HoneyHomeItemVO vo = items.get(position);
		holder.title.setText(vo.tagName);
		// Joins the counts into a label: threadCount 12 and commentCount 30 give the thread and
		// reply labels with 12 and 30, separated by " | ".
		holder.desc.setText("帖子" + vo.threadCount + "条 | 回复" + vo.commentCount + "条");
		// Both sides of the requested avatar are 40dp converted to pixels for this context.
		String headIconImgUrl = BitmapUtil.getScaledImageUrl(vo.threadInfo.userHeadPic,
				DimenUtil.dpToPx(context, 40), DimenUtil.dpToPx(context, 40));
		imageLoader.displayImage(headIconImgUrl, holder.icon, R.drawable.default_avatar, null);
		holder.teacherName.setText(vo.threadInfo.userName);
		holder.teacherLabel.setText(vo.threadInfo.callName + "  " + vo.threadInfo.grade);
		// A non-blank listName is shown as the flag; otherwise INVISIBLE hides it but keeps its
		// space, so the row layout does not move.
		if(!StringUtil.isBlank(vo.listName)) {
			holder.newPostFlag.setText(vo.listName);
			holder.newPostFlag.setVisibility(View.VISIBLE);
		} else {
			holder.newPostFlag.setVisibility(View.INVISIBLE);
		}
		holder.content.setText(vo.threadInfo.content);
		// A recycled row still holds the previous item's thumbnails, so the container is cleared
		// first; without this, pictures from earlier items would pile up.
		holder.postImgs.removeAllViews();
		// One thumbnail view is inflated per picture URL, requested at 160 by 160 and added with
		// layout params built from 79dp and 5dp values.
		for (int i = 0; i < vo.threadInfo.picList.size(); i++) {
			// A final copy of the loop index lets each click handler open the viewer at its own
			// picture; tapping the third thumbnail passes selectIndex 2.
			final int selectIndex = i;
			View view = View.inflate(context, R.layout.item_imageview_honey, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imgUrl = BitmapUtil.getScaledImageUrl(vo.threadInfo.picList.get(i), 160, 160);
			imageLoader.displayImage(imgUrl, iv, R.drawable.default_avatar, null);
			holder.postImgs.addView(view, new AutoLineBreakLayout.LabelLayoutParams(DensityUtil.dip2px(context, 79.0), DensityUtil
					.dip2px(context, 79.0), DensityUtil.dip2px(context, 5.0), DensityUtil.dip2px(context, 5.0)));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, PhotoViewActivity.class);
					// The whole picture list goes to the viewer so it can page through the
					// thread's pictures from the selected one.
					i.putExtra("imgUrlList", vo.threadInfo.picList);
					i.putExtra("selectIndex", selectIndex);
					context.startActivity(i);
				}
			});
		}
		// Date and time are joined with two spaces.
		holder.postTime.setText(vo.threadInfo.threadDate + "  " + vo.threadInfo.threadTime);
		holder.upCount.setText(String.valueOf(vo.threadInfo.upCount));
		holder.messageCount.setText(String.valueOf(vo.threadInfo.commentCount));
		// isUped 1 gives the filled praise icon and any other value the plain one; setting a
		// drawable in both branches resets a recycled row.
		if (vo.threadInfo.isUped == 1) {
			holder.upCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(
					R.drawable.i_praise_2), null, null, null);
		} else {
			holder.upCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.i_praise),
					null, null, null);
		}

		// 跳转到帖子详情
		holder.postLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This handler and the one on the content text open the same thread, so both areas
				// behave alike.
				IntentNavigator.openHoneyDetail(context, vo.tagID, vo.threadInfo.threadID);
			}
		});
		// 跳转到话题帖子列表
		holder.tagEntry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentNavigator.openHoneyTopic(context, vo.tagID, vo.isMyFollow);
			}
		});
		holder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentNavigator.openHoneyDetail(context, vo.tagID, vo.threadInfo.threadID);
			}
		});
		// 跳转个人页
		holder.peopleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentNavigator.openContactsDetail(context, vo.threadInfo.contactID);

			}
		});
		// 赞
		holder.upCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps while no praise listener is set do nothing.
				if (praiseListener != null) {
					praiseListener.onPraiseClick(position);
				}
			}
		});
		
		// Runs last and settles the final desc text: a followed topic (isMyFollow 1) shows the
		// focus tag with an empty description, replacing the counts set earlier, while any other
		// value shows the default tag and the counts again.
		if(vo.isMyFollow == 1) {
			holder.honeyTag.setImageResource(R.drawable.focus);
			holder.desc.setText("");
		} else {
			holder.honeyTag.setImageResource(R.drawable.icon_fengmi1);
			holder.desc.setText("帖子" + vo.threadCount + "条 | 回复" + vo.commentCount + "条");
		}

		return convertView;
	}

	public void setPraiseClickListener(PraiseClickListener praiseClicklistener) {
		this.praiseListener = praiseClicklistener;
	}

	static class HoneyViewHolder {
		TextView title;
		TextView desc;
		RoundAngleImageView icon;
		TextView teacherName;
		TextView teacherLabel;
		TextView newPostFlag;
		TextView content;
		AutoLineBreakLayout postImgs;
		TextView postTime;
		TextView upCount;
		TextView messageCount;
		RelativeLayout peopleLayout;
		LinearLayout postLayout;
		RelativeLayout tagEntry;
		ImageView honeyTag;

		private HoneyViewHolder() {}
	}

	public interface PraiseClickListener {
		void onPraiseClick(int position);
	}

}
