/*
 * Caches today's recommendation entries in the todayRecommend SQLite table. The constructor takes
 * a writable handle from the shared DBHelper instance. insert adds or replaces one row, delete
 * empties the whole table, and getAll maps every row back to a TodayRecommend. The write methods
 * print and swallow exceptions, while getAll lets query errors propagate.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.TodayRecommend;

import java.util.ArrayList;
import java.util.List;

/**
 * - 作用　　：DB_今日推荐
 */
public class TodayRecommendDB {

    private DBHelper helper;
    private SQLiteDatabase db;

    public TodayRecommendDB(Context context){
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    // 新增一条数据
    public void insert(TodayRecommend todayRecommend) {
        try {
            // A row that clashes with a unique key on the table is replaced; otherwise a new row
            // is added. The getter order must match the column list exactly.
            db.execSQL("replace into todayRecommend (guid,title,time,content,firstImg) values (?,?,?,?,?)",
                    new Object[] {
                            todayRecommend.getGuid(),
                            todayRecommend.getTitle(),
                            todayRecommend.getTime(),
                            todayRecommend.getContent(),
                            todayRecommend.getFirstImg()
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 清空全部数据
    public void delete() {
        try {
            db.execSQL("delete from todayRecommend");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<TodayRecommend> getAll() {
        List<TodayRecommend> tRecommends = new ArrayList<>();
        // There is no WHERE or ORDER BY, so every row is returned in whatever order SQLite yields.
        Cursor cursor = db.rawQuery("select * from todayRecommend", null);
        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String guid = cursor.getString(cursor.getColumnIndex("guid"));
            String firstImg = cursor.getString(cursor.getColumnIndex("firstImg"));

            // Arguments go in as title, time, content, guid, firstImg, an order unlike insert's
            // column list, so changing either means checking it against the TodayRecommend
            // constructor.
            TodayRecommend todayRecommend = new TodayRecommend(title, time, content, guid, firstImg);
            tRecommends.add(todayRecommend);
        }
        // An empty table gives an empty list.
        cursor.close();

        return tRecommends;
    }
}
