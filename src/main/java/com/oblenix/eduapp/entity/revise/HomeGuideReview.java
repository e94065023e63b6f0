/*
 * Public fields for one review, with its author details and a role type, all unset until assigned.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 	//名师家教数据实体
 */
public class HomeGuideReview implements Serializable
{
	public String userGuid,updateTimeStr,guid,content,userName,headurl;
	public int type;//老师：2   家长：1
}
