/*
 * Converts between dp and pixels using the display density, and reads the screen width in pixels.
 * Rounding adds 0.5 before truncating, so 10 dp at density 1.5 gives 15.5, stored as 15.
 */
package unnamed;

import android.content.Context;

/**
 * dp/px 换算与屏幕宽度
 */
public class DimenUtil {

	public static int dpToPx(Context context, double dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPxDouble(Context context, double dp) {
		return dpToPx(context, dp);
	}

	public static int pxToDp(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
