/*
 * Caches sent messages in the sentMsg table using one writable database handle opened at
 * construction. Messages are written one at a time with replace, removed either all together or by
 * guid, and read back as MySentMsg objects. Three fields (recTotal, isAllowChange, qianminglength)
 * are read back as integers and the rest as strings, so the entity's constructor types must match
 * that split.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.MySentMsg;

import java.util.ArrayList;
import java.util.List;

public class MySentMsgDB {
	private DBHelper helper;
	private SQLiteDatabase db;

	public MySentMsgDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * The ten placeholders are filled position by position from the array, so adding a column
	 * means changing the column list, the placeholder count and the array together. Exceptions are
	 * printed and swallowed.
	 */
	public void insertMySentMsg(MySentMsg mySentMsg) {
		try {
			db.execSQL(
					"replace into sentMsg (guid,content ,isReserve ,sendUserName ,createTime ,sendTime ,unFormatSendTime ,recTotal ,isAllowChange ,qianminglength ) values (?,?,?,?,?,?,?,?,?,?)",
					new Object[] { mySentMsg.getGuid(), mySentMsg.getContent(),
							mySentMsg.getIsReserve(),
							mySentMsg.getSendUserName(),
							mySentMsg.getCreateTime(),
							mySentMsg.getSendTime(),
							mySentMsg.getUnFormatSendTime(),
							mySentMsg.getRecTotal(),
							mySentMsg.getIsAllowChange(),
							mySentMsg.getQianminglength() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delete() {
		try {
			db.execSQL("delete from sentMsg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes only rows whose guid equals the argument; an unknown guid deletes nothing. Binding
	 * the value as a parameter keeps quotes inside the guid from changing the statement. A null
	 * guid matches no row, because an SQL equality test against NULL is never true.
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from sentMsg where guid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads all rows in SQLite's return order. Constructor arguments follow the insert column
	 * order, from guid through qianminglength.
	 */
	public List<MySentMsg> getAll() {
		List<MySentMsg> list = new ArrayList<MySentMsg>();
		Cursor c = db.rawQuery("select * from sentMsg", null);
		while (c.moveToNext()) {
			String guid = c.getString(c.getColumnIndex("guid"));
			String content = c.getString(c.getColumnIndex("content"));
			String isReserve = c.getString(c.getColumnIndex("isReserve"));
			String sendUserName = c.getString(c
					.getColumnIndex("sendUserName"));
			String createTime = c.getString(c.getColumnIndex("createTime"));
			String sendTime = c.getString(c.getColumnIndex("sendTime"));
			String unFormatSendTime = c.getString(c
					.getColumnIndex("unFormatSendTime"));
			int recTotal = c.getInt(c.getColumnIndex("recTotal"));
			int isAllowChange = c.getInt(c
					.getColumnIndex("isAllowChange"));
			int qianminglength = c.getInt(c
					.getColumnIndex("qianminglength"));
			
			MySentMsg mySentMsg = new MySentMsg(guid, content, isReserve,
					sendUserName, createTime, sendTime, unFormatSendTime,
					recTotal, isAllowChange, qianminglength);
			list.add(mySentMsg);
		}
		c.close();
		return list;
	}
	
	
}
