/*
 * Caches MyOutbox messages in the outbox table with the same pattern as the inbox: REPLACE insert,
 * full delete, delete by guid and a getAll that rebuilds every row. Writes print and swallow
 * exceptions; getAll lets them propagate.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.MyOutbox;

import java.util.ArrayList;
import java.util.List;

public class MyOutboxDB {
	private SQLiteDatabase db;
	private DBHelper helper;

	public MyOutboxDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	// 插入
	public void insertMyOutbox(MyOutbox t) {
		try {
			// Unlike the inbox table, these rows hold isSendRead and reciveName instead of
			// sendName, comType and isReciveRead.
			db.execSQL(
					"replace into outbox (guid,backTime,sendTime,backContent,sendContent,isSendRead,reciveName) values (?,?,?,?,?,?,?)",
					new Object[] { t.getGuid(), t.getBackTime(),
							t.getSendTime(), t.getBackContent(),
							t.getSendContent(), t.getIsSendRead(),
							t.getReciveName() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除
	public void delete() {
		try {
			db.execSQL("delete from outbox");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除
	public void deleteBy(String guid) {
		try {
			// Deletes every row with this guid; no match is not an error.
			db.execSQL("delete from outbox where guid = ?",
					new Object[] { guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询
	public List<MyOutbox> getAll() {
		List<MyOutbox> list = new ArrayList<MyOutbox>();
		Cursor c = db.rawQuery("select * from outbox", null);
		while (c.moveToNext()) {
			String guid = c.getString(c.getColumnIndex("guid"));
			String backTime = c.getString(c.getColumnIndex("backTime"));
			String sendTime = c.getString(c.getColumnIndex("sendTime"));
			String backContent = c.getString(c.getColumnIndex("backContent"));
			String sendContent = c.getString(c.getColumnIndex("sendContent"));
			int isSendRead = c.getInt(c.getColumnIndex("isSendRead"));
			String reciveName = c.getString(c.getColumnIndex("reciveName"));
			MyOutbox myOutbox = new MyOutbox(guid, backTime, sendTime,
					backContent, sendContent, isSendRead, reciveName);
			list.add(myOutbox);
		}
		c.close();
		return list;
	}
}
