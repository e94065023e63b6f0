/*
 * Plain public fields for one order. Nothing is defaulted, so the strings start null and cardType
 * starts at 0 until assigned.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 *打印的订单实体
 */
public class AddOrder implements Serializable {
    private static final long serialVersionUID = 4200928517490054613L;
    public String schGuid;
    public String feeGuid;
    public String userGuid;
    public String headUrl;
    public String rmk;
    public int cardType;
}
