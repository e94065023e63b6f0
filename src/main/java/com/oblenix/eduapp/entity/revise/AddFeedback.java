/*
 * Public fields for one feedback submission. imgs and videos start as empty strings rather than
 * null, so a submission without media still carries both fields.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 *意见反馈提交的数据实体
 */
public class AddFeedback implements Serializable {
    private static final long serialVersionUID = 3454209353575001744L;
    public String guid;
    public String version;
    public String deviceversion;
    public String device;
    public String title;//标题
    public String content;//内容
    public String imgs = "";
    public String videos = "";
}
