/*
 * Shows fee orders, each with its order number, fee name and price, action date, and a paid or
 * unpaid state. Unpaid rows show a continue-pay button, which opens RevisePayWayActivity with the
 * order number and price. They also show a delete control. When the network is available, it asks
 * for confirmation, shows progress and calls "MallInfo/DeleteFeeOrder/" with the order number and
 * the user's guid. A reply containing "true" removes the order from the shared list and redraws.
 * Row views come from ButterKnife binding into ViewHolder.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.RevisePayWayActivity;
import com.oblenix.eduapp.entity.revise.Order;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.net.revise.DataCallBack;
import com.oblenix.eduapp.util.net.revise.NetAPIManager;
import com.oblenix.eduapp.util.revise.ProgressUtil;
import com.oblenix.eduapp.util.revise.ToastUtil;

import java.util.List;

public class RevisePayRecordAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private List<Order> list;
	private Context mContext;
	/**
	 * Created anew on each delete confirmation; deleteOrder's callback dismisses whichever one was
	 * created last.
	 */
	ProgressUtil progressUtil;


	public RevisePayRecordAdapter(Context mContext, List<Order> list) {
		this.layoutInflater = LayoutInflater.from(mContext);
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.revise_list_item_of_pay_record,
					parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		final Order order = list.get(position);

		// Only isPay == 1 counts as paid; any other value shows "未支付" and both action controls.
		if(order.isPay == 1){
			viewHolder.isPay.setText("支付成功");
			viewHolder.continuePayLayout.setVisibility(View.GONE);
			viewHolder.state.setVisibility(View.GONE);
		}else{
			viewHolder.isPay.setText("未支付");
			viewHolder.continuePayLayout.setVisibility(View.VISIBLE);
			viewHolder.state.setVisibility(View.VISIBLE);
		}
		viewHolder.orderid.setText(order.orderNo);
		// Example: feeName "Term fee" with feePrice 200 shows "Term fee    200元".
		viewHolder.name.setText(order.feeName + "    " +order.feePrice + "元");
		viewHolder.date.setText(order.actionDateStr);

		// Replaced on every bind so the listeners capture this row's order and position.
		viewHolder.continuePay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, RevisePayWayActivity.class);
				i.putExtra("orderid", order.orderNo);
				i.putExtra("money", order.feePrice);
				mContext.startActivity(i);
			}
		});
		viewHolder.state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked before the confirmation dialog; when offline, only a
				// toast appears.
				if(NetWorkUtil.isNetworkAvailable(mContext)){
					ToastUtil.showDialogRevise(
							mContext, "确定删除该记录？",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									progressUtil = new ProgressUtil(mContext);
									progressUtil.progressShow("正在删除..");
									// Uses the position captured at bind time to pick the
									// order to delete.
									deleteOrder(position);
									dialog.dismiss();
								}
							});
				}else{					ToastUtil.showToast("网络无连接");
				}
			}
		});

		return convertView;
	}

	private void deleteOrder(final int position) {
		final Order order = list.get(position);
		// The path parameter joins the order number and the user's guid with a slash, as in
		// "A123/" followed by the guid.
		String p = order.orderNo + "/"+ BaseApplication.getSP().getGuid();
		NetAPIManager.requestReturnStrGet(mContext, "MallInfo/DeleteFeeOrder/", p,
				new DataCallBack() {
					@Override
					public void processData(int paramInt, String paramString,
							Object paramObject) {
						// Progress is dismissed before the result is checked, so it closes on
						// every return code.
						progressUtil.progressDismiss();
						// Only return code 1 with a non-null reply shows a toast; other codes
						// close silently.
						if (paramInt == 1) {
							if (paramObject != null) {
								// The reply is cast to String and matched on the substring "true".
								if(((String) paramObject).contains("true")){
									ToastUtil.showToast("删除成功");
									// Removes by the order object captured before the request, not
									// by index.
									list.remove(order);
									RevisePayRecordAdapter.this
											.notifyDataSetChanged();
								}else{
									ToastUtil.showToast("删除失败");
								}
							}
						}
					}
				});
	}

	static class ViewHolder {
		@Bind(R.id.orderid) TextView orderid;
		@Bind(R.id.name) TextView name;
		@Bind(R.id.date) TextView date;
		@Bind(R.id.isPay) TextView isPay;
		@Bind(R.id.continuePay) Button continuePay;
		@Bind(R.id.continuePayLayout) LinearLayout continuePayLayout;
		@Bind(R.id.state) TextView state;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
