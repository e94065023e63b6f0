/*
 * Serializable holder for one text message sent by a teacher: content, class name, recipients,
 * sender name, reply time and sender phone, all Strings. The only constructor takes all six
 * values. Setters allow later changes, and there is no logic beyond field access.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 短信消息
 */ 
public class MySIMMsg implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * content
	 * 内容
	 * depClassName
	 * 学生班级 (科有效)
	 * reciveObj
	 * 接收对象
	 * sendUserName
	 * 发送消息的老师姓名
	 * replyTime
	 * 回复消息的时间
	 * sendUserTel
	 * 发短信老师电话
	 */
	private String content;
	private String depClassName;
	private String reciveObj;
	private String sendUserName;
	private String replyTime;
	/**
	 * Stored as text with no format check.
	 */
	private String sendUserTel;

	/**
	 * All six parameters are Strings, so the compiler cannot catch an argument in the wrong place.
	 * Keep the order content, depClassName, reciveObj, sendUserName, replyTime, sendUserTel.
	 */
	public MySIMMsg(String content, String depClassName, String reciveObj, String sendUserName, String replyTime,
			String sendUserTel) {
		super();
		this.content = content;
		this.depClassName = depClassName;
		this.reciveObj = reciveObj;
		this.sendUserName = sendUserName;
		this.replyTime = replyTime;
		this.sendUserTel = sendUserTel;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDepClassName() {
		return depClassName;
	}

	public void setDepClassName(String depClassName) {
		this.depClassName = depClassName;
	}

	public String getReciveObj() {
		return reciveObj;
	}

	public void setReciveObj(String reciveObj) {
		this.reciveObj = reciveObj;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getSendUserTel() {
		return sendUserTel;
	}

	public void setSendUserTel(String sendUserTel) {
		this.sendUserTel = sendUserTel;
	}

}
