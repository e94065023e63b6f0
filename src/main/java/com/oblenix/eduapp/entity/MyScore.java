/*
 * Holds one points change as four strings: description, change, remaining total and time. It has
 * getters and setters and does no parsing.
 */
package com.oblenix.eduapp.entity;

/**
 * 积分变动记录
 */
public class MyScore {
	private String discription;
	private String change;
	/**
	 * Text like change, so comparing or summing values requires parsing by the caller.
	 */
	private String surplus;
	private String time;

	/**
	 * Arguments fill the fields in declaration order.
	 */
	public MyScore(String discription, String change, String surplus, String time) {
		super();
		this.discription = discription;
		this.change = change;
		this.surplus = surplus;
		this.time = time;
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
}
