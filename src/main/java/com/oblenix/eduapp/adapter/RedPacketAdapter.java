/*
 * Lists red packets in rows from activity_integralparadise_redpacket_item, recycling rows through
 * a tagged ViewHolder. getView builds the row text from each RedPacket: a packet label from its
 * type, a claim-frequency note, and a description taken from the remark or the action type. It
 * also fills a validity range cut from the begin and end times, and a claim button whose text and
 * background depend on the over flag and the current time. The claim button carries its row
 * position as a tag and uses the listener set through setOnClickListener. The list is shared by
 * reference and changed through deleteAll, setRedPacketList and addRedPacketList.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.RedPacket;
import com.oblenix.eduapp.util.DateFormatUtil;

import java.util.Date;
import java.util.List;

public class RedPacketAdapter extends BaseAdapter {
	private List<RedPacket> redPacketList;
	private LayoutInflater inflater;
	private Context context;
	// 立即领取按钮点击监听
		private OnClickListener mListener;

	/**
	 * The list must be non-null, because getCount and the add and delete methods call it directly.
	 */
	public RedPacketAdapter(Context context, List<RedPacket> list) {
		this.context = context;
		this.redPacketList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return redPacketList.size();
	}

	@Override
	public RedPacket getItem(int position) {
		return redPacketList.get(position);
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
			convertView = inflater.inflate(
					R.layout.activity_integralparadise_redpacket_item, null);
			holder.packetBg = (LinearLayout) convertView.findViewById(R.id.packetBg);
			holder.packetName=(TextView)convertView.findViewById(R.id.packetName);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.reciveType = (TextView) convertView.findViewById(R.id.reciveType);
			holder.actionIntroduce = (TextView) convertView.findViewById(R.id.actionIntroduce);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.receive = (TextView) convertView.findViewById(R.id.receive);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Type 0 shows the packet name with every 红包 removed, so 新人红包 displays as 新人. Any other
		// type shows 随机.
		if(getItem(position).getEnvelopsType()==0){
			holder.packetName.setText(getItem(position).geteNames().replace("红包", ""));
		}else {
			holder.packetName.setText("随机");
		}
		holder.name.setText(getItem(position).getName());
		// reciveType 0 is shown as claimable once, and any other value as claimable once per day.
		if(getItem(position).getReciveType()==0){
			holder.reciveType.setText("只可领一次");
		}else {
			holder.reciveType.setText("每天可领一次");
		}
		// The remark is used unless it is 无, the text "null", or empty. In that case a non-empty
		// action type is shown, and failing that a fixed lucky-packet message. getRemark must not
		// return null, since equals is called on it first.
		if (getItem(position).getRemark().equals("无")||getItem(position).getRemark().equals("null")||getItem(position).getRemark().length()==0) {
			if (getItem(position).getActionType()==null||getItem(position).getActionType().equals("null")||getItem(position).getActionType().length()<=0) {
				holder.actionIntroduce.setText("该红包是幸运红包哦，赶快领取吧！");
			}else {
				holder.actionIntroduce.setText(getItem(position).getActionType());
			}
		}else {
			holder.actionIntroduce.setText(getItem(position).getRemark());
		}
		// Keeps the first ten characters of each time string, so both begin and end times must be
		// at least that long.
		holder.time.setText("有效期："+getItem(position).getBegTime().substring(0, 10)
				+ "至" + getItem(position).getEndTime().substring(0, 10));
		
		// 0 means still open. For 1, a daily packet whose end time has not yet passed shows 已领取;
		// anything else shows 已结束.
		if(getItem(position).getIsOver()==0){
			holder.receive.setText("立即领取");
			holder.receive.setBackgroundResource(R.drawable.btn_red);
		}else if(getItem(position).getIsOver()==1){
			// Compares the current time in milliseconds with the parsed end time.
			// DateFormatUtil.dateFormat must accept the end-time string and return a Date.
			if(new Date().getTime()<DateFormatUtil.dateFormat(getItem(position).getEndTime()).getTime()&&getItem(position).getReciveType()==1){
				holder.receive.setText("已领取");
			}else {
				holder.receive.setText("已结束");
			}
			// Values other than 0 and 1 leave the button text and background untouched.
			holder.receive.setBackgroundResource(R.drawable.receive_over_btn);
		}
		// The tag lets the shared listener find which packet was tapped. The listener is attached
		// whatever the packet's over state is.
		holder.receive.setTag(position);
        holder.receive.setOnClickListener(mListener);

		return convertView;
	}

	public class ViewHolder {
	   LinearLayout packetBg;
		TextView packetName;
		TextView name;
		TextView reciveType;
		TextView actionIntroduce;
		TextView time;
		TextView receive;
	}
	
	/**
	 * 删除所有
	 */
	public void deleteAll() {
		// Clears the shared list in place, so the caller's list is emptied too.
		redPacketList.clear();
		notifyDataSetChanged();
	}
	
	public void setRedPacketList(List<RedPacket> list) {
		redPacketList = list;
		notifyDataSetChanged();
	}

	public void addRedPacketList(List<RedPacket> list) {

		// Appends to the current list in place, and that list must be non-null.
		redPacketList.addAll(list);
		notifyDataSetChanged();
	}

	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;

	}
}
