/*
 * Integer codes that name app modules; each value from 0 to 9 is used exactly once.
 */
package com.oblenix.eduapp.entity.revise;

public class Mode {

    public static final int SPEAK = 0;

    public static final int DETAIL = 1;

    public static final int FEEDBACK = 2;

    public static final int BABYSHOW = 3;

    /**
     * Declared out of numeric order: SESSION is 6 and SPEECH is 5, so rely on the names, not on
     * their position here.
     */
    public static final int YUER = 4;

    /**
     * 校讯通-新消息
     */
    public static final int SESSION = 6;

    /**
     * 校讯通 发布校讯
     */
    public static final int SPEECH = 5;

    /**
     * 公告
     */
    public static final int NOTICE = 7;

    /**
     * 作业
     */
    public static final int HOMEWORK = 8;

    /**
     * 教学计划
     */
    public static final int TEACHPLAN = 9;



}
