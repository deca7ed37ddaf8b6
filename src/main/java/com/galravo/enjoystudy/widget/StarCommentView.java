package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.enjoystudy.R;

/**
 * 五星评分控件。setCheck/setStarImg 的参数是最后一颗亮星的下标(0-4)，getStar 返回亮星数目。
 * 设置了选择监听后，点击第 i 颗星即选中 i+1 颗星。
 */
public class StarCommentView extends LinearLayout {
	private static final int COUNT = 5;
	private int solidRes = R.drawable.star_solid_yellow;
	private int hollowRes = R.drawable.star_hollow_yellow;
	private int star;
	private OnSelectedChangedListener listener;

	public StarCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int padding = (int) (2 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < COUNT; i++) {
			final int index = i;
			ImageView iv = new ImageView(context);
			iv.setPadding(padding, 0, padding, 0);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						setCheck(index);
						listener.onStarSelected(StarCommentView.this, star);
					}
				}
			});
			addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		setCheck(-1);
	}

	public void setCheck(int index) {
		star = Math.max(0, Math.min(COUNT, index + 1));
		for (int i = 0; i < COUNT; i++) {
			((ImageView) getChildAt(i)).setImageResource(i < star ? solidRes : hollowRes);
		}
	}

	public void setStarImg(int solidRes, int hollowRes, int index) {
		this.solidRes = solidRes;
		this.hollowRes = hollowRes;
		setCheck(index);
	}

	public int getStar() {
		return star;
	}

	public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
		this.listener = listener;
	}

	public interface OnSelectedChangedListener {
		void onStarSelected(View which, int starSize);
	}
}
