/*
 * Shows recommended students in a ListView by implementing the hooks of ViewHolderAdapter.
 * createItemView inflates the row layout, createHolder and initHolder build the holder and look up
 * its views, and bindHolder writes one RecommendStudentVO into it. The context and listView used
 * here are the base class's fields. Each bound row loads the student's avatar, opens the contact
 * page when the avatar is tapped, and offers a chat button that requires login.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.RecommendStudentVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;

public class RecommendStudentAdapter extends ViewHolderAdapter<RecommendStudentVO, RecommendStudentAdapter.RecommendViewHolder> {

    public RecommendStudentAdapter(Context context, ArrayList<RecommendStudentVO> baseVOs, ListView listview) {
        super(context, baseVOs, listview);
    }

    @Override
    protected RecommendViewHolder createHolder(RecommendStudentVO vo) {
        return new RecommendViewHolder();
    }

    @Override
    protected void initHolder(RecommendViewHolder viewHolder, View view, RecommendStudentVO vo) {
        RecommendViewHolder myViewHolder = viewHolder;
        myViewHolder.avatar = (RoundAngleImageView) view.findViewById(R.id.iv_avatar);
        myViewHolder.name = (TextView) view.findViewById(R.id.tv_name);
        myViewHolder.grade = (TextView) view.findViewById(R.id.tv_grade);
        myViewHolder.school = (TextView) view.findViewById(R.id.tv_school);
        myViewHolder.courseLearned = (TextView) view.findViewById(R.id.tv_course_learned);
        myViewHolder.messageIcon = (ImageView) view.findViewById(R.id.iv_message);
        myViewHolder.recommendWord = (TextView) view.findViewById(R.id.tv_teacher_recommend_word);
        myViewHolder.divider = view.findViewById(R.id.ll_divider);
    }

    @Override
    protected View createItemView(Context c, RecommendStudentVO vo) {
        return View.inflate(context, R.layout.list_item_recommend_teacher, null);
    }

    /**
     * Runs on every bind, so both listeners are replaced each time to capture this row's vo. The
     * context must be a BaseActivity, because the avatar load casts it without checking.
     */
    @Override
    protected void bindHolder(RecommendViewHolder viewHolder,
                              final RecommendStudentVO vo, int position) {
        //头像
        AsyncImgLoadEngine.getInstance(context).displayBitmap(
                BitmapUtil.getResizedUrl(vo.studentHeadPic, 120, 120),
                viewHolder.avatar,
                listView,
                ((BaseActivity) context).bLoadingLvImage,
                true,
                MyApplication.getInstance().getDefaultAvatar());
        //点击头像跳转至联系人详情页
        viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The contact detail page opens only when the context is an Activity; otherwise
                // the tap does nothing.
                if (context instanceof Activity) {
                    IntentNavigator.openContactsDetail((Activity) context, vo.studentID);
                }
            }
        });
        viewHolder.name.setText(vo.studentName);
        viewHolder.grade.setText(vo.gradeName);
        viewHolder.school.setText(vo.school);
        // finishCourseCount is placed inside a fixed label, so a count of 0 is still shown.
        viewHolder.courseLearned.setText("已学" + vo.finishCourseCount + "课时");
        viewHolder.recommendWord.setText(vo.recommendContent);
        // The divider between grade and school appears only when both are non-empty; for example,
        // a grade with an empty school hides it.
        if (TextUtils.isEmpty(vo.gradeName) || TextUtils.isEmpty(vo.school)) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        // Shown only when showChatIcon equals 1; GONE frees the icon's space in every other case.
        if (vo.showChatIcon == 1) {
            viewHolder.messageIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.messageIcon.setVisibility(View.GONE);
        }

        viewHolder.messageIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A logged-in user opens chat with studentID converted to a string and type 1.
                // Otherwise the user is sent to the login screen, and nothing happens if the
                // context is not a BaseActivity.
                if (context instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) context;
                    if (baseActivity.isLogin()) {
                        IntentNavigator.openChat((Activity) context, "" + vo.studentID, vo.studentName, 1);
                    } else {
                        baseActivity.redirectToLoginInput();
                    }
                }
            }
        });
    }

    /**
     * Holds the row's views. initHolder fills them once, and bindHolder reuses them.
     */
    class RecommendViewHolder {
        private RoundAngleImageView avatar;
        private TextView name, grade, school, courseLearned;
        private ImageView messageIcon;
        private TextView recommendWord;
        private View divider;
    }
}
