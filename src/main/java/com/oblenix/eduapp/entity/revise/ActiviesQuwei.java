/*
 * Holds one published item: guid, text, image and video strings, eight int fields from readtimes
 * to wisdom, the creation time as a string, the author's name, guid and head URL, and the ints
 * isTop and isEssence. Instances are built empty and filled through setters, or set in one call by
 * the eighteen-argument constructor. Every getter and setter only stores or returns its field.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 *我的发布等数据实体
 */
public class ActiviesQuwei implements Cloneable,Serializable{

	private static final long serialVersionUID = 1L;
	private String guid;
	private String content,imgs,videos;
	private int readtimes,praisetimes,reviewtimes,collectiontimes,admiretimes,attractive,active,wisdom;
	private String createTimeStr;
	/**
	 * Unlike the other fields, thumbImgs is public, has no getter or setter and is not a
	 * constructor argument, so it stays null until code assigns it directly.
	 */
	public String thumbImgs;
	private int isTop,isEssence;
	private String userName,headurl;
	private String userGuid;
	/**
	 * Leaves every int at 0 and every string, thumbImgs included, at null until set.
	 */
	public ActiviesQuwei() {
        super();
	}
	
	/**
	 * The arguments do not follow field order: createTimeStr sits between admiretimes and
	 * attractive, and userGuid comes between userName and headurl. Five ints run in a row from
	 * readtimes to admiretimes and three strings end the list before the last two ints, so a swap
	 * within a run still compiles and callers must match positions exactly.
	 */
	public ActiviesQuwei(String guid, String content, String imgs, String videos, int readtimes, int praisetimes,
			int reviewtimes, int collectiontimes, int admiretimes, String createTimeStr, int attractive, int active,
			int wisdom, String userName,String userGuid,String headurl,int isTop,int isEssence) {
        super();
        this.guid = guid;
        this.content = content;
        this.imgs=imgs;
        this.videos = videos;
        this.readtimes = readtimes;
        this.praisetimes=praisetimes;
        this.reviewtimes=reviewtimes;
        this.collectiontimes=collectiontimes;
        this.admiretimes = admiretimes;
        this.createTimeStr = createTimeStr;
        this.attractive=attractive;
        this.active=active;
        this.wisdom = wisdom;
        this.userName = userName;
        this.userGuid = userGuid;
        this.headurl = headurl;
        this.isTop = isTop;
        this.isEssence = isEssence;
    }
	
	public String getGuid() {
			return guid;
	}
	public void setGuid(String guid) {
			this.guid = guid;
	}
	
	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getVideos() {
		return videos;
	}
	public void setVideos(String videos) {
		this.videos = videos;
	}
	
	
	
	public int getReadtimes() {
		return readtimes;
	}

	public void setReadtimes(int readtimes) {
		this.readtimes = readtimes;
	}
	
	public int getPraisetimes() {
		return praisetimes;
	}

	public void setPraisetimes(int praisetimes) {
		this.praisetimes = praisetimes;
	}
	
	public int getReviewtimes() {
		return reviewtimes;
	}

	public void setReviewtimes(int reviewtimes) {
		this.reviewtimes = reviewtimes;
	}
	
	
	public int getCollectiontimes() {
		return collectiontimes;
	}

	public void setCollectiontimes(int collectiontimes) {
		this.collectiontimes = collectiontimes;
	}
	
	public int getAdmiretimes() {
		return admiretimes;
	}

	public void setAdmiretimes(int admiretimes) {
		this.admiretimes = admiretimes;
	}
	
	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public int getAttractive() {
		return attractive;
	}

	public void setAttractive(int attractive) {
		this.attractive = attractive;
	}
	
	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}
	
	public int getWisdom() {
		return wisdom;
	}

	public void setWisdom(int wisdom) {
		this.wisdom = wisdom;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserGuid() {
		return userGuid;
	}
	public void setUserGuid(String userGuid) {
			this.userGuid = userGuid;
	}
	
	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	
	public int getIsTop() {
		return isTop;
	}
	
	
	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
	
	
	public int getIsEssence() {
		return isEssence;
	}

	public void setIsEssence(int isEssence) {
		this.isEssence = isEssence;
	}
	
	
	
}
