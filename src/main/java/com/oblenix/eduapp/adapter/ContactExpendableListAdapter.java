/*
 * Drives a two-level contact list of groups holding Child entries, and supplies the pinned-header
 * state that PinnedHeaderExpandableListView asks for. Child rows show a head image, name, online
 * state and message and call buttons. Which of these appear depends on whether the contact has the
 * app installed, on objType, and on the role and SMS setting read from SharePreferenceUtil. Taps
 * on a row, the message button or the call button start other activities with the contact's guid,
 * name or phone number. A group row draws its expanded state as an arrow, and the list view's
 * click status for each group is kept in a SparseIntArray.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblenix.eduapp.activity.ContactSendMsgActivity;
import com.oblenix.eduapp.activity.ContactStudentEditActivity;
import com.oblenix.eduapp.activity.ContactTeacherEditActivity;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.view.CircularImage;
import com.oblenix.eduapp.view.PinnedHeaderExpandableListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HeaderAdapter so the pinned-header list can ask each group's header state and fill
 * the floating header view.
 */
public class ContactExpendableListAdapter extends BaseExpandableListAdapter
		implements PinnedHeaderExpandableListView.HeaderAdapter {
	private List<Group> groupList = new ArrayList<Group>();
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * The branches below compare this with 0, 1, 2 and 3 to pick which buttons show and which
	 * screens a tap opens.
	 */
	private int objType = 1;
	private SharePreferenceUtil sp;
	/**
	 * Click status per group position, written by setGroupClickStatus and read by
	 * getGroupClickStatus.
	 */
	private SparseIntArray groupStatusMap = new SparseIntArray();
	private PinnedHeaderExpandableListView listView;

	public ContactExpendableListAdapter(Context context, List<Group> groupList,
			ImageLoader imageLoader, DisplayImageOptions options, int objType,
			SharePreferenceUtil sp, PinnedHeaderExpandableListView listView) {
		this.context = context;
		this.groupList = groupList;
		this.imageLoader = imageLoader;
		this.options = options;
		this.objType = objType;
		this.sp = sp;
		this.listView = listView;
	}

	@Override
	public Child getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getGroupChild().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		// Rows are recycled, but no holder is kept, so every widget is looked up again with
		// findViewById on each call.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.activity_contact_childitem, null);
		}

		LinearLayout personLayout;
		CircularImage contactHead;
		TextView contactName;
		TextView contactTel;
		ImageView contactState;
		ImageView contactSendMsg;
		ImageView contactCall;
		personLayout = (LinearLayout) view.findViewById(R.id.personLayout);
		contactHead = (CircularImage) view.findViewById(R.id.contactHead);
		contactName = (TextView) view.findViewById(R.id.contactName);
		contactTel = (TextView) view.findViewById(R.id.contactTel);
		contactState = (ImageView) view.findViewById(R.id.contactState);
		contactSendMsg = (ImageView) view.findViewById(R.id.contactSendMsg);
		contactCall = (ImageView) view.findViewById(R.id.contactCall);

		imageLoader.displayImage(getChild(groupPosition, childPosition)
				.getHeadUrl(), contactHead, options, null, null);
		contactName.setText(getChild(groupPosition, childPosition).getName());
		// Installed and online shows one icon, installed and offline shows another, and not
		// installed clears the image.
		if ((getChild(groupPosition, childPosition).getIsInstall() == 1)
				&& (getChild(groupPosition, childPosition).getIsOnline() == 1)) {
			contactState.setImageResource(R.drawable.icon_online);
		}
		if ((getChild(groupPosition, childPosition).getIsInstall() == 1)
				&& (getChild(groupPosition, childPosition).getIsOnline() == 0)) {
			contactState.setImageResource(R.drawable.icon_offline);
		}
		if ((getChild(groupPosition, childPosition).getIsInstall() == 0)) {
			contactState.setImageURI(null); // 清空图片
		}
		// The message button appears only for installed contacts; for objType 1 or 2 with role 4
		// or 5 it also needs getYxtIsSmsT() == 1. Clearing the image leaves getDrawable() null,
		// which the visibility lines below test.
		if ((getChild(groupPosition, childPosition).getIsInstall() == 1)) {
			if (objType == 1 || objType == 2) {
				if (sp.getRole() == 4 || sp.getRole() == 5) {
					if (sp.getYxtIsSmsT() == 1) {
						contactSendMsg
								.setImageResource(R.drawable.contacts_button_message);
					} else {
						contactSendMsg.setImageURI(null); // 清空图片
					}
				} else {
					contactSendMsg
							.setImageResource(R.drawable.contacts_button_message);
				}
			} else {
				contactSendMsg
						.setImageResource(R.drawable.contacts_button_message);
			}
		} else {
			contactSendMsg.setImageURI(null); // 清空图片
		}
		// Role 6 with objType 0 hides both the number and the call button. Otherwise the number is
		// shown, and the call button appears only for an 11-character tel; a 10-character one
		// shows the text but no button.
		if ((sp.getRole() == 6) && (objType == 0)) {
			contactTel.setText("");
			contactCall.setImageURI(null); // 清空图片
		} else {
			contactTel.setText(getChild(groupPosition, childPosition).getTel());
			if (getChild(groupPosition, childPosition).getTel() != null
					&& getChild(groupPosition, childPosition).getTel().length() == 11) {
				contactCall.setImageResource(R.drawable.contacts_button_phone);
			} else {
				contactCall.setImageURI(null); // 清空图片
			}
		}
		// A cleared square hides with its word, so nothing shows there to tap.
		((View) contactSendMsg.getParent()).setVisibility(contactSendMsg.getDrawable() == null ? View.INVISIBLE : View.VISIBLE);
		((View) contactCall.getParent()).setVisibility(contactCall.getDrawable() == null ? View.INVISIBLE : View.VISIBLE);
		// Role 3 opens the teacher editor for objType 1 or the student editor for objType 0; role
		// 4 opens the student editor only for objType 0 in a group whose getIsEdit() is 1. In
		// every other case the tap does nothing.
		personLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sp.getRole() == 3) {
					if (objType == 1) {
						Intent teaInfoIntent = new Intent(context,
								ContactTeacherEditActivity.class);
						teaInfoIntent.putExtra("personGuid", getChild(
								groupPosition, childPosition).getGuid());
						teaInfoIntent.putExtra("personName", getChild(
								groupPosition, childPosition).getName());
						context.startActivity(teaInfoIntent);
					}
					if (objType == 0) {
						Intent stuInfoIntent = new Intent(context,
								ContactStudentEditActivity.class);
						stuInfoIntent.putExtra("classGuid",
								getGroup(groupPosition).getGroupGuid());
						stuInfoIntent.putExtra("personGuid", getChild(
								groupPosition, childPosition).getGuid());
						stuInfoIntent.putExtra("personName", getChild(
								groupPosition, childPosition).getName());
						context.startActivity(stuInfoIntent);
					}
				}
				if (sp.getRole() == 4 && objType == 0
						&& getGroup(groupPosition).getIsEdit() == 1) {
					Intent stuInfoIntent = new Intent(context,
							ContactStudentEditActivity.class);

					stuInfoIntent.putExtra("classGuid",
							getGroup(groupPosition).getGroupGuid());

					stuInfoIntent.putExtra("personGuid", getChild(
							groupPosition, childPosition).getGuid());
					stuInfoIntent.putExtra("personName", getChild(
							groupPosition, childPosition).getName());
					context.startActivity(stuInfoIntent);
				}
			}
		});
		contactSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// reciveObj becomes 3 for objType 1 or 2 and 4 for objType 0 or 3; any other
				// objType leaves it 0.
				int reciveObj = 0;
				if (objType == 1 || objType == 2) {
					reciveObj = 3;
				}
				if (objType == 0 || objType == 3) {
					reciveObj = 4;
				}
				Intent sendMsgIntent = new Intent(context,
						ContactSendMsgActivity.class);
				sendMsgIntent.putExtra("personGuid", getChild(groupPosition,
						childPosition).getGuid());
				sendMsgIntent.putExtra("reciveObj", reciveObj);
				sendMsgIntent.putExtra(Constant.CONTACT_SENDMSG, getChild(
						groupPosition, childPosition).getName());
				context.startActivity(sendMsgIntent);
			}
		});
		contactCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call at once rather than opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:"
								+ getChild(groupPosition, childPosition)
										.getTel()));
				context.startActivity(phoneIntent);
			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A negative position counts as having no children instead of indexing the list.
		if (groupPosition < 0) {
			return 0;
		}
		return groupList.get(groupPosition).getGroupChild().size();
	}

	@Override
	public Group getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Swaps the reference only; nothing is redrawn until notifyDataSetChanged is called.
	 */
	public void updateGroup(List<Group> newlist) {
		groupList = newlist;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.activity_contact_groupitem, null);
		}

		ImageView imageView;
		TextView groupName;
		TextView groupNum;

		/* 取得布局文件中的控件 */
		
		imageView = (ImageView) view.findViewById(R.id.groupIcon);
		groupName = (TextView) view.findViewById(R.id.groupName);
		groupName.setText(groupList.get(groupPosition).getGroupName());
		groupNum = (TextView) view.findViewById(R.id.groupNum);
		// Role 6 hides the member count with GONE; other roles show it in parentheses, e.g. (24).
		if (sp.getRole() == 6) {
			groupNum.setVisibility(View.GONE);
		} else {
			groupNum.setText("(" + groupList.get(groupPosition).getGroupNum()
					+ ")");
		}

		
		if (isExpanded)// ture is Expaned or false is not isExpaned
			imageView.setBackgroundResource(R.drawable.arrow_expanded);
		else
			imageView.setBackgroundResource(R.drawable.arrow_unexpanded);
		return view;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Replaces one group's children and redraws; position must be a valid group index.
	 */
	public void setChildListAtGroupPosition(int position, List<Child> lists) {
		groupList.get(position).setGroupChild(lists);
		this.notifyDataSetChanged();
	}

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// Example: with 5 children, child 4 is pushed up. A group with no children has childCount - 1
		// equal to -1, so its header row is pushed up even when collapsed.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return PINNED_HEADER_PUSHED_UP;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return PINNED_HEADER_GONE;
		} else {
			return PINNED_HEADER_VISIBLE;
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		String groupData;
		if (groupPosition > 0) {
			groupData = groupList.get(groupPosition).getGroupName();
			((TextView) header.findViewById(R.id.groupName))
					.setText(groupData);
		}
	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// A group never given a status reads as 0.
		if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
}
