/*
 * Caches SIM messages (content, department/class name, recipient, sender name, reply time, sender
 * phone) in the simMsg table. The constructor opens a writable database once, and all methods use
 * it. Rows are added with replace, cleared all at once or by guid, and read back in full.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.MySIMMsg;

import java.util.ArrayList;
import java.util.List;

public class MySimMsgDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public MySimMsgDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Binds six values in the column order shown. A row is replaced only if it clashes with a key;
	 * any exception is printed and the call returns normally.
	 */
	public void insertMySIMMsg(MySIMMsg mySIMMsg) {
		try {
			db.execSQL("replace into simMsg (content,depClassName,reciveObj,sendUserName,replyTime,sendUserTel) values (?,?,?,?,?,?)", 
					new Object[]{mySIMMsg.getContent(),mySIMMsg.getDepClassName(),
							mySIMMsg.getReciveObj(),mySIMMsg.getSendUserName(),
							mySIMMsg.getReplyTime(),mySIMMsg.getSendUserTel()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete() {
		try {
			db.execSQL("delete from simMsg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes rows whose guid column equals the argument, bound as a parameter; if nothing
	 * matches, the table is left unchanged.
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from simMsg where guid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each row becomes a MySIMMsg built from six strings in the insert column order. An empty
	 * table gives an empty list.
	 */
	public List<MySIMMsg> getAll() {
		List<MySIMMsg> list = new ArrayList<MySIMMsg>();
		Cursor c = db.rawQuery("select * from simMsg", null);
		while (c.moveToNext()) {
			
			String content = c.getString(c.getColumnIndex("content"));
			String depClassName = c.getString(c.getColumnIndex("depClassName"));
			String reciveObj = c.getString(c.getColumnIndex("reciveObj"));
			String sendUserName = c.getString(c
					.getColumnIndex("sendUserName"));
			String replyTime = c.getString(c.getColumnIndex("replyTime"));
			String sendUserTel = c.getString(c.getColumnIndex("sendUserTel"));
			
			
			MySIMMsg mySIMMsg = new MySIMMsg( content, depClassName,reciveObj,
					sendUserName, replyTime, sendUserTel);
			list.add(mySIMMsg);
		}
		c.close();
		return list;
	}
	
}
