package unnamed;

import android.content.Context;

/**
 * Same conversions as {@link DimenUtil}.
 */
public class DensityUtil {

	/** Design width (px) the scaled sizes are given for. */
	private static final int DESIGN_WIDTH = 720;

	public static int dpToPxDouble(Context context, double dp) {
		return DimenUtil.dpToPx(context, dp);
	}

	public static int dpToPx(Context context, double dp) {
		return DimenUtil.dpToPx(context, dp);
	}

	public static int dip2px(Context context, double dp) {
		return DimenUtil.dpToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return DimenUtil.getScreenWidth(context);
	}

	/**
	 * A size given for the 720px design width, scaled to this screen's width.
	 */
	public static int getScaledSize(Context context, int size) {
		return size * getScreenWidth(context) / DESIGN_WIDTH;
	}
}
