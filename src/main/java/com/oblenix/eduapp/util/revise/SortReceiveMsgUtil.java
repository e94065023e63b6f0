/*
 * Orders message rows by sendTimeStr in reverse string order, which is newest first only when
 * every string uses one fixed-width format.
 */
package com.oblenix.eduapp.util.revise;

import com.oblenix.eduapp.entity.revise.Msg;

import java.util.Comparator;

/**
 * 收到的消息排序
 * 
 */
public class SortReceiveMsgUtil implements Comparator {
	@Override
	public int compare(Object mlhs, Object mrhs) {
		Msg.RowsBean lhs = (Msg.RowsBean) mlhs;
		Msg.RowsBean rhs = (Msg.RowsBean) mrhs;
		return rhs.sendTimeStr.compareTo(lhs.sendTimeStr);// 降序排列
	}
}
