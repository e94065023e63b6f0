/*
 * RoundCornerImage with a 4dp corner radius. This init runs after the parent constructor has set
 * 6dp, so the smaller value is the one drawn.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 异形缩略图：按圆角矩形裁剪显示（圆角比RoundCornerImage小）
 */
public class ShapedImageView extends RoundCornerImage {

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
}
