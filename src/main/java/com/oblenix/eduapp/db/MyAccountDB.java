/*
 * Caches MyAccount entries in the myAccount table through insert, a full-table delete and getAll.
 * Writes print and swallow exceptions; getAll lets them propagate and returns an empty list for an
 * empty table.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.MyAccount;

import java.util.ArrayList;
import java.util.List;

public class MyAccountDB {
	private SQLiteDatabase db;
	private DBHelper helper;

	public MyAccountDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	// 插入
	public void insert(MyAccount t) {
		try {
			// The column name discription is spelled as the table has it; change, surplus and time
			// are written from the getters and all four are read back as strings in getAll.
			db.execSQL(
					"replace into myAccount (discription ,change ,surplus ,time ) values (?,?,?,?)",
					new Object[] { t.getDiscription(), t.getChange(),
							t.getSurplus(), t.getTime() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除
	public void delete() {
		try {
			db.execSQL("delete from myAccount");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询
	public List<MyAccount> getAll() {
		List<MyAccount> list = new ArrayList<MyAccount>();
		Cursor c = db.rawQuery("select * from myAccount", null);
		while (c.moveToNext()) {
			String discription = c.getString(c.getColumnIndex("discription"));
			String change = c.getString(c.getColumnIndex("change"));
			String surplus = c.getString(c.getColumnIndex("surplus"));
			String time = c.getString(c.getColumnIndex("time"));
			MyAccount myAccount = new MyAccount(discription, change, surplus,
					time);
			list.add(myAccount);
		}
		c.close();
		return list;
	}
}
