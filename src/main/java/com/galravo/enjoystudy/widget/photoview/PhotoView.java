package com.galravo.enjoystudy.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.PhotoTouchAttacher;

/**
 * An ImageView that can be pinched, dragged and flung; the touch work is done by
 * PhotoTouchAttacher.
 */
public class PhotoView extends ImageView {

	private PhotoTouchAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoTouchAttacher(this);
	}

	/**
	 * A long picture (at least twice as tall as wide) is fitted to the width, so it can be read by
	 * dragging; any other picture is fitted whole into the view.
	 */
	public static void setPhotoViewScaleType(PhotoView photoView, Bitmap bitmap) {
		if (bitmap != null) {
			photoView.attacher.setFitWidth(bitmap.getHeight() >= bitmap.getWidth() * 2);
		}
	}

	public void setOnViewTapListener(PhotoTouchAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		attacher.update();
	}
}
