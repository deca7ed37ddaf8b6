/*
 * Posts a runnable on a view's next animation frame on API 16 and up, otherwise after 16 ms.
 */
package unnamed;

import android.os.Build;
import android.view.View;

public class ViewPoster {
	public static void postRunnable(View view, Runnable runnable) {
		if (Build.VERSION.SDK_INT >= 16) {
			ViewUtils.postOnAnimation(view, runnable);
		} else {
			view.postDelayed(runnable, 16);
		}
	}
}
