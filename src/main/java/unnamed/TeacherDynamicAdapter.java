/*
 * Lists a teacher's posts, each row with an author avatar and name, the text, a like count with
 * its icon, a comment count and a set of image thumbnails. getView reuses rows through a
 * DynamicViewHolder stored in the view's tag, rebinds all content and listeners on every call, and
 * passes the header part to bindViewHolder, which picks one of two layouts by the type given at
 * construction. Taps open the author's contact page, the post detail using tagId, or a photo
 * viewer, and a tap on the like count is reported to the registered OnItemClickListener.
 */
package unnamed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.PhotoViewActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherDetailVO.TeacherDynamicVO;
import com.galravo.enjoystudy.widget.AutoLineBreakLayout;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

public class TeacherDynamicAdapter extends BaseAdapter {

	private ArrayList<TeacherDynamicVO> dynamics;
	private final int cellCount = 3;

	private AsyncImgLoadEngine imgLoadEngine;
	private BaseActivity activity;
	private PullListView listView;
	/**
	 * Type 2 shows the teacher's name and the date in timeText; any other value shows the user's
	 * name, callName and grade, and the date in timeTopicText.
	 */
	private int type;

	public TeacherDynamicAdapter(BaseActivity context, ArrayList<TeacherDynamicVO> dynamics, PullListView lv, int type) {
		imgLoadEngine = AsyncImgLoadEngine.getInstance(context);
		this.activity = context;
		this.dynamics = dynamics;
		this.listView = lv;
		this.type = type;
	}
	
	/**
	 * Used by the row tap that opens a post; it is read at tap time and stays 0 until setTagId is
	 * called.
	 */
	private long tagId;
	
