/*
 * Stores classes as pairs of classGuid and className in the myClass table. Every method uses the
 * writable database opened once in the constructor. Writes print and swallow exceptions, and
 * getAll does not.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.MyClass;

import java.util.ArrayList;
import java.util.List;

public class ClassDB {
	
private DBHelper helper;
	
	private SQLiteDatabase db;

	public ClassDB(Context ctx) {
		helper = DBHelper.getInstance(ctx);
		db = helper.getWritableDatabase();
	}

	/**
	 * 单条数据插入班级数据表
	 * 
	 * @param clazz
	 */
	public void insert(MyClass clazz) {
		try {
			// replace into overwrites a conflicting row, so refreshing the class list does not
			// fail on rows already saved.
			db.execSQL("replace into myClass (classGuid,className) values (?,?)",
					new Object[] { clazz.getClassGuid(), clazz.getClassName() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除myClass中全部数据
	 */
	public void delete() {
		try {
			db.execSQL("delete from myClass");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按classGuid删除班级数据
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from myClass where classGuid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取全部表中的数据
	 * 
	 * @return 班级列表
	 */
	public List<MyClass> getAll() {
		List<MyClass> mList = new ArrayList<MyClass>();
		// Reads the whole table with no order clause, so callers get rows in SQLite's own order.
		Cursor c = db.rawQuery("select * from myClass", null);
		while (c.moveToNext()) {
			String classGuid = c.getString(c.getColumnIndex("classGuid"));
			String className = c.getString(c.getColumnIndex("className"));
			MyClass clazz = new MyClass(classGuid, className);
			mList.add(clazz);
		}
		c.close();
		return mList;
	}
	

}
