package com.oblenix.eduapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 异形缩略图：按圆角矩形裁剪显示
 */
public class ShapedImageView extends ImageView {
	private Path mClipPath = new Path();
	private RectF mRect = new RectF();
	private float mRadius;

	public ShapedImageView(Context context) {
		super(context);
		init(context);
	}

	public ShapedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShapedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
