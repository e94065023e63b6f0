/*
 * Caches posts of the childrenFun table and lists those that belong to one class. The writable
 * database is opened once in the constructor and shared by all methods. Inserts and deletes print
 * and swallow exceptions, and getAllBy lets query errors reach the caller.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.ChildrenFun;

import java.util.ArrayList;
import java.util.List;

public class ChildrenFunDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * 传入上下文
	 * @param ctx
	 */
	public ChildrenFunDB(Context ctx) {
		helper = DBHelper.getInstance(ctx);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 单条数据插入childrenFun数据表
	 * @param childrenFun 儿童乐园
	 */
	public void insert(ChildrenFun childrenFun) {
		try {			
			// replace into overwrites a conflicting row instead of failing, so saving fetched
			// posts again does not raise a constraint error.
			db.execSQL("replace into childrenFun (guid,name,time,content,userGuid,isVisible,classGuid) values (?,?,?,?,?,?,?)",
					new Object[] {childrenFun.getGuid(), childrenFun.getName(), childrenFun.getTime(), childrenFun.getContent(), childrenFun.getUserGuid(), childrenFun.getIsVisible(), childrenFun.getClassGuid()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除childrenFun中全部数据
	 */
	public void delete() {
		try {
			db.execSQL("delete from childrenFun");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按guid删除数据
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from childrenFun where guid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取childrenFun表中的数据
	 * @return 童友同乐列表
	 */
	public List<ChildrenFun> getAllBy(String cGuid) {
		System.out.println("classGuid=========" + cGuid);
		List<ChildrenFun> mList = new ArrayList<ChildrenFun>();
		// Filters on classGuid only. With no order clause, rows come back in SQLite's own order,
		// and an unknown class gives an empty list.
		Cursor c = db.rawQuery("select * from childrenFun where classGuid = ?", new String[]{cGuid});
		while (c.moveToNext()) {
			String name = c.getString(c.getColumnIndex("name"));
			String time = c.getString(c.getColumnIndex("time"));
			String content = c.getString(c.getColumnIndex("content"));
			String guid = c.getString(c.getColumnIndex("guid"));
			String userGuid = c.getString(c.getColumnIndex("userGuid"));
			String isVisible = c.getString(c.getColumnIndex("isVisible"));
			String classGuid = c.getString(c.getColumnIndex("classGuid"));
			// The constructor takes name, time and content before guid, an order that differs from
			// the insert column list, so keep the two matched when changing either.
			ChildrenFun childrenFun = new ChildrenFun(name, time, content, guid, userGuid, isVisible, classGuid);
			mList.add(childrenFun);
		}
		c.close();
		return mList;
	}

}
