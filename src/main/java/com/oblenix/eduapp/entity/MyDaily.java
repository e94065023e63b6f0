/*
 * Serializable data object for one log-list item on the home page, with nine String fields and
 * three int fields set through the full constructor or setters. It has no logic. Coded values
 * described in the field comment, such as type, isHtml and limit, are stored without checking.
 * Note that type is kept as a String while isHtml and limit are ints.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 我的首页展示的日志列表内容
 */
public class MyDaily implements Cloneable,Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * title　
	 * 标题
	 * type　
	 * 1：日志,2：老师计划,3：老师总结,4：老师工作,5：网盘,6：老师通知 
	 * time　　
	 * 更新时间
	 * fullTime　
	 * 完整时间，如：2015-06-12 15:49:53 
	 * contentSub
	 * 子内容 
	 * typeGuid
	 * 内容guid
	 * guid
	 * 父类guid
	 * prtGuid
	 * 文件上传后预览时的路径
	 * reviewTimes
	 * 评论数
	 * isHtml
	 * 1为普通内容,0为有网页样式
	 * limit　
	 * 0为后台显示,1为手机显示 
	 * firstImg
	 * 第一张图片.null为没有
	 */
	private String title;
	/**
	 * A numeric code held as text, so matching needs a string comparison such as "1".equals(type).
	 */
	private String type;
	private String time;
	private String fullTime;
	private String contentSub;
	private String typeGuid;
	private String guid;
	private String prtGuid;
	/**
	 * Defaults to 0 when the object is built with the no-argument constructor.
	 */
	private int reviewTimes;
	/**
	 * isHtml and limit are stored as given; nothing here restricts them to the 0 and 1 values
	 * described above.
	 */
	private int isHtml;
	private int limit;
	/**
	 * Null means there is no image, per the field comment, so callers must null-check before
	 * loading it.
	 */
	private String firstImg;
	public MyDaily() {
		super();
	}
	/**
	 * Twelve parameters: nine Strings and three ints, the ints sitting near the end. A swap
	 * between the String arguments compiles silently, so keep the declared order.
	 */
	public MyDaily(String title, String type, String time, String fullTime, String contentSub, String typeGuid,
			String guid, String prtGuid, int reviewTimes, int isHtml, int limit, String firstImg) {
		super();
		this.title = title;
		this.type = type;
		this.time = time;
		this.fullTime = fullTime;
		this.contentSub = contentSub;
		this.typeGuid = typeGuid;
		this.guid = guid;
		this.prtGuid = prtGuid;
		this.reviewTimes = reviewTimes;
		this.isHtml = isHtml;
		this.limit = limit;
		this.firstImg = firstImg;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getFullTime() {
		return fullTime;
	}
	public void setFullTime(String fullTime) {
		this.fullTime = fullTime;
	}
	public String getContentSub() {
		return contentSub;
	}
	public void setContentSub(String contentSub) {
		this.contentSub = contentSub;
	}
	public String getTypeGuid() {
		return typeGuid;
	}
	public void setTypeGuid(String typeGuid) {
		this.typeGuid = typeGuid;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getPrtGuid() {
		return prtGuid;
	}
	public void setPrtGuid(String prtGuid) {
		this.prtGuid = prtGuid;
	}
	public int getReviewTimes() {
		return reviewTimes;
	}
	public void setReviewTimes(int reviewTimes) {
		this.reviewTimes = reviewTimes;
	}
	public int getIsHtml() {
		return isHtml;
	}
	public void setIsHtml(int isHtml) {
		this.isHtml = isHtml;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public String getFirstImg() {
		return firstImg;
	}
	public void setFirstImg(String firstImg) {
		this.firstImg = firstImg;
	}
	
}
