/*
 * Stores login accounts in the loginAccount table and returns them newest first. The constructor
 * opens a writable database through DBHelper once, and every method reuses it. Write methods print
 * and swallow exceptions, so the caller gets no sign that a write failed, while getAllAccount lets
 * query errors propagate.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.LoginAccount;

import java.util.ArrayList;
import java.util.List;

public class AccountDB {
	
	private DBHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * 传入上下文
	 * @param ctx
	 */
	public AccountDB(Context ctx) {
		helper = DBHelper.getInstance(ctx);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 单条数据插入数据表
	 * @param loginAccount
	 */
	public void insert(LoginAccount loginAccount) {
		try {			
			// replace into removes any row that clashes with a unique constraint of the table
			// before inserting, so saving an account again does not fail.
			db.execSQL("replace into loginAccount (guid,account,pwd,headUrl,loginTime) values (?,?,?,?,?)",
					new Object[] {loginAccount.getGuid(), loginAccount.getAccount(), loginAccount.getPwd(),loginAccount.getHeadUrl(), loginAccount.getLoginTime()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除loginAccount中全部数据
	 */
	public void delete() {
		try {
			db.execSQL("delete from loginAccount");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按guid删除loginAccount中的数据
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from loginAccount where guid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除loginAccount中最早登录账号
	 */
	public void deleteByLoginTime() {
		try {
			// Every row that shares the smallest loginTime is removed: with times 100, 200 and
			// 100, both rows at 100 go. On an empty table min gives NULL and nothing is deleted.
			db.execSQL("delete from loginAccount where loginTime in (select min(loginTime) from loginAccount)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新loginAccount中数据
	 */
	public void update(long time, String guid) {
		try {
			// A guid with no matching row changes nothing and raises no error.
			db.execSQL("update loginAccount set loginTime = ? where guid = ?", new Object[]{time, guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取表全部数据
	 */
	public List<LoginAccount> getAllAccount() {
		List<LoginAccount> mList = new ArrayList<LoginAccount>();
		// Newest login first: times 300 and 100 come back as 300, then 100.
		Cursor c = db.rawQuery("select * from loginAccount order by loginTime desc", null);
		while (c.moveToNext()) {
			String guid = c.getString(c.getColumnIndex("guid"));
			String account = c.getString(c.getColumnIndex("account"));
			String pwd = c.getString(c.getColumnIndex("pwd"));
			String headUrl = c.getString(c.getColumnIndex("headUrl"));
			long loginTime = c.getLong(c.getColumnIndex("loginTime"));
			LoginAccount loginAccount = new LoginAccount(guid, account, pwd, headUrl, loginTime);
			mList.add(loginAccount);
		}
		c.close();
		return mList;
	}

}
