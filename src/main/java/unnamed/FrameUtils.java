package unnamed;

import android.view.View;

/**
 * Utility class for posting to the next frame.
 */
public class FrameUtils {

	/**
	 * Runs a new runnable on the next frame refresh.
	 * 
	 * @param view			View to post runnable on
	 * @param runnable		Runnable to execute
	 */
	public static void postOnFrame(View view, Runnable runnable) {
		// 16 ms is about one frame at 60 Hz (1000 / 60 ≈ 16.7).
		view.postDelayed(runnable, 16);
	}
}
