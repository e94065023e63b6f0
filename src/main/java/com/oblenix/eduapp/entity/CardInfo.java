/*
 * Holds a campus card's identifiers, holder name, connection state and avatar address. Every field
 * starts unset and is filled through setters.
 */
package com.oblenix.eduapp.entity;

/**
 * 校园卡信息
 */
public class CardInfo {
	private String number;// 编号 (No)
	private String cardNo;// 卡号
	private String fname;// 持卡人
	/**
	 * Stored as given; nothing here links it to another object.
	 */
	private String prtGuid;
	/**
	 * Plain int with no range check, so values other than the documented 0 and 1 are stored
	 * unchanged.
	 */
	private int akState;// 状态 0 未连接, 1 已连接
	private String cardGuid;
	private String headImgUrl;// 头像地址

	public CardInfo() {
		super();
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getPrtGuid() {
		return prtGuid;
	}

	public void setPrtGuid(String prtGuid) {
		this.prtGuid = prtGuid;
	}

	public int getAkState() {
		return akState;
	}

	public void setAkState(int akState) {
		this.akState = akState;
	}

	public String getCardGuid() {
		return cardGuid;
	}

	public void setCardGuid(String cardGuid) {
		this.cardGuid = cardGuid;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}
}
