/*
 * Runs the runnable on the view's next animation frame.
 */
package unnamed;

import android.view.View;

public class ViewUtils {

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
