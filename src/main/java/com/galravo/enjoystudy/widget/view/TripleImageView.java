package com.galravo.enjoystudy.widget.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.engine.AsyncImgLoadEngine;
import com.galravo.enjoystudy.vo.TeacherDetailVO;

import java.util.ArrayList;

import unnamed.DimenUtil;

/**
 * 动态的图片（最多三张一行）；点图片交给监听者打开大图
 */
public class TripleImageView extends LinearLayout {

	public TripleImageView(Activity activity, final TeacherDetailVO.TeacherDynamicVO dynamicVO,
			final OnPicClickListener listener) {
		super(activity);
		setOrientation(HORIZONTAL);
		if (dynamicVO.pics == null) {
			return;
		}
		int size = DimenUtil.dpToPx(activity, 80);
		for (int i = 0; i < dynamicVO.pics.size() && i < 3; i++) {
			final int picPosition = i;
			ImageView iv = new ImageView(activity);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams lp = new LayoutParams(size, size);
			lp.rightMargin = DimenUtil.dpToPx(activity, 5);
			addView(iv, lp);
			AsyncImgLoadEngine.getInstance(activity).loadImage(dynamicVO.pics.get(i), iv, R.drawable.default_image, null);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPicClick(dynamicVO.pics, picPosition);
				}
			});
		}
	}

	public interface OnPicClickListener {
		void onPicClick(ArrayList<String> urlList, int picPosition);
	}
}
