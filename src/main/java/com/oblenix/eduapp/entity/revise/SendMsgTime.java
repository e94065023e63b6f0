/*
 * Holds a login guid, a type string and a begin and end time flag.
 */
package com.oblenix.eduapp.entity.revise;

public class SendMsgTime {
    public String loginGuid;

    public String type;

    public String flagBeginTime;

    public String flagEndTime;
    /**
     * Leaves all four fields null.
     */
    public SendMsgTime(){

    }
    public SendMsgTime(String loginGuid, String type, String flagBeginTime, String flagEndTime) {
        this.loginGuid = loginGuid;
        this.type = type;
        this.flagBeginTime = flagBeginTime;
        this.flagEndTime = flagEndTime;
    }
}
