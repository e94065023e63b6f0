/*
 * Public fields for one growth record item. title and the three media strings start empty rather
 * than null, so on a new instance they can be used without null checks.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 *我的成长记录--数据实体
 */
public class GrowRecord implements Serializable {
    private static final long serialVersionUID = -1758375610941278298L;
    public String guid;
    public String title = "";
    public String createTimeStr;//创建时间String
    public String content;//内容
    public int type;//类型： 1：照片集合内容,2：照片集合标题
    public String imgs = "";//图片地址集合
    public String videos = "";//视频地址集合
    public String thumbImgs = "";//图片缩略集合
    public int praisetimes;
    public int reviewtimes;
    public int collectiontimes;
    public int admiretimes;
}
