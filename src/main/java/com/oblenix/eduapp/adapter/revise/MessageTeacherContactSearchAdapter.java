/*
 * Backs a contact search list in which each ChildNew row shows an avatar, a name, a phone number,
 * an online state icon and buttons to message or call, and tapping a button starts a phone call or
 * opens ContactSendMsgActivity. The objType passed to the constructor, together with the role and
 * SMS flag read from the "saveUser" preferences, decides which buttons appear and which receiver
 * code the message screen gets. getView reuses row views through ViewHolder, so every branch sets
 * or clears each view it touches. setList and both del methods change the list and then call
 * notifyDataSetChanged.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.ContactSendMsgActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.revise.ChildNew;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MessageTeacherContactSearchAdapter extends BaseAdapter {
	private List<ChildNew> childList;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private SharePreferenceUtil sp;
	/**
	 * Chooses the kind of contact listed: 1 and 2 send receiver code 3 and 0 and 3 send receiver
	 * code 4 to the message screen, and 0 also triggers the phone-hiding rule for role 6.
	 */
	private int objType=1;

	public MessageTeacherContactSearchAdapter(Context context,
			List<ChildNew> childList, int objType) {
		this.context = context;
		this.childList = childList;
		this.objType=objType;
		inflater = LayoutInflater.from(context);
		sp=new SharePreferenceUtil(context,"saveUser");

		// Every loading state falls back to the default avatar; images are cached in memory and on
		// disk, drawn with corner radius 8, and decoded as RGB_565 at two bytes per pixel instead
		// of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.avatar_default)
		.showImageForEmptyUri(R.drawable.avatar_default)
		.showImageOnFail(R.drawable.avatar_default).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(8))
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return childList.size();
	}

	@Override
	public ChildNew getItem(int position) {
		return childList.get(position);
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
			convertView = inflater.inflate(R.layout.activity_contact_childitem,
					null);
			holder.contactHead = (CircularImage) convertView
					.findViewById(R.id.contactHead);
			holder.contactName = (TextView) convertView
					.findViewById(R.id.contactName);
			holder.contactTel = (TextView) convertView
					.findViewById(R.id.contactTel);
			holder.contactState = (ImageView) convertView
					.findViewById(R.id.contactState);
			holder.contactSendMsg = (ImageView) convertView
					.findViewById(R.id.contactSendMsg);
			holder.contactCall = (ImageView) convertView
					.findViewById(R.id.contactCall);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ChildNew child = getItem(position);
		// A recycled row may still have a pending load for an earlier contact, so the empty-URL
		// branch cancels it before setting the default avatar; otherwise the late image would
		// replace it.
		if((child.headUrl != null)&&(!TextUtils.isEmpty(child.headUrl))){
			imageLoader.displayImage(child.headUrl, holder.contactHead, options, null, null);
		}else{
			imageLoader.cancelDisplayTask(holder.contactHead);
			holder.contactHead.setImageResource(R.drawable.avatar_default);
		}

		holder.contactName.setText(child.name);

		// The state icon shows only for installed contacts: isOnline 1 gives the online icon, 0
		// the offline icon, and any other value clears the image.
		if (child.isInstall == 1) 
		{
			if(child.isOnline == 1)
			{
				holder.contactState
				.setImageResource(R.drawable.icon_online);
			}	
			else if(child.isOnline == 0)
			{
				holder.contactState
				.setImageResource(R.drawable.icon_offline);
			}
			else
			{
				holder.contactState.setImageURI(null);
			}
		}
		else 
		{
			holder.contactState.setImageURI(null);
		}
		if (child.isInstall == 1) 
		{
			// Roles 4 and 5 may only message teachers/parents when SMS is enabled for them
			if(objType==1||objType==2){
				if((sp.getRole()==4)||(sp.getRole()==5)){
					if(sp.getYxtIsSmsT()==1){
						holder.contactSendMsg
						.setImageResource(R.drawable.contacts_button_message);
					}else{
						holder.contactSendMsg.setImageURI(null);
					}
				}else{
					holder.contactSendMsg
					.setImageResource(R.drawable.contacts_button_message);
				}
			}else{
				holder.contactSendMsg
				.setImageResource(R.drawable.contacts_button_message);
			}
			
			
		} else
			holder.contactSendMsg.setImageURI(null);
		// Role 6 viewing objType 0 sees neither number nor call button; otherwise the number is
		// shown and the call icon appears only for exactly 11 characters, so a 10-character number
		// shows text without an icon.
		if(sp.getRole()==6&&objType==0){
			holder.contactTel.setText("");
			holder.contactCall.setImageURI(null);
		}else{
			holder.contactTel.setText(child.tel);
			if ((child.tel != null) && (child.tel.length() == 11))
			{
				holder.contactCall.setImageResource(R.drawable.contacts_button_phone);
			}else{
				holder.contactCall.setImageURI(null);
			}
		}
		
		holder.contactCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set on every row, so the role 6 and objType 0 condition is
				// checked again before dialing.
				if(sp.getRole()==6&&objType==0){
					return;
				}
				String tel=child.tel;
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + tel));
				// 启动
				context.startActivity(phoneIntent);
			}
		});
		holder.contactSendMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(child.isInstall != 1){
					return;
				}
				// Example: objType 2 gives reciveObj 3 and objType 3 gives 4; any objType outside
				// 0 to 3 leaves it at 0.
				int reciveObj=0;
				if((objType==1)||(objType==2)){
					reciveObj=3;
				}
				if((objType==0)||(objType==3)){
					reciveObj=4;
				}
				Intent sendMsgIntent=new Intent(context, ContactSendMsgActivity.class);
				sendMsgIntent.putExtra("personGuid", child.guid);
				sendMsgIntent.putExtra("reciveObj",reciveObj);
				sendMsgIntent.putExtra(Constant.CONTACT_SENDMSG, child.name);
				context.startActivity(sendMsgIntent);				
			}
		});		
		return convertView;
	}

	public class ViewHolder {
		private TextView contactName;
		private CircularImage contactHead;
		private ImageView contactState;
		private ImageView contactCall;
		private ImageView contactSendMsg;
		private TextView contactTel;
	}

	/**
	 * Keeps the given list object itself, so later changes to that list show after the next
	 * notify.
	 */
	public void setList(List<ChildNew> childList) {
		this.childList = childList;
		this.notifyDataSetChanged();

	}

	/**
	 * Removes the first element equal to child from the held list, which is the caller's own list
	 * object.
	 */
	public void del(ChildNew child) {
		childList.remove(child);

		this.notifyDataSetChanged();

	}

	/**
	 * Removes by index; an index outside the list throws IndexOutOfBoundsException.
	 */
	public void del(int position) {
		childList.remove(position);
		this.notifyDataSetChanged();
	}
}
