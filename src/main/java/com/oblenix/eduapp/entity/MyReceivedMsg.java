/*
 * Holds one received message with sender details, a reply guid, a send time and three int codes.
 * Every field is fixed at construction except isRead, which has a setter so the read state can
 * change.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 收到的短信
 */
public class MyReceivedMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String guid;
	private String content;
	private String sendUserName;
	private String sendUserGuid;
	private String replyGuid;
	private String sendTime;
	/**
	 * The only mutable field; setIsRead stores any int without a range check.
	 */
	private int isRead;
	private int sendRoleType;
	private int sendSource;

	/**
	 * Takes nine positional arguments, six strings then three ints, assigned in declaration order.
	 * Swapping two strings still compiles.
	 */
	public MyReceivedMsg(String guid, String content, String sendUserName, String sendUserGuid, String replyGuid, String sendTime, int isRead, int sendRoleType, int sendSource) {
		super();
		this.guid = guid;
		this.content = content;
		this.sendUserName = sendUserName;
		this.sendUserGuid = sendUserGuid;
		this.replyGuid = replyGuid;
		this.sendTime = sendTime;
		this.isRead = isRead;
		this.sendRoleType = sendRoleType;
		this.sendSource = sendSource;
	}

	public String getGuid() {
		return guid;
	}

	public String getContent() {
		return content;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public String getSendUserGuid() {
		return sendUserGuid;
	}

	public String getReplyGuid() {
		return replyGuid;
	}

	public String getSendTime() {
		return sendTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getSendRoleType() {
		return sendRoleType;
	}

	public int getSendSource() {
		return sendSource;
	}
}
