/*
 * Shows a ranking list whose rows are titles, teacher entries or a trailing "more" row, picked by
 * each RankVO's typeShow value. For each row type, createItemView chooses the layout, createHolder
 * and initHolder make a matching holder and look up its views, and bindHolder writes the row's
 * data. The holder class must match the type because initHolder and bindHolder cast it by the same
 * typeShow switch. Teacher rows also look at their neighbours in the shared items list to decide
 * how their top and bottom dividers are drawn.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.RankVO;

import java.util.ArrayList;

public class RankListAdapter extends ViewHolderAdapter<RankVO, RankListAdapter.RankViewHolder> {
	public RankListAdapter(Context context, ArrayList<RankVO> baseVOs,
			ListView listview){
		super(context, baseVOs, listview);
	}

	/**
	 * Pixel sizes for teacher-row dividers: a 12dp indent between consecutive teacher rows, 0.5dp
	 * normal height and 1dp for the very last row. Java runs these initializers right after the
	 * super constructor call, so they read the context only after the base class has been
	 * constructed.
	 */
	private final int dividerLeftMargin = DimenUtil.dpToPx(context,12); 
	private final int lastDividerHeight = DimenUtil.dpToPx(context,1);
	private final int dividerHeight = DimenUtil.dpToPxDouble(context,0.5);
	
	public static class RankViewHolder {
	}
	
	/**
	 * ListView requires each view type to lie from 0 to getViewTypeCount() - 1, so the RankVO
	 * TYPE_ constants must stay inside that range.
	 */
	@Override
	public int getItemViewType(int position) {
		// vo的typeShow作为viewType的值
		return items.get(position).typeShow;
	}

	/**
	 * One view type each for title, teacher and "more" rows.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * A "more" row, or any typeShow outside the three cases, gets a null holder; the other methods
	 * do nothing for it.
	 */
	@Override
	protected RankViewHolder createHolder(RankVO vo) {
		RankViewHolder holder = null;
		switch (vo.typeShow) {
			case RankVO.TYPE_TITLE:
				holder = new RankTitleViewHolder();
				break;
			case RankVO.TYPE_TEACHER:
				holder = new RankTeacherViewHolder();
				break;
			case RankVO.TYPE_MORE:
				// nothing
				break;
		}
		return holder;
	}

	/**
	 * The cast works only because createHolder made the holder from the same typeShow value.
	 */
	@Override
	protected void initHolder(RankViewHolder viewHolder, View view, RankVO vo) {
		switch (vo.typeShow) {
			case RankVO.TYPE_TITLE:
				RankTitleViewHolder vhTitle = (RankTitleViewHolder) viewHolder;
				vhTitle.titleView = (TextView) view.findViewById(R.id.tvTitle);
				break;
			case RankVO.TYPE_TEACHER:
				RankTeacherViewHolder vhTeacher = (RankTeacherViewHolder) viewHolder;
				vhTeacher.rankView = (TextView) view.findViewById(R.id.tvRank);
				vhTeacher.rankIcon = (ImageView) view.findViewById(R.id.ivRank);
				vhTeacher.avatar = (ImageView) view.findViewById(R.id.ivAvatar);
				vhTeacher.nameView = (TextView) view.findViewById(R.id.tvName);
				vhTeacher.flagNumView = (TextView) view.findViewById(R.id.tvFlagNum);
				vhTeacher.topDivider = view.findViewById(R.id.vDivideTop);
				vhTeacher.bottomDivider = view.findViewById(R.id.vDivideBottom);
				break;
			case RankVO.TYPE_MORE:
				// nothing
				break;
		}
	}
	
	/**
	 * Each type gets its own layout, inflated without a parent; an unknown typeShow returns null.
	 */
	@Override
	protected View createItemView(Context context, RankVO vo) {
		View view = null;
		switch (vo.typeShow) {
			case RankVO.TYPE_TITLE:
				view = View.inflate(this.context, R.layout.list_item_rank_title, null);
				break;
			case RankVO.TYPE_TEACHER:
				view = View.inflate(this.context, R.layout.list_item_rank_teacher, null);
				break;
			case RankVO.TYPE_MORE:
				view = View.inflate(this.context, R.layout.list_item_rank_more, null);
				break;
		}
		return view;
	}
	
	/**
	 * Title rows only set their text; teacher rows fill rank, avatar, name and score and then size
	 * both dividers.
	 */
	@Override
	protected void bindHolder(RankViewHolder viewHolder,
			RankVO vo, int position) {
		switch (vo.typeShow) {
			case RankVO.TYPE_TITLE:
				RankTitleViewHolder vhTitle = (RankTitleViewHolder) viewHolder;
				vhTitle.titleView.setText(vo.topTitle);
				break;
			case RankVO.TYPE_TEACHER:
				RankTeacherViewHolder vhTeacher = (RankTeacherViewHolder) viewHolder;
				// First place shows the rank image instead of a number; other ranks hide the image
				// and show the number with any background removed.
				if (vo.rank == 1) {
					vhTeacher.rankView.setText(null);
					vhTeacher.rankView.setVisibility(View.GONE);
					vhTeacher.rankIcon.setVisibility(View.VISIBLE);
				} else {
					vhTeacher.rankIcon.setVisibility(View.GONE);
					vhTeacher.rankView.setVisibility(View.VISIBLE);
					vhTeacher.rankView.setText(""+vo.rank);
					vhTeacher.rankView.setBackgroundResource(0);
				}
				// Loads a 120x120 thumbnail of the teacher's head picture, with the app's default
				// avatar as fallback; the cast means the adapter's context must be a BaseActivity.
				AsyncImgLoadEngine.getInstance(context).displayBitmap(BitmapUtil.getThumbnailUrl(
						vo.teacherHeadPic, 120, 120),vhTeacher.avatar,listView, ((BaseActivity)context).bLoadingLvImage ,true,MyApplication.getInstance().getDefaultAvatar());
				vhTeacher.nameView.setText(vo.teacherName);
				vhTeacher.flagNumView.setText(vo.rankData);
				LayoutParams params;
				// The top divider is hidden under another teacher row, because that row's bottom
				// divider already separates them; after a title it shows full width.
				if (items.get(position - 1).typeShow == RankVO.TYPE_TEACHER) {
					vhTeacher.topDivider.setVisibility(View.GONE);
				} else {
					vhTeacher.topDivider.setVisibility(View.VISIBLE);
					params = (LayoutParams) vhTeacher.topDivider.getLayoutParams();
					params.leftMargin = 0;
					vhTeacher.topDivider.setLayoutParams(params);
				}
				// 设置分割线
				params = (LayoutParams) vhTeacher.bottomDivider.getLayoutParams();
				// Example with items [title, teacher, teacher, more]: position 1 is followed by a
				// teacher, so its divider is indented 12dp and 0.5dp high; position 2 is followed
				// by "more", so it is not indented and stays 0.5dp. It would be 1dp only if it
				// were the list's final row.
				if (position + 1 < items.size() && items.get(position + 1).typeShow == RankVO.TYPE_TEACHER) {
					// 下一个item也是榜单item
					params.leftMargin = dividerLeftMargin;
					params.height = dividerHeight;
				} else {
					// 榜单的最后一个item：分割线不缩进，列表末尾时加粗
					params.leftMargin = 0;
					if (position == items.size() - 1) {
						params.height = lastDividerHeight;
					} else {
						params.height = dividerHeight;
					}
				}
				// Setting the params again makes the view lay out with the changed margin and
				// height.
				vhTeacher.bottomDivider.setLayoutParams(params);
				break;
			case RankVO.TYPE_MORE:
				// nothing
				break;
		}
	}

	/**
	 * Holds the title text view; Java lets the outer adapter reach its private field and
	 * constructor.
	 */
	static class RankTitleViewHolder extends RankViewHolder {
		private TextView titleView;

		private RankTitleViewHolder() {}
	}
	/**
	 * Holds the views of a teacher row, including both divider views that bindHolder resizes.
	 */
	static class RankTeacherViewHolder extends RankViewHolder {
		private TextView rankView;
		private ImageView rankIcon;
		private ImageView avatar;
		private TextView nameView;
		private TextView flagNumView;
		private View topDivider;
		private View bottomDivider;

		private RankTeacherViewHolder() {}
	}
}
