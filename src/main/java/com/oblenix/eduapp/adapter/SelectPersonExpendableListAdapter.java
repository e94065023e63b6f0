/*
 * Shows groups of selectable people in an expandable list, where each group and child row has a
 * checkbox backed by the model's checked flag. Clicking a checkbox flips that flag with
 * changeChecked, refreshes the list and broadcasts "action_selectChange". While binding,
 * getChildView and getGroupView also add or remove children in the shared static
 * Constant.tempMsgReceivers to match the checked state, so that list follows only rows that have
 * been drawn.
 */
package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class SelectPersonExpendableListAdapter extends BaseExpandableListAdapter {

	/**
	 * The initial empty list is replaced by the constructor argument.
	 */
	private List<Group> groupList = new ArrayList<Group>();
	private Context context;

	public SelectPersonExpendableListAdapter(Context context,
			List<Group> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	@Override
	public Child getChild(final int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getGroupChild().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so the three child views are looked up on every bind.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.sendmsg_addperson_childitem, null);
		}

		TextView childName = (TextView) convertView
				.findViewById(R.id.childText);
		ImageView childState = (ImageView) convertView
				.findViewById(R.id.childState);
		CheckBox childCK = (CheckBox) convertView.findViewById(R.id.childCK);
		childName.setText(this.getChild(groupPosition, childPosition).getName());
		// The status icon depends on two flags: installed and online gives the online icon,
		// installed and not online gives the offline icon, and not installed clears the image.
		if (this.getChild(groupPosition, childPosition).getIsInstall() == 1
				&& this.getChild(groupPosition, childPosition).getIsOnline() == 1) {
			childState.setImageResource(R.drawable.icon_online);
		}
		if (this.getChild(groupPosition, childPosition).getIsInstall() == 1
				&& this.getChild(groupPosition, childPosition).getIsOnline() == 0) {
			childState.setImageResource(R.drawable.icon_offline);
		}
		if (this.getChild(groupPosition, childPosition).getIsInstall() == 0) {
			childState.setImageURI(null);
		}
		childCK.setChecked(this.getChild(groupPosition, childPosition)
				.isChecked());
		// A new listener is set on each bind, so it captures the positions of the item this row
		// now shows rather than one it showed before.
		childCK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPersonExpendableListAdapter.this.getChild(groupPosition,
						childPosition).changeChecked();
				notifyDataSetChanged();
				// 通知更改状态
				Intent intent = new Intent();
				intent.setAction("action_selectChange");
				context.sendBroadcast(intent);
			}
		});

		// Membership checks use the list's contains, so duplicates are avoided according to
		// whatever equality Child defines.
		if (childCK.isChecked()) {
			if (!Constant.tempMsgReceivers.contains(this.getChild(groupPosition,
					childPosition)))
				Constant.tempMsgReceivers.add(this.getChild(groupPosition,
						childPosition));
		} else {
			if (Constant.tempMsgReceivers.contains(this.getChild(groupPosition,
					childPosition)))
				Constant.tempMsgReceivers.remove(this.getChild(groupPosition,
						childPosition));
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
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
	 * Unlike setChildListAtGroupPosition, this swaps the list without notifying; the view shows
	 * the new groups only after notifyDataSetChanged is called.
	 */
	public void updateGroup(List<Group> groups) {
		this.groupList = groups;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(
					R.layout.sendmsg_addperson_groupitem, null);
		}
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.groupIcon);
		TextView groupName = (TextView) convertView
				.findViewById(R.id.groupName);
		CheckBox groupCK = (CheckBox) convertView.findViewById(R.id.groupCK);
		groupName.setText(groupList.get(groupPosition).getGroupName());
		groupCK.setChecked(groupList.get(groupPosition).isChecked());
		// The arrow background follows the expanded state passed in by the list view.
		if (isExpanded)
			imageView.setBackgroundResource(R.drawable.arrowdown);
		else
			imageView.setBackgroundResource(R.drawable.arrowright);
		groupCK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				groupList.get(groupPosition).changeChecked();
				notifyDataSetChanged();
				// 通知更改状态
				Intent intent = new Intent();
				intent.setAction("action_selectChange");
				context.sendBroadcast(intent);
			}
		});

		// Groups without children get a checkbox that cannot be clicked, so an empty group cannot
		// be toggled from its row.
		if (groupList.get(groupPosition).getGroupChild().size() > 0)
			groupCK.setClickable(true);
		else
			groupCK.setClickable(false);

		// A checked group adds every child to the receiver list, whatever each child's own flag
		// is. An unchecked group removes only the children that are not checked themselves.
		if (groupCK.isChecked()) {
			for (Child m : groupList.get(groupPosition).getGroupChild()) {

				if (!Constant.tempMsgReceivers.contains(m)) {
					Constant.tempMsgReceivers.add(m);
				}
			}
		} else {
			for (Child m : groupList.get(groupPosition).getGroupChild()) {
				if (!m.isChecked() && Constant.tempMsgReceivers.contains(m)) {
					Constant.tempMsgReceivers.remove(m);
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Replaces the children of one group in place and refreshes; the position must be a valid
	 * group index.
	 */
	public void setChildListAtGroupPosition(int position, List<Child> childs) {
		groupList.get(position).setGroupChild(childs);
		notifyDataSetChanged();
	}

}
