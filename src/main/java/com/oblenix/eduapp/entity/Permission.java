/*
 * Wraps a single public int, which the constructor sets and any code can overwrite later.
 */
package com.oblenix.eduapp.entity;

public class Permission {
	public int type;
	public Permission(int type)
	{
		this.type =type;
	}
}
