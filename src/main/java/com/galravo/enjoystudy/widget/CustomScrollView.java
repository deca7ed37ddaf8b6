/*
 * Reports each change of vertical scroll position to one optional listener, after ScrollView has
 * handled the change.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class CustomScrollView extends ScrollView {
	private ScrollListener scrollListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Only the new top offset t, in pixels, is passed on; the horizontal and old offsets
			// are dropped.
			scrollListener.onScroll(t);
		}
	}

	public interface ScrollListener {
		void onScroll(float scrollY);
	}
}
