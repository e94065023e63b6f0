/*
 * Serializable record of one card check: the card name, a photo string, the check type code and
 * the check time as text, all held in public fields.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 面检卡信息
 *
 */
public class Mjk implements Serializable {
    private static final long serialVersionUID = 8604189847529608299L;
    /**
     * 卡名
     */
    public String macName;

    /**
     * 卡照片
     */
    public String imgs;
    /**
     * 检卡类型
     */
    public int chkType;

    /**
     * 检卡时间
     */
    public String chkTimeStr;
}
