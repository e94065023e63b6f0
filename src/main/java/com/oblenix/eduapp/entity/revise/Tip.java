/*
 * Serializable tip with guid, text, a type code and begin and end dates held as text.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

public class Tip implements Serializable {
    public String guid;

    /**
     * 内容
     */
    public String content;

    /**
     * 类型
     */
    public int type;

    /**
     * 开始日期
     */
    public String beginTimeStr;

    /**
     * 结束日期
     */
    public String endTimeStr;
}
