/*
 * Keeps a flagEndTime string for each user in the isReceiveMsg table, written by insert or update
 * and read back by querylastNoticeTime or getTime. All methods share the writable database opened
 * in the constructor. Writes print and swallow exceptions; reads do not catch them.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.revise.MsgReceive;

import java.util.ArrayList;

public class ReceiveMsgDBDAO {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public ReceiveMsgDBDAO(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	public void insert(String flagEndTime ,String userGuid) {
		try {
			//替换相同主键数据
			db.execSQL("replace into isReceiveMsg " +
					"(flagEndTime,userGuid) " +
					"values (?,?)",
					new Object[]{
							flagEndTime ,userGuid
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void delete(String userGuid) {
		try {
			db.execSQL("delete from isReceiveMsg where userGuid = ?",
					new Object[]{userGuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	
	/**
	 * Returns flagEndTime from the first matching row, or null when the user has no row; with
	 * several matches, which one comes first is not fixed because the query has no ORDER BY.
	 */
	public String querylastNoticeTime(String userGuid) {
		Cursor c = db.rawQuery("select * from isReceiveMsg where userGuid=?", new String[]{userGuid});
		if (c.moveToNext()) {
			String flagEndTime = c.getString(c.getColumnIndex("flagEndTime"));
			// The cursor is closed on both return paths before the value is returned.
			c.close();
			return flagEndTime;
		}
		c.close();
		return null;
	}
	
	public ArrayList<MsgReceive>  getTime(String userGuid) {
		ArrayList<MsgReceive> list = new ArrayList<MsgReceive>();
		Cursor cursor = db.rawQuery("select * from isReceiveMsg where userGuid = ? ",
				new String[]{userGuid   });
		//循环取出游标指向的每一条记录
		while (cursor.moveToNext()) {
			MsgReceive msgReceive = new MsgReceive();
			
			msgReceive.flagEndTime = cursor.getString(cursor.getColumnIndex("flagEndTime"));
			msgReceive.userGuid = cursor.getString(cursor.getColumnIndex("userGuid"));
			
			list.add(msgReceive);	
		}
		//关闭游标，释放资源
		cursor.close();
		return list;
	}
	public void update(String userGuid, String flagEndTime) {  //更新该用户的结束时间

		try { 
			// Changes only rows that already exist: for a user with no row nothing is written,
			// whereas insert creates one.
			db.execSQL("update isReceiveMsg set flagEndTime = ? where userGuid = ? ",
					new Object[]{flagEndTime, userGuid  });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
