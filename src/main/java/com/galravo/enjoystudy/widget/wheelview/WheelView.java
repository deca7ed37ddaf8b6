package com.galravo.enjoystudy.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮控件：只有 WheelRecycler 和 OnWheel*Listener 用到的部分（项目数量、是否循环）。
 */
public class WheelView extends View {

	/**
	 * 滚轮的数据源
	 */
	public interface WheelViewAdapter {
		int getItemsCount();
	}

	private WheelViewAdapter viewAdapter;
	private boolean isCyclic = false;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public boolean isCyclic() {
		return isCyclic;
	}
}
