/*
 * Caches school news items in a local table. insert upserts according to the table's conflict
 * rules, deleteBy removes one item by guid, delete clears all items, and getAll rebuilds every
 * stored item as a SchoolNews. Write errors are printed and swallowed, while read errors reach the
 * caller.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.SchoolNews;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校新闻数据库表
 */
public class SchoolNewsDB {

    private DBHelper helper;
    private SQLiteDatabase db;

    public SchoolNewsDB(Context context) {
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    public void insert(SchoolNews schoolNews) {
        try {
            // replace into deletes any row that conflicts on a unique or primary key before
            // inserting. So saving an item whose guid is already stored updates it, provided guid
            // is such a key.
            db.execSQL("replace into schoolNews (guid,title,time,content,isTable,firstImg) values (?,?,?,?,?,?)",
                    new Object[]{schoolNews.getGuid(), schoolNews.getTitle(), schoolNews.getTime(),
                            schoolNews.getContent(), schoolNews.getIsTable(), schoolNews.getFirstImg()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete() {
        try {
            db.execSQL("delete from schoolNews");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteBy(String guid){
        try {
            db.execSQL("delete from schoolNews where guid = ?",new Object[]{guid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<SchoolNews> getAll() {

        List<SchoolNews> list = new ArrayList<>();
        // The query has no order by clause, so the list order is not set by it.
        Cursor c = db.rawQuery("select * from schoolNews", null);
        while (c.moveToNext()) {
            String title = c.getString(c.getColumnIndex("title"));
            String time = c.getString(c.getColumnIndex("time"));
            String content = c.getString(c.getColumnIndex("content"));
            String guid = c.getString(c.getColumnIndex("guid"));
            String isTable = c.getString(c.getColumnIndex("isTable"));
            String firstImg = c.getString(c.getColumnIndex("firstImg"));
            // The constructor order is title, time, content, guid, isTable, firstImg, which
            // differs from the column order in insert. All six are strings, so a swap would not be
            // caught by the compiler.
            SchoolNews schoolNews =  new SchoolNews(title,time,content,guid,isTable,firstImg);
            list.add(schoolNews);
        }
        c.close();
        return list;
    }


}
