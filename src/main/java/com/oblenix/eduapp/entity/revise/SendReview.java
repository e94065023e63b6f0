/*
 * Serializable comment to be sent: its guid, parent guid, author, target user, article and text.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 发送评论实体类
 */
public class SendReview implements Serializable {


    private static final long serialVersionUID = 4972011642378943147L;
    //评论主键id
    public String guid;

    //父级评论guid
    public String pGuid = "00000000-0000-0000-0000-000000000000";

    //用户guid
    public String userGuid;

    //回复对象guid
    public String targetUserGuid;

    public String targetUserName;

    //文章guid
    public String articleGuid;

    //回复内容
    public String content;

    /**
     * Starts as an empty string, not null.
     */
    public String imgs = "";
}
