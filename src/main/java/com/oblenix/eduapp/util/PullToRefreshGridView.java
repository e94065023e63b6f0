package com.oblenix.eduapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

//可下拉刷新、上拉加载的GridView，布局中的 GridView 属性（列数、间距等）交给内部 GridView
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// The id in attrs belongs to this container; the inner grid must not share it.
		gridView.setId(View.NO_ID);
		return gridView;
	}
}
