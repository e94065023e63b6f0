/*
 * Pair of an end-time flag and a user guid. The fields are public and also have getters and
 * setters.
 */
package com.oblenix.eduapp.entity.revise;

public class MsgReceive {
    public String flagEndTime;
    public String getFlagEndTime() {
        return flagEndTime;
    }
    public void setFlagEndTime(String flagEndTime) {
        this.flagEndTime = flagEndTime;
    }

    public MsgReceive(String flagEndTime, String userGuid) {
        this.flagEndTime = flagEndTime;
        this.userGuid = userGuid;
    }

    /**
     * Leaves flagEndTime and userGuid null.
     */
    public MsgReceive() {
    }

    public String getUserGuid() {
        return userGuid;
    }
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String userGuid;
}
