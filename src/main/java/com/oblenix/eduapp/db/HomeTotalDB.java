/*
 * Caches HomeTotal records in the homeTotal table: insert writes one record, delete clears the
 * whole table, and getAll reads every row back into HomeTotal objects. Writes print and swallow
 * exceptions; getAll lets them propagate.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.HomeTotal;

import java.util.ArrayList;
import java.util.List;

public class HomeTotalDB {
	private SQLiteDatabase db;
	private DBHelper helper;

	public HomeTotalDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	// 插入
	public void insert(HomeTotal t) {
		try {
			// With REPLACE, SQLite drops any row clashing on a uniqueness constraint first, so
			// saving a record again raises no error.
			db.execSQL(
					"replace into homeTotal (guid,content,prtGuid,prtName,time,title,firstImg) values (?,?,?,?,?,?,?)",
					new Object[] { t.getGuid(), t.getContent(),
							t.getPrtGuid(), t.getPrtName(), t.getTime(),
							t.getTitle(), t.getFirstImg() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除
	public void delete() {
		try {
			db.execSQL("delete from homeTotal");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询
	public List<HomeTotal> getAll() {
		List<HomeTotal> list = new ArrayList<HomeTotal>();
		Cursor c = db.rawQuery("select * from homeTotal", null);
		while (c.moveToNext()) {
			String guid = c.getString(c.getColumnIndex("guid"));
			String content = c.getString(c.getColumnIndex("content"));
			String prtGuid = c.getString(c.getColumnIndex("prtGuid"));
			String prtName = c.getString(c.getColumnIndex("prtName"));
			String time = c.getString(c.getColumnIndex("time"));
			String title = c.getString(c.getColumnIndex("title"));
			String firstImg = c.getString(c.getColumnIndex("firstImg"));
			// The constructor takes content before guid, unlike the column order used in insert;
			// keep this argument order when editing.
			HomeTotal homeTotal = new HomeTotal(content, guid, prtGuid,
					prtName, time, title,firstImg);
			list.add(homeTotal);
		}
		c.close();
		return list;
	}
}
