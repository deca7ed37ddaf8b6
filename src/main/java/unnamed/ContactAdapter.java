/*
 * Binds a list of ContactsVO records to ListView rows, one row per contact showing name, call
 * name, grade, school and an avatar. getView inflates a row only when no recycled view is offered,
 * caches its child views in a ContactRowHolder stored as the view's tag, and on reuse takes them
 * back from the tag instead of searching the layout again. The avatar is handed to the shared
 * AsyncImgLoadEngine together with the ListView and the hosting BaseActivity's bLoadingLvImage
 * flag, with the application's default avatar as fallback.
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
public class ContactAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so later edits to it appear in the rows once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<ContactsVO> items;
	private Context context;
	private ListView listView;

	public ContactAdapter(Context ctx, ListView listView, ArrayList<ContactsVO> ls) {
		items=ls;
		context=ctx;
		this.listView = listView;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return  getContact(position);
	}

	/**
	 * Typed accessor behind getItem; a position outside 0 to size minus one throws
	 * IndexOutOfBoundsException from ArrayList.
	 */
	public ContactsVO getContact(int position) {
		return  items.get(position);
	}

	/**
	 * Row ids are plain positions, so an id names a different contact after items are inserted or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContactsVO uio = getContact(position);
		ContactRowHolder holder;
		if (convertView == null) {
			holder = new ContactRowHolder();
			convertView = View.inflate(context, R.layout.item_list_contacts, null);
			holder.name = (TextView)convertView.findViewById(R.id.tv_title);
			holder.role = (TextView)convertView.findViewById(R.id.tv_role);
			holder.grade = (TextView)convertView.findViewById(R.id.tv_grade);
			holder.school = (TextView)convertView.findViewById(R.id.tv_school);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		}
		else {
			holder = (ContactRowHolder)convertView.getTag();
		}
		holder.name.setText(uio.userName);
		holder.role.setText(uio.callName);
		holder.grade.setText(uio.grade);
		holder.school.setText(uio.school);
		// The context must be a BaseActivity, or this cast throws ClassCastException; its
		// bLoadingLvImage flag is passed to the image loader.
		BaseActivity ba = ((BaseActivity)context);
		AsyncImgLoadEngine.getInstance(context).displayBitmap(uio.userHeadPic, holder.icon, listView, ba.bLoadingLvImage, false, MyApplication.getInstance().getDefaultAvatar());
		return convertView;
	}

	public static class ContactRowHolder {
		public TextView name;
		public TextView role;
		public TextView grade;
		public TextView school;
		public ImageView icon;
	}
}
