/*
 * Shows selectable contacts in a ListView under first-letter section headers, and holds a boolean
 * selection array indexed by row position. The adapter never writes an entry itself. Callers reach
 * the array through getSelected or through the OnSelectListener callback fired when a row is
 * tapped. getView reflects selected[position] on the checkbox image, so changes show only after
 * the list is redrawn.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.ContactsVO;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;

/**
 * 〈可选联系人列表〉
 *
 */
public class ContactSelectAdapter extends BaseAdapter {
    private ArrayList<ContactsVO> datas;
    private AsyncImgLoadEngine engine;
    private BaseActivity activity;
    private ListView listView;
    private OnSelectListener listener;
    /**
     * One flag per row position. Its length must be at least getCount(), or binding a row past its
     * end throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] selected;

    public ContactSelectAdapter(BaseActivity context, ArrayList<ContactsVO> datas, ListView lv) {
        engine = AsyncImgLoadEngine.getInstance(context);
        activity = context;
        this.datas = datas;
        // The array is sized from the list at construction. If the list grows later, setSelected
        // must be called with the new size before the extra rows are bound.
        this.selected = new boolean[datas.size()];
        listView = lv;
    }

    /**
     * Replaces the array with a new all-false one, which clears every selection. It does not
     * refresh the list.
     */
    public void setSelected(int size) {
        selected = new boolean[size];
    }

    /**
     * Returns the live array rather than a copy, so a caller's writes change what the next getView
     * shows.
     */
    public boolean[] getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_list_select_contacts, null);
            viewHolder.letterLayout = (RelativeLayout) convertView.findViewById(R.id.rl_letter);
            viewHolder.letter = (TextView) convertView.findViewById(R.id.tv_letter);
            viewHolder.icon = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.tv_phone);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.iv_cb);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContactsVO vo = datas.get(position);

        // Position 0 always shows the letter header. Later rows hide it when their first letter
        // is the same as the row above.
        if (position > 0) {
            // The header logic assumes the list is sorted by firstChar. Unsorted data would show
            // the same letter as a header more than once.
            if (datas.get(position).firstChar.equals(datas.get(position - 1).firstChar)) {
                viewHolder.letterLayout.setVisibility(View.GONE);
            } else {
                viewHolder.letterLayout.setVisibility(View.VISIBLE);
                viewHolder.letter.setText(vo.firstChar);
            }
        } else {
            viewHolder.letterLayout.setVisibility(View.VISIBLE);
            viewHolder.letter.setText(vo.firstChar);
        }

        // The head picture loads asynchronously, with default_avatar as the fallback image.
        engine.displayResource(vo.userHeadPic, viewHolder.icon, listView,
                activity.bLoadingLvImage, true, R.drawable.default_avatar);

        viewHolder.title.setText(vo.userName + "  " + vo.callName);
        viewHolder.desc.setText(vo.grade);
        viewHolder.phone.setText(vo.school);

        // The listener field is read at click time, so a listener set through setListener after
        // binding still receives taps. While it is null, taps do nothing.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect(position, selected);
                }
            }
        });

        // Selection is shown by toggling the checkbox image's enabled state. The image has no
        // click handler of its own; only itemLayout does.
        viewHolder.checkBox.setEnabled(selected[position]);

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout letterLayout;
        TextView letter;
        RoundAngleImageView icon;
        TextView title;
        TextView desc;
        TextView phone;
        RelativeLayout itemLayout;
        ImageView checkBox;

        private ViewHolder() {}
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped position and the shared selection array. Nothing here redraws, so after
     * changing the array the receiver must refresh the list, for example with
     * notifyDataSetChanged, for the checkbox to update.
     */
    public interface OnSelectListener {
        void onSelect(int position, boolean[] selected);
    }
}
