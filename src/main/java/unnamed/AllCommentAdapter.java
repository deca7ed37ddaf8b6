package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.StudentCommentVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.List;

/**
 * 某次班课的全部家长评价，每行：头像、家长名、评价、追加评价
 */
public class AllCommentAdapter extends BaseAdapter {
	private BaseActivity context;
	private List<StudentCommentVO> comments;
	private PullListView listView;

	public AllCommentAdapter(BaseActivity context, List<StudentCommentVO> comments, PullListView listView) {
		this.context = context;
		this.comments = comments;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_allcomment, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_studentname);
			holder.comment = (TextView) convertView.findViewById(R.id.tv_studentcomment);
			holder.append = (TextView) convertView.findViewById(R.id.tv_studentrecomment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StudentCommentVO vo = comments.get(position);
		if (!StringUtil.isEmpty(vo.studentHeadPic)) {
			AsyncImgLoadEngine.getInstance(context).displayResource(BitmapUtil.getThumbUrl(vo.studentHeadPic, 120, 120),
					holder.head, listView, context.bLoadingLvImage, true, R.drawable.default_avatar);
		} else {
			holder.head.setImageResource(R.drawable.default_avatar);
		}
		holder.name.setText(StringUtil.isEmpty(vo.studentName) ? "" : vo.studentName);
		holder.comment.setText(StringUtil.isEmpty(vo.studentCommentContent) ? "[家长评价]  " : vo.studentCommentContent);
		if (!StringUtil.isEmpty(vo.studentCommentAppendContent)) {
			holder.append.setText(vo.studentCommentAppendContent);
			holder.append.setVisibility(View.VISIBLE);
		} else {
			holder.append.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		TextView name;
		TextView comment;
		TextView append;
	}
}
