/*
 * Drives an ImageView's image matrix from touch. The view's touch listener feeds every event to a
 * GestureDetector for taps and to a TouchGestureDetector, which has this class as its listener for
 * drag, fling and scale. The drawn matrix is baseMatrix, the fit computed by update, followed by
 * suppMatrix, the user's zoom and pan; after zoom and pan changes, checkAndDisplayMatrix keeps the
 * picture in bounds. A fling runs as a FlingRunnable posted per frame and stops at the next touch
 * down. Call update again after the drawable or the view size changes, since the fit is computed
 * only there.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom (1x to 3x), drag and fling through its image matrix, and reports a
 * single tap. While the picture sits at a horizontal edge a drag goes to the parent (a ViewPager),
 * so the pages can still be swiped.
 */
public class PhotoTouchAttacher implements View.OnTouchListener, TouchGestureDetector.GestureListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * The limits apply to suppMatrix's scale, so 1 means the fitted size and not one image pixel
	 * per screen pixel.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final TouchGestureDetector dragDetector;
	private final GestureDetector tapDetector;
	/**
	 * Fit of the picture to the view; only update changes it.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * The user's zoom and pan, applied after the fit; reset by update.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch matrix that getDrawMatrix overwrites on each call.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Reused by getDisplayRect, so read its values before the next call.
	 */
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];
	private boolean fitWidth;
	private OnViewTapListener viewTapListener;
	private FlingRunnable currentFling;

	public PhotoTouchAttacher(ImageView view) {
		imageView = view;
		// Replaces any touch listener the view had; MATRIX scale type is needed for setImageMatrix
		// to take effect.
		imageView.setOnTouchListener(this);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		dragDetector = TouchGestureDetector.create(view.getContext(), this);
		tapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	/**
	 * Refits at once, which also drops the current zoom and pan.
	 */
	public void setFitWidth(boolean fitWidth) {
		this.fitWidth = fitWidth;
		update();
	}

	/**
	 * Fits the current picture to the view again and drops any zoom.
	 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int viewWidth = getViewWidth();
		int viewHeight = getViewHeight();
		baseMatrix.reset();
		suppMatrix.reset();
		// While a size is unknown (e.g. width 0 before layout), both matrices stay identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			// E.g. a 400x1200 picture in an 800x600 view: fitting gives min(2, 0.5) = 0.5, i.e.
			// 200x600 centred with left 300. With fitWidth the scale is 2, giving 800x2400, which
			// is taller than the view, so top is 0 and the picture starts at its top.
			float scale = fitWidth ? viewWidth / dw : Math.min(viewWidth / dw, viewHeight / dh);
			float top = fitWidth && dh * scale > viewHeight ? 0 : (viewHeight - dh * scale) / 2;
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((viewWidth - dw * scale) / 2, top);
		}
		imageView.setImageMatrix(getDrawMatrix());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false without a drawable, so the event is not consumed.
		if (imageView.getDrawable() == null) {
			return false;
		}
		ViewParent parent = v.getParent();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (parent != null) {
					// Stops the parent from taking the gesture on touch down; onDrag gives it back
					// at an edge.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				if (currentFling != null) {
					// A new touch stops a running fling where it is.
					currentFling.cancel();
					currentFling = null;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A pinch below the fitted size springs back to it.
				if (getScale() < MIN_SCALE) {
					RectF rect = getDisplayRect();
					// E.g. at scale 0.6, back = 1 / 0.6 ≈ 1.667, which brings the scale back to
					// exactly 1 around the picture's centre.
					float back = MIN_SCALE / getScale();
					suppMatrix.postScale(back, back, rect.centerX(), rect.centerY());
					checkAndDisplayMatrix();
				}
				break;
		}
		tapDetector.onTouchEvent(event);
		dragDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	@Override
	public void onDrag(float dX, float dY) {
		// No pan while dragDetector reports a gesture in progress.
		if (dragDetector.isInProgress()) {
			return;
		}
		suppMatrix.postTranslate(dX, dY);
		checkAndDisplayMatrix();
		RectF rect = getDisplayRect();
		ViewParent parent = imageView.getParent();
		// Read after clamping, so atLeft means the picture's left edge is at or inside the view's
		// left edge.
		boolean atLeft = rect.left >= 0;
		boolean atRight = rect.right <= getViewWidth();
		// The parent may take over when the drag pushes past an edge (e.g. at the left edge with
		// dX > 0) or when the whole width fits, which lets the pager swipe.
		if (parent != null && (atLeft && dX > 0 || atRight && dX < 0 || atLeft && atRight)) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onFling(float originX, float originY, float velocityX, float velocityY) {
		currentFling = new FlingRunnable();
		currentFling.fling((int) velocityX, (int) velocityY);
		FrameUtils.postOnFrame(imageView, currentFling);
	}

	@Override
	public void onScale(float scale, float dX, float dY) {
		float current = getScale();
		// Growth is allowed only below 3 and shrinking only above 0.5, checked before the step, so
		// one step can pass the limit, e.g. 2.9 × 1.2 = 3.48.
		if ((current < MAX_SCALE || scale < 1f) && (current > MIN_SCALE / 2 || scale > 1f)) {
			suppMatrix.postScale(scale, scale, dX, dY);
			checkAndDisplayMatrix();
		}
	}

	public float getScale() {
		// Reads only the x scale of suppMatrix; x and y are always scaled equally here, and the
		// base fit is left out.
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies suppMatrix after the fit, so zoom and pan act in view coordinates.
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getDrawMatrix().mapRect(displayRect);
		} else {
			displayRect.setEmpty();
		}
		return displayRect;
	}

	/**
	 * Keeps the picture on screen: centred on an axis where it is smaller than the view, and
	 * without a gap at the edges where it is larger.
	 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		int viewWidth = getViewWidth();
		int viewHeight = getViewHeight();
		float deltaX = 0;
		float deltaY = 0;
		// If the picture fits the height it is centred, e.g. height 300 in a 600 view with top 50
		// gives deltaY = 150 − 50 = 100. If it is taller, a top gap of 20 gives −20.
		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
		imageView.setImageMatrix(getDrawMatrix());
	}

	private int getViewWidth() {
		// Size inside the padding, which is the area the matrix places the picture in.
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int getViewHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	/**
	 * Moves the picture frame by frame along a fling, within the bounds the picture can scroll.
	 */
	private class FlingRunnable implements Runnable {
		private final ScrollHelper scroller = ScrollHelper.create(imageView.getContext());
		private int currentX;
		private int currentY;

		void fling(int velocityX, int velocityY) {
			RectF rect = getDisplayRect();
			// Scroll positions are the negated picture offsets, e.g. rect.left −200 gives startX
			// 200, within 0 to width − viewWidth.
			int startX = Math.round(-rect.left);
			int startY = Math.round(-rect.top);
			// On an axis where the picture fits, min = max = start, so it cannot move there.
			int minX = startX, maxX = startX, minY = startY, maxY = startY;
			if (getViewWidth() < rect.width()) {
				minX = 0;
				maxX = Math.round(rect.width() - getViewWidth());
			}
			if (getViewHeight() < rect.height()) {
				minY = 0;
				maxY = Math.round(rect.height() - getViewHeight());
			}
			currentX = startX;
			currentY = startY;
			// When neither axis can move, no fling is started.
			if (minX != maxX || minY != maxY) {
				scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
			}
		}

		void cancel() {
			scroller.forceFinished(true);
		}

		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int newX = scroller.getCurrX();
				int newY = scroller.getCurrY();
				// Old minus new, because a growing scroll position means the picture moves left or
				// up; the scroller's bounds keep it in range without checkAndDisplayMatrix.
				suppMatrix.postTranslate(currentX - newX, currentY - newY);
				imageView.setImageMatrix(getDrawMatrix());
				currentX = newX;
				currentY = newY;
				// Reposts itself for the next frame while computeScrollOffset reports motion.
				FrameUtils.postOnFrame(imageView, this);
			}
		}
	}
}
