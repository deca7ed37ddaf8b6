package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detector for touch events.
 */
public abstract class TouchGestureDetector {

	/**
	 * Listener for touch gestures.
	 */
	public interface GestureListener {
		/**
		 * Called when a drag event has happened
		 * 
		 * @param dX
		 *            Delta drag in X axis
		 * @param dY
		 *            Delta drag in Y axis
		 */
		public void onDrag(float dX, float dY);

		/**
		 * Called when a fling event has happened
		 * 
		 * @param originX
		 *            X origin
		 * @param originY
		 *            Y origin
		 * @param velocityX
		 *            Fling X axis velocity
		 * @param velocityY
		 *            Fling Y axis velocity
		 */
		public void onFling(float originX, float originY, float velocityX, float velocityY);

		/**
		 * Called when a scale event has happened
		 * 
		 * @param scale
		 *            Scaling factor
		 * @param dX
		 *            Focus point in X axis
		 * @param dY
		 *            Focus point in Y axis
		 */
		public void onScale(float scale, float dX, float dY);
	}

	/**
	 * Listener that listens to gestures and matching events to them.
	 */
	GestureListener listener;

	/**
	 * @see android.view.View#onTouchEvent(MotionEvent)
	 */
	public abstract boolean onTouchEvent(MotionEvent event);

	/**
	 * @see ScaleGestureDetector#isInProgress()
	 */
	public abstract boolean isInProgress();

	/**
	 * Creates the best implementation of GestureDetector for the systems API version
	 * 
	 * @params context		Context to use
	 * @params listener		Gesture listener
	 * @return				GestureDetector implementation
	 */
	public static TouchGestureDetector create(Context context, GestureListener listener) {

		TouchGestureDetector detector;

		// Before Eclair there are no pointer-index APIs. Before Froyo there is no
		// ScaleGestureDetector.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
			detector = new BaseGestureDetector(context);

		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			detector = new MultiPointerDetector(context);

		} else {
			detector = new ScaleDetectorImpl(context);
		}
		// The listener is set after construction. The scale callback reads this field when each
		// event arrives.
		detector.listener = listener;
		return detector;
	}

	/**
	 * Implementation of gesture detection that supports multiple cursors but no scaling.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	static class MultiPointerDetector extends BaseGestureDetector {

		private int activePointerId = MotionEvent.INVALID_POINTER_ID;
		private int activePointerIndex = 0;

		public MultiPointerDetector(Context context) {
			super(context);
		}

		@Override
		float getX(MotionEvent event) {
			try {
				// If activePointerIndex is not valid for this event, any exception falls back to
				// the primary pointer.
				return event.getX(activePointerIndex);

			} catch (Exception e) {
				return event.getX();
			}
		}

		@Override
		float getY(MotionEvent event) {
			try {
				return event.getY(activePointerIndex);

			} catch (Exception e) {
				return event.getY();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			final int action = event.getAction();
			// ACTION_MASK strips the pointer-index bits so that pointer events match their cases.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Remember where we started (for dragging)
					activePointerId = event.getPointerId(0);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					activePointerId = MotionEvent.INVALID_POINTER_ID;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Extracts the index of the pointer that went up from the high bits of the
					// action.
					final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = event.getPointerId(pointerIndex);
					if (pointerId == activePointerId) {
						// This was our active pointer going up. Choose a new
						// active pointer and adjust accordingly.
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						activePointerId = event.getPointerId(newPointerIndex);
						lastX = event.getX(newPointerIndex);
						lastY = event.getY(newPointerIndex);
					}
					break;
			}
			// Recomputed on every event because pointer indices shift as pointers come and go.
			activePointerIndex = event.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId
					: 0);
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Implementation of gesture detection on scaling events.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	static class ScaleDetectorImpl extends MultiPointerDetector {

		private final ScaleGestureDetector scaleDetector;

		private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scale factor and focus point are passed on every scale step.
				listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Returning true lets the scale gesture proceed.
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		};

		/**
		 * Constructor.
		 * 
		 * @param context
		 *            Context to use
		 */
		public ScaleDetectorImpl(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The scale detector sees each event first, then drag and fling handling still runs.
			scaleDetector.onTouchEvent(event);
			return super.onTouchEvent(event);
		}

		@Override
		public boolean isInProgress() {
			return scaleDetector.isInProgress();
		}
	}

	/**
	 * Base gesture detector with single cursor and no scaling detection.
	 */
	static class BaseGestureDetector extends TouchGestureDetector {

		/** Minimum velocity to initiate a fling, as measured in pixels per second */
		final float minFlingVelocity;

		final float touchSlop;

		float lastX;
		float lastY;
		private boolean dragging;
		private VelocityTracker velocityTracker;

		public BaseGestureDetector(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			// This threshold is in pixels per second, matching computeCurrentVelocity(1000).
			minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			touchSlop = configuration.getScaledTouchSlop();
		}

		/**
		 * Returns the X axis position
		 * 
		 * @param event
		 *            Motion event
		 * @return X axis position
		 */
		float getX(MotionEvent event) {
			return event.getX();
		}

		/**
		 * Returns the Y axis position
		 * 
		 * @param event
		 *            Motion event
		 * @return Y axis position
		 */
		float getY(MotionEvent event) {
			return event.getY();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			final int action = event.getAction();
			// Switches on the raw action, so secondary-pointer down and up events match no case.
			switch (action) {
				case MotionEvent.ACTION_DOWN: {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);

					lastX = getX(event);
					lastY = getY(event);
					dragging = false;
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (dragging && velocityTracker != null) {

						lastX = getX(event);
						lastY = getY(event);

						velocityTracker.addMovement(event);

						// 1000 gives velocities in pixels per second.
						velocityTracker.computeCurrentVelocity(1000);

						float vX = velocityTracker.getXVelocity();
						float vY = velocityTracker.getYVelocity();

						// A fling needs either axis at or above the minimum. For example, vX=50
						// and vY=300 passes if the minimum is 300.
						if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
							// Velocities are negated before being passed to onFling.
							listener.onFling(lastX, lastY, -vX, -vY);
						}
					}

					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					if (velocityTracker != null) {
						velocityTracker.recycle();
						velocityTracker = null;
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					final float x = getX(event);
					final float y = getY(event);
					float dX = x - lastX;
					float dY = y - lastY;

					if (!dragging) {
						// Until dragging starts, lastX and lastY stay at the down point, so
						// movement accumulates from there. dX=3 and dY=4 give 5 px.
						dragging = FloatMath.sqrt(dX * dX + dY * dY) >= touchSlop;
					}

					if (dragging) {
						listener.onDrag(dX, dY);
						lastX = x;
						lastY = y;

						if (velocityTracker != null) {
							velocityTracker.addMovement(event);
						}
					}
					break;
				}
			}
			// Always consumes the event, so later events keep arriving here.
			return true;
		}

		@Override
		public boolean isInProgress() {
			// The base detector never reports a scale in progress.
			return false;
		}
	}
}
