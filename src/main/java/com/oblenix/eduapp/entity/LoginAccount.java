/*
 * Holds a previously used account's guid, account name, password, avatar address and last login
 * time. All are fixed at construction, with getters only.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 已登录过的账号，表 loginAccount 的一行
 */
public class LoginAccount implements Serializable {
	private static final long serialVersionUID = 1L;

	private String guid;
	private String account;
	private String pwd;
	private String headUrl;
	/**
	 * A long with no conversion here; ordering accounts by it is left to callers.
	 */
	private long loginTime;// 最近登录时间

	public LoginAccount(String guid, String account, String pwd, String headUrl, long loginTime) {
		super();
		this.guid = guid;
		this.account = account;
		this.pwd = pwd;
		this.headUrl = headUrl;
		this.loginTime = loginTime;
	}

	public String getGuid() {
		return guid;
	}

	public String getAccount() {
		return account;
	}

	public String getPwd() {
		return pwd;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public long getLoginTime() {
		return loginTime;
	}
}
