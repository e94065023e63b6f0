/*
 * Caches MyInbox messages in the inbox table: insertMyInbox writes one with REPLACE, delete
 * empties the table, deleteBy removes rows with a given guid, and getAll rebuilds all rows. Write
 * failures are printed and swallowed; getAll does not catch.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.MyInbox;

import java.util.ArrayList;
import java.util.List;

public class MyInboxDB {
	private SQLiteDatabase db;
	private DBHelper helper;

	public MyInboxDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	// 插入
	public void insertMyInbox(MyInbox t) {
		try {
			// With REPLACE, SQLite removes a row clashing on a uniqueness constraint before
			// inserting, so saving the same message again raises no error.
			db.execSQL(
					"replace into inbox (guid,backTime,sendTime,backContent,sendContent,sendName,comType,isReciveRead) values (?,?,?,?,?,?,?,?)",
					new Object[] { t.getGuid(), t.getBackTime(),
							t.getSendTime(), t.getBackContent(),
							t.getSendContent(), t.getSendName(),
							t.getComType(), t.getIsReciveRead() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除
	public void delete() {
		try {
			db.execSQL("delete from inbox");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from inbox where guid = ?",
					new Object[] { guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询
	public List<MyInbox> getAll() {
		List<MyInbox> list = new ArrayList<MyInbox>();
		Cursor c = db.rawQuery("select * from inbox", null);
		while (c.moveToNext()) {
			String guid = c.getString(c.getColumnIndex("guid"));
			String backTime = c.getString(c.getColumnIndex("backTime"));
			String sendTime = c.getString(c.getColumnIndex("sendTime"));
			String backContent = c.getString(c.getColumnIndex("backContent"));
			String sendContent = c.getString(c.getColumnIndex("sendContent"));
			String sendName = c.getString(c.getColumnIndex("sendName"));
			// comType and isReciveRead are the only columns read as ints; the other six are read
			// as strings.
			int comType = c.getInt(c.getColumnIndex("comType"));
			int isReciveRead = c.getInt(c.getColumnIndex("isReciveRead"));
			MyInbox myInbox = new MyInbox(guid, backTime, sendTime,
					backContent, sendContent, sendName, comType, isReciveRead);
			list.add(myInbox);
		}
		c.close();
		return list;
	}
}
