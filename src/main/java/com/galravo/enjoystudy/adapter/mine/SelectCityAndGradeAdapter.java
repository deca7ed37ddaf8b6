/*
 * Feeds city or grade names into a list, choosing one of two row layouts by view type and marking
 * rows through a boolean array kept parallel to the names. The constructor sets the first marked
 * row, getView reapplies the marks on each bind, and callers read or change them through
 * getSelected.
 */
package com.galravo.enjoystudy.adapter.mine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import java.util.ArrayList;

/**
 * 选择地址  选择班级数据源
 * 
 */
public class SelectCityAndGradeAdapter extends BaseAdapter {
	private ArrayList<String> cities;
	private SelectViewType viewType;
	private boolean[] selected;
	private Activity activity;
	/**
	 * Read only when a row view is first inflated, so it must be set before the list first draws;
	 * recycled rows keep their earlier look.
	 */
	public boolean showCheckBox = true;
	
	public enum SelectViewType{
		city,grade
	}

	public SelectCityAndGradeAdapter(final Activity activity,
			ArrayList<String> citys, SelectViewType viewType, int position) {
		super();

		this.activity = activity;

		this.cities = citys;
		// With an empty list, selected and viewType stay null, which does no harm only because
		// getCount then returns 0 and no row is bound.
		if (citys.size() == 0) {
			return;
		}
		this.selected = new boolean[citys.size()];
		this.viewType = viewType;
		// A negative position marks nothing; a position at or past the list size throws.
		if (position >= 0) {
			selected[position] = true;
		}
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			if (viewType == SelectViewType.city) {
				convertView = View.inflate(activity, R.layout.item_list_city,
						null);
			} else {
				convertView = View.inflate(activity, R.layout.item_list_grade,
						null);
			}
			holder = new ViewHolder();
			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_city);
			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.cb);
			if(!showCheckBox){
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.textView.setTextColor(activity.getResources().getColor(R.color.color_33));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The mark is shown through the image's enabled state and is set on every bind, because a
		// recycled row still carries the previous row's state.
		holder.checkBox.setEnabled(selected[position]);
		holder.textView.setText(cities.get(position));

		return convertView;
	}

	public boolean[] getSelected() {
		return selected;
	}

	class ViewHolder {
		TextView textView;
		ImageView checkBox;
	}

}
