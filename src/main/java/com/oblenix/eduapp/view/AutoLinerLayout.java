/*
 * Lays children out in a grid of fixed-size cells with 5 px gaps. onMeasure limits each child to
 * one cell and sizes the layout from a per-line count based on screen width minus a 24 dp or 64 dp
 * margin. onLayout takes its own column count from the width it is actually given and fills rows
 * left to right. Nothing is placed until a cell width is set.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.oblenix.eduapp.util.ScreenUtils;
import com.oblenix.eduapp.util.revise.DensityUtil;

/**
 * Auto line wrap linear layout.
 */
public class AutoLinerLayout extends LinearLayout {

	private static final String TAG = "AutoLinerLayout";

	private int lines = 0;
	private int count = 0;

	private int mCellWidth;
	private int mCellHeight;
	private boolean isFullScreen;

	public AutoLinerLayout(Context context) {
		super(context);
	}

	public AutoLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLinerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * The cell setters request a new layout, but setIsFullScreen does not, so it takes effect only
	 * on the next layout pass.
	 */
	public void setmCellWidth(int cellWidth) {
		mCellWidth = cellWidth;
		requestLayout();
	}

	public void setmCellHeight(int cellHeight) {
		mCellHeight = cellHeight;
		requestLayout();
	}

	public void setIsFullScreen(boolean isFullScreen){
		this.isFullScreen = isFullScreen;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int cWidth = mCellWidth;
		int cHeight = mCellHeight;
		System.out.println("cellWidth============="+cWidth);
		if (cWidth == 0) {// 未设置单元格宽度时不排版
			return;
		}

		// 可以放下的列数
		int columnPerLine = (r - l + 5) / (cWidth + 5);

		//至少一列
		if (columnPerLine <= 0)
			columnPerLine = 1;

		Log.i(TAG, "=====columns=" + columnPerLine);

		// For example, with 320 px and 100 px cells, (320 + 5) / 105 gives 3 columns: three cells
		// and two gaps fill 310 px, because the last cell needs no trailing gap.
		int nX = 0, nY = 0, column = 0;

		int count = getChildCount();

		Log.i(TAG, "=====getChildCount()=" + count);

		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			int childWidth = v.getMeasuredWidth();
			int childHeight = v.getMeasuredHeight();

			/* 横向居中偏移 */
			int exWidth = nX + (cWidth - childWidth) / 2;
			/* 纵向居中偏移 */
			int exHeight = nY + (cHeight - childHeight) / 2;
			// Each child sits at the top-left corner of its cell at its measured size.
			v.layout(nX, nY, nX + childWidth, nY + childHeight);

			if (column >= columnPerLine - 1) {
				column = 0;
				nX = 0;
				nY += cHeight + 5;
			} else {
				column++;
				nX += cWidth + 5;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int mWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mCellWidth, View.MeasureSpec.AT_MOST);
		int mHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mCellHeight, View.MeasureSpec.AT_MOST);

		int oneLineCount;
		int count = getChildCount();

		Log.i(TAG, "=====getChildCount()=" + count);

		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			v.measure(mWidthMeasureSpec, mHeightMeasureSpec);
		}
		if (isFullScreen) {
			oneLineCount = (ScreenUtils.getScreenWidth(getContext()) -DensityUtil.dip2px(getContext(), 24)) / (mCellWidth + 5);
		}else {
			oneLineCount = (ScreenUtils.getScreenWidth(getContext()) -DensityUtil.dip2px(getContext(), 64)) / (mCellWidth + 5);
		}

		Log.i(TAG, "=====totalWidth=" + (ScreenUtils.getScreenWidth(getContext()) -DensityUtil.dip2px(getContext(), 64)));
		Log.i(TAG, "=====oneLineCount=" + oneLineCount);
		Log.i(TAG, "=====onewidth=" + (mCellWidth + 5));
		// 根据每行能放的数目计算行数
		int lines;
		// Rows are the ceiling of count over oneLineCount. For example, 20 children at 8 per line
		// give 2 full rows and a remainder of 4, so 3 rows. Fewer children than one line, no
		// children, or a zero per-line count all give 1 row.
		if (oneLineCount != 0) {
			if (count / oneLineCount != 0) {
				if (count % oneLineCount > 0) {
					lines = count / oneLineCount + 1;
				} else {
					lines = count / oneLineCount;
				}
			} else {
				lines = 1;
			}
		} else {
			lines = 1;
		}

		Log.i(TAG, "=====lines=" + lines);

		// The width asks for every cell in one row and the height for the computed rows, each cell
		// plus its gap; resolveSize then fits both to the parent's specs.
		setMeasuredDimension(
				resolveSize(count * (mCellWidth + 5), widthMeasureSpec),
				resolveSize(lines * (mCellHeight + 5), heightMeasureSpec));
	}
	
}
