/*
 * Two-level picker for the province and district of a bank account. It reads both levels from
 * lists kept on MyApplication. Groups come from bankCityList, and each group's children come from
 * bankDistrictMap looked up by the group's position (0, 1, 2…), not by the province id. Tapping a
 * child returns the joined name and both ids, then closes the screen.
 */
package com.galravo.enjoystudy.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.vo.BankCityVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开户所在城市
 */
public class ChooseBankCityActivity extends BaseActivity {
	private ExpandableListView listView;
	private BankCityAdapter adapter;
	/**
	 * These point at application-wide data. The map needs a list for every group position from 0
	 * to size-1, because the adapter calls size() and get() on the looked-up list and a missing
	 * key throws NullPointerException.
	 */
	private List<BankCityVO> cities = MyApplication.bankCityList;// 省
	private Map<Integer, List<BankCityVO>> cityChildren = MyApplication.bankDistrictMap;// 省下面的地区

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosebankcity);
		initViews();
	}

	private void initViews() {
		setNaviHeadTitle("开户所在城市");
		listView = (ExpandableListView) findViewById(R.id.choosebankcity_cityListView);
		// With the default indicator removed, each group row draws its own up or down arrow in
		// getGroupView.
		listView.setGroupIndicator(null);// 去掉默认带的箭头
		listView.setDivider(null);
		listView.setCacheColorHint(Color.WHITE);
		listView.setSelector(android.R.color.transparent);
		//初始化adapter
		adapter = new BankCityAdapter(cities, cityChildren);
		listView.setAdapter(adapter);
	    //点击省
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				//不消费事件
				return false;
			}
		});
		//点击市
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				//拼接省+市
				intent.putExtra("city", cities.get(groupPosition).name + "-" + cityChildren.get(groupPosition).get(childPosition).name);
				setResult(0, intent);
				//传市id和县id过去
				intent.putExtra("cityID", cities.get(groupPosition).id);
				intent.putExtra("districtID", cityChildren.get(groupPosition).get(childPosition).id);
				//收起activity
				finish();
				return false;
			}
		});

	}

	/**
	 * 省市两级列表的adapter
	 */
	class BankCityAdapter extends BaseExpandableListAdapter {
		/**
		 * These empty collections are replaced in the constructor, so the adapter works on the
		 * activity's own list and map.
		 */
		List<BankCityVO> groupList = new ArrayList<BankCityVO>();// 一级菜单的数据
		Map<Integer, List<BankCityVO>> childMap = new HashMap<Integer, List<BankCityVO>>();// 二级菜单的数据

		public BankCityAdapter(List<BankCityVO> parentlist,
				Map<Integer, List<BankCityVO>> childlist) {
			this.groupList = parentlist;
			this.childMap = childlist;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Children, like groups, are returned as bare names, which the row views display
			// through toString().
			return childMap.get(groupPosition).get(childPosition).name;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childMap.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is not reused.
			LinearLayout ll = (LinearLayout) LayoutInflater.from(
					ChooseBankCityActivity.this).inflate(
					R.layout.choosebankcity_listview_style2, null);
			TextView textView = (TextView) ll.findViewById(R.id.text);
			textView.setText(getChild(groupPosition, childPosition).toString());
			return ll;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this.groupList.get(groupPosition).name;
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(
					ChooseBankCityActivity.this).inflate(
					R.layout.choosebankcity_listview_style, null);
			TextView textView = (TextView) ll.findViewById(R.id.text);
			ImageView imageView = (ImageView) ll.findViewById(R.id.image);
			// The arrow follows the expanded state: i_up when open, i_down when closed.
			if (isExpanded) {
				imageView.setImageResource(R.drawable.i_up);
			} else {
				imageView.setImageResource(R.drawable.i_down);
			}
			textView.setText(getGroup(groupPosition).toString());
			return ll;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are only positions (getGroupId and getChildId return them directly), and they
			// are reported as stable.
			return true;
		}

	}

}
