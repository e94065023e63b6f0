/*
 * Grid that gives itself the height of all its rows, so an enclosing scroll container does the
 * scrolling.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 抽奖九宫格：放在ScrollView中，不滚动，高度撑满全部行
 */
public class LuckDrawGridView extends GridView {

	public LuckDrawGridView(Context context) {
		super(context);
	}

	public LuckDrawGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LuckDrawGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits MeasureSpec's size bits. With
		// AT_MOST, GridView reports the full height of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
