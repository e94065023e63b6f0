/*
 * Backs the inbox list of the private message center. Each row shows the sender after "来自：", the
 * send time, the content and a bracketed label picked from the comType value. It also shows an
 * unread icon when the record's read flag is 0. Rows reuse recycled views through a ViewHolder in
 * the view tag, and the editing methods work directly on the list passed in.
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
import com.oblenix.eduapp.entity.MyInbox;

import java.util.List;

/**
 * 功能：私信中心收信箱适配器
 */
public class MyInboxListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private List<MyInbox> inboxs;

	public MyInboxListAdapter(Context context, List<MyInbox> inboxs) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.inboxs = inboxs;
	}

	public int getCount() {
		return inboxs.size();
	}

	@Override
	public MyInbox getItem(int position) {
		return inboxs.get(position);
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
			convertView = inflater.inflate(R.layout.mymessagecenter_inbox_item,null);

			holder.isReadImg = (ImageView) convertView.findViewById(R.id.isReadImg);
			holder.sendName = (TextView) convertView.findViewById(R.id.sendName);
			holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
			holder.emailContent = (TextView) convertView.findViewById(R.id.emailContent);
			holder.comType = (TextView) convertView.findViewById(R.id.comType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyInbox inbox =inboxs.get(position);
		holder.sendName.setText("来自："+inbox.getSendName());
		holder.sendTime.setText(inbox.getSendTime());
		holder.emailContent.setText(inbox.getSendContent());
		// The four checks are separate ifs on values 0 to 3, so at most one of them sets the
		// label.
		if(inbox.getComType()==0) holder.comType.setText("[ 信箱 ]");
		if(inbox.getComType()==1) holder.comType.setText("[ 意见反馈 ]");
		if(inbox.getComType()==2) holder.comType.setText("[ 在线留言 ]");
		if(inbox.getComType()==3) holder.comType.setText("[ 园长信箱 ]");
		// A read flag of 0 shows the unread icon; any other value clears the image with a null
		// bitmap, so a recycled row does not keep an earlier icon.
		if(inbox.getIsReciveRead()==0) holder.isReadImg.setImageResource(R.drawable.icon_status_unread);
		else holder.isReadImg.setImageBitmap(null);
		return convertView;
	}
	
	/**
	 * Appends without calling notifyDataSetChanged, so the list only redraws after a later
	 * notifying call.
	 */
	public void addItem(MyInbox inbox) {
		inboxs.add(inbox);
	}
	
	public void deleteItem(int position) {
		// Removes by object: it fetches the element at position and then removes the first element
		// equal to it.
		inboxs.remove(inboxs.get(position));
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the given list reference, so later edits through this adapter change that list.
	 */
	public void setInboxList(List<MyInbox> inboxList) {
		inboxs=inboxList;
		notifyDataSetChanged();
	}
	
	public void addInboxList(List<MyInbox> inboxList) {
		inboxs.addAll(inboxList);
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView sendName;
		TextView sendTime;
		TextView emailContent;
		ImageView isReadImg;
		TextView comType;
	}
}
