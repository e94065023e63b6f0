package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * 缴费项目实体
 */
public class PayItem implements Serializable {

    /**
     * 项目guid
     */
    public String guid;

    /**
     * 项目名称
     */
    public String feeName;

    /**
     * 项目金额
     */
    public String feePrice;

    /**
     * 是否需要在线支付
     */
    public int isNeedHead;

    /**
     * 支付卡种类型
     */
    public int cardTypes;

    /**
     * 费用类型(0 公共经费/1一卡通劵)
     */
    public int feeType;

}
