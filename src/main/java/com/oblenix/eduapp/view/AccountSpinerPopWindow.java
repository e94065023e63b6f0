/*
 * Popup whose content is a bare ListView. The caller supplies the adapter and a selection
 * listener. Tapping a row closes the popup and then reports the row's position.
 */
package com.oblenix.eduapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblenix.eduapp.adapter.AbstractSpinerAdapter;

/**
 * 登录页已保存账号的下拉列表弹窗
 */
public class AccountSpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public AccountSpinerPopWindow(Context context) {
		super(context);
		mListView = new ListView(context);
		mListView.setOnItemClickListener(this);
		setContentView(mListView);
		// Both sizes wrap the list content rather than matching any anchor.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点击外部或返回键可关闭
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * Rows are whatever the given adapter builds.
	 */
	public void setAdatper(AbstractSpinerAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismisses before calling back, so the listener sees the popup already closed. With no
		// listener a tap only closes it.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
