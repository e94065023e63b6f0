/*
 * Turns an already fetched JSON reply, a bare array of objects with name and guid, into
 * MyClassListInfo entries; no network call or total count is involved.
 */
package com.oblenix.eduapp.dao.Impl;

import com.oblenix.eduapp.dao.MyClassListInfoDao;
import com.oblenix.eduapp.entity.MyClassListInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 班级列表接口实现
 *
 */
public class MyClassListInfoDaoImpl implements MyClassListInfoDao {
    List<MyClassListInfo> classList;
    MyClassListInfo classInfo;

    @Override
    public List<MyClassListInfo> parseJSON(String Result) {
        classList = new ArrayList<MyClassListInfo>();
        try {
            // The reply must be a top-level array; if it or any row is malformed, the list keeps
            // only the rows parsed before the failure.
            JSONArray jsonArray = new JSONArray(Result);
            for(int i = 0; i<jsonArray.length(); i++){
                classInfo = new MyClassListInfo();
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                classInfo.setMyClassListInfo_Name(jsonObj.getString("name"));
                classInfo.setMyClassListInfo_Guid(jsonObj.getString("guid"));
                classList.add(classInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return classList;
    }
}
