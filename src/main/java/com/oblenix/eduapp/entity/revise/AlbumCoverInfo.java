/*
 * Holds an album cover's content, bookface, title, userGuid, limit and three further int fields,
 * all set and read only through plain getters and setters. It declares no constructor, so a new
 * instance starts with strings null and ints 0. It does not implement Serializable, so Java
 * serialization of it throws NotSerializableException.
 */
package com.oblenix.eduapp.entity.revise;

//相片集封面--数据模型
public class AlbumCoverInfo {
	private String content;
	private String bookface;
	private int limit;
	private int praisetimes,readtimes,reviewtimes;
	private String title;
	private String userGuid;
	
	public String getBookface() {
		return bookface;
	}
	public void setBookface(String bookface) {
		this.bookface = bookface;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	public int getPraisetimes() {
		return praisetimes;
	}
	public void setPraisetimes(int praisetimes) {
		this.praisetimes = praisetimes;
	}
	
	public int getReadtimes() {
		return readtimes;
	}
	public void setReadtimes(int readtimes) {
		this.readtimes = readtimes;
	}
	
	public int getReviewtimes() {
		return reviewtimes;
	}
	public void setReviewtimes(int reviewtimes) {
		this.reviewtimes = reviewtimes;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getUserGuid() {
		return userGuid;
	}
	public void setUserGuid(String userGuid) {
		this.userGuid = userGuid;
	}
	
}
