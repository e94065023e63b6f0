/*
 * Public fields for one contact row. role also marks header rows with -1, so one list of Contact
 * can mix headers and people.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class Contact implements Serializable {
    private static final long serialVersionUID = -8466723503894985116L;
    public String name;
    public String tel;
    public String headUrl;
    public String guid;
    public int isOnline;//在线状态 1：在线，0：离线
    public int role;//-1：表头，2：老师，1：家长
}
