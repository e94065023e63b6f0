/*
 * Draws a light gray ring with a blue arc over it, sweeping clockwise from the top in proportion
 * to a 0–100 progress value. setProgress clamps and invalidates. onDraw recomputes the oval from
 * the current size each time, so the ring stays square and centred in any bounds.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条(0~100)，语音播放时显示播放进度
 */
public class CircleProgressView extends View {
	private static final int MAX = 100;
	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private float mStrokeWidth;
	private int mDefaultSize;

	public CircleProgressView(Context context) {
		super(context);
		init(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Stroke 4dp and default size 48dp scale with density; at density 2 that is an 8 px stroke
		// and a 96 px view.
		mStrokeWidth = 4 * density;
		mDefaultSize = (int) (48 * density);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	/** 设置进度，超出 0~100 的值按边界处理 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > MAX) {
			progress = MAX;
		}
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the default unless the parent imposes an exact size or a smaller
		// limit.
		setMeasuredDimension(resolveSize(mDefaultSize, widthMeasureSpec),
				resolveSize(mDefaultSize, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// Inset by half the stroke so the stroke stays inside the view. For 120x96 px with an 8 px
		// stroke: size 96, left 12+4=16, top 4, oval 16..104 by 4..92.
		float left = (getWidth() - size) / 2 + mStrokeWidth / 2;
		float top = (getHeight() - size) / 2 + mStrokeWidth / 2;
		mOval.set(left, top, left + size - mStrokeWidth, top + size - mStrokeWidth);
		// 底环
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		// 进度弧，从正上方顺时针
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
		// The sweep is 3.6 degrees per unit, so progress 25 draws a quarter arc.
		canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
	}
}
