/*
 * Holds one school message's content, time, state string, send count and id, with getters and
 * setters that store and return values without checks.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

public class SchoolMessageInfo implements Cloneable,Serializable{
	      	
		    /**
		     * The fixed UID keeps earlier serialized instances readable after compatible field
		     * changes.
		     */
		    private static final long serialVersionUID = 1L;
		    private String schoolMsgContent,schoolMsgTime,schoolMsgState;
		    /**
		     * schoolMsgId is not a constructor parameter, so it stays 0 until setSchoolMsgId is
		     * called.
		     */
		    private int schoolMsgId,sendCount;

		    /**
		     * The argument order differs from field order: the int sendCount sits third, between
		     * schoolMsgTime and schoolMsgState.
		     */
		    public SchoolMessageInfo(String schoolMsgContent,String schoolMsgTime,int sendCount,String schoolMsgState) {
		        super();
		        this.schoolMsgContent = schoolMsgContent;
		        this.schoolMsgTime=schoolMsgTime;
		        this.sendCount=sendCount;
		        this.schoolMsgState=schoolMsgState;
		    }

		    public int getSchoolMsgId() {
		        return schoolMsgId;
		    }
		    public void setSchoolMsgId(int schoolMsgId) {
		        this.schoolMsgId = schoolMsgId;
		    }
		    
		    public String getSchoolMsgContent() {
		        return schoolMsgContent;
		    }

		    public void setSchoolMsgContent(String schoolMsgContent) {
		        this.schoolMsgContent = schoolMsgContent;
		    }
		    public String getSchoolMsgTime() {
		        return schoolMsgTime;
		    }

		    public void setSchoolMsgTime(String schoolMsgTime) {
		        this.schoolMsgTime = schoolMsgTime;
		    }
		    public int getSendCount() {
		        return sendCount;
		    }
		    public void setSendCount(int sendCount) {
		        this.sendCount = sendCount;
		    }
		    public String getSchoolMsgState() {
		        return schoolMsgState;
		    }

		    public void setSchoolMsgState(String schoolMsgState) {
		        this.schoolMsgState = schoolMsgState;
		    }
}
