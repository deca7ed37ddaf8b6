package unnamed;

import android.content.Context;
import android.widget.Scroller;

/**
 * Helper class for scrolling.
 */
public abstract class ScrollHelper {

	/**
	 * @see Scroller#forceFinished(boolean)
	 */
	public abstract void forceFinished(boolean finished);

	/**
	 * @see Scroller#fling(int, int, int, int, int, int, int, int)
	 */
	public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX,
			int maxX, int minY, int maxY, int overX, int overY);

	/**
	 * @see Scroller#computeScrollOffset()
	 */
	public abstract boolean computeScrollOffset();

	/**
	 * @see Scroller#getCurrX()
	 */
	public abstract int getCurrX();

	/**
	 * @see Scroller#getCurrY()
	 */
	public abstract int getCurrY();

	/**
	 * Creates a ScrollHelper backed by a Scroller.
	 * 
	 * @param context		Context to use
	 * @return				ScrollHelper implementation
	 */
	public static ScrollHelper create(Context context) {
		// Always returns the Scroller-backed implementation.
		return new ScrollerWrapper(context);
	}

	/**
	 * Wrapper for the scroller implementation.
	 */
	static class ScrollerWrapper extends ScrollHelper {

		private Scroller scroller;

		public ScrollerWrapper(Context context) {
			// The Scroller uses its default interpolator.
			scroller = new Scroller(context);
		}

		@Override
		public boolean computeScrollOffset() {
			return scroller.computeScrollOffset();
		}

		@Override
		public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
				int minY, int maxY, int overX, int overY) {
			// overX and overY are not passed on. Scroller's eight-argument fling has no
			// overscroll, so the fling stops exactly at the min/max bounds.
			scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
		}

		@Override
		public void forceFinished(boolean finished) {
			scroller.forceFinished(finished);
		}

		@Override
		public int getCurrX() {
			return scroller.getCurrX();
		}

		@Override
		public int getCurrY() {
			return scroller.getCurrY();
		}
	}
}
