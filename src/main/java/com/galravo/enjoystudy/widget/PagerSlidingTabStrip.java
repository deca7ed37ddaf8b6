/*
 * Builds one TextView tab per ViewPager page and draws an indicator under the current tab that
 * slides as pages move. setViewPager installs the pager's page listener, which records the
 * position and offset, redraws the strip, and forwards each event to the listener set through
 * setOnPageChangeListener. onDraw uses the recorded position and offset to place the indicator.
 * setShowCount must come before setViewPager, because each tab's width is fixed when the tab is
 * created.
 */
package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（文字取自适配器的 getPageTitle），当前页下方画指示线。
 * 一屏显示 showCount 个标签；点标签切换页面。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	/**
	 * Gets the pager's events second-hand, because setViewPager takes over the pager's own page
	 * listener.
	 */
	private ViewPager.OnPageChangeListener delegateListener;
	private int currentPosition;
	/**
	 * The fraction, from 0 to 1, of the swipe from currentPosition toward the next page.
	 */
	private float currentOffset;
	private int showCount = 4;
	private int indicatorOffset;
	private int textColor = Color.parseColor("#333333");
	private int indicatorColor = Color.parseColor("#1c9dfb");

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to the strip's width when the tabs need less room.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentOffset = positionOffset;
				invalidate();
				if (delegateListener != null) {
					delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				currentOffset = 0;
				invalidate();
				if (delegateListener != null) {
					delegateListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegateListener != null) {
					delegateListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Calling setViewPager again rebuilds every tab from scratch.
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(textColor);
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(getTabWidth(), LayoutParams.MATCH_PARENT));
		}
		// Starts the indicator under the page the pager already shows.
		currentPosition = pager.getCurrentItem();
	}

	private int getTabWidth() {
		// Before the strip is laid out its width is 0, so the screen width is used instead: with a
		// 1080-pixel screen and showCount 4, each tab is 270 pixels wide.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return width / showCount;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegateListener = listener;
	}

	/** 一屏显示的标签数 */
	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}

	/** 更新各标签的文字（如带数量的标题） */
	public void updateTagText(String[] titles) {
		// Stops at the shorter of the array and the tab row, so extra titles are ignored.
		for (int i = 0; i < titles.length && i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setText(titles[i]);
		}
	}

	public void setTextColor(int color) {
		this.textColor = color;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(color);
		}
	}

	/** 指示线两端各缩进的像素 */
	public void setIndicatorOffset(int offset) {
		this.indicatorOffset = offset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabsContainer.getChildCount() == 0) {
			return;
		}
		View tab = tabsContainer.getChildAt(currentPosition);
		// Shifts the indicator by the swipe fraction of one tab width. For example, at position 2
		// with offset 0.5 and 270-pixel tabs, the tab starts at 540 and the indicator spans 675 to
		// 945 before the insets. This relies on all tabs having the same width.
		float left = tab.getLeft() + currentOffset * tab.getWidth();
		float right = tab.getRight() + currentOffset * tab.getWidth();
		// The line is 2 dp tall, converted to pixels through the display density.
		float indicatorHeight = 2 * getResources().getDisplayMetrics().density;
		paint.setColor(indicatorColor);
		canvas.drawRect(left + indicatorOffset, getHeight() - indicatorHeight, right - indicatorOffset, getHeight(), paint);
	}
}
