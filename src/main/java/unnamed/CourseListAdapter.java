/*
 * Binds course message entries to list rows for ViewHolderAdapter: it supplies the row layout,
 * caches the title, status and time TextViews in a ViewHolder, and fills them from a
 * MessageCourseVO. The title depends on vo.type, status and time fall back to empty text, and the
 * status view carries a bottom drawable only when isShowAlert is 1.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.MessageCourseVO;

import java.util.ArrayList;

public class CourseListAdapter extends ViewHolderAdapter<MessageCourseVO, CourseListAdapter.ViewHolder> {

    public CourseListAdapter(Context context, ArrayList<MessageCourseVO> baseVOs, ListView listview) {
        super(context, baseVOs, listview);
    }

    @Override
    protected ViewHolder createHolder(MessageCourseVO vo) {
        return new ViewHolder();
    }

    @Override
    protected void initHolder(ViewHolder viewHolder, View view, MessageCourseVO vo) {
        viewHolder.titleView = view.findViewById(R.id.tvTitle);
        viewHolder.statusView = view.findViewById(R.id.tvStatus);
        viewHolder.timeView = view.findViewById(R.id.tvTime);
    }

    @Override
    protected View createItemView(Context ctx, MessageCourseVO vo) {
        // Inflates with the inherited context field rather than the ctx argument, with no parent
        // view.
        return View.inflate(context, R.layout.list_item_msg_course, null);
    }

    @Override
    protected void bindHolder(ViewHolder viewHolder, MessageCourseVO vo, int position) {
        // Type 2 shows the course title, or a fixed label when the title is empty. Types 0 and 1
        // get their own fixed labels, and any other type clears the title so a reused row shows
        // nothing from its last item.
        if(vo.type == 2){
            if(!TextUtils.isEmpty(vo.courseTitle)){
                viewHolder.titleView.setText(vo.courseTitle);
            }else{
                viewHolder.titleView.setText("班课");
            }
        }else if(vo.type == 0){
            viewHolder.titleView.setText("体验课");
        }else if(vo.type == 1){
            viewHolder.titleView.setText("1对1");
        }else{
            viewHolder.titleView.setText("");
        }

        if(!TextUtils.isEmpty(vo.statusText)){
            viewHolder.statusView.setText(vo.statusText);
        }else{
            viewHolder.statusView.setText("");
        }

        if(!TextUtils.isEmpty(vo.timeRegion)){
            viewHolder.timeView.setText(vo.timeRegion);
        }else{
            viewHolder.timeView.setText("");
        }

        // Both branches set the drawable, so a reused row loses the alert icon when the new item's
        // isShowAlert is not 1. The icon is placed below the status text.
        if(vo.isShowAlert == 1){
            viewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(0,0,0, R.drawable.account);
        }else{
            viewHolder.statusView.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
        }
    }

    class ViewHolder {
        private TextView titleView;
        private TextView statusView;
        private TextView timeView;
    }
}
