/*
 * Binds received messages to rows. The sender line comes from the sender role, the time is
 * formatted through DateFormatUtil.parseDate, an unread tip shows for unread items, and reply and
 * photo buttons appear by rules on the sender role, the current user's role read through
 * SharePreferenceUtil, and the send source. Both buttons carry the row position as their tag and
 * share the listener set through setOnClickListener. A map installed with setSelectedMap marks
 * selected rows with a gray background.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.MyReceivedMsg;
import com.oblenix.eduapp.util.DateFormatUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyReceivedMsgListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	private List<MyReceivedMsg> receivedMsgs;
	private int selectPosition;
	/**
	 * Keys are "s_" followed by the one-based row position, so row 0 counts as selected when "s_1"
	 * is present. Only the presence of a key matters, not its value.
	 */
	private Map<String, Integer> positionMap = new HashMap<String, Integer>();
	private View.OnClickListener mListener;
	private SharePreferenceUtil sp;

	public MyReceivedMsgListAdapter(Context context,
			List<MyReceivedMsg> receivedMsgs, SharePreferenceUtil sp) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.receivedMsgs = receivedMsgs;
		this.sp = sp;
	}

	@Override
	public int getCount() {
		return receivedMsgs.size();
	}

	@Override
	public MyReceivedMsg getItem(int position) {
		return receivedMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are enabled: the list passes a tap (mark read) and a long press (selection) on to the
	 * activity's listeners; the reply and photo buttons react through mListener.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mymessagecenter_receivedmsg_item, null);
			holder.isReadImg = (ImageView) convertView.findViewById(R.id.isReadImg);
			holder.sendName = (TextView) convertView.findViewById(R.id.sendName);
			holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.receivedMsg_reBack = (TextView) convertView.findViewById(R.id.receivedMsg_reBack);
			holder.receivedMsg_recordPhoto = (TextView) convertView.findViewById(R.id.receivedMsg_recordPhoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyReceivedMsg receivedMsg = receivedMsgs.get(position);
		// Role 0 shows the user name plus "消息", roles 1 and 2 show fixed labels, and roles 3 to 6
		// show the name with a bracketed role tag.
		switch (receivedMsg.getSendRoleType()) {
		case 0:
			holder.sendName.setText(receivedMsg.getSendUserName()+"消息");
			break;
		case 1:
			holder.sendName.setText("系统消息");
			break;
		case 2:
			holder.sendName.setText("机构");
			break;
		case 3:
			holder.sendName.setText(receivedMsg.getSendUserName()+" 【管理员】");
			break;
		case 4:
			holder.sendName.setText(receivedMsg.getSendUserName()+" 【班主任】");
			break;
		case 5:
			holder.sendName.setText(receivedMsg.getSendUserName()+" 【教师】");
			break;
		case 6:
			holder.sendName.setText(receivedMsg.getSendUserName()+" 【幼儿】");
			break;
		default:
			break;
		}
		holder.sendTime.setText(DateFormatUtil.parseDate(receivedMsg.getSendTime()));
		// A read flag of 0 shows the tip image; any other value clears it so a recycled row does
		// not keep it.
		if(receivedMsg.getIsRead()==0) holder.isReadImg.setImageResource(R.drawable.tip);
		else holder.isReadImg.setImageBitmap(null);
		holder.content.setText(receivedMsg.getContent());
		// Reply shows in three cases: the current role is 6 and the sender role is 3 to 6; the
		// current role is 4 or 5 and the sender role is 6; or the send source is 14 or 15. For
		// example, a role 5 user reading a message from sender role 3 with source 0 sees no reply
		// button.
		if(((receivedMsg.getSendRoleType() == 3 || receivedMsg.getSendRoleType() == 4 || receivedMsg.getSendRoleType() == 5 || receivedMsg.getSendRoleType() ==6) && sp.getRole()==6) || ((sp.getRole()==4 ||sp.getRole()==5) && receivedMsg.getSendRoleType() ==6) || receivedMsg.getSendSource()==14 || receivedMsg.getSendSource()==15) holder.receivedMsg_reBack.setVisibility(View.VISIBLE);
		else holder.receivedMsg_reBack.setVisibility(View.GONE);
		// The photo button shows only for send source 1.
		if(receivedMsg.getSendSource()==1) holder.receivedMsg_recordPhoto.setVisibility(View.VISIBLE);
		else holder.receivedMsg_recordPhoto.setVisibility(View.GONE);
		// Tags give the shared listener the row position; the tags and listeners are set on every
		// bind, even while the buttons are hidden.
		holder.receivedMsg_reBack.setTag(position);
		holder.receivedMsg_recordPhoto.setTag(position);
		holder.receivedMsg_reBack.setOnClickListener(mListener);
		holder.receivedMsg_recordPhoto.setOnClickListener(mListener);
		
		// Converts the zero-based position to the one-based key used in positionMap, so position 2
		// looks up "s_3".
		Integer pos = positionMap.get("s_"+(position + 1));
		if (pos != null) {
			// The background is set in both branches because a recycled row would otherwise keep
			// the previous highlight.
			convertView.setBackgroundColor(context.getResources().getColor(R.color.cgray));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/**
	 * Appends without calling notifyDataSetChanged.
	 */
	public void addItem(MyReceivedMsg receivedMsg) {
		receivedMsgs.add(receivedMsg);
	}

	public void deleteItem(int position) {
		receivedMsgs.remove(receivedMsgs.get(position));
		notifyDataSetChanged();
	}

	public void setReceivedMsgList(List<MyReceivedMsg> receivedMsgList) {
		receivedMsgs = receivedMsgList;
		notifyDataSetChanged();
	}

	public void addReceivedMsgList(List<MyReceivedMsg> receivedMsgList) {
		receivedMsgs.addAll(receivedMsgList);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the message at position in place and redraws; the position must be within the list.
	 */
	public void updateItem(int position,MyReceivedMsg msg){
		receivedMsgs.set(position, msg);
		notifyDataSetChanged();
	}
	
	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	public void setSelectedPosition(int position) {
		selectPosition = position;
	}

	/**
	 * Stores the caller's map itself, so later changes the caller makes to it show up on the next
	 * redraw.
	 */
	public void setSelectedMap(Map<String, Integer> positionMap) {
		this.positionMap = positionMap;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView sendName;
		TextView sendTime;
		TextView content;
		ImageView isReadImg;
		TextView receivedMsg_reBack;
		TextView receivedMsg_recordPhoto;
	}
}
