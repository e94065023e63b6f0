/*
 * Query key for one conversation window. It holds the caller's guid, the sender and target guids,
 * and a begin and end time flag, read and changed through getters and setters. There is no no-arg
 * constructor, so every object is built through the five-argument one.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class SessionEndTime implements Cloneable,Serializable {
    private String sendUserGuid;

    private String targetUserGuid;

    /**
     * The arguments run userGuid, sendUserGuid, targetUserGuid, flagBeginTime, flagEndTime; all
     * are Strings, so swapping the two times still compiles and silently reverses the window.
     */
    public SessionEndTime(String userGuid, String sendUserGuid, String targetUserGuid, String flagBeginTime, String flagEndTime) {
        this.userGuid = userGuid;
        this.sendUserGuid = sendUserGuid;
        this.targetUserGuid = targetUserGuid;
        this.flagEndTime = flagEndTime;
        this.flagBeginTime = flagBeginTime;
    }

    public String getSendUserGuid() {
        return sendUserGuid;
    }

    public void setSendUserGuid(String sendUserGuid) {
        this.sendUserGuid = sendUserGuid;
    }

    public String getTargetUserGuid() {
        return targetUserGuid;
    }

    public void setTargetUserGuid(String targetUserGuid) {
        this.targetUserGuid = targetUserGuid;
    }

    private String flagEndTime;
    public String getFlagEndTime() {
        return flagEndTime;
    }
    public void setFlagEndTime(String flagEndTime) {
        this.flagEndTime = flagEndTime;
    }

    private String flagBeginTime;
    public String getFlagBeginTime() {
        return flagBeginTime;
    }
    public void setFlagBeginTime(String flagBeginTime) {
        this.flagBeginTime = flagBeginTime;
    }

    private String userGuid;
    public String getUserGuid() {
        return userGuid;
    }
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * Fixed at 1L, so serialized objects stay readable only while field changes keep the format
     * compatible.
     */
    private static final long serialVersionUID = 1L;

}
