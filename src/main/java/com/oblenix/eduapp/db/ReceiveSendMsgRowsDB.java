/*
 * Persists BulkMessage records in the sendMsgRow table and reads them back per account and type,
 * newest first, one page at a time. insert writes all fifteen fields, delete removes one message
 * by account and guid, and getAll and getLike return pages, with getLike also filtering on a
 * search string. Every method uses the writable database opened once in the constructor. Write
 * failures are printed and swallowed; read failures reach the caller.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.revise.BulkMessage;

import java.util.ArrayList;

public class ReceiveSendMsgRowsDB {
	
	private DBHelper helper;
	private SQLiteDatabase db;
	public ReceiveSendMsgRowsDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	/**
	 * 增加聊天信息
	 * */
	public void insert(BulkMessage bulkMsg) {
	 
		try {
			//替换相同guid数据
			db.execSQL("replace into sendMsgRow (loginGuid,type,content"
					+ ",voices,imgs,thumbImgs,videos,sendTimeStr,recTotal,"
					+ "readTotal,unReadTotal,username,userGuid,headUrl,guid) " +
					"values " +
					"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[]{
							bulkMsg.loginGuid,
							bulkMsg.type,
							bulkMsg.content,
							
							 
							bulkMsg.voices,
							bulkMsg.imgs,
							bulkMsg.thumbImgs,
							
							bulkMsg.videos,
							bulkMsg.sendTimeStr,
							bulkMsg.recTotal,
							
							bulkMsg.readTotal,
							bulkMsg.unReadTotal,
							bulkMsg.username,
							
							bulkMsg.userGuid,
							bulkMsg.headUrl,
							bulkMsg.guid
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除消息
	 * */
	public void delete(String loginGuid , String guid) {
		try { 
			db.execSQL("delete from sendMsgRow where loginGuid=? and guid=?",         //将该条消息删除
				new Object[]{
					loginGuid ,guid
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public ArrayList<BulkMessage> getLike(String loginGuid ,String type,String likeString ,int limit , int offSet) {
		ArrayList<BulkMessage> list = new ArrayList<BulkMessage>();
		// Wraps the search text in wildcards so it matches anywhere in the field: "math" becomes
		// "%math%" and matches "Homework for math class". SQLite LIKE ignores case for ASCII
		// letters by default, and any % or _ already in likeString also acts as a wildcard.
		String likePattern = "%" + likeString + "%";
		// The inner query filters and sorts by the text of sendTimeStr, newest first, and the
		// outer query cuts out the page, so limit 20 with offSet 40 returns the 41st to 60th
		// newest matches. limit and offSet are passed as strings because rawQuery takes only
		// String arguments, and SQLite reads them as integers for LIMIT and OFFSET.
		Cursor cursor = db.rawQuery(
				" select * from "
				+ "(select * from sendMsgRow where loginGuid=? "
						+ " and type=? and (content like ? or username like ?) order by sendTimeStr desc) "
						+ " limit ? offset ?",			         //倒序排列,然后限制行数
				        new String[]{loginGuid,
						type ,likePattern ,likePattern ,(limit+"") ,(offSet+"")});
		//循环取出游标指向的每一条记录
		while (cursor.moveToNext()) {
			BulkMessage bulkMessage = new BulkMessage();
			
			// Every column is read by name into a new BulkMessage; recTotal, readTotal and
			// unReadTotal come back as ints and all other fields as strings.
			bulkMessage.loginGuid = cursor.getString(cursor.getColumnIndex("loginGuid"));
			bulkMessage.type = cursor.getString(cursor.getColumnIndex("type"));
			bulkMessage.content = cursor.getString(cursor.getColumnIndex("content"));
			bulkMessage.voices = cursor.getString(cursor.getColumnIndex("voices"));
			bulkMessage.imgs = cursor.getString(cursor.getColumnIndex("imgs"));
			bulkMessage.thumbImgs = cursor.getString(cursor.getColumnIndex("thumbImgs"));
			
			bulkMessage.videos = cursor.getString(cursor.getColumnIndex("videos"));
			bulkMessage.sendTimeStr = cursor.getString(cursor.getColumnIndex("sendTimeStr"));
			bulkMessage.recTotal = cursor.getInt(cursor.getColumnIndex("recTotal"));
			
			bulkMessage.readTotal = cursor.getInt(cursor.getColumnIndex("readTotal"));
			bulkMessage.unReadTotal = cursor.getInt(cursor.getColumnIndex("unReadTotal"));
			bulkMessage.username = cursor.getString(cursor.getColumnIndex("username"));
			
			bulkMessage.userGuid = cursor.getString(cursor.getColumnIndex("userGuid"));
			bulkMessage.headUrl = cursor.getString(cursor.getColumnIndex("headUrl"));
			bulkMessage.guid = cursor.getString(cursor.getColumnIndex("guid"));
			
			list.add(bulkMessage);	
		}
		//关闭游标，释放资源
		cursor.close();
		return list;
	}
	public ArrayList<BulkMessage> getAll(String loginGuid ,String type, int limit , int offSet) {
		ArrayList<BulkMessage> list = new ArrayList<BulkMessage>();
		// Pages like getLike but without the text filter: offSet 0 with limit 10 gives the ten
		// newest messages for that account and type, and an offset past the last row gives an
		// empty list.
		Cursor cursor = db.rawQuery(
				" select * from "
				+ "(select * from sendMsgRow where loginGuid=? "
						+ " and type=? order by sendTimeStr desc) "
						+ " limit ? offset ?",			         //倒序排列,然后限制行数
				        new String[]{loginGuid,
						type ,(limit+"") ,(offSet+"")});
		//循环取出游标指向的每一条记录
		while (cursor.moveToNext()) {
			BulkMessage bulkMessage = new BulkMessage();
			
			bulkMessage.loginGuid = cursor.getString(cursor.getColumnIndex("loginGuid"));
			bulkMessage.type = cursor.getString(cursor.getColumnIndex("type"));
			bulkMessage.content = cursor.getString(cursor.getColumnIndex("content"));
			bulkMessage.voices = cursor.getString(cursor.getColumnIndex("voices"));
			bulkMessage.imgs = cursor.getString(cursor.getColumnIndex("imgs"));
			bulkMessage.thumbImgs = cursor.getString(cursor.getColumnIndex("thumbImgs"));
			
			bulkMessage.videos = cursor.getString(cursor.getColumnIndex("videos"));
			bulkMessage.sendTimeStr = cursor.getString(cursor.getColumnIndex("sendTimeStr"));
			bulkMessage.recTotal = cursor.getInt(cursor.getColumnIndex("recTotal"));
			
			bulkMessage.readTotal = cursor.getInt(cursor.getColumnIndex("readTotal"));
			bulkMessage.unReadTotal = cursor.getInt(cursor.getColumnIndex("unReadTotal"));
			bulkMessage.username = cursor.getString(cursor.getColumnIndex("username"));
			
			bulkMessage.userGuid = cursor.getString(cursor.getColumnIndex("userGuid"));
			bulkMessage.headUrl = cursor.getString(cursor.getColumnIndex("headUrl"));
			bulkMessage.guid = cursor.getString(cursor.getColumnIndex("guid"));
			
			list.add(bulkMessage);	
		}
		//关闭游标，释放资源
		cursor.close();
		return list;
	}
	
}
