/*
 * Pairs an article guid with its page content. The sole constructor sets both fields, and setters
 * can replace them later.
 */
package com.oblenix.eduapp.entity;

/**
 * 文章正文缓存，表 article 的一行，按 guid 存取
 */
public class Article {
	private String guid;
	private String content;// 网页内容

	public Article(String guid, String content) {
		super();
		this.guid = guid;
		this.content = content;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
