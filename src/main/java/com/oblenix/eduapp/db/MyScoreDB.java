/*
 * Keeps plain score records (description, change, surplus, time) in the myScore table. It mirrors
 * the class-garden score store but has no user name column. One writable database handle is opened
 * in the constructor and reused by the insert, clear-all and read-all methods.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.MyScore;

import java.util.ArrayList;
import java.util.List;

public class MyScoreDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public MyScoreDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Binds four fields positionally, so the Object array must stay in the same order as the
	 * column list. Replace semantics swap out a row only on a key clash. Failures are printed, not
	 * thrown.
	 */
	public void insert(MyScore score) {
		try {
			db.execSQL("replace into myScore (discription ,change ,surplus ,time ) values (?,?,?,?)", 
					new Object[]{score.getDiscription(),score.getChange(),score.getSurplus(),score.getTime()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete() {
		try {
			db.execSQL("delete from myScore");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one MyScore per row, passing the values in the same order as the insert columns. It
	 * returns an empty list when the table holds no rows.
	 */
	public List<MyScore> getAll() {
		List<MyScore> list = new ArrayList<MyScore>();
		Cursor c = db.rawQuery("select * from myScore", null);
        while (c.moveToNext()) {  
        	String description = c.getString(c.getColumnIndex("discription")); 
        	String change = c.getString(c.getColumnIndex("change"));
        	String surplus = c.getString(c.getColumnIndex("surplus"));
        	String time = c.getString(c.getColumnIndex("time"));
        	MyScore score = new MyScore(description, change, surplus, time);
        	list.add(score);
        }  
        c.close();  
		return list;
	}
}
