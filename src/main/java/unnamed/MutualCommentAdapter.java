/*
 * Lists course comments grouped under date headers in a PullListView, reading the caller's list
 * directly in every method. getView inflates a row once, caches its views in a
 * MutualCommentViewHolder on the tag, and then rebinds it for each position. A header appears
 * whenever a comment's courseDate differs from the previous comment's. The icon and title depend
 * on the comment type, and a tap opens the course comment screen for that course.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.course.MutualCommentActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.MutualCommentVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

public class MutualCommentAdapter extends BaseAdapter {
    private BaseActivity activity;
    private PullListView listView;
    private ArrayList<MutualCommentVO> comments;

    /**
     * Only a MutualCommentActivity can be passed in, though it is kept as BaseActivity, whose
     * bLoadingLvImage flag is handed to the image loader.
     */
    public MutualCommentAdapter(MutualCommentActivity context, ArrayList<MutualCommentVO> mDatas, PullListView mListView) {
        this.activity = context;
        this.comments = mDatas;
        this.listView = mListView;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(final int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MutualCommentViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MutualCommentViewHolder();
            convertView = View.inflate(activity, R.layout.item_list_mutualcomment, null);
            viewHolder.dateTitleLayout = (LinearLayout) convertView.findViewById(R.id.ll_time_title);
            viewHolder.dateTitle = (TextView) convertView.findViewById(R.id.tv_title_time);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.rl_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MutualCommentViewHolder) convertView.getTag();
        }

        // Reset to INVISIBLE on every bind, so the status block never shows in these rows while
        // still taking its space.
        viewHolder.statusLayout.setVisibility(View.INVISIBLE);
        final MutualCommentVO vo = comments.get(position);
        // Hidden before the check below, because a recycled row may have shown a header.
        viewHolder.dateTitleLayout.setVisibility(View.GONE);
        // 与上一条的日期不同时显示日期标题
        if (position == 0 || !TextUtils.equals(comments.get(position - 1).courseDate, vo.courseDate)) {
            viewHolder.dateTitleLayout.setVisibility(View.VISIBLE);
            viewHolder.dateTitle.setText(vo.courseDate);
        }
        if (vo.type == 2) {//2课程
            viewHolder.icon.setImageResource(R.drawable.bk);
            viewHolder.title.setText(vo.courseTitle);
        } else {
            // The teacher picture URL is used as given, with the default_avatar resource as the
            // fallback.
            AsyncImgLoadEngine.getInstance(activity).displayResource(
                    vo.teacherHeadPic,
                    viewHolder.icon,
                    listView,
                    activity.bLoadingLvImage,
                    true,
                    R.drawable.default_avatar);
            viewHolder.title.setText(vo.teacherName);
        }
        viewHolder.time.setText(vo.timeRegion);
        viewHolder.status.setText(vo.statusText);
        // Set again on each bind so the click uses this position's vo. The type passed to the
        // navigator is always 2, whatever vo.type is.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            String emptyText = "";

            @Override
            public void onClick(View v) {
                IntentNavigator.openCourseCommentByDefault(activity, 2, vo.courseID);
            }
        });
        return convertView;
    }

    static class MutualCommentViewHolder {
        LinearLayout dateTitleLayout;
        TextView dateTitle;
        ImageView icon;
        TextView title, status;
        ImageView statusIcon;
        TextView time;
        RelativeLayout itemLayout, statusLayout;
    }
}
