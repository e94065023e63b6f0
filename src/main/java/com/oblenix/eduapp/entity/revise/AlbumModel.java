package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 班级相册中的一张照片 (fastjson)
 */
public class AlbumModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String guid;
    private String img;// 原图
    private String thumbImg;// 缩略图
    private String createTimeStr;// 上传日期，按它分组
    public boolean isChecked;// 管理相册时是否选中

    public AlbumModel() {
        super();
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getCreateTimeStr() {
        return createTimeStr;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTimeStr = createTimeStr;
    }
}
