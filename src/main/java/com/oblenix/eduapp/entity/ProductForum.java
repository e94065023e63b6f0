/*
 * Holds one forum post: identifiers, product and category names, title and body, author display
 * data, int flags and counters, reward and money as text, a type code and an optional first image.
 * Instances are read-only after construction, since there are no setters. The two constructors are
 * identical except that the longer one also takes firstImg, and the shorter one leaves it null.
 */
package com.oblenix.eduapp.entity;

/**
 * 产品论坛帖子
 */
public class ProductForum {
	private String guid;
	private String productName;
	private String catagoryName;
	private String title;
	private String content;
	private String head;
	/**
	 * isAnonymous, isFine and isTop are ints, not booleans, and no range is checked.
	 */
	private int isAnonymous;
	private int isFine;
	private int isTop;
	private String userName;
	private String time;
	/**
	 * The counters are plain ints copied from the constructor; nothing here increments them.
	 */
	private int replyTimes;
	private int viewTimes;
	private int state;
	private int praiseTimes;
	private int points;
	/**
	 * reward and money are strings, so any numeric use needs parsing by the caller.
	 */
	private String reward;
	private String money;
	private int type;
	/**
	 * Stays null when the nineteen-argument constructor is used.
	 */
	private String firstImg;

	/**
	 * Takes twenty positional arguments in declaration order. Several adjacent ints and strings
	 * share a type, so swapped arguments compile without error.
	 */
	public ProductForum(String guid, String productName, String catagoryName, String title, String content, String head, int isAnonymous, int isFine, int isTop, String userName, String time, int replyTimes, int viewTimes, int state, int praiseTimes, int points, String reward, String money, int type, String firstImg) {
		super();
		this.guid = guid;
		this.productName = productName;
		this.catagoryName = catagoryName;
		this.title = title;
		this.content = content;
		this.head = head;
		this.isAnonymous = isAnonymous;
		this.isFine = isFine;
		this.isTop = isTop;
		this.userName = userName;
		this.time = time;
		this.replyTimes = replyTimes;
		this.viewTimes = viewTimes;
		this.state = state;
		this.praiseTimes = praiseTimes;
		this.points = points;
		this.reward = reward;
		this.money = money;
		this.type = type;
		this.firstImg = firstImg;
	}

	/**
	 * Makes the same assignments as the other constructor except firstImg, so a change to one
	 * constructor must be mirrored in the other.
	 */
	public ProductForum(String guid, String productName, String catagoryName, String title, String content, String head, int isAnonymous, int isFine, int isTop, String userName, String time, int replyTimes, int viewTimes, int state, int praiseTimes, int points, String reward, String money, int type) {
		super();
		this.guid = guid;
		this.productName = productName;
		this.catagoryName = catagoryName;
		this.title = title;
		this.content = content;
		this.head = head;
		this.isAnonymous = isAnonymous;
		this.isFine = isFine;
		this.isTop = isTop;
		this.userName = userName;
		this.time = time;
		this.replyTimes = replyTimes;
		this.viewTimes = viewTimes;
		this.state = state;
		this.praiseTimes = praiseTimes;
		this.points = points;
		this.reward = reward;
		this.money = money;
		this.type = type;
	}

	public String getGuid() {
		return guid;
	}

	public String getProductName() {
		return productName;
	}

	public String getCatagoryName() {
		return catagoryName;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getHead() {
		return head;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public int getIsFine() {
		return isFine;
	}

	public int getIsTop() {
		return isTop;
	}

	public String getUserName() {
		return userName;
	}

	public String getTime() {
		return time;
	}

	public int getReplyTimes() {
		return replyTimes;
	}

	public int getViewTimes() {
		return viewTimes;
	}

	public int getState() {
		return state;
	}

	public int getPraiseTimes() {
		return praiseTimes;
	}

	public int getPoints() {
		return points;
	}

	public String getReward() {
		return reward;
	}

	public String getMoney() {
		return money;
	}

	public int getType() {
		return type;
	}

	public String getFirstImg() {
		return firstImg;
	}
}
