/*
 * Holds one notice with title, time, content, guid and an isTable string. The five-argument
 * constructor sets them all, and setters can change them.
 */
package com.oblenix.eduapp.entity;

/**
 * 通知公告
 */
public class NoticePost {
	private String title;
	private String time;
	private String content;
	private String guid;
	/**
	 * A text flag; this class does not interpret its value.
	 */
	private String isTable;

	/**
	 * Unlike ClassNotice, there is no classGuid, so the constructor takes five arguments.
	 */
	public NoticePost(String title, String time, String content, String guid, String isTable) {
		super();
		this.title = title;
		this.time = time;
		this.content = content;
		this.guid = guid;
		this.isTable = isTable;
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
}
