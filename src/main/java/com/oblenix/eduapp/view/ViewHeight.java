/*
 * Sizes a ListView or GridView to the full height of every adapter row, so it can sit inside a
 * scrolling parent without scrolling itself. It also reads the screen width in pixels. Each sizer
 * builds every row through the adapter and measures it with an unbounded height. It then adds the
 * gaps between rows and writes the total into the view's layout params. Nothing is kept between
 * calls.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 嵌在ScrollView中的列表按子项计算高度；屏幕宽度
 */
public class ViewHeight {

	/** 屏幕宽度(像素) */
	public static int getScreenWith(Context context) {
		// The width comes from the display metrics of the given context's resources and is in
		// physical pixels, not dp.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** ListView高度 = 全部子项高度 + 分隔线 + extraHeight(像素) */
	public static void setListViewHeightBasedOnChildren(ListView listView, int extraHeight) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Before the list has been laid out its width is 0, so rows are measured with no width
		// limit instead of AT_MOST the list's width.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Each row is a fresh view (no convertView) measured with an unbounded height, so it
			// reports its natural height.
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, 3 rows of 50 px with a 2 px divider and
		// extraHeight 10 give 150 + 4 + 10 = 164. An empty adapter gives extraHeight alone.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ extraHeight;
		listView.setLayoutParams(params);
	}

	/** GridView高度 = 每行最高子项之和 + 行间距 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = gridView.getNumColumns();
		// A non-positive column count is treated as one column, so the row division below never
		// divides by zero.
		if (columns <= 0) {
			columns = 1;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(gridView.getColumnWidth(),
				gridView.getColumnWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int count = adapter.getCount();
		// This is ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
		int rows = (count + columns - 1) / columns;
		int totalHeight = 0;
		for (int row = 0; row < rows; row++) {
			int rowHeight = 0;
			// The last row may be partial; with 7 items in 3 columns the third row covers only
			// index 6.
			for (int i = row * columns; i < Math.min(count, (row + 1) * columns); i++) {
				View item = adapter.getView(i, null, gridView);
				item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Unlike the list sizer, this adds padding. Rows of 80, 90 and 60 px with 10 px spacing
		// and 5 px top and bottom padding give 230 + 20 + 10 = 260.
		params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(rows - 1, 0)
				+ gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
