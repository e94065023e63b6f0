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
	private int isAnonymous;
	private int isFine;
	private int isTop;
	private String userName;
	private String time;
	private int replyTimes;
	private int viewTimes;
	private int state;
	private int praiseTimes;
	private int points;
	private String reward;
	private String money;
	private int type;
	private String firstImg;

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

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCatagoryName() {
		return catagoryName;
	}

	public void setCatagoryName(String catagoryName) {
		this.catagoryName = catagoryName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public int getIsFine() {
		return isFine;
	}

	public void setIsFine(int isFine) {
		this.isFine = isFine;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getReplyTimes() {
		return replyTimes;
	}

	public void setReplyTimes(int replyTimes) {
		this.replyTimes = replyTimes;
	}

	public int getViewTimes() {
		return viewTimes;
	}

	public void setViewTimes(int viewTimes) {
		this.viewTimes = viewTimes;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPraiseTimes() {
		return praiseTimes;
	}

	public void setPraiseTimes(int praiseTimes) {
		this.praiseTimes = praiseTimes;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFirstImg() {
		return firstImg;
	}

	public void setFirstImg(String firstImg) {
		this.firstImg = firstImg;
	}
}
