/*
 * Serializable notice with guid, title, body, URL, a type code, a pin flag, the number of receipts
 * needed and a display window.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 公告
 *
 */
public class Notice implements Serializable {

    private static final long serialVersionUID = -589216198870303801L;
    /**
     * 消息guid
     */
    public String guid;

    /**
     * 标题
     */
    public String title;

    /**
     * 内容
     */
    public String content;


    /**
     * URL
     */
    public String url;

    /**
     * 1:校园公告，4:园所快讯，6:教务中心，7:后勤管理，8:部长邮箱，9:其他
     */
    public int type;

    /**
     * 是否置顶
     */
    public int isTop;

    /**
     * 需回执次数
     */
    public int needtimes;


    /**
     * 开始时间
     */
    public String beginTimeStr;

    /**
     * Stored as text like beginTimeStr; no check here that it falls after the start.
     */
    public String endTimeStr;
}
