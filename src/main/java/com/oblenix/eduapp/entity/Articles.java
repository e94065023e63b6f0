/*
 * Holds one list entry with time, content, title, guid and an isTable flag. All are strings,
 * filled through setters after the no-argument constructor.
 */
package com.oblenix.eduapp.entity;

/**
 * 文章/通知列表中的一条
 */
public class Articles {
	private String time;
	private String content;
	private String title;
	private String guid;
	/**
	 * A string, not a boolean; its values are decided by whoever sets it.
	 */
	private String isTable;

	public Articles() {
		super();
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
