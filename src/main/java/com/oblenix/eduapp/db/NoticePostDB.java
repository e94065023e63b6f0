/*
 * Caches notice posts (guid, title, time, content, isTable) in the noticePost table. A writable
 * database opened once in the constructor backs the insert, clear, delete-by-guid and read-all
 * methods.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.NoticePost;

import java.util.ArrayList;
import java.util.List;

public class NoticePostDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public NoticePostDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Writes the five fields with replace, so reinserting a post whose key already exists
	 * overwrites it rather than duplicating it, provided the table defines such a key. Errors are
	 * printed and swallowed.
	 */
	public void insert(NoticePost noticePost) {
		try {
			db.execSQL("replace into noticePost (guid,title,time,content,isTable) values (?,?,?,?,?)", 
					new Object[]{noticePost.getGuid(),noticePost.getTitle(),noticePost.getTime(),noticePost.getContent(),noticePost.getIsTable()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete() {
		try {
			db.execSQL("delete from noticePost");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Removes posts matching the given guid; a missing guid is a no-op.
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from noticePost where guid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The NoticePost constructor takes title, time, content, guid, isTable, which differs from the
	 * insert column order (guid first). Reordering either call needs care so fields don't swap.
	 */
	public List<NoticePost> getAll() {
		List<NoticePost> list = new ArrayList<NoticePost>();
		Cursor c = db.rawQuery("select * from noticePost", null);
        while (c.moveToNext()) {  
        	String title = c.getString(c.getColumnIndex("title")); 
        	String time = c.getString(c.getColumnIndex("time"));
        	String content = c.getString(c.getColumnIndex("content"));
        	String guid = c.getString(c.getColumnIndex("guid"));
        	String isTable = c.getString(c.getColumnIndex("isTable"));
        	NoticePost noticePost = new NoticePost(title, time, content, guid,isTable);
        	list.add(noticePost);
        }  
        c.close();  
		return list;
	}
	
	
}
