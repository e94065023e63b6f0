/*
 * Serializable second-level reply: its guid, the replying and target user guids and names, and the
 * reply text.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 二级回复实体类
 */
public class MySecondReview implements Serializable {
    private static final long serialVersionUID = 786242335084022221L;

    //guid
    public String guid;

    //回复对象guid
    public String targetUserGuid;

    //用户guid
    public String userGuid;

    /**
     * Display names held next to the matching guids; nothing keeps the two in step.
     */
    public String targetUserName;
    public String userName;
    //回复内容
    public String content;

}
