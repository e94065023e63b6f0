/*
 * ImageView that clips its normal drawing to a circle centred in the view, with radius half the
 * shorter side. In a non-square view the image shows as a centred circle and the corners stay
 * empty.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁成圆形显示
 */
public class CircularImage extends ImageView {
	private Path mClipPath = new Path();

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 以控件中心为圆心、短边的一半为半径裁剪
		float w = getWidth(), h = getHeight();
		mClipPath.reset();
		mClipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// Save and restore bracket the clip so it does not carry into drawing after this view.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
