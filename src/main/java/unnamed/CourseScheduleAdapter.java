/*
 * Renders course-schedule rows in a ListView from a caller-supplied list of CourseScheduleVO.
 * getCount and getItem read that list directly. getView inflates a row once, caches its child
 * views in a CourseScheduleViewHolder stored as the view tag, and rebinds that holder on every
 * call. Rows of type 2 show a fixed drawable and the course title. Other rows show the teacher's
 * picture, loaded asynchronously against the ListView, or a default avatar when no picture is
 * given.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.CourseScheduleVO;

import java.util.List;

public class CourseScheduleAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    /**
     * Kept by reference, so changes the caller makes to this list appear the next time the
     * ListView asks for rows.
     */
    private List<CourseScheduleVO> scheduleList;

    /**
     * The context is cast to BaseActivity in getView whenever a row has a teacher picture, so in
     * that case it must be a BaseActivity.
     */
    public CourseScheduleAdapter(Context context, ListView listview, List<CourseScheduleVO> courseScheduleVOs) {
        this.context = context;
        this.listView = listview;
        this.scheduleList = courseScheduleVOs;
    }

    @Override
    public int getCount() {
        return scheduleList.size();
    }

    @Override
    public Object getItem(int position) {
        return scheduleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseScheduleViewHolder holder;
        // A null convertView means there is no row to recycle, so views are inflated and looked up
        // once; otherwise the holder from the tag avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new CourseScheduleViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_courseandcomment, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            convertView.setTag(holder);
        } else {
            holder = (CourseScheduleViewHolder) convertView.getTag();
        }
        if (scheduleList != null && scheduleList.size() > 0) {
            CourseScheduleVO vo = scheduleList.get(position);
            // Type 2 shows the bk drawable and courseTitle. Any other type builds the title from
            // teacherName, grade and subject, joined by two spaces each.
            if (vo.type == 2) {
                holder.icon.setImageResource(R.drawable.bk);
                holder.title.setText(vo.courseTitle);
            } else {
                if (!StringUtil.isEmpty(vo.teacherHeadPic)) {
                    BaseActivity ba = (BaseActivity) context;
                    AsyncImgLoadEngine.getInstance(context)
                            .displayBitmap(vo.teacherHeadPic,
                                    holder.icon,
                                    listView,
                                    ba.bLoadingLvImage,
                                    true,
                                    MyApplication.getInstance().getDefaultAvatar());
                } else {
                    holder.icon.setImageResource(R.drawable.default_avatar);
                }
                holder.title.setText(vo.teacherName + "  " + vo.grade + "  " + vo.subject);
            }
            holder.time.setText(vo.timeRegion);
            // Status values outside 0–4 leave the text untouched, so a recycled row keeps whatever
            // label it showed before.
            switch (vo.status) {
                case 0://0待授课1已出发2已到达3授课完成4取消
                    holder.status.setText("待授课");
                    break;
                case 1:
                    holder.status.setText("已出发");
                    break;
                case 2:
                    holder.status.setText("已到达");
                    break;
                case 3:
                    holder.status.setText("授课完成");
                    break;
                case 4:
                    holder.status.setText("取消");
                    break;
                default:
                    break;
            }
            // INVISIBLE rather than GONE keeps the icon's space reserved, so row layout does not
            // shift between rows with and without an alert.
            if (vo.isShowAlert == 1) {
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.statusIcon.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Holds the five child views of one inflated row; as an inner class, each instance keeps a
     * reference to the adapter.
     */
    class CourseScheduleViewHolder {
        ImageView icon;
        TextView title;
        TextView time;
        TextView status;
        ImageView statusIcon;
    }
}
