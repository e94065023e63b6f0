/*
 * Public fields for one bound card. All strings start null and both int states start at 0, which
 * the field comments list as failed and not connected.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 *打印卡的实体
 */
public class Card implements Serializable {
    private static final long serialVersionUID = 3771511453638557504L;
    public String guid;
    public String CardNo;//校园卡卡号
    public String fname;
    public String prtGuid;
    public String No;
    public String url;//头像地址
    public String bindTimeStr;
    public int saveFlag;//远程保存状态：1：保存成功，0：失败
    public int akState;//状态0:没连接，1：已连接
}
