/*
 * Stores and reads dynamicMain rows (type, content, time, unread) as DynamicMain objects through
 * the database of the shared DBHelper.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.DynamicMain;

import java.util.ArrayList;
import java.util.List;

public class DynamicMainDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DynamicMainDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	public void insert(DynamicMain dynamic){
		try{
			// dynamicMain has no key or unique column, so this REPLACE behaves as a plain insert
			// and repeated calls add duplicate rows. delete() is the only call here that removes
			// them.
			db.execSQL("replace into dynamicMain (type,content,time,unread) values (?,?,?,?)", 
					 new Object[]{dynamic.getType(),dynamic.getContent(),dynamic.getTime(),dynamic.getUnread()
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void delete(){
		try{
			db.execSQL("delete from dynamicMain");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public List<DynamicMain> getAll(){
		List<DynamicMain> list = new ArrayList<DynamicMain>();
		Cursor c = db.rawQuery("select * from dynamicMain", null);
		// Each row maps to one DynamicMain, in the order SQLite returns the rows, since the query
		// has no ORDER BY.
		while(c.moveToNext()){
			int type = c.getInt(c.getColumnIndex("type"));
			String content = c.getString(c.getColumnIndex("content"));
			String time = c.getString(c.getColumnIndex("time"));
			int unread = c.getInt(c.getColumnIndex("unread"));
			
			DynamicMain dynamic = new DynamicMain(type,content,time,unread);
			list.add(dynamic);
		}
		c.close();
		return list;
	}
}
