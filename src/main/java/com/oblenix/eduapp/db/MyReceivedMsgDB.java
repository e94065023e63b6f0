/*
 * Caches MyReceivedMsg entries in the receivedMsg table. insertMyReceivedMsg saves one with
 * REPLACE, delete clears the table, deleteBy removes by guid, updateBy marks one message read, and
 * getAll returns all rows. Writes print and swallow exceptions; getAll does not catch.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.MyReceivedMsg;

import java.util.ArrayList;
import java.util.List;

public class MyReceivedMsgDB {
	private SQLiteDatabase db;
	private DBHelper helper;

	public MyReceivedMsgDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	// 插入
	public void insertMyReceivedMsg(MyReceivedMsg t) {
		try {
			// If the row clashes with an existing one on a uniqueness constraint, SQLite removes
			// the old row first, so the stored isRead becomes the value passed in, even after an
			// earlier updateBy.
			db.execSQL(
					"replace into receivedMsg (guid ,content ,sendUserName ,sendUserGuid ,replyGuid ,sendTime ,isRead ,sendRoleType,sendSource) values (?,?,?,?,?,?,?,?,?)",
					new Object[] { t.getGuid(), t.getContent(),
							t.getSendUserName(), t.getSendUserGuid(),
							t.getReplyGuid(), t.getSendTime(), t.getIsRead(),
							t.getSendRoleType(), t.getSendSource() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除
	public void delete() {
		try {
			db.execSQL("delete from receivedMsg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from receivedMsg where guid = ?",
					new Object[] { guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 更新
	public void updateBy(String guid) {
		try {
			// Only ever writes 1 into isRead and leaves the other columns alone; a guid with no
			// row changes nothing.
			db.execSQL(
					"update receivedMsg set isRead = 1 where guid = ?",
					new Object[] { guid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询
	public List<MyReceivedMsg> getAll() {
		List<MyReceivedMsg> list = new ArrayList<MyReceivedMsg>();
		Cursor c = db.rawQuery("select * from receivedMsg", null);
		while (c.moveToNext()) {
			String guid = c.getString(c.getColumnIndex("guid"));
			String content = c.getString(c.getColumnIndex("content"));
			String sendUserName = c.getString(c.getColumnIndex("sendUserName"));
			String sendUserGuid = c.getString(c.getColumnIndex("sendUserGuid"));
			String replyGuid = c.getString(c.getColumnIndex("replyGuid"));
			String sendTime = c.getString(c.getColumnIndex("sendTime"));
			int isRead = c.getInt(c.getColumnIndex("isRead"));
			int sendRoleType = c.getInt(c.getColumnIndex("sendRoleType"));
			int sendSource = c.getInt(c.getColumnIndex("sendSource"));
			// isRead, sendRoleType and sendSource are read as ints and the other six columns as
			// strings, passed in the constructor's order.
			MyReceivedMsg receivedMsg = new MyReceivedMsg(guid, content,
					sendUserName, sendUserGuid, replyGuid, sendTime, isRead,
					sendRoleType, sendSource);
			list.add(receivedMsg);
		}
		c.close();
		return list;
	}
}
