/*
 * Holds one string, empty by default, that toString returns unchanged.
 */
package com.oblenix.eduapp.view;

/**
 * 自定义对象
 * 
 */
public class CustemObject
{

	public String data = "";
	
	public CustemObject()
	{
	}

	@Override
	public String toString()
	{
		return data;
	}
}
