package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 我在本班级的信息
 */
public class MyClassListInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * myClassListInfo_Name
	 * 在本班级的姓名
	 * myClassListInfo_Guid
	 * 在本班级的Guid
	 */
	private String MyClassListInfo_Name;
	private String MyClassListInfo_Guid;

	/**
	 * Leaves both the name and the GUID null.
	 */
	public MyClassListInfo() {
		super();
	}

	/**
	 * The name comes first and the GUID second. Both are Strings, so passing them reversed still
	 * compiles.
	 */
	public MyClassListInfo(String myClassListInfo_Name, String myClassListInfo_Guid) {
		super();
		MyClassListInfo_Name = myClassListInfo_Name;
		MyClassListInfo_Guid = myClassListInfo_Guid;
	}

	public String getMyClassListInfo_Name() {
		return MyClassListInfo_Name;
	}

	public void setMyClassListInfo_Name(String myClassListInfo_Name) {
		MyClassListInfo_Name = myClassListInfo_Name;
	}

	public String getMyClassListInfo_Guid() {
		return MyClassListInfo_Guid;
	}

	public void setMyClassListInfo_Guid(String myClassListInfo_Guid) {
		MyClassListInfo_Guid = myClassListInfo_Guid;
	}

}
