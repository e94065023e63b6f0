/*
 * Fetches one page of notice articles over the network, maps the reply's Rows array to Articles
 * objects and stores the reply's Total in the shared static Constant.Num. A separate static helper
 * fetches one item's content field by link. Both methods log JSON errors instead of throwing them.
 */
package com.oblenix.eduapp.dao.Impl;

import android.util.Log;

import com.oblenix.eduapp.dao.ArticlesDao;
import com.oblenix.eduapp.entity.Articles;
import com.oblenix.eduapp.network.ConnServer;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**通知公告实现类
 *
 */
public class ArticlesDaoImpl implements ArticlesDao{
    List<Articles> articles;
    Articles art;

    @Override
    public List<Articles> parseJSON(String ServiceUrl,String Guid,int PageIndex,int PageSize) {
        // No slash is added between ServiceUrl and Guid, so ServiceUrl must end with one: "base/"
        // + "g1" with page 2 of size 20 gives "base/g1/2/20".
        String url = ServiceUrl+Guid+"/"+PageIndex+"/"+PageSize;
        Log.i("通知公告URL----------------", url);
        String strResult = ConnServer.connServerForResult(url);
        Log.i("通知公告的结果-------------",strResult);
        articles = new ArrayList<Articles>();
        try {
            // Rows is read before Total, so a reply without Rows leaves Constant.Num at its old
            // value; a Total that is not an integer string throws NumberFormatException, which
            // this catch does not handle.
            JSONArray jsonObjs =new JSONObject(strResult).getJSONArray("Rows");
            int num = Integer.parseInt(new JSONObject(strResult).getString("Total"));
            Constant.Num =num;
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
    /**
     * 内容详情，获取返回JSON中的content字段
     */
    public static String getHtmlCode(String link){
        String strResult = ConnServer.connServerForResult(link);
        // Stays null when the reply is not a JSON object or has no content key.
        String code = null;
        try {
            JSONObject jo = new JSONObject(strResult);
            code = jo.getString("content");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

}
