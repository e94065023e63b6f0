/*
 * Holds one ad record as six string fields with getters and setters. Nothing here validates,
 * parses or converts any value, so callers interpret each string.
 */
package com.oblenix.eduapp.entity;

/**
 * 广告，表 ad 的一行
 */
public class AD {
	/**
	 * Identifier of this ad record; the class does not use it for equality or hashing.
	 */
	private String guid;
	private String materialGuid;// 素材guid
	private String url;// 图片地址
	private String linkUrl;// 外链地址,空为内置
	/**
	 * Kept as raw text, so comparing it against the current time is left to callers.
	 */
	private String endTime;// 截止时间
	private String type;// 广告位置类型

	public AD() {
		super();
	}

	/**
	 * Arguments are assigned in the same order as the fields are declared.
	 */
	public AD(String guid, String materialGuid, String url, String linkUrl, String endTime, String type) {
		super();
		this.guid = guid;
		this.materialGuid = materialGuid;
		this.url = url;
		this.linkUrl = linkUrl;
		this.endTime = endTime;
		this.type = type;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getMaterialGuid() {
		return materialGuid;
	}

	public void setMaterialGuid(String materialGuid) {
		this.materialGuid = materialGuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
