/*
 * Displays coupons as ticket rows. Each ticket's background color comes from the coupon, and
 * calcType and money choose between a "free" panel and an amount panel. Colors are set by mutating
 * the row background's GradientDrawable. Rows are display-only: the select indicator is hidden on
 * every bind and no click handling is attached.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.CouponVO;

import java.util.ArrayList;

/**
 * 优惠券列表适配器
 * 
 */
public class CouponListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CouponVO> coupons;

	public CouponListAdapter(Context context, ArrayList<CouponVO> mDatas) {
		this.context = context;
		this.coupons = mDatas;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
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
			convertView = View.inflate(context, R.layout.item_list_saleticket, null);

			viewHolder.ticketLayout = (RelativeLayout) convertView.findViewById(R.id.rl_ticket);
			viewHolder.freeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_free);
			viewHolder.dyTicketLayout = (RelativeLayout) convertView.findViewById(R.id.rl_dy_ticket);
			viewHolder.money = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.tv_ticket_desc);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_ticket_time);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.selectStatus = (ImageView) convertView.findViewById(R.id.iv_select_status);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CouponVO vo = coupons.get(position);

		// An empty bgColor falls back to the fixed blue. A non-empty value must be a format
		// Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
		if (!StringUtil.isEmpty(vo.bgColor)) {
			applyBackground(viewHolder.ticketLayout, vo.bgColor);
		} else {
			applyBackground(viewHolder.ticketLayout, "#5bb9ff");
		}
		// This runs after the color choice, so status 0 or 2 always overrides it with grey,
		// whatever bgColor holds.
		if (vo.status == 0 || vo.status == 2) {
			applyBackground(viewHolder.ticketLayout, "#cfcfcf");
		}
		// The free panel shows only when both conditions hold. For example, calcType 0 with money
		// 5, or calcType 1 with money 0, both show the amount panel.
		if (vo.calcType == 0 && vo.money == 0) {
			viewHolder.freeLayout.setVisibility(View.VISIBLE);
			viewHolder.dyTicketLayout.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.freeLayout.setVisibility(View.INVISIBLE);
			viewHolder.dyTicketLayout.setVisibility(View.VISIBLE);
		}

		// For calcType 0 the coupon name goes into the money slot just below and the separate name
		// view is removed from layout. Otherwise the name view shows the name and money is printed
		// as a number.
		if (vo.calcType == 0) {
			viewHolder.name.setVisibility(View.GONE);
		} else {
			viewHolder.name.setText(vo.couponName);
			viewHolder.name.setVisibility(View.VISIBLE);
		}
		if (vo.calcType == 0) {
			viewHolder.money.setText(vo.couponName);
		} else {
			viewHolder.money.setText("" + vo.money);
		}
		viewHolder.desc.setText(vo.remark);
		viewHolder.time.setText(vo.endDate + "过期");
		// The indicator is hidden on every bind because this list offers no selection.
		viewHolder.selectStatus.setVisibility(View.INVISIBLE);

		return convertView;
	}

	private void applyBackground(View v, String color) {
		// mutate() gives this view its own drawable state, so setColor does not recolor other
		// views that use the same background resource. The cast requires the layout background to
		// be a shape drawable.
		GradientDrawable drawable = (GradientDrawable) v.getBackground().mutate();
		drawable.setColor(Color.parseColor(color));
	}

	static class ViewHolder {
		RelativeLayout ticketLayout;
		RelativeLayout freeLayout;
		RelativeLayout dyTicketLayout;
		TextView money;
		TextView name;
		TextView desc;
		TextView time;
		ImageView selectStatus;

		private ViewHolder() {}
	}
}
