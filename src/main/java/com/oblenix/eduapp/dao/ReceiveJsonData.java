/*
 * Contract for fetching paged class fun posts and class albums; ReceiveJsonDataImp also stores
 * each reply's total count in Constant.Num.
 */
package com.oblenix.eduapp.dao;

import com.oblenix.eduapp.entity.ChildrenFun;
import com.oblenix.eduapp.entity.ClassAlbum;

import java.util.List;

/** 儿童趣事(班级趣事)、班级相册
 *
 */
public interface ReceiveJsonData {
    public List<ChildrenFun> parseJSON(String pGuid, String ClassGuid, String UserGuid, int RoleType, int pageIndex, int pageSize);
    public List<ClassAlbum> praseJOSN(String ClassGuid, String UserGuid, int RoleType, int PageIndex, int PageSize);
}
