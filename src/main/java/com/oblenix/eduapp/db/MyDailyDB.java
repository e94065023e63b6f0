/*
 * Caches MyDaily records in the mydaily table. insertMyDaily writes one record with REPLACE,
 * delete clears the table, deleteBy removes rows with one guid, and getAll rebuilds every row as a
 * MyDaily. Writes print and swallow exceptions; getAll does not catch.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.MyDaily;

import java.util.ArrayList;
import java.util.List;

public class MyDailyDB {
	private SQLiteDatabase db;
	private DBHelper helper;

	public MyDailyDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	// 插入
	public void insertMyDaily(MyDaily t) {
		try {
			// The limit value is stored in the column mlimit; getAll reads it back from mlimit
			// into the constructor's limit argument.
			db.execSQL(
					"replace into mydaily (guid,title,type,time,fullTime,contentSub,typeGuid,prtGuid,reviewTimes,isHtml,mlimit,firstImg) values (?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { t.getGuid(), t.getTitle(), t.getType(),
							t.getTime(), t.getFullTime(), t.getContentSub(),
							t.getTypeGuid(), t.getPrtGuid(),
							t.getReviewTimes(), t.getIsHtml(), t.getLimit(),
							t.getFirstImg() });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 删除
	public void delete() {
		try {
			db.execSQL("delete from mydaily");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 删除
	public void deleteBy(String guid) {
		try {
			// A guid matching no row deletes nothing; a null guid matches nothing, because SQL
			// equality with NULL is never true.
			db.execSQL("delete from mydaily where guid = ?",
					new Object[] { guid });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 查询
	public List<MyDaily> getAll() {
		List<MyDaily> list = new ArrayList<MyDaily>();
		Cursor c = db.rawQuery("select * from mydaily", null);
		while (c.moveToNext()) {
			String title = c.getString(c.getColumnIndex("title"));
			String type = c.getString(c.getColumnIndex("type"));
			String time = c.getString(c.getColumnIndex("time"));
			String fullTime = c.getString(c.getColumnIndex("fullTime"));
			String contentSub = c.getString(c.getColumnIndex("contentSub"));
			String typeGuid = c.getString(c.getColumnIndex("typeGuid"));
			String guid = c.getString(c.getColumnIndex("guid"));
			String prtGuid = c.getString(c.getColumnIndex("prtGuid"));
			int reviewTimes = c.getInt(c.getColumnIndex("reviewTimes"));
			int isHtml = c.getInt(c.getColumnIndex("isHtml"));
			int limit = c.getInt(c.getColumnIndex("mlimit"));
			String firstImg = c.getString(c.getColumnIndex("firstImg"));
			// Arguments follow the constructor's order, title first and guid seventh, not the
			// column order of the insert.
			MyDaily myDaily = new MyDaily(title, type, time, fullTime,
					contentSub, typeGuid, guid, prtGuid, reviewTimes, isHtml,
					limit,firstImg);
			list.add(myDaily);
		}
		c.close();
		return list;
	}
}
