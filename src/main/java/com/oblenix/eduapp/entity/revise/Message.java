/*
 * Mutable chat message record: the session id, text, media addresses, send time, sender and
 * receiver identities, role and source codes and unread counters. Objects are filled either
 * through one of the two full constructors or field by field through the setters. The getters
 * return the stored values as they are, with no parsing or checks. isRead, unReadTotal and
 * activityGuid are never set by any constructor, so they stay 0 or null until their setters are
 * called.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class Message implements Cloneable,Serializable {
    private String bodyguid;//会话ID
    private String content;//内容

    /**
     * Leaves every field null or 0, so all values must come through setters.
     */
    public Message() {
        super();
    }

    /**
     * Copies all fifteen shared values plus myGuid; isRead, unReadTotal and activityGuid keep
     * their defaults (0, 0, null).
     */
    public Message(String bodyguid, String content, String voices, String imgs, String videos, String sendTimeStr, String headurl, String type, String userGuid, String userName, String roleType, String sendSource, String reciveUserGuid, String reciveUserName, int unreadNum, String myGuid) {
        this.bodyguid = bodyguid;
        this.content = content;
        this.voices = voices;
        this.imgs = imgs;
        this.videos = videos;
        this.sendTimeStr = sendTimeStr;
        this.headurl = headurl;
        this.type = type;
        this.userGuid = userGuid;
        this.userName = userName;
        this.roleType = roleType;
        this.sendSource = sendSource;
        this.reciveUserGuid = reciveUserGuid;
        this.reciveUserName = reciveUserName;
        this.unreadNum = unreadNum;
        this.myGuid = myGuid;
    }

    /**
     * Same as the sixteen-argument constructor except that myGuid is not taken and stays null.
     */
    public Message(String bodyguid, String content, String voices, String imgs, String videos, String sendTimeStr, String headurl, String type, String userGuid, String userName, String roleType, String sendSource, String reciveUserGuid, String reciveUserName, int unreadNum) {
        this.bodyguid = bodyguid;
        this.content = content;
        this.voices = voices;
        this.imgs = imgs;
        this.videos = videos;
        this.sendTimeStr = sendTimeStr;
        this.headurl = headurl;
        this.type = type;
        this.userGuid = userGuid;
        this.userName = userName;
        this.roleType = roleType;
        this.sendSource = sendSource;
        this.reciveUserGuid = reciveUserGuid;
        this.reciveUserName = reciveUserName;
        this.unreadNum = unreadNum;
    }

    public String getBodyguid() {
        return bodyguid;
    }
    public void setBodyguid(String bodyguid) {
        this.bodyguid = bodyguid;
    }

    /**
     * Held as one String; nothing in this class splits or checks it.
     */
    private String voices;//音频地址
    public String getVoices() {
        return voices;
    }
    public void setVoices(String voices) {
        this.voices = voices;
    }

    /**
     * Kept as a single String, the same as the other media fields; callers split it themselves.
     */
    private String imgs;//图片地址1,2,3
    public String getImgs() {
        return imgs;
    }
    public void setImgs(String imgs) {
        this.imgs = imgs;
    }


    private String videos;//视频地址
    public String getVideos() {
        return videos;
    }
    public void setVideos(String videos) {
        this.videos = videos;
    }

    /**
     * Send time is stored as text, so ordering or comparing messages by time needs parsing outside
     * this class.
     */
    private String sendTimeStr;
    public String getSendTimeStr() {
        return sendTimeStr;
    }
    public void setSendTimeStr(String sendTimeStr) {
        this.sendTimeStr = sendTimeStr;
    }

    private String headurl;//头像地址
    public String getHeadurl() {
        return headurl;
    }
    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    private String userName;//人名
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    private String userGuid;//用户Guid
    public String getUserGuid() {
        return userGuid;
    }
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * Stored as a String although the codes are numbers, so compare against text such as "3", not
     * the int 3.
     */
    private String roleType;//角色类型0:班主任，1:教师,2:职工,3:家长,4:学生,5:老人
    public String getRoleType() {
        return roleType;
    }
    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    /**
     * Free-form String code; no values are checked here.
     */
    private String sendSource;
    public String getSendSource() {
        return sendSource;
    }
    public void setSendSource(String sendSource) {
        this.sendSource = sendSource;
    }

    private String type;
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Receiver identity, held next to reciveUserName; the spelling must be kept as it is, since
     * every accessor uses it.
     */
    private String reciveUserGuid;
    public String getReciveUserGuid() {
        return reciveUserGuid;
    }
    public void setReciveUserGuid(String reciveUserGuid) {
        this.reciveUserGuid = reciveUserGuid;
    }

    private String reciveUserName;

    public String getReciveUserName() {
        return reciveUserName;
    }

    public void setReciveUserName(String reciveUserName) {
        this.reciveUserName = reciveUserName;
    }

    /**
     * Set by both full constructors; it is kept apart from unReadTotal, and nothing here keeps the
     * two in step.
     */
    private int unreadNum;
    public int getUnreadNum() {
        return unreadNum;
    }
    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
    /**
     * Only reachable through setIsRead; no constructor takes it.
     */
    private int isRead;
    private String myGuid;
    /**
     * A second unread counter, set only through setUnReadTotal.
     */
    private int unReadTotal;
    public int getIsRead() {
        return isRead;
    }
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getMyGuid() {
        return myGuid;
    }

    public void setMyGuid(String myGuid) {
        this.myGuid = myGuid;
    }

    public int getUnReadTotal() {
        return unReadTotal;
    }

    public void setUnReadTotal(int unReadTotal) {
        this.unReadTotal = unReadTotal;
    }

    /**
     * Only set through setActivityGuid; neither constructor touches it.
     */
    private String activityGuid;



    public String getActivityGuid() {
        return activityGuid;
    }

    public void setActivityGuid(String activityGuid) {
        this.activityGuid = activityGuid;
    }

    /**
     * Fixed at 1L, so serialized objects stay readable only while field changes keep the format
     * compatible.
     */
    private static final long serialVersionUID = 1L;

}
