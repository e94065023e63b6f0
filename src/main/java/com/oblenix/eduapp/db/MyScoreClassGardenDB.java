/*
 * Keeps score records for the class-garden view in the myScoreClassGarden table. Each record holds
 * a description, change, surplus, time and user name. The constructor opens a writable database
 * once through DBHelper, and every method runs on that same handle. Records are added one at a
 * time, cleared all at once, and read back in full as entity objects.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.MyScoreClassGarden;

import java.util.ArrayList;
import java.util.List;

public class MyScoreClassGardenDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public MyScoreClassGardenDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Binds the five fields as parameters in the listed column order. Under SQLite's replace, a
	 * row that clashes with a unique or primary key is removed and the new one inserted; otherwise
	 * a row is simply added. Any exception is printed and swallowed, so the caller gets no signal
	 * that the write failed.
	 */
	public void insert(MyScoreClassGarden score) {
		try {
			db.execSQL("replace into myScoreClassGarden (discription ,change ,surplus ,time,userName ) values (?,?,?,?,?)", 
					new Object[]{score.getDiscription(),score.getChange(),score.getSurplus(),score.getTime(),score.getUserName()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete() {
		try {
			db.execSQL("delete from myScoreClassGarden");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every row with no filter and no ORDER BY, so the list follows SQLite's return order.
	 * An empty table yields an empty list, never null.
	 */
	public List<MyScoreClassGarden> getAll() {
		List<MyScoreClassGarden> list = new ArrayList<MyScoreClassGarden>();
		Cursor c = db.rawQuery("select * from myScoreClassGarden", null);
        while (c.moveToNext()) {  
        	// The column is spelled discription both here and in insert, so a rename must change
        	// both statements together.
        	String description = c.getString(c.getColumnIndex("discription")); 
        	String change = c.getString(c.getColumnIndex("change"));
        	String surplus = c.getString(c.getColumnIndex("surplus"));
        	String time = c.getString(c.getColumnIndex("time"));
        	String userName = c.getString(c.getColumnIndex("userName"));
        	MyScoreClassGarden score = new MyScoreClassGarden(description, change, surplus, time, userName);
        	list.add(score);
        }  
        c.close();  
		return list;
	}
}
