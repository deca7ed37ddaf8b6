package unnamed;

import android.content.Context;
import android.view.View;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.vo.CommentVO;
import com.galravo.enjoystudy.widget.PullListView;

import java.util.ArrayList;

/**
 * 评价展示列表：按 typeShow 选行样式（0老师、1学生、2查看更多、3追加、4分隔）
 */
public class CommentAdapter extends ViewHolderAdapter<CommentVO, Object> {
	private static final int[] LAYOUTS = {R.layout.list_item_comment_show_teacher, R.layout.list_item_comment_show_student,
			R.layout.list_item_comment_show_more, R.layout.list_item_comment_show_add, R.layout.list_item_comment_show_divide};

	public CommentAdapter(Context context, ArrayList<CommentVO> list, PullListView listView) {
		super(context, list, listView);
	}

	@Override
	public int getViewTypeCount() {
		return LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).typeShow;
	}

	@Override
	protected Object createHolder(CommentVO item) {
		return null;
	}

	@Override
	protected View createItemView(Context context, CommentVO item) {
		return View.inflate(this.context, LAYOUTS[item.typeShow], null);
	}

	@Override
	protected void initHolder(Object holder, View view, CommentVO item) {
	}

	@Override
	protected void bindHolder(Object holder, CommentVO item, int position) {
	}
}
