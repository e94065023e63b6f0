/*
 * Serializable view of one sent message, holding the recipient label, contents, send and reply
 * timestamps and a sender-side read flag. Only the seven-argument constructor exists, so each
 * instance starts with every field supplied. Setters may change any field afterwards.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 我的发件箱的消息列表
 */
public class MyOutbox implements Cloneable,Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * backContent　
	 * 回复内容 
	 * backTime　
	 * 回复时间
	 * guid
	 * 消息guid
	 * isSendRead
	 * 是否发送者已读（0.未读,1.已读)
	 * reciveName
	 * 接收人（学生:“所在班级+姓名”,老师：姓名）
	 * sendContent
	 * 消息内容
	 * sendTime　
	 * 消息发送时间
	 */
	private String guid;
	private String backTime;
	private String sendTime;
	private String backContent;
	private String sendContent;
	/**
	 * An int stored unchecked; its 0 and 1 meanings come from the field comment, not from code.
	 */
	private int isSendRead;
	private String reciveName;

	/**
	 * isSendRead sits between sendContent and reciveName, and the five Strings before it share one
	 * type. Swapping backTime and sendTime, for example, would compile.
	 */
	public MyOutbox(String guid, String backTime, String sendTime, String backContent, String sendContent,
			int isSendRead, String reciveName) {
		super();
		this.guid = guid;
		this.backTime = backTime;
		this.sendTime = sendTime;
		this.backContent = backContent;
		this.sendContent = sendContent;
		this.isSendRead = isSendRead;
		this.reciveName = reciveName;
	}

	public String getBackTime() {
		return backTime;
	}

	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getBackContent() {
		return backContent;
	}

	public void setBackContent(String backContent) {
		this.backContent = backContent;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getSendContent() {
		return sendContent;
	}

	public void setSendContent(String sendContent) {
		this.sendContent = sendContent;
	}

	public int getIsSendRead() {
		return isSendRead;
	}

	public void setIsSendRead(int isSendRead) {
		this.isSendRead = isSendRead;
	}

	public String getReciveName() {
		return reciveName;
	}

	public void setReciveName(String reciveName) {
		this.reciveName = reciveName;
	}

}
