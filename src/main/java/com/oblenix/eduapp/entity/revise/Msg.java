/*
 * One server page of messages: the time window flags, a total, a day count and the rows in that
 * page.
 */
package com.oblenix.eduapp.entity.revise;

import java.util.ArrayList;

/**
 * 消息
 *
 */
public class Msg {

    public String flagEndTime;
    public String flagBeginTime;

    /**
     * Total and Rows keep their capitalized names.
     */
    public int Total;
    public int days;

    public ArrayList<RowsBean> Rows;

    /**
     * Rows here hold roleType as an int, unlike Message, which keeps it as a String.
     */
    public static class RowsBean {
        public String activityGuid;
        public String content;
        public String imgs;
        public String videos;
        public String voices;
        public String sendTimeStr;
        public String headurl;
        public String userName;
        public String userGuid;
        public String reciveUserGuid;
        public String rmk;
        public int roleType;
        public int unReadTotal;
    }
}
