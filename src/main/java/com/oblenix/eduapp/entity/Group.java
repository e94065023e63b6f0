/*
 * Owns a Child list and a checked flag that stay in step through java.util.Observable.
 * changeChecked flips the flag and notifies observers, and update recomputes the flag from the
 * members. No observer is registered here, so callers must link each Child and the group in both
 * directions for syncing to happen.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 联系人/接收人树中的一个组（班级、部门）。
 * 与组员互为观察者：勾选组时组员跟随；组员变化时，全部组员勾选则组勾选，否则取消。
 */
public class Group extends Observable implements Observer, Serializable {
	private static final long serialVersionUID = 1L;

	private String groupName;
	private String groupGuid;
	private int groupType;
	private int groupNum;// 组内人数
	private int isEdit;// 1 可编辑组员
	private List<Child> groupChild = new ArrayList<Child>();
	private boolean checked;

	public Group() {
		super();
	}

	public Group(String name, String guid, int total, int type) {
		super();
		this.groupName = name;
		this.groupGuid = guid;
		this.groupNum = total;
		this.groupType = type;
	}

	/**
	 * 切换勾选状态并通知观察者（组员）
	 */
	public void changeChecked() {
		checked = !checked;
		// Without setChanged, notifyObservers sends nothing.
		setChanged();
		notifyObservers();
	}

	/**
	 * 组员勾选状态改变时重新判断本组是否全选
	 */
	@Override
	public void update(Observable observable, Object data) {
		// A null or empty member list gives false. Example: members checked, checked and unchecked
		// give false; all three checked give true.
		boolean all = groupChild != null && groupChild.size() > 0;
		if (all) {
			for (Child child : groupChild) {
				if (!child.isChecked()) {
					all = false;
					break;
				}
			}
		}
		// Only the flag is set and observers are not notified, so the change does not cascade back
		// to the members.
		checked = all;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupGuid() {
		return groupGuid;
	}

	public void setGroupGuid(String groupGuid) {
		this.groupGuid = groupGuid;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}

	public int getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}

	public List<Child> getGroupChild() {
		return groupChild;
	}

	public void setGroupChild(List<Child> groupChild) {
		this.groupChild = groupChild;
	}
}
