/*
 * Lists groups with an icon, a name and a member count, one row per GroupVO. getView recycles rows
 * through a ViewHolder and asks the shared async image loader for each group image. It passes the
 * list view and the bLoadingLvImage flag read from the hosting activity.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.activity.message.MyGroupListActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.GroupVO;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GroupVO> groups;
    private ListView listView;

    public GroupListAdapter(Context context, ListView listview, ArrayList<GroupVO> data) {

        this.context = context;
        listView = listview;
        groups = data;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupVO gvo = groups.get(position);

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_mygroup, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The context must be a MyGroupListActivity, because the loading flag is read from it. Any
        // other context makes this cast throw ClassCastException on the first bind.
        MyGroupListActivity groupActivity = (MyGroupListActivity)context;

        // The group image loads asynchronously, with default_avatar as the fallback image.
        AsyncImgLoadEngine.getInstance(context).displayResource(gvo.groupImg, holder.icon,
                listView, groupActivity.bLoadingLvImage, false, R.drawable.default_avatar);
        holder.title.setText(gvo.groupName);
        // The count is followed by the character 人, so userCount 12 shows as "12人".
        holder.count.setText(gvo.userCount + "人");

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView count;

        private ViewHolder() {}
    }
}
