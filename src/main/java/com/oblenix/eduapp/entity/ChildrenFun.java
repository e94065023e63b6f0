/*
 * Holds one entry as seven string fields with getters and setters. Implementing Serializable lets
 * instances be written with standard Java serialization.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 童言趣语的一条
 */
public class ChildrenFun implements Serializable {
	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String time;
	private String content;
	private String guid;
	private String userGuid;// 发布人guid
	/**
	 * A string, so any visibility encoding is up to callers; nothing here checks it.
	 */
	private String isVisible;
	/**
	 * Stored as given; this class never filters by it.
	 */
	private String classGuid;

	public ChildrenFun() {
		super();
	}

	/**
	 * Stores each argument in the field of the same name, in declaration order, without checks.
	 */
	public ChildrenFun(String name, String time, String content, String guid, String userGuid, String isVisible, String classGuid) {
		super();
		this.name = name;
		this.time = time;
		this.content = content;
		this.guid = guid;
		this.userGuid = userGuid;
		this.isVisible = isVisible;
		this.classGuid = classGuid;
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

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getUserGuid() {
		return userGuid;
	}

	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}

	public String getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(String isVisible) {
		this.isVisible = isVisible;
	}

	public String getClassGuid() {
		return classGuid;
	}

	public void setClassGuid(String classGuid) {
		this.classGuid = classGuid;
	}
}
