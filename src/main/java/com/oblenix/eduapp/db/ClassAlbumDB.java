/*
 * Caches class photo albums in the classAlbum table and lists the albums of one class. All methods
 * use the writable database opened once in the constructor. Writes print and swallow exceptions,
 * while getAll lets query errors propagate.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.ClassAlbum;

import java.util.ArrayList;
import java.util.List;

public class ClassAlbumDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * 传入上下文
	 * @param ctx
	 */
	public ClassAlbumDB(Context ctx) {
		helper = DBHelper.getInstance(ctx);
		db = helper.getWritableDatabase();
	}
	/**
	 * 单条数据插入数据表
	 * @param classAlbum 班级相册
	 */
	public void insertAlbum(ClassAlbum classAlbum) {
		try {			
			// The album's limit is stored in the column mlimit, and getAll reads it back from that
			// same column.
			db.execSQL("replace into classAlbum (albumGuid,classGuid,bookFace,content,isVisible,name,prtGuid,title,mlimit) values (?,?,?,?,?,?,?,?,?)",
					new Object[] {classAlbum.getAlbumGuid(), classAlbum.getClassGuid(), classAlbum.getBookFace(),
					classAlbum.getContent(), classAlbum.getIsVisible(), classAlbum.getName(), classAlbum.getPrtGuid(),
					classAlbum.getTitle(), classAlbum.getLimit()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除classAlbum中全部数据
	 */
	public void delete() {
		try {
			db.execSQL("delete from classAlbum");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按albumGuid删除数据
	 */
	public void deleteBy(String albumGuid) {
		try {
			// Rows in this table are matched by albumGuid rather than by a guid column.
			db.execSQL("delete from classAlbum where albumGuid = ?", new Object[]{albumGuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取classAlbum表中的数据
	 * @return
	 */
	public List<ClassAlbum> getAll(String classGuid) {
		List<ClassAlbum> albumList = new ArrayList<ClassAlbum>();
		Cursor c = db.rawQuery("select * from classAlbum where classGuid = ?", new String[]{classGuid});
		while (c.moveToNext()) {
			String albumGuid = c.getString(c.getColumnIndex("albumGuid"));
			String bookFace = c.getString(c.getColumnIndex("bookFace"));
			String content = c.getString(c.getColumnIndex("content"));
			String name = c.getString(c.getColumnIndex("name"));
			String prtGuid = c.getString(c.getColumnIndex("prtGuid"));
			String title = c.getString(c.getColumnIndex("title"));
			// isVisible and mlimit are read as integers, unlike the string fields above.
			int isVisible = c.getInt(c.getColumnIndex("isVisible"));
			int limit = c.getInt(c.getColumnIndex("mlimit"));
			
			// classGuid comes from the parameter, which equals the row's value because of the
			// where clause. The constructor order starts with classGuid and bookFace, not with the
			// insert column order.
			ClassAlbum classAlbum = new ClassAlbum(classGuid, bookFace, content, albumGuid, isVisible, name, prtGuid, title, limit);
			albumList.add(classAlbum);
		}
		c.close();
		return albumList;
	}
}
