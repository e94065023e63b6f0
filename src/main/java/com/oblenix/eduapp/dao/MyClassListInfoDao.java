/*
 * Contract for turning a class list JSON reply into entries.
 */
package com.oblenix.eduapp.dao;

import com.oblenix.eduapp.entity.MyClassListInfo;

import java.util.List;

/** 班级列表
 *
 */
public interface MyClassListInfoDao {
    public List<MyClassListInfo> parseJSON(String Result);
}
