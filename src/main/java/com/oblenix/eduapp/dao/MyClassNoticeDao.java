/*
 * Contract for fetching one page of class notices filtered by role type.
 */
package com.oblenix.eduapp.dao;

import com.oblenix.eduapp.entity.Articles;

import java.util.List;

/** 通知公告接口
 *
 */
public interface MyClassNoticeDao {
    public List<Articles> parseJSON(String ServiceUrl, String Guid, int RoleType, int PageIndex, int PageSize);
}
