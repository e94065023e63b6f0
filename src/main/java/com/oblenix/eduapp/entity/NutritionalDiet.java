/*
 * Holds one diet entry with week, guid, numeric id, content, time period and time. Only content
 * has a setter, so the other fields stay as constructed.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 营养膳食的一条
 */
public class NutritionalDiet implements Serializable {
	private static final long serialVersionUID = 1L;

	private String week;
	private String guid;
	/**
	 * An int id kept alongside the string guid; neither is used for equality here.
	 */
	private int id;
	private String content;
	private String periods;// 时段
	private String time;

	public NutritionalDiet(String week, String guid, int id, String content, String periods, String time) {
		super();
		this.week = week;
		this.guid = guid;
		this.id = id;
		this.content = content;
		this.periods = periods;
		this.time = time;
	}

	public String getWeek() {
		return week;
	}

	public String getGuid() {
		return guid;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPeriods() {
		return periods;
	}

	public String getTime() {
		return time;
	}
}
