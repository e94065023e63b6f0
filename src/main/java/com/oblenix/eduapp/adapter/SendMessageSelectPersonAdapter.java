package com.oblenix.eduapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SendMessageSelectPersonActivity;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;

import java.util.List;

/**
 * 发短信选择接收人：分组及组内人员，带勾选框。The group box toggles the whole group; a child is
 * toggled by the list's child click in the activity, so its box only mirrors the state.
 */
public class SendMessageSelectPersonAdapter extends BaseExpandableListAdapter {

	private Context ctx;
	private List<Group> groupList;
	private LayoutInflater inflater;

	/**
	 * ctx must be the SendMessageSelectPersonActivity, which recounts the receivers after a group
	 * box is clicked.
	 */
	public SendMessageSelectPersonAdapter(Context ctx, List<Group> groupList) {
		this.ctx = ctx;
		this.groupList = groupList;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getGroupCount() {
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
			convertView = inflater.inflate(R.layout.adapter_send_message_select_person_group_item, null);
		}
		ImageView groupIcon = (ImageView) convertView.findViewById(R.id.groupIcon);
		TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
		TextView groupNum = (TextView) convertView.findViewById(R.id.groupNum);
		CheckBox groupCK = (CheckBox) convertView.findViewById(R.id.groupCK);

		groupName.setText(group.getGroupName());
		groupNum.setText(" (" + group.getGroupChild().size() + ")");
		groupCK.setChecked(group.isChecked());
		groupIcon.setImageResource(isExpanded ? R.drawable.arrowdown : R.drawable.arrowright);
		// 勾选分组即全选/全不选组内人员
		groupCK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				group.changeChecked();
				notifyDataSetChanged();
				((SendMessageSelectPersonActivity) ctx).reFlashGridView();
			}
		});
		// 空分组不能勾选
		groupCK.setClickable(group.getGroupChild().size() > 0);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		Child child = getChild(groupPosition, childPosition);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_send_message_select_person_child_item, null);
		}
		TextView childName = (TextView) convertView.findViewById(R.id.childText);
		ImageView childState = (ImageView) convertView.findViewById(R.id.childState);
		CheckBox childCK = (CheckBox) convertView.findViewById(R.id.childCK);

		childName.setText(child.getName());
		childCK.setChecked(child.isChecked());
		// 已安装客户端：在线/离线图标；未安装：不显示
		if (child.getIsInstall() == 1) {
			childState.setImageResource(child.getIsOnline() == 1 ? R.drawable.icon_online : R.drawable.icon_offline);
		} else {
			childState.setImageDrawable(null);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setGroupList(List<Group> groupList) {
		this.groupList = groupList;
		notifyDataSetChanged();
	}
}
