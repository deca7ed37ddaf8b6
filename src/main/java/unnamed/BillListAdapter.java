/*
 * Renders payment records in the given PullListView, one row per BillVO with an icon, a title, a
 * time, an amount and a status text. getView reuses recycled rows via a ViewHolder. It hands the
 * scaled icon to the shared async image loader along with the list view and the activity's
 * bLoadingLvImage flag. It also sets a row click that opens the bill's detail screen by billingID.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BillVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.ArrayList;

/**
 * 缴费记录列表适配器
 * 
 */
public class BillListAdapter extends BaseAdapter {

	private BaseActivity activity;
	/**
	 * Used only as an argument to the image loader on each bind.
	 */
	private PullListView listView;

	private ArrayList<BillVO> bills;

	public BillListAdapter(BaseActivity context, ArrayList<BillVO> mDatas, PullListView lv) {

		this.activity = context;

		this.bills = mDatas;

		this.listView = lv;
	}

	@Override
	public int getCount() {
		return bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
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
			convertView = View.inflate(activity, R.layout.item_list_bill, null);

			viewHolder.icon = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.status = (TextView) convertView.findViewById(R.id.tv_pay_status);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener created below can capture this row's bill.
		final BillVO vo = bills.get(position);

		// 加载图片
		AsyncImgLoadEngine.getInstance(activity).displayBitmap(
				BitmapUtil.scaleBitmap(vo.billingIcon, 120, 120), viewHolder.icon, listView,
				activity.bLoadingLvImage, true,
				BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_avatar));

		viewHolder.time.setText(vo.payTime);
		viewHolder.money.setText(vo.amount);
		viewHolder.status.setText(vo.statusText);
		// The title joins the billing type name and the memo with one space. For example,
		// "Tuition" and "May" give "Tuition May".
		viewHolder.title.setText(vo.billingTypeName + " " + vo.memo);

		// A fresh listener is attached on every bind and replaces the one from the row's previous
		// position, so a recycled row always opens the bill it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentNavigator.openBillDetail(activity, vo.billingID, true);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		RoundAngleImageView icon;
		TextView title;
		TextView time;
		TextView money;
		TextView status;

		private ViewHolder() {}
	}
}
