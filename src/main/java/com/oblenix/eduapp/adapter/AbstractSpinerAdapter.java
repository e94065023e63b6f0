/*
 * Base adapter for a drop-down of saved login accounts, where each row shows an avatar, the
 * account name and a delete button. refreshData supplies the list and a selected index. A click on
 * a delete button goes to the listener given to setOnClickListener, which can read the row
 * position from the button's tag. delItem removes the entry at that position from AccountDB and
 * from the list, then redraws.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.db.AccountDB;
import com.oblenix.eduapp.entity.LoginAccount;
import com.oblenix.eduapp.view.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Spiner 控件下拉列表的显示的adapter类
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter{
	/** 上下文对象 **/
	private Context mContext;

	/** 下拉列表选项的数组 **/
	private List<LoginAccount> loginAccount = new ArrayList<LoginAccount>();

	/** 布局加载器 **/
	private LayoutInflater mInflater;

	/** 当前下拉列表的选项的位置 **/
	private int mSelectItem=0;

	/** 删除按钮的监听器 **/
	private View.OnClickListener mListener;

	public AbstractSpinerAdapter(Context context) {
		init(context);
	}

	/**
	 * 刷新下拉列表的数据源
	 *
	 * @param account
	 * @param selIndex
	 */
	public void refreshData(List<LoginAccount> account, int selIndex){
		// Keeps the caller's list and does not call notifyDataSetChanged itself. The index is
		// clamped: with 3 accounts, 7 becomes 2 and -1 becomes 0. With an empty list it ends as
		// -1.
		loginAccount=account;
		if (selIndex < 0) {
			selIndex = 0;
		}
		if (selIndex >= loginAccount.size()) {
			selIndex = loginAccount.size() - 1;
		}
		mSelectItem=selIndex;
	}

	/**
	 * 初始化上下文和布局加载器
	 *
	 * @param context
	 */
	private void init(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount(){
		return loginAccount.size();
	}

	@Override
	public LoginAccount getItem(int pos) {
		return loginAccount.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Every row's delete button gets the same listener, and its row position as its tag,
			// set on each bind.
			convertView = mInflater.inflate(R.layout.spiner_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.headImg = (CircularImage)convertView.findViewById(R.id.headImg);
			viewHolder.account = (TextView) convertView
					.findViewById(R.id.account);
			viewHolder.delBtn = (ImageView) convertView
					.findViewById(R.id.delBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LoginAccount lAccount = getItem(pos);
		viewHolder.account.setText(lAccount.getAccount());
		BaseApplication.displayPictureImage(viewHolder.headImg, lAccount.getHeadUrl());
		// The position tag is rewritten on every bind because a recycled row would otherwise still
		// carry the position of the row it showed before.
		viewHolder.delBtn.setTag(pos);
		viewHolder.delBtn.setOnClickListener(mListener);
		return convertView;
	}

	static public class ViewHolder {
		public CircularImage headImg;
		public TextView account;
		public ImageView delBtn;
	}
	public static interface IOnItemSelectListener {
		void onItemClick(int pos);
	}


	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	/**
	 * 删除指定项目
	 * @param position
	 * @param db
	 */
	public void delItem(int position,AccountDB db){
		// The DB delete must come first: after remove(position), that index points at a different
		// account and its guid would be wrong.
		db.deleteBy(loginAccount.get(position).getGuid());
		loginAccount.remove(position);
		notifyDataSetChanged();
	}
}
