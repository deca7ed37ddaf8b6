/*
 * Renders course comment entries in a list, one row per CourseCommentVO. Each row shows the course
 * date and name, a score, the teacher's avatar, name and comment, and either a single parent
 * comment or, for class courses, a list of parent comments. courseType drives the layout: types 0
 * and 1 show the single parent-comment block, while type 2 hides it and instead fills a section
 * with one inflated sub-row per studentCommentList entry, plus a count and a "more" link. Avatars
 * go through the shared AsyncImgLoadEngine, which needs the context to be a BaseActivity for its
 * bLoadingLvImage flag. Tapping the more area opens the full comment list for the row's
 * classCourseTimeID.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CourseCommentVO;

import java.util.List;

/**
 * 学生点评Adapter
 *
 */
public class StudentCommentAdapter extends BaseAdapter {

    /**
     * Backing data; getCount and getItem read it directly.
     */
    private List<CourseCommentVO> comments;

    /**
     * Used for inflation, dp conversion, image loading and navigation, several of which cast it to
     * BaseActivity.
     */
    private Context context;

    /**
     * Passed to the image engine with each avatar load.
     */
    private ListView listView;

    /**
     * Stores the references as given. The list must be non-null, since getCount calls size on it.
     */
    public StudentCommentAdapter(Context context,
                                 List<CourseCommentVO> commentVOs, ListView listview) {
        this.comments = commentVOs;
        this.listView = listview;
        this.context = context;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag, so recycled rows reuse
        // them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_studentcomment, null);
            holder.courseDateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.courseNameView = (TextView) convertView.findViewById(R.id.tv_coursename);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_commentscore);
            holder.studentCommentLayout = (LinearLayout) convertView.findViewById(R.id.rl_studentcomment);
            holder.studentHeadView = (ImageView) convertView.findViewById(R.id.iv_studenthead);
            holder.scoreView = (TextView) convertView.findViewById(R.id.tv_commentscore);
            holder.studentCommentView = (TextView) convertView.findViewById(R.id.tv_studentcomment);
            holder.studentRecommentView = (TextView) convertView.findViewById(R.id.tv_studentrecomment);
            holder.studentNameView = (TextView) convertView.findViewById(R.id.tv_studentname);
            holder.teacherHeadView = (ImageView) convertView.findViewById(R.id.iv_teacherhead);
            holder.teacherNameView = (TextView) convertView.findViewById(R.id.tv_teachername);
            holder.teacherCommentView = (TextView) convertView.findViewById(R.id.tv_teachercomment);
            holder.commentSectionLayout = (LinearLayout) convertView.findViewById(R.id.lll);
            holder.studentCommentListLayout = (LinearLayout) convertView.findViewById(R.id.ll);
            holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
            holder.studentCommentCountView = (TextView) convertView.findViewById(R.id.tv_studentmentcount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With a null or empty list, nothing is bound and the view is returned as inflated or
        // recycled.
        if (comments != null && comments.size() > 0) {
            // Declared final so the more-click listener below can capture it.
            final CourseCommentVO courseCommentVO = comments.get(position);
            // 课程日期
            if (!StringUtil.isEmpty(courseCommentVO.courseDate)) {
                holder.courseDateView.setText(courseCommentVO.courseDate);
            } else {
                holder.courseDateView.setText("");
            }
            // 课程名
            if (courseCommentVO.courseType == 0) {
                holder.courseNameView.setText("体验课");
            } else if (courseCommentVO.courseType == 1) {
                holder.courseNameView.setText("1对1课程");
            } else if (courseCommentVO.courseType == 2) {
                if (!StringUtil.isEmpty(courseCommentVO.courseTitle)) {
                    holder.courseNameView.setText("班课：" + courseCommentVO.courseTitle);
                } else {
                    holder.courseNameView.setText("班课：");
                }
            }
            // 评分
            if (courseCommentVO.courseType == 2) {
                holder.scoreView.setText("综合评分  " + courseCommentVO.studentScore);
            } else {
                holder.scoreView.setText("家长评分  " + courseCommentVO.studentScore);
            }
            // 班课隐藏家长点评
            if (courseCommentVO.courseType == 2) {
                holder.studentCommentLayout.setVisibility(View.GONE);
            } else {
                // For non-class rows, every field in the block is set on both branches, so a
                // reused row carries nothing over from its last item.
                holder.studentCommentLayout.setVisibility(View.VISIBLE);

                // 家长头像
                if (!StringUtil.isEmpty(courseCommentVO.studentHeadPic)) {
                    // The cast throws unless the context is a BaseActivity; its bLoadingLvImage
                    // flag is passed on to the engine.
                    BaseActivity ba = (BaseActivity) context;
                    // The thumbnail URL is built from the head pic with 120 and 120, and the app's
                    // default avatar is the fallback.
                    AsyncImgLoadEngine.getInstance(context).displayBitmap(BitmapUtil.getThumbUrl(courseCommentVO.studentHeadPic, 120, 120),
                            holder.studentHeadView, listView, ba.bLoadingLvImage, true, MyApplication.getInstance().getDefaultAvatar());
                } else {
                    // With no URL, the default avatar is set directly so that a reused row drops
                    // the previous avatar.
                    holder.studentHeadView.setImageResource(R.drawable.default_avatar);
                }
                // 家长名称
                if (!StringUtil.isEmpty(courseCommentVO.studentName)) {
                    holder.studentNameView.setText(courseCommentVO.studentName);
                } else {
                    holder.studentNameView.setText("");
                }
                // 家长评价
                if (!StringUtil.isEmpty(courseCommentVO.studentCommentContent)) {
                    holder.studentCommentView.setText(courseCommentVO.studentCommentContent);
                } else {
                    holder.studentCommentView.setText("");
                }
                // 家长后续评论
                if (!StringUtil.isEmpty(courseCommentVO.studentCommentAppendContent)) {
                    holder.studentRecommentView.setText(courseCommentVO.studentCommentAppendContent);
                    // The follow-up line is shown only when its text is non-empty. Otherwise it is
                    // hidden, so any old text stays unseen.
                    holder.studentRecommentView.setVisibility(View.VISIBLE);
                } else {
                    holder.studentRecommentView.setVisibility(View.GONE);
                }
            }
            // 老师头像
            if (!StringUtil.isEmpty(courseCommentVO.teacherHeadPic)) {
                // Teacher details are bound for every course type.
                BaseActivity ba = (BaseActivity) context;
                AsyncImgLoadEngine.getInstance(context).displayBitmap(BitmapUtil.getThumbUrl(courseCommentVO.teacherHeadPic, 120, 120),
                        holder.teacherHeadView, listView, ba.bLoadingLvImage, true, MyApplication.getInstance().getDefaultAvatar());
            } else {
                holder.teacherHeadView.setImageResource(R.drawable.default_avatar);
            }
            // 老师名称
            if (!StringUtil.isEmpty(courseCommentVO.teacherName)) {
                holder.teacherNameView.setText(courseCommentVO.teacherName);
            } else {
                holder.teacherNameView.setText("");
            }
            // 老师评价
            if (!StringUtil.isEmpty(courseCommentVO.teacherCommentContent)) {
                if (courseCommentVO.courseType == 2) {
                    holder.teacherCommentView.setText(courseCommentVO.teacherCommentContent);
                } else {
                    holder.teacherCommentView.setText(courseCommentVO.teacherCommentContent);
                }
            } else {
                holder.teacherCommentView.setText("");
            }

            // Only type 2 rows show the class section, and its contents are rebuilt from
            // studentCommentList on each bind.
            if (courseCommentVO.courseType == 2) {
                // 班课显示家长点评列表
                holder.commentSectionLayout.setVisibility(View.VISIBLE);
                // A null or empty list hides both the sub-list and the more area.
                if (courseCommentVO.studentCommentList != null && courseCommentVO.studentCommentList.size() > 0) {
                    holder.studentCommentListLayout.setVisibility(View.VISIBLE);
                    holder.moreLayout.setVisibility(View.VISIBLE);
                    // Clearing first is needed because the row may be recycled; without it,
                    // sub-rows from earlier binds would pile up.
                    holder.studentCommentListLayout.removeAllViews();
                    // Each entry adds two children, a 1dp full-width divider and then the sub-row.
                    // For example, 3 entries give 6 children, with a divider on top.
                    for (int i = 0; i < courseCommentVO.studentCommentList.size(); i++) {
                        View line = new View(context);
                        line.setBackgroundColor(Color.parseColor("#ececec"));
                        line.setPadding(DimenUtil.dpToPx(context, 12), 0, DimenUtil.dpToPx(context, 12), 0);
                        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                DimenUtil.dpToPx(context, 1)));
                        // Sub-rows are inflated fresh on every bind, with no parent and no view
                        // caching.
                        View v = LayoutInflater.from(context)
                                .inflate(R.layout.item_list_allcomment, null);
                        v.setBackgroundColor(Color.WHITE);

                        ImageView head = (ImageView) v.findViewById(R.id.iv_head);
                        TextView name = (TextView) v.findViewById(R.id.tv_studentname);
                        TextView comment = (TextView) v.findViewById(R.id.tv_studentcomment);
                        TextView commentappend = (TextView) v.findViewById(R.id.tv_studentrecomment);
                        if (!StringUtil.isEmpty(courseCommentVO.studentCommentList.get(i).studentHeadPic)) {
                            BaseActivity ba = (BaseActivity) context;
                            // Sub-row avatars use displayResource with a drawable id as fallback,
                            // while the main avatars use displayBitmap with MyApplication's
                            // default avatar.
                            AsyncImgLoadEngine.getInstance(context).displayResource(BitmapUtil.getThumbUrl(courseCommentVO.studentCommentList.get(i).studentHeadPic, 120, 120),
                                    head, listView, ba.bLoadingLvImage, true, R.drawable.default_avatar);
                        } else {
                            head.setImageResource(R.drawable.default_avatar);
                        }
                        // 家长名称
                        if (!StringUtil.isEmpty(courseCommentVO.studentCommentList.get(i).studentName)) {
                            name.setText(courseCommentVO.studentCommentList.get(i).studentName);
                        } else {
                            name.setText("");
                        }
                        // 家长评价
                        if (!StringUtil.isEmpty(courseCommentVO.studentCommentList.get(i).studentCommentContent)) {
                            comment.setText(courseCommentVO.studentCommentList.get(i).studentCommentContent);
                        } else {
                            // An empty comment shows a fixed placeholder label instead of blank
                            // text.
                            comment.setText("[家长评价]  ");
                        }
                        // 家长后续评价
                        if (!StringUtil.isEmpty(courseCommentVO.studentCommentList.get(i).studentCommentAppendContent)) {
                            commentappend.setText(courseCommentVO.studentCommentList.get(i).studentCommentAppendContent);
                            commentappend.setVisibility(View.VISIBLE);
                        } else {
                            commentappend.setVisibility(View.GONE);
                        }
                        holder.studentCommentListLayout.addView(line);
                        holder.studentCommentListLayout.addView(v);
                    }
                    // The count comes from studentCommentCount rather than the list size, so it
                    // can exceed the sub-rows shown. For example, 2 loaded entries with a count of
                    // 15 show 15 in the label.
                    if (courseCommentVO.studentCommentCount > 0) {
                        holder.studentCommentCountView.setText("本次班课所有评论（" + courseCommentVO.studentCommentCount + "）");
                        holder.studentCommentCountView.setVisibility(View.VISIBLE);
                    } else {
                        holder.studentCommentCountView.setVisibility(View.GONE);
                    }

                } else {
                    holder.studentCommentListLayout.setVisibility(View.GONE);
                    holder.moreLayout.setVisibility(View.GONE);
                }

            } else {
                // 非班课隐藏班课评论
                holder.commentSectionLayout.setVisibility(View.GONE);
            }
            // 班课下点击查看更多
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the full comment list for this row's class course time, using the
                    // context as a BaseActivity.
                    IntentNavigator.openAllComment((BaseActivity) context, courseCommentVO.classCourseTimeID);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's views so getView avoids findViewById on recycled rows. The sub-rows built
     * inside studentCommentListLayout are not cached here.
     */
    class ViewHolder {
        // 课程日期
        TextView courseDateView;
        // 课程名
        TextView courseNameView;
        // 家长评分
        TextView scoreView;
        // 家长点评整体
        LinearLayout studentCommentLayout;
        // 家长头像
        ImageView studentHeadView;
        // 家长评价 *
        TextView studentCommentView;
        // 家长后续评价 *
        TextView studentRecommentView;
        // 家长昵称
        TextView studentNameView;
        // 老师头像
        ImageView teacherHeadView;
        // 老师名称
        TextView teacherNameView;
        // 老师评价 *
        TextView teacherCommentView;
        // 班课真评
        LinearLayout commentSectionLayout;
        // 学生点评列表模块
        LinearLayout studentCommentListLayout;
        // 更多
        RelativeLayout moreLayout;
        // 学生点评列表数量
        TextView studentCommentCountView;

    }

}
