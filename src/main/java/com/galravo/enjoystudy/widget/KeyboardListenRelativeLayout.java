package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard opens (-3) or closes (-2), seen as its height
 * shrinking or growing back while its width stays.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	private OnKeyboardStateChangedListener listener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(OnKeyboardStateChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null && oldh != 0 && w == oldw) {
			if (h < oldh) {
				listener.onKeyboardStateChanged(-3);
			} else if (h > oldh) {
				listener.onKeyboardStateChanged(-2);
			}
		}
	}

	public interface OnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}
