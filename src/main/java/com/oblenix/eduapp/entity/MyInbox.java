/*
 * Serializable view of one received message: sender, contents, send and reply timestamps, a
 * message type and a read flag. Only the eight-argument constructor exists, so every instance
 * starts with all fields supplied. After that, setters can change any field.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 我的收件箱中消息
 */
public class MyInbox implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * backContent
	 * 回复内容
	 * backTime
	 * 回复时间
	 * guid
	 * 该消息guid
	 * sendContent
	 * 消息内容
	 * sendName
	 * 发送者姓名
	 * sendTime
	 * 消息发送时间
	 * comType
	 * 消息类型（1.通知公告,2.成绩,3.通用消息,4.班级作业）
	 * isReciveRead
	 * 是否接收者已读(0.未读,1.已读)
	 */
	private String guid;
	private String backTime;
	private String sendTime;
	private String backContent;
	private String sendContent;
	private String sendName;
	/**
	 * comType and isReciveRead are ints stored unchecked; the codes listed above are not enforced
	 * here.
	 */
	private int comType;
	private int isReciveRead;

	/**
	 * The order is guid, backTime, sendTime, backContent, sendContent, sendName, then the two
	 * ints. The six leading Strings can be swapped without a compile error.
	 */
	public MyInbox(String guid, String backTime, String sendTime, String backContent, String sendContent,
			String sendName, int comType,int isReciveRead) {
		super();
		this.guid = guid;
		this.backTime = backTime;
		this.sendTime = sendTime;
		this.backContent = backContent;
		this.sendContent = sendContent;
		this.sendName = sendName;
		this.comType = comType;
		this.isReciveRead = isReciveRead;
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

	public int getComType() {
		return comType;
	}

	public void setComType(int comType) {
		this.comType = comType;
	}

	public int getIsReciveRead() {
		return isReciveRead;
	}

	public void setIsReciveRead(int isReciveRead) {
		this.isReciveRead = isReciveRead;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
}
