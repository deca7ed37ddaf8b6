/*
 * Shows a contact list interleaved with section headers, all taken from one list of mixed objects:
 * a String entry becomes a letter header row, and any other entry is cast to ContactsVO and shown
 * as a contact row. getItemViewType maps String to 0 and everything else to 1, and
 * getViewTypeCount reports two types, so the ListView offers a recycled view only of the matching
 * kind. getView uses that same type to pick the layout when inflating and to choose which fields
 * to fill, sharing one holder class whose fields for the other kind stay null.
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
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.base.MyApplication;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.ContactsVO;

import java.util.ArrayList;

/**
 * 通讯录列表适配器
 */
public class ContactMixedAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list, which the adapter then
	 * reads directly.
	 */
	private ArrayList<Object> items=new ArrayList<Object>();
	private Context context;
	private ListView listView;

	public ContactMixedAdapter(Context ctx, ListView listView, ArrayList<Object> ls) {
		items=ls;
		context=ctx;
		this.listView = listView;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Example: for items "A", contact1, contact2, "B", positions 0 and 3 give type 0 and positions
	 * 1 and 2 give type 1.
	 */
	public int getItemViewType(int position) {
		Object val=items.get(position);
		return val instanceof String ? 0 : 1;
	}

	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The type is computed before the reuse check so the holder taken from a recycled tag has
	 * exactly the fields filled for that layout.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int type=getItemViewType(position);
		Object val=getItem(position);
		ContactMixedHolder holder;
		if (convertView == null) {
			holder=new ContactMixedHolder();
			switch (type) {
				case 0:
					convertView=View.inflate(context, R.layout.item_list_contacts_letter, null);
					holder.letterText=(TextView)convertView.findViewById(R.id.tv_letter);
					break;
				case 1:
					convertView=View.inflate(context, R.layout.item_list_contacts, null);
					holder.title=(TextView)convertView.findViewById(R.id.tv_title);
					holder.role=(TextView)convertView.findViewById(R.id.tv_role);
					holder.grade=(TextView)convertView.findViewById(R.id.tv_grade);
					holder.school=(TextView)convertView.findViewById(R.id.tv_school);
					holder.icon=(ImageView)convertView.findViewById(R.id.iv_icon);
					break;
			}
			convertView.setTag(holder);
		}
		else {
			holder=(ContactMixedHolder)convertView.getTag();
		}
		// The second switch runs on both fresh and recycled rows, so every bind overwrites what
		// the row showed before.
		switch (type) {
			case 0:
				holder.letterText.setText((String)val);
				break;
			case 1: {
				// Any non-String entry must be a ContactsVO; another type throws
				// ClassCastException here.
				ContactsVO uio=(ContactsVO)val;
				holder.title.setText(uio.userName);
				holder.role.setText(uio.callName);
				holder.grade.setText(uio.grade);
				holder.school.setText(uio.school);
				BaseActivity ba=((BaseActivity)context);
				AsyncImgLoadEngine.getInstance(context).displayBitmap(uio.userHeadPic, holder.icon, listView, ba.bLoadingLvImage, false, MyApplication.getInstance().getDefaultAvatar());
				break;
			}
		}
		return convertView;
	}


	public static class ContactMixedHolder {
		public TextView letterText;
		public TextView title;
		public TextView role;
		public TextView grade;
		public TextView school;
		public ImageView icon;
	}
}
