/*
 * Serializable record of one day for one guardian: their photo, name and guid, the date and
 * weekday strings, and the list of Mjk card checks for that day.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 家长端服务请求数据源
 */
public class MjkDutySource implements Serializable {
    /**
     * mjkList holds Mjk objects, which are also Serializable, so the whole record can be
     * serialized.
     */
    private static final long serialVersionUID = -1359727139377576780L;
    /**
     * 监护人头像
     */
    public String headurl;
    /**
     * 监护人姓名
     */
    public String username;

    /**
     * 监护人guid
     */
    public String userGuid;

    /**
     * 日期 05月15日
     */
    public String dayStr;

    /**
     * 星期几 星期天
     */
    public String weekDayStr;

    /**
     * 检卡信息列表
     */
    public ArrayList<Mjk> mjkList;
}
