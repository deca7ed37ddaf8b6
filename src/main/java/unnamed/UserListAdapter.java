/*
 * Shows chat users as a list mixing contact rows and letter header rows, where a User's type field
 * picks the kind: 0 for a contact, 1 for a letter. It plugs into the generic ViewHolderAdapter
 * through overridden hooks for creating the row view, creating the holder, finding its child views
 * and binding data, each switching on that same type. A second list, displayList, is kept as a
 * copy of items and is refilled whenever notifyDataSetChanged runs while filtering is false.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.chat.User;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户列表
 */
public class UserListAdapter extends ViewHolderAdapter<User, UserListAdapter.UserHolderBase> {
	
	/**
	 * While true, notifyDataSetChanged leaves displayList as it is instead of copying items into
	 * it.
	 */
	private boolean filtering;
	private BaseActivity activity;
	private List<User> displayList;

	/**
	 * context and items are fields of the base class; the same activity is also kept typed as
	 * BaseActivity. displayList starts as a copy of datas, so later changes to datas reach it only
	 * through notifyDataSetChanged.
	 */
	public UserListAdapter(BaseActivity context, ArrayList<User> datas) {
		activity = context;
		this.context = context;
		items = datas;
		displayList = new ArrayList<>();
		displayList.addAll(datas);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The base refresh runs first, then the copy: with three users in items and filtering
		// false, displayList is cleared and refilled with those same three.
		super.notifyDataSetChanged();
		if(!filtering) {
			displayList.clear();
			displayList.addAll(items);
		}
	}

	@Override
	protected UserHolderBase createHolder(User vo) {
		// Type 0 gives a ContactHolder and type 1 a LetterHolder; any other type leaves the holder
		// null.
		UserHolderBase holder = null;
		switch (vo.type) {
			case 0:
				holder = new ContactHolder();
				break;
			case 1:
				holder = new LetterHolder();
				break;
		}
		return holder;
	}

	@Override
	protected void initHolder(UserHolderBase viewHolder, final View convertView, final User vo) {
		// The casts below depend on createHolder having built the holder class that matches this
		// same type.
		switch (vo.type) {
			case 0:	
				ContactHolder viewHolderContacts = (ContactHolder)viewHolder;
				viewHolderContacts.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
				viewHolderContacts.title = (TextView)convertView.findViewById(R.id.tv_title);
				viewHolderContacts.desc = (TextView) convertView.findViewById(R.id.tv_desc);
				break;
			case 1:
				LetterHolder holderStudent = (LetterHolder)viewHolder;
				holderStudent.letterLayout = (RelativeLayout) convertView.findViewById(R.id.rl_letter);
				holderStudent.letterText = (TextView) convertView.findViewById(R.id.tv_letter);
				break;
		}
	}

	@Override
	protected void bindHolder(UserHolderBase viewHolder, User vo, int position) {
		// A contact shows its nickname when one is set, and its username otherwise.
		if (vo.type == 0) {
			((ContactHolder) viewHolder).title.setText(vo.getNick() != null ? vo.getNick() : vo.getUsername());
		} else {
			// A letter row is a User made with the letter as its name.
			((LetterHolder) viewHolder).letterText.setText(vo.getUsername());
		}
	}
	
	
	@Override
	protected View createItemView(Context ctx, User vo) {
		View view = null;
		// Type 0 inflates the contact row layout and type 1 the letter header layout, matching the
		// holders built for each type.
		switch (vo.type) {
		case 0:
			view = View.inflate(context, R.layout.item_list_contacts, null);
			break;
		case 1:
			view =  View.inflate(context, R.layout.item_list_contacts_letter, null);
			break;
		}
		return view;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		
		// The view type is read straight from the User, so it must be 0 or 1 to fit the two types
		// reported by getViewTypeCount.
		return items.get(position).type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 联系人viewHolder
	 */
	static class ContactHolder  extends UserHolderBase {
		RoundAngleImageView avatar; // 头像
		TextView title;				// 名称
		TextView desc;		

		/**
		 * A private constructor of a nested class can still be called from the enclosing adapter,
		 * which is where createHolder builds it.
		 */
		private ContactHolder() {}
	}
	
	/**
	 * 字母列表holder
	 */
	static class LetterHolder  extends UserHolderBase{
		RelativeLayout letterLayout;
		TextView letterText;

		private LetterHolder() {}
	}

	/**
	 * 列表holder基类
	 */
	static public class UserHolderBase {


	}
}
