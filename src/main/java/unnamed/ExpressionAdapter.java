/*
 * Shows each expression name from the list as an image in a grid cell, turning the name into a
 * drawable id by reflection on R.drawable.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;

import java.util.List;

/**
 * 表情格子：每格按名字显示R.drawable里的表情图
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is recycled, and the image is set on every call.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		int resId;
		try {
			// Reads the static int field named by the item; an unknown name throws and takes the
			// fallback below.
			resId = R.drawable.class.getField(getItem(position)).getInt(null);
		} catch (Exception e) {
			// delete_expression has no image of its own
			resId = android.R.drawable.ic_input_delete;
		}
		imageView.setImageResource(resId);
		return convertView;
	}
}
