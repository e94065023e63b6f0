/*
 * Turns each PayItem into a row with its fee name, its price followed by 元, and a pay button. The
 * button's listener captures that row's item, so a tap starts RevisePayConfirmActivity from the
 * adapter's context carrying that item. The adapter keeps no selection or payment state of its
 * own.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.RevisePayConfirmActivity;
import com.oblenix.eduapp.entity.revise.PayItem;

import java.util.ArrayList;

/**
 * 家长交费项目列表：名称、金额和"缴费"按钮。The button opens RevisePayConfirmActivity with the
 * item as the Serializable extra "payItem". The caller's list is kept and refilled in place.
 */
public class ReviseParentPayAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PayItem> list;
    private LayoutInflater layoutInflater;

    public ReviseParentPayAdapter(Context mContext, ArrayList<PayItem> list) {
        this.mContext = mContext;
        this.list = list;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The count is read live from the caller's list, so a refill followed by
        // notifyDataSetChanged shows the new items.
        return list.size();
    }

    @Override
    public PayItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.adapter_revise_parent_pay_item, parent, false);
            holder.feeName = (TextView) convertView.findViewById(R.id.feeName);
            holder.feePrice = (TextView) convertView.findViewById(R.id.feePrice);
            holder.pay = (Button) convertView.findViewById(R.id.pay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PayItem payItem = list.get(position);
        holder.feeName.setText(payItem.feeName);
        // feePrice is printed in its text form with 元 appended; for example, a value of 12.5 shows
        // as 12.5元.
        holder.feePrice.setText(payItem.feePrice + "元");
        // A new listener is set on every bind, so a recycled row's button always opens the item
        // now shown, not the one it held before.
        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RevisePayConfirmActivity.class);
                // The extra is marshalled into the Intent, so the confirm screen works on its own
                // copy, and changes made there do not reach this list.
                intent.putExtra("payItem", payItem);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView feeName;
        TextView feePrice;
        Button pay;
    }
}
