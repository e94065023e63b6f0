/*
 * Fetches one page of class notices for a role through NetworkTool, maps each row of the reply's
 * Rows array to an Articles object and writes the reply's Total into the shared static
 * Constant.Num for paging.
 */
package com.oblenix.eduapp.dao.Impl;

import android.util.Log;

import com.oblenix.eduapp.dao.MyClassNoticeDao;
import com.oblenix.eduapp.entity.Articles;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyClassNoticeDaoImpl implements MyClassNoticeDao {
    List<Articles> articles;
    Articles art;

    @Override
    public List<Articles> parseJSON(String ServiceUrl, String Guid, int RoleType,int PageIndex, int PageSize) {
        // Segments follow ServiceUrl with no slash in front of Guid: "base/" + "g1", role 2, page
        // 1, size 10 gives "base/g1/2/1/10".
        String Url = ServiceUrl+Guid+"/"+RoleType+"/"+PageIndex+"/"+PageSize;
        String strResult = NetworkTool.getJsonData(Url);
        Log.i("GetClassNoticeUrl----------------", Url);
        articles = new ArrayList<Articles>();
        try {
            JSONArray jsonObjs =new JSONObject(strResult).getJSONArray("Rows");
            int num = Integer.parseInt(new JSONObject(strResult).getString("Total"));
            Constant.Num =num;

            // A row lacking any of the five keys throws JSONException and ends the loop; the
            // caller then gets the earlier rows while Constant.Num already holds the full Total.
            for(int i = 0; i<jsonObjs.length(); i++){
                art = new Articles();
                JSONObject  jsonObj = jsonObjs.getJSONObject(i);
                art.setTime(DateFormatUtil.parseDate(jsonObj.getString("time")));
                art.setContent(jsonObj.getString("content"));
                art.setTitle(jsonObj.getString("title"));
                art.setGuid(jsonObj.getString("guid"));
                art.setIsTable(jsonObj.getString("isTable"));
                articles.add(art);
            }
        } catch (JSONException e) {
            Log.e("Exp","Jsons parse error !");
            e.printStackTrace();
        }
        return articles;
    }
}
