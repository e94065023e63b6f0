/*
 * Backs the outbox list of the private message center. Each row shows the receiver after "发送至：",
 * the send time and the content, plus an unread icon decided by two fields of the record. Rows
 * reuse recycled views through a ViewHolder in the view tag. Edits go straight to the list passed
 * in, and every edit except addItem redraws.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.MyOutbox;

import java.util.List;

/**
 * 功能：私信中心发信箱适配器
 */
public class MyOutboxListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private List<MyOutbox> outboxs;

	public MyOutboxListAdapter(Context context, List<MyOutbox> outboxs) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.outboxs = outboxs;
	}

	public int getCount() {
		return outboxs.size();
	}

	@Override
	public MyOutbox getItem(int position) {
		return outboxs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mymessagecenter_outbox_item,null);

			holder.isReadImg = (ImageView) convertView.findViewById(R.id.isReadImg);
			holder.receiver = (TextView) convertView.findViewById(R.id.receiver);
			holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
			holder.emailContent = (TextView) convertView.findViewById(R.id.emailContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyOutbox outbox =outboxs.get(position);
		holder.receiver.setText("发送至："+outbox.getReciveName());
		holder.sendTime.setText(outbox.getSendTime());
		holder.emailContent.setText(outbox.getSendContent());
		// The icon needs the send-read flag to be 0 and the send time text to differ from the back
		// time text. If both hold the same timestamp string, the icon is cleared. getSendTime must
		// not be null here, since equals is called on it.
		if(outbox.getIsSendRead()==0 && !outbox.getSendTime().equals(outbox.getBackTime())) holder.isReadImg.setImageResource(R.drawable.icon_status_unread);
		else holder.isReadImg.setImageBitmap(null);
		return convertView;
	}
	
	/**
	 * Appends without redrawing; a later notifying call makes the new row appear.
	 */
	public void addItem(MyOutbox outbox) {
		outboxs.add(outbox);
	}
	
	public void deleteItem(int position) {
		// Looks up the element at position and removes its first equal occurrence from the list.
		outboxs.remove(outboxs.get(position));
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the given list reference rather than copying it.
	 */
	public void setOutboxList(List<MyOutbox> outboxList) {
		outboxs=outboxList;
		notifyDataSetChanged();
	}
	
	public void addOutboxList(List<MyOutbox> outboxList) {
		outboxs.addAll(outboxList);
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView receiver;
		TextView sendTime;
		TextView emailContent;
		ImageView isReadImg;
	}
}
