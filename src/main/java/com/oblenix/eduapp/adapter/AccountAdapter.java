/*
 * Binds MyAccount records to rows of adapter_account_item through a ViewHolder cached in each
 * recycled view's tag. setAccountList replaces the backing list and addAccountList appends to it.
 * Both then call notifyDataSetChanged so the list redraws.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.MyAccount;

import java.util.List;

/**
 * 账户明细Adapter: description, amount change, balance and time of each record.
 */
public class AccountAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MyAccount> accountList;
	private Context context;

	public AccountAdapter(Context context, List<MyAccount> accountList) {
		this.context = context;
		this.accountList = accountList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty, but getItem and getView still expect a list whenever the
		// count is positive.
		return accountList != null ? accountList.size() : 0;
	}

	@Override
	public MyAccount getItem(int position) {
		return accountList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when there is none to recycle; otherwise the holder stored in
		// its tag saves repeated findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_account_item, null);
			holder.discription = (TextView) convertView.findViewById(R.id.discription);
			holder.change = (TextView) convertView.findViewById(R.id.change);
			holder.surplus = (TextView) convertView.findViewById(R.id.surplus);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyAccount account = accountList.get(position);
		holder.discription.setText(account.getDiscription());
		// 负数为支出，其余为收入，如 "-5.00" 显示 "支出：5.00元"
		String change = account.getChange() == null ? "" : account.getChange().trim();
		if (change.startsWith("-")) {
			// substring(1) drops only the leading minus, so "-12.5" becomes "支出：12.5元".
			holder.change.setText("支出：" + change.substring(1) + "元");
		} else {
			holder.change.setText("收入：" + change + "元");
		}
		holder.surplus.setText("余额：" + account.getSurplus() + "元");
		holder.time.setText(account.getTime());
		return convertView;
	}

	/**
	 * 刷新：换成新的列表
	 */
	public void setAccountList(List<MyAccount> accounts) {
		accountList = accounts;
		notifyDataSetChanged();
	}

	/**
	 * 加载更多：追加到当前列表
	 */
	public void addAccountList(List<MyAccount> accounts) {
		// Appends to the list passed in earlier, so that list must be non-null and modifiable;
		// call setAccountList first when there is none.
		accountList.addAll(accounts);
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView discription;
		TextView change;
		TextView surplus;
		TextView time;
	}
}
