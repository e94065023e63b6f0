/*
 * Holds one points record with the same four strings as MyScore plus a userName. The constructor
 * sets them and setters can change them, but the two classes share no base type.
 */
package com.oblenix.eduapp.entity;

/**
 * 班级园地积分记录
 */
public class MyScoreClassGarden {
	private String discription;
	private String change;
	private String surplus;
	private String time;
	/**
	 * The extra field beyond MyScore's four, stored as given without checks.
	 */
	private String userName;

	/**
	 * userName comes last, after the four fields shared with MyScore.
	 */
	public MyScoreClassGarden(String discription, String change, String surplus, String time, String userName) {
		super();
		this.discription = discription;
		this.change = change;
		this.surplus = surplus;
		this.time = time;
		this.userName = userName;
	}

	public String getDiscription() {
		return discription;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
