/*
 * Holds a name, time and content string for an album image. Each starts null and is set through
 * setters, and there is no other behavior.
 */
package com.oblenix.eduapp.entity;

/**
 * 班级相册图片说明
 */
public class ClassImageInfo {
	private String name;
	private String time;
	private String content;

	public ClassImageInfo() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
