/*
 * Lists saved login accounts with avatar and name, and shows a check mark on the one whose account
 * matches the account stored in SharePreferenceUtil. Rows are recycled through a ViewHolder kept
 * in each row view's tag.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.LoginAccount;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.CircularImage;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

	private List<LoginAccount> accountList;
	private Context context;
	private LayoutInflater inflater;
	private SharePreferenceUtil sp;

	/**
	 * The list is kept as given, so later changes to it appear only after notifyDataSetChanged is
	 * called.
	 */
	public AccountListAdapter(Context context, List<LoginAccount> list,SharePreferenceUtil sp) {
		this.context = context;
		this.accountList = list;
		this.sp = sp;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 获取数据集的长度
	 */
	@Override
	public int getCount() {
		return accountList.size();
	}

	/**
	 * 获取集合中的数据
	 */
	@Override
	public LoginAccount getItem(int position) {
		return accountList.get(position);
	}

	/**
	 * 获取指定位置条目的id值
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 类描述：创建ViewHolder类来优化ListView
	 */
	public class ViewHolder {
		private CircularImage headImg;
		private TextView account;
		private Button delBtn;
		private Button checkedBtn;
	}

	/**
	 * 返回列表项视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_changeaccount_item, null);
			holder.headImg = (CircularImage)convertView.findViewById(R.id.headImg);
			holder.account = (TextView) convertView.findViewById(R.id.account);
			holder.delBtn = (Button) convertView.findViewById(R.id.delBtn);
			holder.checkedBtn = (Button) convertView.findViewById(R.id.checkedBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text and image are reset on every call, so a recycled row never shows the previous
		// account's data.
		BaseApplication.displayPictureImage(holder.headImg, accountList.get(position).getHeadUrl());
		holder.account.setText(accountList.get(position).getAccount());
		// 当前登录的账户显示选中标记
		if(accountList.get(position).getAccount().equals(sp.getAccount())){
			holder.checkedBtn.setVisibility(View.VISIBLE);
		}else{
			// GONE has to be set explicitly, because a recycled row may still show the check mark
			// from the current account it displayed before.
			holder.checkedBtn.setVisibility(View.GONE);
		}
		return convertView;
	}
}
