/*
 * Contract for fetching one page of notice articles as a list.
 */
package com.oblenix.eduapp.dao;

import com.oblenix.eduapp.entity.Articles;

import java.util.List;

/**通知公告接口
 *
 */
public interface ArticlesDao {
    public List<Articles> parseJSON(String ServiceUrl,String Guid,int PageIndex,int PageSize);
}
