/*
 * Holds one immutable row with a type code, content, time and unread count. All values come from
 * the constructor, and there are no setters.
 */
package com.oblenix.eduapp.entity;

/**
 * 首页动态列表的一行
 */
public class DynamicMain {
	private int type;// 行类型
	private String content;
	private String time;
	private int unread;// 未读数

	public DynamicMain(int type, String content, String time, int unread) {
		super();
		this.type = type;
		this.content = content;
		this.time = time;
		this.unread = unread;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public int getUnread() {
		return unread;
	}
}
