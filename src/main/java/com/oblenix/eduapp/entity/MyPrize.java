/*
 * Serializable record of one prize redemption, with thirteen fields set by the full constructor or
 * setters. Type and dealState are ints whose meanings come from the field comment, and any value
 * is stored without checking. No, Type and Courier start with a capital, so their assignments need
 * no this. qualifier, while their accessors keep the getNo, getType and getCourier names.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

public class MyPrize implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * prizeimg
	 * 奖品图片
	 * prizeName
	 * 奖品名字
	 * guid
	 * 兑奖记录guid
	 * no
	 * 兑奖码
	 * type
	 * 兑奖类型。0：兑奖；1：领取
	 * createtime
	 * 兑奖时间
	 * dealstate
	 * 处理状态。0：未处理；1：处理中；2：已处理；
	 * dealtime
	 * 兑奖处理时间
	 * courier
	 * 快递单号
	 * address
	 * 兑换地点
	 * phone
	 * 兑奖电话
	 * prizeguid
	 * 奖品的guid
	 * rmk
	 * 活动规则
	 */
	private String guid;
	private String prizeName;
	/**
	 * The redemption code is a String, so leading zeros or letters are kept exactly as given.
	 */
	private String No;
	private int Type;
	private String createTime;
	/**
	 * Stored unchecked; nothing here limits it to the 0, 1 and 2 states described above.
	 */
	private int dealState;
	private String dealTime;
	private String Courier;
	private String address;
	private String phone;
	private String prizeGuid;
	private String prizeImg;
	private String rmk;
	

	/**
	 * Leaves all Strings null and both ints 0. A 0 in Type or dealState then reads the same as an
	 * explicit code 0.
	 */
	public MyPrize() {
		super();
	}

	/**
	 * Eleven of the thirteen parameters are Strings, so order mistakes compile. type and dealState
	 * are the only ints; keep the declared order.
	 */
	public MyPrize(String guid, String prizeName, String no, int type, String createTime, int dealState,
			String dealTime, String courier, String address, String phone, String prizeGuid, String prizeImg,
			String rmk) {
		super();
		this.guid = guid;
		this.prizeName = prizeName;
		No = no;
		Type = type;
		this.createTime = createTime;
		this.dealState = dealState;
		this.dealTime = dealTime;
		Courier = courier;
		this.address = address;
		this.phone = phone;
		this.prizeGuid = prizeGuid;
		this.prizeImg = prizeImg;
		this.rmk = rmk;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}

	public String getNo() {
		return No;
	}

	public void setNo(String no) {
		No = no;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getDealState() {
		return dealState;
	}

	public void setDealState(int dealState) {
		this.dealState = dealState;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getCourier() {
		return Courier;
	}

	public void setCourier(String courier) {
		Courier = courier;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPrizeGuid() {
		return prizeGuid;
	}

	public void setPrizeGuid(String prizeGuid) {
		this.prizeGuid = prizeGuid;
	}

	public String getPrizeImg() {
		return prizeImg;
	}

	public void setPrizeImg(String prizeImg) {
		this.prizeImg = prizeImg;
	}

	public String getRmk() {
		return rmk;
	}

	public void setRmk(String rmk) {
		this.rmk = rmk;
	}

}
