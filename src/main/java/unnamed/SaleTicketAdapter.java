/*
 * Shows coupons the user can pick from, using the same ticket row layout as the plain coupon list
 * but with a visible select indicator. isCanSelect sets the ticket color and whether the indicator
 * is enabled, and isCheck chooses the indicator image. A tap on the indicator goes to the
 * OnSelectClickListener with the row position and the coupon. The adapter never changes isCheck
 * itself, so the listener side must update the data and refresh the list.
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

import java.util.List;

/**
 * 优惠券选择列表适配器
 * 
 */
public class SaleTicketAdapter extends BaseAdapter {
	private Context context;
	private List<CouponVO> coupons;
	/**
	 * Set only in the constructor and called without a null check, so a tap with a null listener
	 * throws NullPointerException.
	 */
	private OnSelectClickListener listener;

	public SaleTicketAdapter(Context context, List<CouponVO> mDatas,
			OnSelectClickListener onSelectClick) {
		this.context = context;
		this.coupons = mDatas;
		this.listener = onSelectClick;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_list_saleticket,
					null);

			viewHolder.ticketLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_ticket);
			viewHolder.freeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_free);
			viewHolder.dyTicketLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_dy_ticket);
			viewHolder.money = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewHolder.desc = (TextView) convertView
					.findViewById(R.id.tv_ticket_desc);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_ticket_time);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.selectStatus = (ImageView) convertView
					.findViewById(R.id.iv_select_status);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// When the list is null or empty, the inflated or recycled row is returned without binding
		// any data.
		if (coupons != null && coupons.size() > 0) {
			final CouponVO vo = coupons.get(position);

			// Selectable coupons use bgColor, or the fixed blue fallback when it is empty. The
			// others are greyed.
			if (vo.isCanSelect) {
				if (!StringUtil.isEmpty(vo.bgColor)) {
					applyBackground(viewHolder.ticketLayout, vo.bgColor);
				} else {
					applyBackground(viewHolder.ticketLayout, "#5bb9ff");
				}
				viewHolder.selectStatus.setEnabled(true);
			} else {
				applyBackground(viewHolder.ticketLayout, "#cfcfcf");
				// A disabled view does not pass clicks to its OnClickListener. Non-selectable
				// coupons therefore never reach listener.onSelect, even though a listener is
				// attached below.
				viewHolder.selectStatus.setEnabled(false);
			}
			// The free panel shows only when calcType is 0 and money is 0. For example, calcType 1
			// with money 0 shows the amount panel.
			if (vo.calcType == 0 && vo.money == 0) {
				viewHolder.freeLayout.setVisibility(View.VISIBLE);
				viewHolder.dyTicketLayout.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.freeLayout.setVisibility(View.INVISIBLE);
				viewHolder.dyTicketLayout.setVisibility(View.VISIBLE);
			}

			if (vo.calcType == 0) {
				viewHolder.name.setVisibility(View.GONE);
			} else {
				viewHolder.name.setText(vo.couponName);
				viewHolder.name.setVisibility(View.VISIBLE);
			}
			// For calcType 0 the coupon name fills the money slot. Otherwise the amount is
			// printed, e.g. money 20 shows "20".
			if (vo.calcType == 0) {
				viewHolder.money.setText(vo.couponName);
			} else {
				viewHolder.money.setText("" + vo.money);
			}
			viewHolder.desc.setText(vo.remark);
			viewHolder.time.setText(vo.endDate + "过期");
			// The indicator is always shown in this list, and only its image distinguishes checked
			// from unchecked.
			viewHolder.selectStatus.setVisibility(View.VISIBLE);
			if (vo.isCheck) {
				viewHolder.selectStatus
						.setImageResource(R.drawable.sale_ticket_selected);
			} else {
				viewHolder.selectStatus
						.setImageResource(R.drawable.sale_ticket_default);
			}

			// A new listener is set on every bind and captures the final position and vo, so a
			// recycled row reports the coupon it currently shows.
			viewHolder.selectStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onSelect(position, vo);
				}
			});
		}
		return convertView;
	}

	private void applyBackground(View v, String color) {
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

	/**
	 * Receives the tapped row position and that row's coupon.
	 */
	public interface OnSelectClickListener {
		void onSelect(int position, CouponVO vo);
	}
}
