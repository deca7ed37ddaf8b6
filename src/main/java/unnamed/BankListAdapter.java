/*
 * Feeds a ListView with one row per bank, and each row shows only that bank's name. The adapter
 * keeps the caller's list by reference, so changes to that list appear on the next refresh.
 * getView inflates a row the first time and then reuses recycled rows through a ViewHolder stored
 * in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.BankVO;

import java.util.ArrayList;

/**
 * 银行列表的 Adapter(banklist..)
 * 
 */
public class BankListAdapter extends BaseAdapter {
	private ArrayList<BankVO> banks;
	private Context context;


	public BankListAdapter(Context context, ArrayList<BankVO> list) {
		this.context = context;
		banks = list;

	}


	@Override
	public int getCount() {
		return banks.size();
	}

	@Override
	public Object getItem(int position) {
		return banks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder viewHolder;
	if(contentView==null){
		viewHolder= new ViewHolder();
		// The row is inflated with a null parent, so layout params on the XML root are not applied
		// to it.
		contentView=LayoutInflater.from(context).inflate(R.layout.item_choosebank_listview, null);
		viewHolder.nameView=(TextView)contentView.findViewById(R.id.text);
		contentView.setTag(viewHolder);
	}else{
		viewHolder=(ViewHolder)contentView.getTag();
	}

	// The name is rebound on every call, because a recycled row still holds the text of whatever
	// position it showed before.
	viewHolder.nameView.setText(banks.get(position).name);
		return contentView;
	}

	class ViewHolder{
		TextView nameView;

		private ViewHolder() {}
	}


}
