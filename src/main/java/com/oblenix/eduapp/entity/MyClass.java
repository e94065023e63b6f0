/*
 * Serializable pair of a class GUID and class name, with public fields plus getters and setters.
 * It declares Cloneable but does not override clone.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

public class MyClass implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	public String classGuid;
	public String className;

	public MyClass() {
		super();
	}

	public MyClass(String classGuid, String className) {
		super();
		this.classGuid = classGuid;
		this.className = className;
	}

	public String getClassGuid() {
		return classGuid;
	}

	public void setClassGuid(String classGuid) {
		this.classGuid = classGuid;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
