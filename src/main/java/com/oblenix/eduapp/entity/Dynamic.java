/*
 * Serializable record of one class activity-feed entry, holding thirteen public String fields.
 * They can be filled by the full constructor, by setters, or by direct field access. The field
 * comment describes how objUser, objName, objContent and albumGuid change meaning with optType. No
 * method here reads or interprets optType.
 */
package com.oblenix.eduapp.entity;

import java.io.Serializable;

/**
 * 班级动态
 */
public class Dynamic implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances be read after compatible class changes.
     * Changing it makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * guid动态GUID
     * userGuid用户GUID
     * optName操作人姓名，为空则匿名
     * headUrl用户头像地址
     * optType操作类型
     * 1、评论-对别人评论
     * 2、评论-别人的内容的评论
     * 3、赞-别人的内容
     * 4、转发网盘文件
     * 5、发布内容
     * 6、宝贝（专辑）-别人发布的
     * 7、上传照片(到我的空间)
     * 8、专辑（照片）赞
     * 9、专辑（照片）评论
     * addTime
     * 动态产生时间
     * content
     * 操作内容
     * objUser：对象用户guid操作类型为1,3时
     * 动态的发布人或是发布人的guid；
     * 操作类型为2时
     * 评论人的guid
     * objName：对象名为动态的发布人或是发布人；
     * 操作类型为2时
     * 评论人
     * objGuid：动态所属的父id；若是专辑动态，则是专辑guid
     * objContent：操作类型为1,2时，对象内容，比如1时为定时器发布的信息或是某人某专辑中感悟的内容，2时为评论内容；
     * 操作类型为8、9时，objContent为专辑照片的guid；
     * albumGuid：操作类型为8、9时，为专辑guid；
     * albumName：操作类型为8、9时，为专辑名称
     */
    public String guid;
    public String userGuid;
    public String optName;
    public String headUrl;
    /**
     * Numeric codes are kept as text, so a check must compare strings, e.g. "5".equals(optType),
     * not an int.
     */
    public String optType;
    /**
     * Stored as given, with no date format enforced.
     */
    public String addTime;
    public String content;
    public String objUser;
    public String objName;
    public String objGuid;
    public String objContent;
    public String albumGuid;
    public String albumName;

    /**
     * Leaves every field null; the public fields can then be assigned directly without the
     * setters.
     */
    public Dynamic() {

    }

    /**
     * Thirteen String parameters in a row, so arguments passed in the wrong position compile
     * without error. Follow the field order exactly.
     */
    public Dynamic(String guid, String userGuid, String optName, String headUrl, String optType, String addTime, String content, String objUser, String objName, String objGuid, String objContent, String albumGuid, String albumName) {
        this.guid = guid;
        this.userGuid = userGuid;
        this.optName = optName;
        this.headUrl = headUrl;
        this.optType = optType;
        this.addTime = addTime;
        this.content = content;
        this.objUser = objUser;
        this.objName = objName;
        this.objGuid = objGuid;
        this.objContent = objContent;
        this.albumGuid = albumGuid;
        this.albumName = albumName;
    }

    /**
     * Because the fields are public, these accessors are just one of two equal ways to reach them,
     * and they add no checks.
     */
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getOptName() {
        return optName;
    }

    public void setOptName(String optName) {
        this.optName = optName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getOptType() {
        return optType;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getObjUser() {
        return objUser;
    }

    public void setObjUser(String objUser) {
        this.objUser = objUser;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getObjGuid() {
        return objGuid;
    }

    public void setObjGuid(String objGuid) {
        this.objGuid = objGuid;
    }

    public String getObjContent() {
        return objContent;
    }

    public void setObjContent(String objContent) {
        this.objContent = objContent;
    }

    public String getAlbumGuid() {
        return albumGuid;
    }

    public void setAlbumGuid(String albumGuid) {
        this.albumGuid = albumGuid;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }
}
