package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so one is computed from the class shape and any field change
 * alters it.
 */
public class SchoolDynamic implements Serializable {
    public String uid;//guid获取不到新闻详情时传uid
    public String guid;


    public String title;//标题
    public String content;//内容
    public int isTable;	//是否图表
    public String imgs;//图片地址1,2,3
    public int menuId;//id ，modelId为51或者55时，传newsId 为50，传menuId为51, 48，传menuId为55
  //校讯通
    public String userGuid;//用户guid
    public String userName;//用户姓名
}
