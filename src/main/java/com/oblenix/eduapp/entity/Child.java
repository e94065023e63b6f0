/*
 * Keeps its checked flag in step with a Group through java.util.Observable. changeChecked flips
 * the flag and notifies observers, while update copies the flag from a notifying Group. Equality
 * and hashing use the guid alone, so two instances with the same guid but different names or
 * groups compare equal.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 * 联系人/接收人树中的一个人。
 * 与所在的 Group 互为观察者：组勾选变化时同步到组员，组员变化时通知组重新判断。
 * equals/hashCode 按 guid，已选接收人列表靠它去重。
 */
public class Child extends Observable implements Observer, Serializable {
	private static final long serialVersionUID = 1L;

	private String groupGuid;
	private String groupName;
	private String name;
	private String guid;
	private String headUrl;
	private String tel;
	private int childTellength;// 号码长度
	private int childSms;
	private int isInstall;// 是否安装客户端
	private int isOnline;// 是否在线
	private boolean checked;

	public Child() {
		super();
	}

	public Child(String groupGuid, String name, String guid, String headUrl) {
		super();
		this.groupGuid = groupGuid;
		this.name = name;
		this.guid = guid;
		this.headUrl = headUrl;
	}

	/**
	 * 切换勾选状态并通知观察者（所在组）
	 */
	public void changeChecked() {
		checked = !checked;
		// Without setChanged, notifyObservers would do nothing, because Observable only notifies
		// after a change is marked.
		setChanged();
		notifyObservers();
	}

	/**
	 * 所在组勾选状态改变时跟随组
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Notifications from any other Observable type are ignored, and checked keeps its value.
		if (observable instanceof Group) {
			checked = ((Group) observable).isChecked();
		}
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Unlike changeChecked, this setter notifies nobody, so the group's checked state is not
	 * recalculated.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getGroupGuid() {
		return groupGuid;
	}

	public void setGroupGuid(String groupGuid) {
		this.groupGuid = groupGuid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setChildTellength(int childTellength) {
		this.childTellength = childTellength;
	}

	public void setChildSms(int childSms) {
		this.childSms = childSms;
	}

	public int getIsInstall() {
		return isInstall;
	}

	public void setIsInstall(int isInstall) {
		this.isInstall = isInstall;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Child))
			return false;
		String other = ((Child) o).guid;
		// Two null guids count as equal, which matches hashCode returning 0 for a null guid.
		return guid == null ? other == null : guid.equals(other);
	}

	@Override
	public int hashCode() {
		return guid == null ? 0 : guid.hashCode();
	}
}
