/*
 * Pairs a swipe photo address with its swipe time, both as strings set after construction.
 */
package com.oblenix.eduapp.entity;

/**
 * 刷卡照片
 */
public class CardPhoto {
	private String imgUrl;// 刷卡照片
	private String time;// 刷卡时间

	public CardPhoto() {
		super();
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
