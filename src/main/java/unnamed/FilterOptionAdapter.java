/*
 * Shows filter option strings as single-text rows in a list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 老师列表筛选弹窗的选项列表。持有调用方的列表引用，调用方重新填充后 notifyDataSetChanged 即可。
 */
public class FilterOptionAdapter extends BaseAdapter {
	private ArrayList<String> items;
	private Context context;

	public FilterOptionAdapter(ArrayList<String> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not stay with an item when the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and the text is set on every call so a reused row never keeps
		// stale text.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item_filter_teacher, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.chooselistviewitem_textview);
		// The position must be inside the shared list, which holds only while the caller notifies
		// after each change.
		tv.setText(items.get(position));
		return convertView;
	}
}
