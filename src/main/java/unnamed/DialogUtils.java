/*
 * Shows a list dialog anchored to the bottom of the screen, with one row per string in items, an
 * optional title and a cancel row. All rows share one caller listener, so the tags on each row
 * tell it which row was clicked and which dialog to close.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

public class DialogUtils {

	/**
	 * 底部列表选择框. Each item carries its index as tag and the dialog under R.id.tag_first, so
	 * the listener can dismiss it.
	 */
	public static void showListDialog(Activity activity, String[] items, String title, View.OnClickListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.CustomDialog_Menu);
		View content = View.inflate(activity, R.layout.custom_dialog_layout_menu, null);
		TextView titleView = (TextView) content.findViewById(R.id.dialog_title);
		// A null or empty title hides the title view entirely.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		LinearLayout itemLayout = (LinearLayout) content.findViewById(R.id.dialog_item_layout);
		// items must not be null, since its length is read here; an empty array shows only the
		// title and the cancel row.
		for (int i = 0; i < items.length; i++) {
			TextView item = (TextView) View.inflate(activity, R.layout.custom_dialog_menu_item, null);
			item.setText(items[i]);
			// The tag is the row's index in items, such as 2 for the third string.
			item.setTag(i);
			item.setTag(R.id.tag_first, dialog);
			item.setOnClickListener(listener);
			itemLayout.addView(item);
		}
		content.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The window spans the full width, and its height follows its content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
