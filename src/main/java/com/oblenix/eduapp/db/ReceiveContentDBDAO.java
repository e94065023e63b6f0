/*
 * Stores per-conversation summaries for a logged-in account in the ReceiveContent table, where
 * loginGuid names the account and userGuid the other party. Each instance gets the shared DBHelper
 * and opens its writable database once in the constructor, so every method runs on that one
 * handle. Writes catch and print any exception and return normally, while reads let exceptions
 * reach the caller. insert stores a Msg.RowsBean, getAll reads rows back into new beans, and
 * update zeroes the unread count for one conversation.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oblenix.eduapp.entity.revise.Msg;

import java.util.ArrayList;

public class ReceiveContentDBDAO {

	private DBHelper helper;
	/**
	 * Opened once per instance and never closed by any method here, so the same handle serves the
	 * whole lifetime of the object.
	 */
	private SQLiteDatabase db;

	public ReceiveContentDBDAO(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	public void insert(Msg.RowsBean receiveContent , String loginGuid) {
		try {
		
			// REPLACE INTO makes a row that collides with an existing one on a unique or primary
			// key of the table overwrite it instead of failing. The 14 column names and the 14
			// values are matched by position, so a new column needs a name and a value at the same
			// place in both lists.
			db.execSQL("replace into ReceiveContent " +
					"(activityGuid,content ,headurl,imgs,reciveUserGuid,rmk," +
					"roleType,sendTimeStr,unReadTotal,userGuid ,userName,videos,voices,loginGuid) values " +
					"(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{
							receiveContent.activityGuid,
							receiveContent.content,
							receiveContent.headurl,
							
							 
							receiveContent.imgs,
							receiveContent.reciveUserGuid,
							 
							receiveContent.rmk,
							receiveContent.roleType,
							
							
							receiveContent.sendTimeStr,
							
							receiveContent.unReadTotal,
							receiveContent.userGuid,
							receiveContent.userName,
							
							receiveContent.videos,
							receiveContent.voices,
							loginGuid							
					});
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the row is not written and the caller gets no signal beyond this log
			// line.
			Log.e("ReceiveContentDBDAO", ""+e);
		}
		
	}
	
	/**
	 * 判断当前用户在本地数据库中的情况
	 */
	public boolean selectedCurrent(String userGuid) {
		
		// Matches on userGuid alone across every loginGuid, so a row stored under any account
		// makes the result true.
		Cursor cursor = db.rawQuery("select * from " +
				"ReceiveContent where userGuid = ? ", new String[]{  userGuid });
		
		// The count is only tested against zero: 0 returns false, and 1 or more returns true.
		int count = cursor.getCount();
		cursor.close();
		if (count == 0) return false ;
		else return true;
	}
	
	
	
		
	/**
	 * Removes only the rows matching this exact account, receiver and sender; the two-argument
	 * overload below drops the receiver condition and removes every row for that account and
	 * sender.
	 */
	public void delete(String loginGuid , String reciveUserGuid , String userGuid) {
		try {
		
			db.execSQL("delete from ReceiveContent where loginGuid=? and  reciveUserGuid=? and userGuid=?",                    
				new Object[]{
					loginGuid ,reciveUserGuid ,userGuid
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	public void delete(String loginGuid , String userGuid) {
		try {
		
			db.execSQL("delete from ReceiveContent where loginGuid=? and userGuid=?",                    
				new Object[]{
					loginGuid ,userGuid
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	
	
	public ArrayList<Msg.RowsBean> getAll(String loginGuid) {
		ArrayList<Msg.RowsBean> list = new ArrayList<Msg.RowsBean>();
		// No ORDER BY, so rows come in whatever order SQLite yields them; an account with no rows
		// gives an empty list, not null.
		Cursor cursor = db.rawQuery("select * from ReceiveContent where loginGuid = ?",new String[]{loginGuid});
		//循环取出游标指向的每一条记录
		while (cursor.moveToNext()) {
			Msg.RowsBean receiveContent = new Msg.RowsBean();
			
			// Columns are looked up by name, so the mapping does not depend on the column order of
			// the table; roleType and unReadTotal are read as ints and all other fields as
			// strings.
			receiveContent.activityGuid = cursor.getString(cursor.getColumnIndex("activityGuid"));
			receiveContent.content = cursor.getString(cursor.getColumnIndex("content"));
			receiveContent.headurl = cursor.getString(cursor.getColumnIndex("headurl"));
			receiveContent.imgs = cursor.getString(cursor.getColumnIndex("imgs"));
			receiveContent.reciveUserGuid = cursor.getString(cursor.getColumnIndex("reciveUserGuid"));
			receiveContent.rmk = cursor.getString(cursor.getColumnIndex("rmk"));
			receiveContent.roleType = cursor.getInt(cursor.getColumnIndex("roleType"));
			receiveContent.unReadTotal = cursor.getInt(cursor.getColumnIndex("unReadTotal"));
			receiveContent.sendTimeStr = cursor.getString(cursor.getColumnIndex("sendTimeStr"));
			receiveContent.userGuid = cursor.getString(cursor.getColumnIndex("userGuid"));
			receiveContent.userName = cursor.getString(cursor.getColumnIndex("userName"));
			receiveContent.videos = cursor.getString(cursor.getColumnIndex("videos"));
			receiveContent.voices = cursor.getString(cursor.getColumnIndex("voices"));
			list.add(receiveContent);	
		}
		//关闭游标，释放资源
		cursor.close();
		return list;
	}
	
	public ArrayList<Msg.RowsBean> getAll(String loginGuid , String userGuid) {
		ArrayList<Msg.RowsBean> list = new ArrayList<Msg.RowsBean>();
		// Uses the same column mapping as the one-argument getAll, narrowed to the rows of a
		// single sender for that account.
		Cursor cursor = db.rawQuery("select * from ReceiveContent where loginGuid = ? and userGuid = ?",
				new String[]{loginGuid , userGuid});
		//循环取出游标指向的每一条记录
		while (cursor.moveToNext()) {
			Msg.RowsBean receiveContent = new Msg.RowsBean();
			
			receiveContent.activityGuid = cursor.getString(cursor.getColumnIndex("activityGuid"));
			receiveContent.content = cursor.getString(cursor.getColumnIndex("content"));
			receiveContent.headurl = cursor.getString(cursor.getColumnIndex("headurl"));
			receiveContent.imgs = cursor.getString(cursor.getColumnIndex("imgs"));
			receiveContent.reciveUserGuid = cursor.getString(cursor.getColumnIndex("reciveUserGuid"));
			receiveContent.rmk = cursor.getString(cursor.getColumnIndex("rmk"));
			receiveContent.roleType = cursor.getInt(cursor.getColumnIndex("roleType"));
			receiveContent.unReadTotal = cursor.getInt(cursor.getColumnIndex("unReadTotal"));
			receiveContent.sendTimeStr = cursor.getString(cursor.getColumnIndex("sendTimeStr"));
			receiveContent.userGuid = cursor.getString(cursor.getColumnIndex("userGuid"));
			receiveContent.userName = cursor.getString(cursor.getColumnIndex("userName"));
			receiveContent.videos = cursor.getString(cursor.getColumnIndex("videos"));
			receiveContent.voices = cursor.getString(cursor.getColumnIndex("voices"));
			list.add(receiveContent);	
		}
		//关闭游标，释放资源
		cursor.close();
		return list;
	}
	
	public void update( String userGuid,  String loginGuid) {  //点击聊天页面将相应未读记录为0

		try { 
			// Values bind as userGuid then loginGuid, following this method's argument order,
			// which is the reverse of delete(loginGuid, userGuid).
			db.execSQL("update ReceiveContent set unReadTotal = 0 where userGuid = ? and loginGuid = ?",
					new Object[]{userGuid , loginGuid });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
