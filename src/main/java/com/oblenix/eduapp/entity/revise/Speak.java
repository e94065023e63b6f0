/*
 * Serializable post payload that also implements IRecomend. The user, target and parent guids
 * start as a fixed GUID string, and the text and media start as empty strings, so none of them
 * begin null.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 说说实体
 */
public class Speak implements Serializable, IRecomend {

    /**
     * 说说guid
     */
    public String guid;
    /**
     * Not given a default, unlike the guid fields below.
     */
    public String uid;

    //用户guid
    public String userGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * 说说标题
     */
    public String projectGuid;

    /**
     * 回复用户guid,二级回复
     */
    public String targetUserGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * 父级评论guid,回复一级说说
     */
    public String pGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * 说说内容
     */
    public String content = "";

    /**
     * 图片地址1,2,3
     */
    public String imgs = "";
    /**
     * 视频地址1,2,3
     */
    public String videos = "";




    /**
     * Starts at 4; nothing in this class reads it.
     */
    public int limit = 4;

}
