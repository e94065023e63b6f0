/*
 * ImageView clipped to a rounded rectangle over its whole bounds, with a 6dp corner radius by
 * default; mRadius is protected so subclasses can replace it. setWidth can override the measured
 * width while keeping the measured height.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundCornerImage extends ImageView {
	private Path mClipPath = new Path();
	private RectF mRect = new RectF();
	/**
	 * Set from density in init, e.g. 12 px at density 2, and read on every draw.
	 */
	protected float mRadius;
	/** 绘制宽度(像素)，0 表示按布局测量 */
	private int mWidth;

	public RoundCornerImage(Context context) {
		super(context);
		init(context);
	}

	public RoundCornerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundCornerImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRadius = 6 * context.getResources().getDisplayMetrics().density;
	}

	/** 设置图片绘制的宽度(像素) */
	public void setWidth(int width) {
		mWidth = width;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the width is forced. The height was measured by ImageView against the original
		// width spec, so it may not follow the new width.
		if (mWidth > 0) {
			setMeasuredDimension(mWidth, getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// Save and restore keep the rounded clip from affecting anything drawn after this view.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
