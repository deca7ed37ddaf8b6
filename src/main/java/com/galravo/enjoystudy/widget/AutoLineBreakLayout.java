/*
 * Places children in rows that wrap at the available width, with each child's right and bottom
 * gaps taken from its LabelLayoutParams. onMeasure and onLayout walk the children with the same
 * wrapping rule; if the two differ, children land outside the measured size. The layout-params
 * overrides make every child carry LabelLayoutParams, which both passes cast to.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行布局：子视图从左到右排列，放不下时换到下一行。每个子视图的右间距和下间距取自 LabelLayoutParams。
 */
public class AutoLineBreakLayout extends ViewGroup {

	public AutoLineBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With no width limit nothing wraps, and all children sit in one row.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LabelLayoutParams lp = (LabelLayoutParams) child.getLayoutParams();
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 test puts a child wider than the row on a row of its own instead of
			// leaving an empty row above it. Example: with maxWidth 100, child widths 40, 40, 40
			// and hSpacing 10, the second child runs from 50 to 90, and the third would end at
			// 140, so it wraps to x 0.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			// usedWidth leaves out the gap after the last child of a row, but lineHeight includes
			// vSpacing, so the last row's bottom gap counts toward the height.
			usedWidth = Math.max(usedWidth, x + w);
			x += w + lp.hSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.vSpacing);
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The row width here comes from the final bounds rather than the measure spec.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LabelLayoutParams lp = (LabelLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + child.getMeasuredHeight());
			x += w + lp.hSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.vSpacing);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LabelLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LabelLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only width and height are kept from the given params, and both gaps start at 0.
		return new LabelLayoutParams(p.width, p.height, 0, 0);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LabelLayoutParams(getContext(), attrs);
	}

	/**
	 * 标签的宽高，以及它右边(hSpacing)和下边(vSpacing)的间距
	 */
	public static class LabelLayoutParams extends ViewGroup.LayoutParams {
		public int hSpacing;
		public int vSpacing;

		public LabelLayoutParams(int width, int height, int hSpacing, int vSpacing) {
			super(width, height);
			this.hSpacing = hSpacing;
			this.vSpacing = vSpacing;
		}

		public LabelLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
	}
}
