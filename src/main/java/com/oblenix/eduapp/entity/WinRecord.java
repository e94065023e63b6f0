package com.oblenix.eduapp.entity;

/**
 * 中奖记录
 */
public class WinRecord {
	private String no;
	private String userName;
	private String prizeName;
	private String prizeTime;
	private String prizeImg;

	public WinRecord(String no, String userName, String prizeName, String prizeTime, String prizeImg) {
		super();
		this.no = no;
		this.userName = userName;
		this.prizeName = prizeName;
		this.prizeTime = prizeTime;
		this.prizeImg = prizeImg;
	}

	public String getNo() {
		return no;
	}

	public String getUserName() {
		return userName;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public String getPrizeTime() {
		return prizeTime;
	}

	public String getPrizeImg() {
		return prizeImg;
	}
}
