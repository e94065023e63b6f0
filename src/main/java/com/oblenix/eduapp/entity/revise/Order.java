/*
 * Serializable order record: fee item name and price, order number, payment action code, pay time,
 * paid flag and remark.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {

    private static final long serialVersionUID = -6592863328030525465L;
    /**
     * 收费项目名称
     */
    public String feeName;

    /**
     * 收费项目单价
     */
    public String feePrice;

    /**
     * 订单编号
     */
    public String orderNo;

    /**
     * 1:支付宝
     */
    public String action;

    /**
     * 支付时间
     */
    public String actionDateStr;

    /**
     * 是否支付
     */
    public int isPay;

    /**
     * 备注
     */
    public String rmk;

}
