/*
 * Public fields for one homework item. homeworkRead is text such as 1/21 rather than a number, so
 * callers that need the read and total counts must parse them out of it.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class HomeWork implements Serializable {
    public String guid;
    public String content;
    public String imgs;
    public int isRead;///0：未查看，1： 已查看，5：免回执
    public String updateTimeStr;
    public String clsGuid;
    public String author;
    public String authorGuid;
    public String thumbImgs;
    public int type;//1:语音0：文字
    public String uid;
    public String homeworkRead;///]阅读人数,1/21
    public String newImgs;//:图片地址new
}
