/*
 * Caches teaching plans for each class. insert upserts a plan through replace into, deleteBy drops
 * one plan by guid, delete empties the table, and getAllBy returns the plans stored for one
 * classGuid. Write errors are printed and swallowed, while query errors reach the caller.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.TeachingPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学计划数据库表
 */
public class TeachingPlanDB {
    private DBHelper helper;
    private SQLiteDatabase db;

    public TeachingPlanDB(Context context) {
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }
    public void insert(TeachingPlan teachingPlan) {
        try {
            // replace into overwrites an existing row when the new one conflicts on a unique or
            // primary key, such as guid if the table declares it that way.
            db.execSQL("replace into teachingPlan (guid,title,time,content,isTable,classGuid) values (?,?,?,?,?,?)",
                    new Object[]{teachingPlan.getGuid(), teachingPlan.getTitle(), teachingPlan.getTime(),
                            teachingPlan.getContent(), teachingPlan.getIsTable(), teachingPlan.getClassGuid()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete() {
        try {
            db.execSQL("delete from teachingPlan");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void deleteBy(String guid){
        try {
            db.execSQL("delete from teachingPlan where guid = ?",new Object[]{guid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public List<TeachingPlan> getAllBy(String claGuid) {
        List<TeachingPlan> list = new ArrayList<>();
        // A null claGuid matches no row, giving an empty list. The query has no order by clause,
        // so the list order is not set by it.
        Cursor c = db.rawQuery("select * from teachingPlan where classGuid = ?", new String[]{claGuid});
        while (c.moveToNext()) {
            String title = c.getString(c.getColumnIndex("title"));
            String time = c.getString(c.getColumnIndex("time"));
            String content = c.getString(c.getColumnIndex("content"));
            String guid = c.getString(c.getColumnIndex("guid"));
            String isTable = c.getString(c.getColumnIndex("isTable"));
            String classGuid = c.getString(c.getColumnIndex("classGuid"));

            // The constructor takes title, time, guid, content, which differs from both the insert
            // column list and SchoolNews. All of these are strings, so swapping guid and content
            // would not be caught by the compiler.
            TeachingPlan teachingPlan = new TeachingPlan(title, time, guid, content, isTable, classGuid);
            list.add(teachingPlan);
        }
        c.close();
        return list;
    }
}
