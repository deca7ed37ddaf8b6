package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galravo.enjoystudy.R;

import unnamed.DimenUtil;

/**
 * ListView with pull-to-refresh (a header pulled down from the top) and load-more (a footer
 * clicked, or reached while scrolling when auto load is on).
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	/** onLoadMore type: the end of the list was scrolled into view */
	public static final int LOAD_MORE_AUTO = 0;
	/** onLoadMore type: the footer was clicked */
	public static final int LOAD_MORE_CLICK = 1;

	/** Pull distance is the finger's distance divided by this. */
	private static final float OFFSET_RADIO = 1.8f;

	public interface PullListListener {
		public void onRefresh();

		public void onLoadMore(int type);
	}

	public interface PullListener extends PullListListener {
	}

	/**
	 * Scroll listener that also hears how far the header is pulled out. onViewScrolled and
	 * onScrolling are one callback under two names.
	 */
	public interface OnPullScrollListener extends AbsListView.OnScrollListener {
		public void onPullDistanceChanged(float distance);

		default void onViewScrolled(View view) {
			onScrolling(view);
		}

		default void onScrolling(View view) {
		}
	}

	public View mHeaderView;
	private View headerContent;
	private TextView headerHint;
	private ProgressBar headerProgress;
	private int refreshHeight;

	private View mFooterView;
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;

	private PullListListener pullListener;
	private OnScrollListener scrollListener;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean autoLoad = false;
	private boolean hasMore = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private String refreshTime;
	private float lastY = -1;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		headerProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		refreshHeight = DimenUtil.dpToPx(context, 60);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore(LOAD_MORE_CLICK);
			}
		});
		addFooterView(mFooterView, null, false);
		updateFooter();
	}

	public void setPullListViewListener(PullListListener listener) {
		pullListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		updateFooter();
	}

	public void supportAutoLoad(boolean support) {
		autoLoad = support;
	}

	/**
	 * Tells whether another page exists; without one the footer is hidden and nothing loads more.
	 */
	public void notifyLoadMore(boolean more) {
		hasMore = more;
		updateFooter();
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	/**
	 * Shows the header's loading state for the first load, without calling onRefresh.
	 */
	public void initLoading() {
		refreshing = true;
		showRefreshing();
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			updateFooter();
		}
	}

	private void startRefresh() {
		refreshing = true;
		showRefreshing();
		if (pullListener != null) {
			pullListener.onRefresh();
		}
	}

	private void startLoadMore(int type) {
		if (pullListener == null || !pullLoadEnable || !hasMore || loadingMore || refreshing) {
			return;
		}
		loadingMore = true;
		updateFooter();
		pullListener.onLoadMore(type);
	}

	private void showRefreshing() {
		setHeaderHeight(refreshHeight);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		headerProgress.setVisibility(View.VISIBLE);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
		if (!refreshing) {
			headerProgress.setVisibility(View.GONE);
			String hint = getContext().getString(height > refreshHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
			headerHint.setText(refreshTime == null ? hint : hint + " " + refreshTime);
		}
		if (scrollListener instanceof OnPullScrollListener) {
			((OnPullScrollListener) scrollListener).onPullDistanceChanged(lp.height);
		}
	}

	private void updateFooter() {
		if (!pullLoadEnable || !hasMore) {
			footerContent.setVisibility(View.GONE);
			return;
		}
		footerContent.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
		footerHint.setText(loadingMore ? R.string.xlistview_footer_hint_loadingmore : R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = headerContent.getLayoutParams().height;
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight((int) (height + deltaY / OFFSET_RADIO));
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0) {
				if (headerContent.getLayoutParams().height > refreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			if (scrollListener instanceof OnPullScrollListener) {
				((OnPullScrollListener) scrollListener).onViewScrolled(view);
			}
		}
		// Auto load once the last row shows, and only while the list holds data rows.
		if (autoLoad && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore(LOAD_MORE_AUTO);
		}
	}
}
