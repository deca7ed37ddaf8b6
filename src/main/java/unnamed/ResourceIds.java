package unnamed;

import com.galravo.enjoystudy.R;

/**
 * Resources of {@link CustomDialog} and {@link ProgressHelper}.
 */
public class ResourceIds {

	public static int dialogLayout() {
		return R.layout.custom_dialog_layout;
	}

	public static int firstButtonId() {
		return R.id.left_button;
	}

	public static int secondButtonId() {
		return R.id.right_button;
	}

	public static int buttonDividerId() {
		return R.id.dialog_split_v;
	}

	public static int titleId() {
		return R.id.dialog_title;
	}

	public static int messageId() {
		return R.id.dialog_message;
	}

	/** The line under the title; it shows and hides with the title. */
	public static int iconId() {
		return R.id.dialog_divider;
	}

	public static int customPanelId() {
		return R.id.dialog_content_view;
	}

	public static int buttonPanelId() {
		return R.id.dialog_button_group;
	}

	public static int dialogTheme() {
		return R.style.CustomDialog;
	}

	public static int progressMessageId() {
		return R.string.processing;
	}
}
