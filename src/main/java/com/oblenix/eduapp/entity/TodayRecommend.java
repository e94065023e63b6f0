package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 今日推荐文章
 */
public class TodayRecommend implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String time;
	private String content;
	private String guid;
	private String firstImg;

	public TodayRecommend(String title, String time, String content, String guid, String firstImg) {
		super();
		this.title = title;
		this.time = time;
		this.content = content;
		this.guid = guid;
		this.firstImg = firstImg;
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

	public String getFirstImg() {
		return firstImg;
	}

	public void setFirstImg(String firstImg) {
		this.firstImg = firstImg;
	}
}
