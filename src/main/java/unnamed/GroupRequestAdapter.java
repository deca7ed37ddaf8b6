/*
 * Renders a list of group join requests, one row per GroupRequestVO. Pending requests get accept
 * and ignore buttons. Status 0 means pending and shows both buttons; any other status hides them
 * and shows a result label instead. Taps are forwarded, with the request and its row position, to
 * a GroupRequestListener supplied through setListener. The adapter never changes a request's
 * status itself, so the caller must update the VO and call notifyDataSetChanged for a decision to
 * appear.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.GroupRequestVO;
import com.galravo.enjoystudy.widget.PullListView;
import com.galravo.enjoystudy.widget.RoundAngleImageView;

import java.util.List;

public class GroupRequestAdapter extends BaseAdapter {

	private BaseActivity activity;
	private List<GroupRequestVO> requests;
	private PullListView listView;
	private GroupRequestListener listener;
	private AsyncImgLoadEngine imageLoader;

	public GroupRequestAdapter(BaseActivity context, List<GroupRequestVO> data, PullListView mListView) {
		// Fetched once at construction and reused for every row.
		imageLoader = AsyncImgLoadEngine.getInstance(context);
		activity = context;
		requests = data;
		listView = mListView;
	}

	@Override
	public int getCount() {
		return requests.size();
	}

	@Override
	public Object getItem(int position) {
		return requests.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RequestViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new RequestViewHolder();
			convertView = View.inflate(activity, R.layout.item_list_grouprequest, null);
			viewHolder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			viewHolder.passButton = (TextView) convertView.findViewById(R.id.tv_pass);
			viewHolder.typeNameText = (TextView) convertView.findViewById(R.id.tv_typeName);
			viewHolder.ignoreButton = (TextView) convertView.findViewById(R.id.tv_ignore);
			viewHolder.resultText = (TextView) convertView.findViewById(R.id.tv_result);
			viewHolder.requestMsgText = (TextView) convertView.findViewById(R.id.tv_requestMsg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RequestViewHolder) convertView.getTag();
		}
		final GroupRequestVO vo = requests.get(position);
		// Each branch sets all three visibilities because rows are recycled and would otherwise
		// keep the previous request's buttons.
		if (vo.status == 0) {
			viewHolder.passButton.setVisibility(View.VISIBLE);
			viewHolder.ignoreButton.setVisibility(View.VISIBLE);
			viewHolder.resultText.setVisibility(View.INVISIBLE);
			// These listeners are reattached on each bind so they capture the request and position
			// currently shown in this row.
			viewHolder.passButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (listener != null) {
						listener.onAccept(vo, position);
					}
				}
			});
			viewHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (listener != null) {
						listener.onIgnore(vo, position);
					}
				}
			});
		} else {
			viewHolder.passButton.setVisibility(View.INVISIBLE);
			viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
			viewHolder.resultText.setVisibility(View.VISIBLE);
			// Only statuses 1 and 2 set a label; any other non-zero status leaves resultText's
			// existing text in place.
			if (vo.status == 1) {
				viewHolder.resultText.setText("已通过");
			}else if (vo.status == 2){
				viewHolder.resultText.setText("已忽略");
			}
		}
		// The loader receives the list view and the activity's bLoadingLvImage flag, with
		// default_avatar as the fallback image.
		imageLoader.displayResource(vo.userHeadPic, viewHolder.avatar, listView, activity.bLoadingLvImage, true, R.drawable.default_avatar);
		viewHolder.nameText.setText(vo.userName);
		viewHolder.typeNameText.setText(vo.callName);
		viewHolder.statusText.setText(vo.statusText);
		viewHolder.requestMsgText.setText(vo.applyReson);
		// A null or empty reason is replaced by a placeholder, overriding the raw value written
		// just above.
		if (StringUtil.isEmpty(vo.applyReson)) {
			viewHolder.requestMsgText.setText("无");
		} else {
			viewHolder.requestMsgText.setText(vo.applyReson);
		}
		return convertView;
	}

	/**
	 * 份子信息
	 * 
	 */
	public static class RequestViewHolder {
		RoundAngleImageView avatar;
		TextView nameText;
		TextView typeNameText;
		TextView descText;
		TextView statusText;
		public TextView passButton;
		public TextView ignoreButton;
		public TextView resultText;
		public TextView requestMsgText;
	}

	/**
	 * Until this is called, taps do nothing because both click handlers check for a null listener.
	 */
	public void setListener(GroupRequestListener listener) {
		this.listener = listener;
	}

	public interface GroupRequestListener {

		void onAccept(GroupRequestVO vo, int position);

		void onIgnore(GroupRequestVO vo, int position);
	}
}
