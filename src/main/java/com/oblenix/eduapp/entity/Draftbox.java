/*
 * Holds one draft's guid and text. It is Serializable, so a draft can be written with standard
 * Java serialization.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 草稿箱中的一条短信
 */
public class Draftbox implements Serializable {
	private static final long serialVersionUID = 1L;

	private String guid;
	private String content;

	public Draftbox() {
		super();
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