	public void setTagId(long id) {
		this.tagId = id;
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	/**
	 * Called only when a row's like count is tapped, with the row position and its item.
	 */
	public interface OnItemClickListener {
		void onItemClick(int index, TeacherDynamicVO item);
	}

	private OnItemClickListener itemClickListener;

	public void setOnItemClickListener(OnItemClickListener onAdaterClickListener) {
		this.itemClickListener = onAdaterClickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final DynamicViewHolder holder;
		// A fresh row inflates its root through the holder and looks up each view once; a recycled
		// row gets the same holder back from its tag.
		if (convertView == null) {
			holder = new DynamicViewHolder();
			convertView = holder.createView();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_dynamicIcon);
			holder.teacherName = (TextView) convertView.findViewById(R.id.tv_teacherName);
			holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.upCountText = (TextView) convertView.findViewById(R.id.tv_upCount);
			holder.messageCountText = (TextView) convertView.findViewById(R.id.tv_messageCount);
			holder.timeTopicText = (TextView) convertView.findViewById(R.id.tv_time_topic);
			holder.picLayout = (AutoLineBreakLayout) convertView.findViewById(R.id.dynamicImg);
			convertView.setTag(holder);
		} else {
			holder = (DynamicViewHolder) convertView.getTag();
		}

		final TeacherDynamicVO vo = dynamics.get(position);

		// Listeners are set again on every bind, because a recycled row would otherwise keep a
		// listener holding an earlier row's item.
		holder.icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentNavigator.openContactsDetail(activity, vo.contactID);
			}
		});

		holder.descText.setText(vo.content);

		holder.upCountText.setText(String.valueOf(vo.upCount));
		holder.upCountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (null != itemClickListener) {
					itemClickListener.onItemClick(position, vo);
				}
			}
		});

		// An isUped value of 1 shows the filled praise icon; any other value shows the plain one.
		if (vo.isUped == 1) {
			holder.upCountText.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.i_praise_2), null, null, null);
		} else {
			holder.upCountText.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.i_praise), null, null, null);

		}
		holder.messageCountText.setText(String.valueOf(vo.commentCount));

		bindViewHolder(holder, vo);

		// cleanup past modifications
		holder.picLayout.removeAllViews();

		// The layout was emptied just before, since a recycled row still holds the last post's
		// thumbnails. Each picture URL becomes a 160x160 thumbnail view added with 79dp and 5dp
		// sizes; selectIndex copies i because the anonymous listener can only capture a variable
		// that does not change. A tap opens PhotoViewActivity with the whole picture list and the
		// tapped index.
		for (int i = 0; i < vo.pics.size(); i++) {
			final int selectIndex = i;
			View view = View.inflate(activity, R.layout.item_imageview_honey, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
			iv.setScaleType(ScaleType.CENTER_CROP);
			String imgUrl = BitmapUtil.getThumbnailUrl(vo.pics.get(i), 160, 160);
			imgLoadEngine.displayResource(imgUrl, iv, R.drawable.default_avatar, null);
			holder.picLayout.addView(view, new AutoLineBreakLayout.LabelLayoutParams(DensityUtil.dpToPxDouble(activity, 79.0), DensityUtil.dpToPxDouble(activity, 79.0), DensityUtil.dpToPxDouble(activity,
					5.0), DensityUtil.dpToPxDouble(activity, 5.0)));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity, PhotoViewActivity.class);
					i.putExtra("imgUrlList", vo.pics);
					i.putExtra("selectIndex", selectIndex);
					activity.startActivity(i);
				}
			});
		}

		return convertView;
	}

	/**
	 * Null holder or item leaves the row as it was. Both branches load a 40dp avatar thumbnail and
	 * make the whole row open the post detail; they differ in which name, subtitle and time view
	 * they show.
	 */
	private void bindViewHolder(DynamicViewHolder viewHolder, final TeacherDynamicVO vo) {
		if (viewHolder == null || vo == null) {
			return;
		}
		if(type == 2) {
			
			String imgUrl = BitmapUtil.getThumbnailUrl(vo.userHeadPic, DimenUtil.dpToPx(activity, 40), DimenUtil.dpToPx(activity, 40));
			imgLoadEngine.displayBitmap(imgUrl, viewHolder.icon, listView, activity.bLoadingLvImage, true, R.drawable.default_avatar);
			viewHolder.teacherName.setText(vo.teacherName);
			viewHolder.typeText.setText("");
			setViewVisible(viewHolder.timeTopicText, false);
			setViewVisible(viewHolder.timeText, true);
			viewHolder.timeText.setText(vo.threadDate + " " + vo.threadTime);

			// tagId is read when the tap happens, so a later setTagId still affects this row.
			viewHolder.rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					IntentNavigator.openHoneyDetail(activity, tagId, vo.threadID);
				}
			});
		
		} else {
			
			String imgUrl = BitmapUtil.getThumbnailUrl(vo.userHeadPic, DimenUtil.dpToPx(activity, 40), DimenUtil.dpToPx(activity, 40));
			imgLoadEngine.displayBitmap(imgUrl, viewHolder.icon, listView, activity.bLoadingLvImage, true, R.drawable.default_avatar);
			viewHolder.teacherName.setText(vo.userName);
			viewHolder.typeText.setText(vo.callName + "  " + vo.grade);
			setViewVisible(viewHolder.timeTopicText, true);
			setViewVisible(viewHolder.timeText, false);
			viewHolder.timeTopicText.setText(vo.threadDate + " " + vo.threadTime);

			viewHolder.rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					IntentNavigator.openHoneyDetail(activity, tagId, vo.threadID);
				}
			});
		}

	}

	/**
	 * set view visible;
	 * 
	 * @param v
	 *            the view to set;
	 * @param visible
	 *            boolean value then true for set visible,false for gone;
	 */
	protected void setViewVisible(View v, boolean visible) {
		// A null view is ignored; hiding uses GONE, so the view also gives up its space.
		if (v != null) {
			if (visible) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
		}
	}

	class DynamicViewHolder {
		ImageView icon;
		TextView teacherName;
		TextView typeText;
		TextView timeText;
		TextView timeTopicText;
		TextView descText;
		TextView upCountText;
		TextView messageCountText;
		AutoLineBreakLayout picLayout;

		protected View rootView;

		private DynamicViewHolder() {}

		/**
		 * Inflates the row layout only on the first call for this holder and returns the same view
		 * afterwards; it returns null while no activity is set.
		 */
		public View createView() {
			if (rootView == null && null != activity) {
				rootView = LayoutInflater.from(activity).inflate(R.layout.item_teacherdetail_dynamic, null);
			}
			return rootView;
		}
	}
}
