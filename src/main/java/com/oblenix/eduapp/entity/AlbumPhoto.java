/*
 * Holds one album photo as six string fields: its own guid, its album's guid, thumbnail and full
 * image references, a title and content. It has only getters and setters.
 */
package com.oblenix.eduapp.entity;

/**
 * 相册中的一张照片
 */
public class AlbumPhoto {
	private String guid;
	/**
	 * Links the photo to its album by guid, but no lookup happens here.
	 */
	private String albumGuid;
	private String thumbImg;// 缩略图
	private String title;
	private String img;// 原图
	private String content;

	public AlbumPhoto() {
		super();
	}

	/**
	 * Arguments map one-to-one onto fields in declaration order, and none are checked for null.
	 */
	public AlbumPhoto(String guid, String albumGuid, String thumbImg, String title, String img, String content) {
		super();
		this.guid = guid;
		this.albumGuid = albumGuid;
		this.thumbImg = thumbImg;
		this.title = title;
		this.img = img;
		this.content = content;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getAlbumGuid() {
		return albumGuid;
	}

	public void setAlbumGuid(String albumGuid) {
		this.albumGuid = albumGuid;
	}

	public String getThumbImg() {
		return thumbImg;
	}

	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
