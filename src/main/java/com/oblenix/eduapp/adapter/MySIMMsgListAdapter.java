/*
 * Shows short messages, one row each with the sender's department or class, name, phone, content,
 * reply time and receivers. Rows reuse their views through a ViewHolder kept in the view tag. The
 * phone field gets a background only when a number is present. The receiver section is shown only
 * when the stored role is 3. The list setters notify the view, while addItem only appends.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.MySIMMsg;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.List;

public class MySIMMsgListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<MySIMMsg> simMsgs; 
	private Context context;
	/**
	 * Read on every bind for the current role, so a role change shows on the next redraw.
	 */
	private SharePreferenceUtil sp = null;
	public MySIMMsgListAdapter(Context context,List<MySIMMsg> simMsgs,SharePreferenceUtil sp){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.simMsgs = simMsgs;
		this.sp = sp;
	}
	public int getCount() {
		return simMsgs.size();
	}

	public MySIMMsg getItem(int position) {
		return simMsgs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder= null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mymessagecenter_simmsg_item, null);
			holder.depart = (TextView) convertView.findViewById(R.id.depart);
			holder.senderName = (TextView) convertView.findViewById(R.id.senderName);
			holder.senderTel = (TextView) convertView.findViewById(R.id.senderTel);
			holder.simMsgContent = (TextView) convertView.findViewById(R.id.simMsgContent);
			holder.backTime = (TextView)convertView.findViewById(R.id.backTime);
			holder.receiveObj = (TextView) convertView.findViewById(R.id.receiveObj);
			holder.receiveLayout = (LinearLayout) convertView.findViewById(R.id.receiveLayout);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		MySIMMsg simMsg= simMsgs.get(position);
		// Adds a prefix and a trailing slash, e.g. "三年级" shows as "来自:三年级/", followed by the
		// sender name in its own view.
		holder.depart.setText("来自:"+simMsg.getDepClassName()+"/");
		holder.senderName.setText(simMsg.getSendUserName());
		holder.senderTel.setText(simMsg.getSendUserTel());
		holder.simMsgContent.setText(simMsg.getContent());
		holder.backTime.setText(simMsg.getReplyTime());
		holder.receiveObj.setText(simMsg.getReciveObj());
		// A null or empty number gets no background; the else branch clears the drawable a
		// recycled row may still carry.
		if(simMsg.getSendUserTel()!=null&&simMsg.getSendUserTel().length()>0){
			holder.senderTel.setBackgroundResource(R.drawable.person_more);
		}else{
			holder.senderTel.setBackgroundDrawable(null);
		}
		// Role 3 sees the receiver section; every other role has it removed from the layout with
		// GONE.
		if(sp.getRole()!=3){
			holder.receiveLayout.setVisibility(View.GONE);
		}else{
			holder.receiveLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the new row appears only when the adapter is next
	 * notified or refreshed.
	 */
	public void addItem(MySIMMsg simMsg){
		this.simMsgs.add(simMsg);
	}
	
	public void setSimMsgList(List<MySIMMsg> simMsgList) {
		simMsgs = simMsgList;
		notifyDataSetChanged();
	}
	
	public void addSimMsgList(List<MySIMMsg> simMsgList) {
		simMsgs.addAll(simMsgList);
		notifyDataSetChanged();
	}
	
	public class ViewHolder{
		TextView depart,senderName,senderTel,simMsgContent,backTime,receiveObj;
		LinearLayout receiveLayout;
	}

}
