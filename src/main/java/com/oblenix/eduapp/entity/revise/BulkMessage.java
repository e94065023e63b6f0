/*
 * Public fields for one bulk message, with its media addresses, totals, sender details and list
 * selection state.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class BulkMessage implements Serializable {
    private static final long serialVersionUID = -8500572016680043976L;
    public String guid;
    public String content;
    public String type;//类别（0：文本，1：语音，2：图片，3：视频）
    public String voices;//语音地址
    public String imgs;//图片地址
    public String videos;//视频地址
    public String sendTimeStr;
    public int recTotal;//接收总数
    public int readTotal;//阅读总数
    public String username;//接收用户名
    public String userGuid;
    public String headUrl;
    public int group = -1;//是否为 组 -1:非组的数据，0：是组，1：是组内的记录
    /**
     * isGroup is a separate field and is not derived from group, so code that changes one must
     * keep the other consistent itself.
     */
    public boolean isGroup;
    public boolean isChecked;//选中状态
    public boolean isGroupCheck;//组  选中状态
    public int unReadTotal;//未启用功能
    public String loginGuid;//创建该记录的账号
    public String thumbImgs;
}
