/*
 * Carries one red packet's details as nine String fields and three int fields. An instance is
 * either built empty by the no-argument constructor and filled through setters, or set in one call
 * by the twelve-argument constructor. Getters and setters only store and return values, with no
 * checks or conversion.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

//红包详情实体类
public class RedPacket implements Cloneable,Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * eGuids, ePoints and eNames are each a single string, and nothing here splits them, so any
	 * per-entry format and matching between the three is left to the code that builds and reads
	 * them.
	 */
	private String guid,name,begTime,endTime,eGuids,ePoints,eNames,remark,actionType;
	/**
	 * On an instance from the no-argument constructor, these three ints are 0 and every string is
	 * null until set.
	 */
	private int isOver,reciveType,envelopsType;//红包类型,默认为未点开
	
	public RedPacket() {
        super();
	}

	/**
	 * Parameter order differs from field order: isOver comes third, between begTime and endTime,
	 * and envelopsType comes last. Several neighbours share a type, so a swapped argument still
	 * compiles.
	 */
	public RedPacket(String guid, String name,String begTime, int isOver,String endTime,int reciveType,String actionType,String eGuids,String ePoints,String eNames,String remark,int envelopsType) {
        super();
        this.guid = guid;
        this.name=name;
        this.begTime = begTime;
        this.isOver=isOver;
        this.endTime = endTime;
        this.reciveType=reciveType;
        this.actionType = actionType;
        this.eGuids=eGuids;  
        this.ePoints = ePoints;
        this.eNames = eNames;
        this.remark = remark;
        this.envelopsType = envelopsType;
    }
	
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBegTime() {
		return begTime;
	}
	public void setBegTime(String begTime) {
		this.begTime = begTime;
	}
	
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String geteGuids() {
		return eGuids;
	}

	public void seteGuids(String eGuids) {
		this.eGuids = eGuids;
	}

	public String getePoints() {
		return ePoints;
	}

	public void setePoints(String ePoints) {
		this.ePoints = ePoints;
	}

	public String geteNames() {
		return eNames;
	}

	public void seteNames(String eNames) {
		this.eNames = eNames;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getIsOver() {
		return isOver;
	}

	public void setIsOver(int isOver) {
		this.isOver = isOver;
	}
	
	public int getReciveType() {
		return reciveType;
	}

	public void setReciveType(int reciveType) {
		this.reciveType = reciveType;
	}
	
	public int getEnvelopsType() {
		return envelopsType;
	}

	public void setEnvelopsType(int envelopsType) {
		this.envelopsType = envelopsType;
	}
}
