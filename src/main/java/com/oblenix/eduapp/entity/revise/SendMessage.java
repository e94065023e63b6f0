/*
 * Outgoing broadcast request. It carries the target type, the target group guids and target guids,
 * and the sender's guid, role and school guid. It also holds the text and media addresses, plus a
 * reservation flag with its planned send time. The twelve-argument constructor fills everything
 * except isEmergency, which stays 0 until setIsEmergency is called. The getters and setters only
 * store and return values, with no checks.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class SendMessage implements Cloneable,Serializable {
    /**
     * Fixed at 1L, so serialized objects stay readable only while field changes keep the format
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private int objType;
    /**
     * Leaves every String null and every int 0.
     */
    public SendMessage() {
        super();
    }

    /**
     * voices comes before imgs in the parameter list but is assigned after it; since all three
     * media values are Strings, passing them in the wrong order still compiles.
     */
    public SendMessage(int objType, String objTypeGuids, String objGuids, String userGuid, int roleType, String schGuid, String content, String voices, String imgs, String videos, int isReservation, String sendTime) {
        this.objType = objType;
        this.objTypeGuids = objTypeGuids;
        this.objGuids = objGuids;
        this.userGuid = userGuid;
        this.roleType = roleType;
        this.schGuid = schGuid;
        this.content = content;
        this.imgs = imgs;
        this.videos = videos;
        this.voices = voices;
        this.isReservation = isReservation;
        this.sendTime = sendTime;
    }

    public int getObjType() {
        return objType;
    }
    public void setObjType(int objType) {
        this.objType = objType;
    }

    private String objTypeGuids;
    public String getObjTypeGuids() {
        return objTypeGuids;
    }
    public void setObjTypeGuids(String objTypeGuids) {
        this.objTypeGuids = objTypeGuids;
    }

    private String objGuids;
    public String getObjGuids() {
        return objGuids;
    }
    public void setObjGuids(String objGuids) {
        this.objGuids = objGuids;
    }

    private String userGuid;
    public String getUserGuid() {
        return userGuid;
    }
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * An int here, while Message keeps roleType as a String, so moving values between them needs
     * converting.
     */
    private int roleType;
    public int getRoleType() {
        return roleType;
    }
    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    private String schGuid;
    public String getSchGuid() {
        return schGuid;
    }
    public void setSchGuid(String schGuid) {
        this.schGuid = schGuid;
    }

    private String content;
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    private String imgs;
    public String getImgs() {
        return imgs;
    }
    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    private String videos;
    public String getVideos() {
        return videos;
    }
    public void setVideos(String videos) {
        this.videos = videos;
    }

    private String voices;
    public String getVoices() {
        return voices;
    }
    public void setVoices(String voices) {
        this.voices = voices;
    }

    /**
     * Kept apart from sendTime; nothing in this class checks that a time is given when this flag
     * is set.
     */
    private int isReservation;
    public int getIsReservation() {
        return isReservation;
    }
    public void setIsReservation(int isReservation) {
        this.isReservation = isReservation;
    }

    private String sendTime;
    public String getSendTime() {
        return sendTime;
    }
    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Not a constructor parameter, so it can only be set through setIsEmergency.
     */
    private int isEmergency;

    public int getIsEmergency() {
        return isEmergency;
    }

    public void setIsEmergency(int isEmergency) {
        this.isEmergency = isEmergency;
    }
}
