/*
 * Makes a ListView take the full height of all its rows, so it can sit inside another scrolling
 * list without scrolling itself.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在列表项中的ListView：不滚动，高度撑满全部子项
 */
public class SecondListView extends ListView {

	public SecondListView(Context context) {
		super(context);
	}

	public SecondListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SecondListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is AT_MOST with the largest size a MeasureSpec can hold, since the top two bits
		// carry the mode, hence >> 2. That lets ListView add up every row's height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
