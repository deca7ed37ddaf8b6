/*
 * Shows a two-section course table, today then tomorrow, from one CourseTableVO. getCount flattens
 * both day lists into items and adds a single null placeholder for a day with no classes. getView
 * maps each position back to its section: placeholders become a freshly inflated empty-day view
 * showing that day's poem. Real entries become recycled class rows, and the first row of each
 * section shows a date header. Because items is rebuilt only inside getCount, getView depends on
 * getCount having run for the current data, which ListView does before requesting rows.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.CourseTableVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

public class CourseTableAdapter extends BaseAdapter {

    private BaseActivity activity;
    private PullListView listView;
    private CourseTableVO courseTable;
    /**
     * Flattened row list rebuilt by getCount and indexed by getView; a null entry marks an empty
     * day.
     */
    private ArrayList<CourseTableVO.ClassInfo> items;

    public CourseTableAdapter(BaseActivity context, CourseTableVO vo, PullListView mListView) {
        this.activity = context;
        this.courseTable = vo;
        this.listView = mListView;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // Counting and filling happen together. For example, 2 classes today and none tomorrow
        // gives count 3 and items [a, b, null]; no classes today and 3 tomorrow gives 4 and [null,
        // x, y, z].
        int count = 0;
        // 每次重新生成条目列表，避免重复累加
        items.clear();
        if (courseTable.todayClassInfos.size() > 0) {
            count += courseTable.todayClassInfos.size();
            for (int i = 0; i < courseTable.todayClassInfos.size(); i++) {
                items.add(courseTable.todayClassInfos.get(i));
            }
        } else {
            count += 1;
            items.add(null);//添加空课程表item
        }
        if (courseTable.tomorrowClassInfos.size() > 0) {
            count += courseTable.tomorrowClassInfos.size();
            for (int i = 0; i < courseTable.tomorrowClassInfos.size(); i++) {
                items.add(courseTable.tomorrowClassInfos.get(i));
            }
        } else {
            count += 1;
            items.add(null);//添加空课程表item
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so row data cannot be looked up through this adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When today is empty, its placeholder always sits at position 0.
        if (courseTable.todayClassInfos.size() == 0 && position == 0) {
            convertView = createEmptyView(position);
        } else if (position >= courseTable.todayClassInfos.size() &&
                courseTable.tomorrowClassInfos.size() == 0) {
            // With tomorrow empty, the only position at or past today's count is tomorrow's
            // placeholder (today 2 gives position 2). createEmptyView labels it as tomorrow
            // because the position is not 0.
            convertView = createEmptyView(position);
        } else {
            CourseTableViewHolder viewHolder;
            // Empty-day views carry no tag, so the instanceof check keeps them from being reused
            // as class rows; a fresh class row is inflated instead.
            if (convertView != null && convertView.getTag() instanceof CourseTableViewHolder) {
                viewHolder = (CourseTableViewHolder) convertView.getTag();
            } else {
                viewHolder = new CourseTableViewHolder();
                convertView = View.inflate(activity, R.layout.item_list_mutualcomment, null);
                viewHolder.dateTitleLayout = (LinearLayout) convertView.findViewById(R.id.ll_time_title);
                viewHolder.dateTitle = (TextView) convertView.findViewById(R.id.tv_title_time);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.status = (TextView) convertView.findViewById(R.id.tv_status);
                viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
                convertView.setTag(viewHolder);
            }

            // Hidden first so that a recycled row which previously started a section does not keep
            // its header.
            viewHolder.dateTitleLayout.setVisibility(View.GONE);
            // Position 0 here is always today's first class, since an empty today returned
            // earlier. Tomorrow's header goes at index today-count (today 2 gives position 2), or
            // at position 1 when today's placeholder occupies position 0.
            if (position == 0) {
                viewHolder.dateTitleLayout.setVisibility(View.VISIBLE);
                viewHolder.dateTitle.setText("今日课程");
            } else if (position == courseTable.todayClassInfos.size() || (courseTable.todayClassInfos.size() == 0 && position == 1)) {
                viewHolder.dateTitleLayout.setVisibility(View.VISIBLE);
                viewHolder.dateTitle.setText("明日课程");
            }

            // Never null here, because both placeholder cases already returned an empty view
            // above.
            final CourseTableVO.ClassInfo info = items.get(position);
            if (info.type == 2) {//2课程
                viewHolder.icon.setImageResource(R.drawable.bk);
                viewHolder.title.setText(info.courseTitle);
            } else {
                // The teacher picture is requested resized to 120×120. The fallback avatar bitmap
                // is decoded from resources on every bind of such a row.
                AsyncImgLoadEngine.getInstance(activity).displayBitmap(
                        BitmapUtil.getResizedUrl(info.teacherHeadPic, 120, 120),
                        viewHolder.icon,
                        listView,
                        activity.bLoadingLvImage,
                        true,
                        BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_avatar));
                viewHolder.title.setText(info.teacherName);
            }
            viewHolder.time.setText(info.timeRegion);
            // Status values outside 0–4 leave the previous text of a recycled row in place.
            switch (info.status) {
                case 0://0待授课1已出发2已到达3授课完成4取消
                    viewHolder.status.setText("待授课");
                    break;
                case 1:
                    viewHolder.status.setText("已出发");
                    break;
                case 2:
                    viewHolder.status.setText("已到达");
                    break;
                case 3:
                    viewHolder.status.setText("授课完成");
                    break;
                case 4:
                    viewHolder.status.setText("取消");
                    break;
                default:
                    break;
            }
            if (info.isShowAlert == 1) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.statusIcon.setVisibility(View.INVISIBLE);
            }
            // Replaced on each bind so the listener captures this row's info rather than that of
            // the item the recycled view showed before.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IntentNavigator.openCourseDetail(activity, info.type, info.courseID);
                }
            });
        }
        return convertView;
    }

    /**
     * Always inflates a new view. Position 0 means today and any other position means tomorrow;
     * the day's poem is wrapped in double quotes.
     */
    private View createEmptyView(int position) {
        View convertView = View.inflate(activity, R.layout.item_list_empty_coursetable, null);
        TextView tag = (TextView) convertView.findViewById(R.id.tag);
        TextView tv_shi = (TextView) convertView.findViewById(R.id.tv_shi);
        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title_time);
        if (position == 0) {
            tv_title.setText("今日课程");
            tag.setText("今日无课");
            tv_shi.setText("\"" + courseTable.todayClassEmptyPoem + "\"");
        } else {
            tv_title.setText("明日课程");
            tag.setText("明日无课");
            tv_shi.setText("\"" + courseTable.tomorrowClassEmptyPoem + "\"");
        }
        return convertView;
    }

    static class CourseTableViewHolder {
        LinearLayout dateTitleLayout;
        TextView dateTitle;
        ImageView icon;
        TextView title, status;
        ImageView statusIcon;
        TextView time;
        RelativeLayout itemLayout;
    }
}
