/*
 * Shows a list of received message conversations, with one row per Msg.RowsBean. getView inflates
 * a row or reuses one, keeps the row's subviews in a ViewHolder stored as the view tag, and then
 * fills in the avatar, sender name, unread badge, content with a media prefix, and formatted send
 * time. setList swaps the backing list and asks the list to redraw.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.Msg;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.CircularImage;

import java.util.ArrayList;

public class ReviseReceiveMsgAdapter extends BaseAdapter {
	private static final String TAG = "ReviseReceiveMsgAdapter";
	private Context context = null;
	private LayoutInflater inflater = null;
	private String reciveUserHead;
	private int hasUnread = 0;
	private ArrayList<Msg.RowsBean> dataList;
	private SharePreferenceUtil sp;
	public ReviseReceiveMsgAdapter(Context context,ArrayList<Msg.RowsBean> totalDataList, SharePreferenceUtil sp) {
		this.context = context;
		dataList = totalDataList;
		this.sp=sp;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount(){
		// A null list counts as zero rows, so the adapter can exist before any data arrives.
		// getItem has no such check and relies on the list asking only for positions below this
		// count.
		return dataList==null ? 0 : dataList.size(); 
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public Msg.RowsBean getItem(int position){
		return dataList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder tag, so the findViewById lookups run once
		// for each inflated row, not once for each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_revise_messagemain_item, null);
			holder.img = (CircularImage) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.role = (TextView) convertView.findViewById(R.id.role);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.msgTip = (ImageView) convertView.findViewById(R.id.msgTip);
			holder.unreadMsgNum = (TextView) convertView.findViewById(R.id.unreadMsgNum);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Msg.RowsBean msg=getItem(position);
		String userName = msg.userName;
		BaseApplication.displayGlidePictureImage(context, holder.img,msg.headurl);

		// A null or empty name clears the text on purpose. Without this, a recycled row would keep
		// the previous sender's name.
		if (TextUtils.isEmpty(userName)) {
			holder.role.setText("");
		}else {
			holder.role.setText(userName);
		}

		if(msg.unReadTotal >= 1){// 有未读消息时显示数量
			holder.msgTip.setVisibility(View.GONE);
			holder.unreadMsgNum.setVisibility(View.VISIBLE);
			// The count is padded with one space on each side, so an unReadTotal of 3 shows as " 3
			// " over the number_normal background.
			holder.unreadMsgNum.setText(" " + msg.unReadTotal + " ");
			holder.unreadMsgNum.setBackgroundResource(R.drawable.number_normal);
		}else{
			// With no unread messages the badge is hidden and its background removed. msgTip is
			// hidden in both branches.
			holder.msgTip.setVisibility(View.GONE);
			holder.unreadMsgNum.setVisibility(View.GONE);
			holder.unreadMsgNum.setBackgroundResource(0);
		}

		// Only the first non-empty media field counts, in the order images, videos, voices. A
		// message with both imgs and videos gets just "[图片]" put in front of its content.
		if((msg.imgs != null && msg.imgs.length() > 0)){
			holder.content.setText("[图片]" + msg.content);
		}else if((msg.videos != null && msg.videos.length() > 0)){
			holder.content.setText("[视频]" + msg.content);
		}else if((msg.voices != null && msg.voices.length() > 0)){
			holder.content.setText("[语音]" + msg.content);
		}else{
			holder.content.setText(msg.content);
		}
		
		// The time is made visible on every bind and formatted from the raw sendTimeStr by
		// DateFormatUtil.
		holder.time.setVisibility(View.VISIBLE);
		holder.time.setText(DateFormatUtil.parseDate(msg.sendTimeStr));
		return convertView;
	}

	public class ViewHolder {
		CircularImage img;
		TextView title;
		TextView role;
		TextView content;
		TextView time;
		TextView unreadMsgNum;
		ImageView msgTip;
		LinearLayout itemLayout;
	}
	
	public void setReciveUserHead(String reciveUserHead) {
		this.reciveUserHead = reciveUserHead;
	}
	
	public void setUnRead(int hasUnread) {
		this.hasUnread = hasUnread;
		notifyDataSetChanged();
	}

	/**
	 * Stores the given list reference itself. notifyDataSetChanged makes the list ask again for
	 * getCount and for each visible row's getView.
	 */
	public void setList(ArrayList<Msg.RowsBean> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}
	
}
