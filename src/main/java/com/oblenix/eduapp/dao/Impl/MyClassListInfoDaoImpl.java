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
    List<MyClassListInfo> MyClassList;
    MyClassListInfo MyClass;

    @Override
    public List<MyClassListInfo> parseJSON(String Result) {
        // A new list is made on each call, and invalid or non-array input returns it empty.
        MyClassList = new ArrayList<MyClassListInfo>();
        try {
            JSONArray jsonArray = new JSONArray(Result);
            for(int i = 0; i<jsonArray.length(); i++){
                MyClass = new MyClassListInfo();
                // A row missing name or guid stops parsing, and the rows before it are kept.
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                MyClass.setMyClassListInfo_Name(jsonObj.getString("name"));
                MyClass.setMyClassListInfo_Guid(jsonObj.getString("guid"));
                MyClassList.add(MyClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MyClassList;
    }
}
