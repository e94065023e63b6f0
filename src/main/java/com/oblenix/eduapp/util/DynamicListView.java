/*
 * Wraps the pull-to-refresh list view from the view package so that refresh and load-more
 * listeners receive this subclass instead of the base type. Each setter converts the given
 * listener with adapt and hands the result to the base class, which decides when to call it. The
 * boolean returned by the listener passes back unchanged.
 */
package com.oblenix.eduapp.util;

import android.content.Context;
import android.util.AttributeSet;

import com.oblenix.eduapp.view.DynamicListViewNew;

/**
 * 下拉刷新/上拉加载的ListView。逻辑全在 view.DynamicListViewNew（列表头、列表尾、doRefresh 会调用
 * 刷新监听），这里只让监听接口以本类为参数。
 */
public class DynamicListView extends DynamicListViewNew {

	public DynamicListView(Context context) {
		super(context);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(DynamicListViewListener onRefreshListener) {
		super.setOnRefreshListener(adapt(onRefreshListener));
	}

	public void setOnMoreListener(DynamicListViewListener onMoreListener) {
		super.setOnMoreListener(adapt(onMoreListener));
	}

	/**
	 * Builds a fresh base-type listener on each call. It forwards isRefresh and passes this view
	 * as the first argument in place of the base-type view it is given.
	 */
	private DynamicListViewNew.DynamicListViewListener adapt(
			final DynamicListViewListener listener) {
		return new DynamicListViewNew.DynamicListViewListener() {
			@Override
			public boolean onRefreshOrMore(DynamicListViewNew listView, boolean isRefresh) {
				return listener.onRefreshOrMore(DynamicListView.this, isRefresh);
			}
		};
	}

	public interface DynamicListViewListener {
		public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
	}
}
