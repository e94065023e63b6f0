/*
 * Serializable record of one red packet. It holds activity and packet identifiers and names, a
 * points value, claim and expiry times, and an isOpen status. Fields are set through the full
 * constructor or setters and read back unchanged. The class does no parsing or validation.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 我的红包
 */
public class MyRedPacket implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	
	/** 
	 * activityName　　
	 * 活动名称
	 * activityGuid　　
	 * 活动guid
	 * createtime　　
	 * 领取时间
	 * guid　　
	 * 抢红包id
	 * opentime　
	 * X月X日 24:00:00:过期红包
	 * isopen　　
	 * 0:未领取 1：已领取 2：当前没有红包可领取 3过期红包 
	 * envelopesGuid
	 * 红包引用guid
	 * envelopesName　
	 * 红包名称
	 * envelopesPoints　
	 * 红包积分
	 */
	private String guid;
	private String activityGuid;
	private String activityName;
	private String envelopesGuid;
	private String envelopesName;
	/**
	 * Points are kept as a String, so arithmetic needs an explicit parse, which fails on null or
	 * non-numeric text.
	 */
	private String envelopesPoints;
	private String createTime;
	/**
	 * Kept as text in whatever form it was given; nothing here compares it with the current time.
	 */
	private String openTime;
	/**
	 * The only int field, holding a status code; the four values described above are not enforced.
	 */
	private int isOpen;
	

	/**
	 * Leaves every String null and isOpen 0, which the field comment lists as unclaimed, so an
	 * unfilled instance looks unclaimed.
	 */
	public MyRedPacket() {
		super();
	}

	/**
	 * Eight String parameters come before isOpen, so swapping adjacent Strings compiles without
	 * warning.
	 */
	public MyRedPacket(String guid, String activityGuid, String activityName, String envelopesGuid,
			String envelopesName, String envelopesPoints, String createTime, String openTime, int isOpen) {
		super();
		this.guid = guid;
		this.activityGuid = activityGuid;
		this.activityName = activityName;
		this.envelopesGuid = envelopesGuid;
		this.envelopesName = envelopesName;
		this.envelopesPoints = envelopesPoints;
		this.createTime = createTime;
		this.openTime = openTime;
		this.isOpen = isOpen;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getActivityGuid() {
		return activityGuid;
	}

	public void setActivityGuid(String activityGuid) {
		this.activityGuid = activityGuid;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getEnvelopesGuid() {
		return envelopesGuid;
	}

	public void setEnvelopesGuid(String envelopesGuid) {
		this.envelopesGuid = envelopesGuid;
	}

	public String getEnvelopesName() {
		return envelopesName;
	}

	public void setEnvelopesName(String envelopesName) {
		this.envelopesName = envelopesName;
	}

	public String getEnvelopesPoints() {
		return envelopesPoints;
	}

	public void setEnvelopesPoints(String envelopesPoints) {
		this.envelopesPoints = envelopesPoints;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

}
