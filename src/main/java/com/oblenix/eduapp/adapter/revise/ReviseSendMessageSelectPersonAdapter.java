/*
 * Backs an expandable list of groups and their members for picking message receivers. A group row
 * shows the group name, its count, a checkbox and an arrow for the expanded state. Tapping the
 * group checkbox toggles the group through changeChecked, redraws the list and calls back into the
 * host activity. A child row shows an avatar, a name, a checkbox that only mirrors state, and an
 * install or online icon. The Context passed in must be a ReviseSendMessageSelectPersonActivity,
 * because reFlashHost casts it to that type.
 */
package com.oblenix.eduapp.adapter.revise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.BaseApplication;
import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.revise.ReviseSendMessageSelectPersonActivity;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.view.CircularImage;

import java.util.List;

public class ReviseSendMessageSelectPersonAdapter extends BaseExpandableListAdapter {
	private List<Group> groupList;
	protected Context ctx;
	LayoutInflater inflater;

	public ReviseSendMessageSelectPersonAdapter(Context ctx, List<Group> groupList) {
		this.ctx = ctx;
		this.groupList = groupList;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getGroupCount() {
		// groupList must not be null. Both counts read it with no check.
		return groupList.size();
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
	public Child getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getGroupChild().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is only its position inside its group, so children in different groups share
		// ids. hasStableIds returning false tells the list not to rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final Group group = getGroup(groupPosition);
		if (convertView == null) {
			// There is no holder here, so each bind repeats the four findViewById lookups on the
			// reused row.
			convertView = inflater.inflate(R.layout.sendmsg_addperson_groupitem_new, null);
		}

		ImageView imageView = (ImageView) convertView.findViewById(R.id.groupIcon);
		TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
		TextView groupNum = (TextView) convertView.findViewById(R.id.groupNum);
		CheckBox groupCK = (CheckBox) convertView.findViewById(R.id.groupCK);
		
		groupName.setText(group.getGroupName());
		groupNum.setText(" (" + group.getGroupNum() + ")");
		// The checked state is read from the model on every bind. The click listener below is also
		// replaced on every bind and captures this position's group, so a recycled row toggles the
		// right group.
		groupCK.setChecked(group.isChecked());
		// This arrow is always replaced by the expanded or collapsed arrow further down, so only
		// the second setImageResource call shows.
		imageView.setImageResource(R.drawable.arrowright);
		/***********************父级节点的多选 子元素全选*************************************/
		groupCK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				group.changeChecked();
				// Redraws the list, then asks the host activity to refresh its grid.
				notifyDataSetChanged();
				reFlashHost();
			}
		});
		if (isExpanded) {
			imageView.setImageResource(R.drawable.arrow_expanded);
		} else {
			imageView.setImageResource(R.drawable.arrow_unexpanded);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Child child = getChild(groupPosition, childPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sendmsg_addperson_childitem, null);
		}
		CircularImage childHead = (CircularImage) convertView.findViewById(R.id.childHead);
		TextView childName = (TextView) convertView.findViewById(R.id.childText);
		ImageView childState = (ImageView) convertView.findViewById(R.id.childState);
		CheckBox childCK = (CheckBox) convertView.findViewById(R.id.childCK);

		BaseApplication.displayCircleImage(childHead,child.getHeadUrl());
		childName.setText(child.getName());
		// The checkbox only reflects child.isChecked(). Because it is neither focusable nor
		// clickable, taps go to the row itself, and isChildSelectable returning true lets the list
		// deliver those child clicks.
		childCK.setChecked(child.isChecked());
		childCK.setFocusable(false);
		childCK.setClickable(false);

		if (getChild(groupPosition, childPosition).getIsInstall() == 1 && getChild(groupPosition, childPosition).getIsOnline() == 1){// 0为 不在线，1为 在线
			childState.setImageResource(R.drawable.icon_online);
		}

		if (getChild(groupPosition, childPosition).getIsInstall() == 1 && getChild(groupPosition, childPosition).getIsOnline() == 0) {
			childState.setImageResource(R.drawable.icon_offline);
		}
		// Three combinations are handled: installed and online, installed and offline, not
		// installed. For any other flag values the reused view keeps whatever icon it already had.
		if (getChild(groupPosition, childPosition).getIsInstall() == 0) {// 没有安装
			// Passing a null URI clears the status icon for members who have not installed the
			// app.
			childState.setImageURI(null);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/** The host screen recounts the picked receivers. */
	protected void reFlashHost() {
		((ReviseSendMessageSelectPersonActivity) ctx).reFlashGridView();
	}

	public void setGroupList(List<Group> groupList) {
		// Replaces the group reference and redraws, so counts and rows come from the new list from
		// now on.
		this.groupList = groupList;
		notifyDataSetChanged();
	}
}
