/*
 * Shows one layout of teacher rows in a list through the ViewHolderAdapter hooks: a single holder
 * type, a single item layout, and initHolder looks up each text and image view once. bindHolder
 * then writes the avatar, name, subjects, course count, star level, teaching years, student count,
 * price and score for each row, and marks open-class teachers with an icon beside the price.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.TeacherVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;

public class TeacherListAdapter  extends ViewHolderAdapter<TeacherVO, TeacherListAdapter.TeacherViewHolder> {

	public boolean showImages;
	
	private final int titlePadding = DimenUtil.dpToPx(context, 27);
	private final int tagPadding = DimenUtil.dpToPx(context, 6);
	private final int gradePadding = DimenUtil.dpToPx(context, 13);
	
	public TeacherListAdapter(Context context, ArrayList<TeacherVO> baseVOs,
			ListView listview){
		super(context, baseVOs, listview);
	}

	@Override
	protected TeacherViewHolder createHolder(TeacherVO vo) {
		return new TeacherViewHolder();
	}

	@Override
	protected void initHolder(TeacherViewHolder myViewHolder, View view,
			TeacherVO vo) {
		// The avatar is looked up under the iv_dynamicIcon id and cast to RoundAngleImageView, so
		// the layout must hold that view type there.
		myViewHolder.avatar = (RoundAngleImageView) view.findViewById(R.id.iv_dynamicIcon);
		myViewHolder.nameView = (TextView) view.findViewById(R.id.tvName);
		myViewHolder.subjectView = (TextView) view.findViewById(R.id.tvSubject);
		myViewHolder.costView = (TextView) view.findViewById(R.id.tvCost);
		myViewHolder.teacherTimeView = (TextView) view.findViewById(R.id.tvTeacherTime);
		myViewHolder.gradeView = (TextView) view.findViewById(R.id.tvGrade);
		myViewHolder.teacherYearView = (TextView) view.findViewById(R.id.tvTeacherYear);
		myViewHolder.studentNumView = (TextView) view.findViewById(R.id.tvStudentNum);
		myViewHolder.scoreView = (TextView) view.findViewById(R.id.tvScoreAll);
	}
	
	@Override
	protected View createItemView(Context context, TeacherVO vo) {
		return View.inflate(this.context, R.layout.list_item_teacher,null);
	}
	
	@Override
	protected void bindHolder(TeacherViewHolder viewHolder,
			TeacherVO vo, int position) {
		// Loads a 120x120 thumbnail with the app's default avatar as fallback; the cast means the
		// adapter's context must be a BaseActivity.
		AsyncImgLoadEngine.getInstance(context).displayBitmap(BitmapUtil.getThumbnailUrl(
				vo.teacherHeadPic,120,120),viewHolder.avatar,listView, ((BaseActivity)context).bLoadingLvImage ,true,MyApplication.getInstance().getDefaultAvatar());
		viewHolder.nameView.setText(vo.teacherName);
		viewHolder.subjectView.setText(vo.subjects);
		viewHolder.teacherTimeView.setText(vo.courseCountText);
		// Numbers are wrapped in fixed text, for example level 4 gives "疯狂4星" and schoolAge 10
		// gives "教龄10年".
		viewHolder.gradeView.setText("疯狂"+vo.level+"星");
		viewHolder.teacherYearView.setText("教龄"+vo.schoolAge+"年");
		viewHolder.studentNumView.setText("学生"+vo.commentStudentNum+"人");
		viewHolder.costView.setText(vo.priceDesc);
		viewHolder.scoreView.setText(vo.commentScoreText);
		// The else branch clears the drawable, since a recycled row could still carry the
		// open-class icon from an earlier teacher.
		if(vo.isOpenClass == 1) {

			viewHolder.costView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.class_course, 0, 0, 0);
		} else {
			viewHolder.costView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}
	
	
	/**
	 * Holds one row's views so each bind skips findViewById; the outer adapter can read its
	 * private fields.
	 */
	static class TeacherViewHolder{
		private RoundAngleImageView avatar;
		private TextView nameView;
		private TextView subjectView;
		private TextView costView;
		private TextView teacherTimeView;
		private TextView gradeView;
		private TextView teacherYearView;
		private TextView studentNumView;
		private TextView scoreView;
		
	}
}
