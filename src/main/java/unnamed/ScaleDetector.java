/*
 * Turns touch events into scroll, fling and scale callbacks on a GestureListener, with create
 * choosing the implementation by platform API level. The three detectors form a chain. The
 * scale-aware one feeds each event to a ScaleGestureDetector, and the multi-touch one tracks which
 * pointer drives scrolling. Both then hand the event on to the single-touch logic, which measures
 * drags and flings through the overridable pointerX and pointerY. The listener field is assigned
 * by create only after construction.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class ScaleDetector {
	public static interface GestureListener {
		void onScroll(float dx, float dy);
		void onFling(float x, float y, float dx, float dy);
		void onScale(float scale, float cx, float cy);
	}
	
	
	GestureListener listener;
	
	public abstract boolean isScaling();
	
	public abstract boolean onTouchEvent(MotionEvent event);
	
	static class SingleTouchDetector extends ScaleDetector {
		private boolean dragging;
		private VelocityTracker velocityTracker;
		/**
		 * The position the next scroll delta is measured from.
		 */
		float lastX, lastY;
		
		final float minFlingVelocity, touchSlop;
		
		public SingleTouchDetector(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
			touchSlop = configuration.getScaledTouchSlop();
		}

		float pointerX(MotionEvent event) {
			return event.getX();
		}
		
		float pointerY(MotionEvent event) {
			return event.getY();
		}
		
		@Override
		public boolean isScaling() {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The raw action is switched on here, so pointer-down and pointer-up actions match no
			// case and only return true.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
				lastX = pointerX(event);
				lastY = pointerY(event);
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				final float x = pointerX(event);
				final float y = pointerY(event);
				final float dx = x - lastX;
				final float dy = y - lastY;
				// Until the slop is crossed, lastX and lastY stay at the down point, so the
				// distance is cumulative: with a slop of 16, moves of 10 then 20 px right give no
				// scroll, then onScroll(20, 0).
				if (!dragging) {
					dragging = FloatMath.sqrt(dx * dx + dy * dy) >= touchSlop;
				}
				if (dragging) {
					listener.onScroll(dx, dy);
					lastX = x;
					lastY = y;
					if (velocityTracker != null) {
						velocityTracker.addMovement(event);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					if (velocityTracker != null) {
						lastX = pointerX(event);
						lastY = pointerY(event);
						velocityTracker.addMovement(event);
						// Units of 1000 give pixels per second; a fling fires when either axis
						// reaches the minimum, and the listener receives the negated velocities.
						velocityTracker.computeCurrentVelocity(1000);
						final float vX = velocityTracker.getXVelocity();
						final float vY = velocityTracker.getYVelocity();
						if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
							listener.onFling(lastX, lastY, -vX, -vY);
						}
					}
				}
			// ACTION_UP falls through to here, so the tracker is recycled on release as well as on
			// cancel.
			case MotionEvent.ACTION_CANCEL:
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}
			return true;
		}
	}
	
	/**
	 * Keeps scrolling tied to one active pointer while several are down, handing its index to the
	 * inherited logic through pointerX and pointerY.
	 */
	@TargetApi(5)
	static class MultiTouchDetector extends SingleTouchDetector {
		public MultiTouchDetector(Context context) {
			super(context);
		}

		private int activePointerId = -1;
		private int activePointerIndex = 0;
		
		@Override
		float pointerX(MotionEvent event) {
			// If reading at the stored index throws, for example for a -1 from findPointerIndex,
			// the first pointer's coordinate is used instead.
			try {
				return event.getX(activePointerIndex);
			} catch (Exception e) {
				return event.getX();
			}
		}
		
		@Override
		float pointerY(MotionEvent event) {
			try {
				return event.getY(activePointerIndex);
			} catch (Exception e) {
				return event.getY();
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = event.getPointerId(0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				activePointerId = -1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// When the active pointer lifts, another still-down pointer takes over (index
					// 1 if it was 0, else 0), and lastX and lastY move to it so the next move does
					// not jump.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					activePointerId = event.getPointerId(newPointerIndex);
					lastX = event.getX(newPointerIndex);
					lastY = event.getY(newPointerIndex);
				}
				break;
			}
			
			// Recomputed on every event because a pointer's index can shift as others go down or
			// up; with no active pointer, id 0 is looked up.
			activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
			
			return super.onTouchEvent(event);
		}
		
		
	}
	
	@TargetApi(8)
	static class ModernScaleDetector extends MultiTouchDetector {
		private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Returning true makes the next getScaleFactor relative to this event, so each
				// callback carries an incremental factor.
				listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
			
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}
			
			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		};
		
		private final ScaleGestureDetector scaleDetector;
		
		public ModernScaleDetector(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, scaleListener);
		}
		
		@Override
		public boolean isScaling() {
			return scaleDetector.isInProgress();
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The scale detector sees every event first, and scroll handling still runs
			// afterwards, so scrolls can arrive during a pinch; isScaling lets callers tell the
			// two apart.
			scaleDetector.onTouchEvent(event);
			return super.onTouchEvent(event);
		}
		
		
	}

	public static ScaleDetector create(Context context, GestureListener listener) {
		ScaleDetector detector;
		// API 5 added multi-pointer MotionEvent access and API 8 added ScaleGestureDetector,
		// matching the TargetApi marks on the subclasses.
		if (Build.VERSION.SDK_INT < 5) {
			detector = new SingleTouchDetector(context);
		} else if (Build.VERSION.SDK_INT < 8) {
			detector = new MultiTouchDetector(context);
		} else {
			detector = new ModernScaleDetector(context);
		}
		detector.listener = listener;
		return detector;
	}
}
