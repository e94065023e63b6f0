/*
 * Public fields for one person in a group list. Every int starts at 0, which per the field
 * comments means sms off, offline and not selected.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class ChildNew implements Serializable {
    private static final long serialVersionUID = -2297839880768134039L;
    public String guid;
    public String name;
    public String tel;
    public String headUrl;
    public int tellength;
    public int sms;//短信提醒 ：1：开，0：关
    public int isInstall;//是否安装了客户端
    public int isOnline;//教师是否在线 ：1：在线，0：离线
    public int isEdit;//选中状态:1：选中，0：未选中
}
