/*
 * Caches class notices in the classNotice table and lists the notices of one class. All methods
 * share the writable database opened once in the constructor. Insert and delete calls print and
 * swallow exceptions, while getAllBy lets query errors propagate.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.ClassNotice;

import java.util.ArrayList;
import java.util.List;

public class ClassNoticeDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * 传入上下文
	 * @param ctx
	 */
	public ClassNoticeDB(Context ctx) {
		helper = DBHelper.getInstance(ctx);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 单条数据插入classNotice数据表
	 * @param classNotice 班级通知
	 */
	public void insert(ClassNotice classNotice) {
		try {			
			// replace into overwrites a conflicting row instead of failing when a notice is saved
			// again.
			db.execSQL("replace into classNotice (guid,title,time,content,isTable,classGuid) values (?,?,?,?,?,?)",
					new Object[] {classNotice.getGuid(), classNotice.getTitle(), classNotice.getTime(), classNotice.getContent(), classNotice.getIsTable(), classNotice.getClassGuid()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除classNotice中全部数据
	 */
	public void delete() {
		try {
			db.execSQL("delete from classNotice");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按guid删除数据
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from classNotice where guid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取classNotice表中的数据
	 * @return 班级通知列表
	 */
	public List<ClassNotice> getAllBy(String claGuid) {
		List<ClassNotice> mList = new ArrayList<ClassNotice>();
		// Only rows whose classGuid matches are returned, in no set order, and an unknown class
		// gives an empty list.
		Cursor c = db.rawQuery("select * from classNotice where classGuid = ?", new String[]{claGuid});
		while (c.moveToNext()) {
			String title = c.getString(c.getColumnIndex("title"));
			String time = c.getString(c.getColumnIndex("time"));
			String content = c.getString(c.getColumnIndex("content"));
			String guid = c.getString(c.getColumnIndex("guid"));
			String isTable = c.getString(c.getColumnIndex("isTable"));
			String classGuid = c.getString(c.getColumnIndex("classGuid"));
			// The constructor expects title first and guid fourth, unlike the insert column list,
			// which starts with guid.
			ClassNotice classNotice = new ClassNotice(title, time, content, guid, isTable, classGuid);
			mList.add(classNotice);
		}
		c.close();
		return mList;
	}

}
