package com.galravo.enjoystudy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色圆环上按 progress/max 画出进度弧，中间显示进度值（评分，满分5）
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float max = 5;
	private float progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float ringWidth = 4 * density;
		float size = Math.min(getWidth(), getHeight());
		oval.set(ringWidth / 2, ringWidth / 2, size - ringWidth / 2, size - ringWidth / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.parseColor("#e5e5e5"));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.parseColor("#ffb400"));
		canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(16 * density);
		String text = String.valueOf(progress);
		canvas.drawText(text, (size - paint.measureText(text)) / 2, size / 2 + 6 * density, paint);
	}
}
