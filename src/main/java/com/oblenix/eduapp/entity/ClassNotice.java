/*
 * Holds one class notice as six strings set by the only constructor, with setters for later
 * changes. There is no no-argument constructor, so every creation must pass all six values.
 */
package com.oblenix.eduapp.entity;

/**
 * 班级通知
 */
public class ClassNotice {
	private String title;
	private String time;
	private String content;
	private String guid;
	/**
	 * A text flag, not a boolean; this class does not interpret it.
	 */
	private String isTable;
	private String classGuid;

	/**
	 * Parameter order is title, time, content, guid, isTable, classGuid, matching field order, so
	 * swapping two strings still compiles.
	 */
	public ClassNotice(String title, String time, String content, String guid, String isTable, String classGuid) {
		super();
		this.title = title;
		this.time = time;
		this.content = content;
		this.guid = guid;
		this.isTable = isTable;
		this.classGuid = classGuid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getIsTable() {
		return isTable;
	}

	public void setIsTable(String isTable) {
		this.isTable = isTable;
	}

	public String getClassGuid() {
		return classGuid;
	}

	public void setClassGuid(String classGuid) {
		this.classGuid = classGuid;
	}
}
