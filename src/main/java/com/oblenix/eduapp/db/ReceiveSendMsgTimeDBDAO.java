/*
 * Records begin and end time pairs per account and type in isSendMsgTimeSql and reads them back.
 * insert adds a pair, and delete removes a pair only when all four fields match. selectBeginTime
 * returns the earliest begin time, and getAll lists the pairs by end time. All calls go through
 * the writable database opened in the constructor.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.revise.SendMsgTime;

import java.util.ArrayList;

public class ReceiveSendMsgTimeDBDAO {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public ReceiveSendMsgTimeDBDAO(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 添加开始、结束时间
	 * */
public void insert(SendMsgTime temp) {
		
 
		try {
			// 插入存在的时间对象
			db.execSQL("insert into isSendMsgTimeSql" +
					"(loginGuid,type,flagBeginTime,flagEndTime) values"
					+ "(?,?,?,?)",
					new Object[]{
					temp.loginGuid,
					temp.type,
					temp.flagBeginTime,
					
				 temp.flagEndTime
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}



public void delete(SendMsgTime  time ) {
	
	try {                        //删除时间
		db.execSQL("delete from isSendMsgTimeSql where loginGuid=? and "
				+ "type=? and flagBeginTime=? and flagEndTime = ?",
			new Object[]{
				time.loginGuid,time.type,time.flagBeginTime,time.flagEndTime
		});
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Binds the userGuid argument to the loginGuid column and tag to type. Rows are sorted by the text
 * of flagBeginTime in ascending order, so the first row holds the smallest begin time. When
 * nothing matches, the method returns an empty string, not null.
 */
public String selectBeginTime( String userGuid , String tag ) {    
	Cursor c = db.rawQuery("select * from isSendMsgTimeSql " +
			"where loginGuid = ? and type = ? order by flagBeginTime", new String[]{ userGuid , tag });
	if (c.moveToNext()) {
		String time = c.getString(c.getColumnIndex("flagBeginTime"));
		c.close();
		return time ;
	}
	c.close();
	return "";
	
}



public ArrayList<SendMsgTime> getAll(String loginGuid ,String type) {
	ArrayList<SendMsgTime> list = new ArrayList<SendMsgTime>();
	// Sorting is by the text of flagEndTime, ascending; this follows time order only when every
	// stored value uses the same fixed format.
	Cursor cursor = db.rawQuery("select * from isSendMsgTimeSql where " +				//取出所有列
			"loginGuid=?  and type=? "
			+ " order by  flagEndTime asc",
			new String[]{loginGuid,type});
	//循环取出游标指向的每一条记录
	while (cursor.moveToNext()) {
		SendMsgTime time =new SendMsgTime();
		
		time.loginGuid = cursor.getString(cursor.getColumnIndex("loginGuid"));
		time.flagEndTime = cursor.getString(cursor.getColumnIndex("flagEndTime"));
		time.flagBeginTime = cursor.getString(cursor.getColumnIndex("flagBeginTime"));
		time.type = cursor.getString(cursor.getColumnIndex("type"));
		
		list.add(time);	
	}
	//关闭游标，释放资源
	cursor.close();
	return list;
}





}
