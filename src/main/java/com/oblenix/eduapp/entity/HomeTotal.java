/*
 * Holds one article with content, guid, prtGuid, prtName, time, title and a first image address.
 * All seven strings are fixed by the constructor, since there are no setters.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 家校共育文章
 */
public class HomeTotal implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private String guid;
	private String prtGuid;
	private String prtName;
	private String time;
	private String title;
	private String firstImg;// 首图

	/**
	 * Arguments are assigned in declaration order, and no argument is checked for null.
	 */
	public HomeTotal(String content, String guid, String prtGuid, String prtName, String time, String title, String firstImg) {
		super();
		this.content = content;
		this.guid = guid;
		this.prtGuid = prtGuid;
		this.prtName = prtName;
		this.time = time;
		this.title = title;
		this.firstImg = firstImg;
	}

	public String getContent() {
		return content;
	}

	public String getGuid() {
		return guid;
	}

	public String getPrtGuid() {
		return prtGuid;
	}

	public String getPrtName() {
		return prtName;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getFirstImg() {
		return firstImg;
	}
}
