/*
 * Holds one sent message as seven String fields and three int fields. The single ten-argument
 * constructor fills them, and getters and setters then read or replace them one at a time. No
 * method checks, trims or converts a value, so null strings and any int pass straight through.
 * Times are kept as strings, and nothing here ties sendTime to unFormatSendTime, so a caller that
 * changes one must set the other itself if the two are to stay in step.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 已发送的消息
 *
 */
public class MySentMsg implements Cloneable,Serializable{
	      	
		    /**
		     * The UID is fixed, so adding or removing a field does not by itself make earlier
		     * serialized instances unreadable, while changing this value does.
		     */
		    private static final long serialVersionUID = 1L;
		    private String guid,content,isReserve,sendUserName,createTime,sendTime,unFormatSendTime;
		    private int recTotal,isAllowChange,qianminglength;

		    /**
		     * The three ints come last, after
		     * unFormatSendTime. Callers pass arguments by position, so swapping two same-typed
		     * arguments still compiles.
		     */
		    public MySentMsg(String guid, String content,String isReserve,String sendUserName,String createTime,String sendTime, String unFormatSendTime,int recTotal,int isAllowChange,int qianminglength) {
		        super();
		        // There is no no-argument constructor, so every instance starts from this full set
		        // of values and there is no empty MySentMsg to fill through setters.
		        this.guid = guid;
		        this.content = content;
		        this.isReserve = isReserve;
		        this.sendUserName=sendUserName;
		        this.createTime=createTime;
		        this.sendTime = sendTime;
		        this.unFormatSendTime = unFormatSendTime;
		        this.recTotal = recTotal;
		        this.isAllowChange=isAllowChange;
		        this.qianminglength=qianminglength;
		    }
		    
		    public String getContent() {
		        return content;
		    }
		    public void setContent(String content) {
		        this.content = content;
		    }
		    
		    public String getIsReserve() {
		        return isReserve;
		    }
		    public void setIsReserve(String isReserve) {
		        this.isReserve = isReserve;
		    }
		    

		    public String getGuid() {
		        return guid;
		    }
		    public void setGuid(String guid) {
		        this.guid = guid;
		    }
		    
		    public int getRecTotal() {
		        return recTotal;
		    }

		    public void setRecTotal(int recTotal) {
		        this.recTotal = recTotal;
		    }

		    public String getSendUserName() {
				return sendUserName;
			}
			public void setSendUserName(String sendUserName) {
				this.sendUserName = sendUserName;
			}
			
			public int getIsAllowChange() {
				return isAllowChange;
			}

			public void setIsAllowChange(int isAllowChange) {
				this.isAllowChange = isAllowChange;
			}
			
			public int getQianminglength() {
				return qianminglength;
			}
			public void setQianminglength(int qianminglength) {
				this.qianminglength = qianminglength;
			}
				
			public String getCreateTime() {
				return createTime;
			}

			public void setCreateTime(String createTime) {
				this.createTime = createTime;
			}
			
			public String getSendTime() {
		        return sendTime;
		    }

		    public void setSendTime(String sendTime) {
		        this.sendTime = sendTime;
		    }

		    public String getUnFormatSendTime() {
		        return unFormatSendTime;
		    }

		    public void setUnFormatSendTime(String unFormatSendTime) {
		        this.unFormatSendTime = unFormatSendTime;
		    }

}
