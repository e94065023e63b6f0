/*
 * Holds one plan as six strings set by the constructor and changeable through setters, and ties
 * the entry to a class by classGuid.
 */
package com.oblenix.eduapp.entity;

/**
 * 教学计划
 */
public class TeachingPlan {
	private String title;
	private String time;
	private String guid;
	private String content;
	/**
	 * A text flag, not interpreted here.
	 */
	private String isTable;
	private String classGuid;

	/**
	 * The order is title, time, guid, content, isTable, classGuid. Here guid comes before content,
	 * unlike in ClassNotice, so copying a call site between the two swaps values without a compile
	 * error.
	 */
	public TeachingPlan(String title, String time, String guid, String content, String isTable, String classGuid) {
		super();
		this.title = title;
		this.time = time;
		this.guid = guid;
		this.content = content;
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

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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
