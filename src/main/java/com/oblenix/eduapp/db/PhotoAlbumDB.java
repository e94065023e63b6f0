/*
 * Caches class photo albums in the photoAlbum table, where albumGuid identifies each album. A
 * writable database opened in the constructor serves every method. Albums are written with
 * replace, deleted all together or by albumGuid, and read back as ClassAlbum objects. isVisible
 * and mlimit are read back as integers.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.ClassAlbum;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumDB {
	private DBHelper helper;
	private SQLiteDatabase db;

	public PhotoAlbumDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Binds eight values in column order; the entity's getLimit value is stored in the column
	 * named mlimit. Failures are printed and swallowed.
	 */
	public void insertAlbum(ClassAlbum classAlbum) {
		try {
			db.execSQL(
					"replace into photoAlbum (albumGuid,bookFace,content,isVisible,name,prtGuid,title,mlimit) values (?,?,?,?,?,?,?,?)",
					new Object[] { classAlbum.getAlbumGuid(),
							classAlbum.getBookFace(), classAlbum.getContent(),
							classAlbum.getIsVisible(), classAlbum.getName(),
							classAlbum.getPrtGuid(), classAlbum.getTitle(),classAlbum.getLimit() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delete() {
		try {
			db.execSQL("delete from photoAlbum");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The argument is compared against albumGuid, not a column called guid; a value that matches
	 * nothing deletes nothing.
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from photoAlbum where albumGuid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The first ClassAlbum constructor argument is a fixed empty string rather than a stored
	 * column. The album's guid is passed fourth, after bookFace and content. The list follows
	 * SQLite's row order.
	 */
	public List<ClassAlbum> getAll() {
		List<ClassAlbum> list = new ArrayList<ClassAlbum>();
		Cursor c = db.rawQuery("select * from photoAlbum", null);
		while (c.moveToNext()) {
			String guid = c.getString(c.getColumnIndex("albumGuid"));
			String bookFace = c.getString(c.getColumnIndex("bookFace"));
			String content = c.getString(c.getColumnIndex("content"));
			String name = c.getString(c.getColumnIndex("name"));
			String prtGuid = c.getString(c.getColumnIndex("prtGuid"));
			String title = c.getString(c.getColumnIndex("title"));
			int isVisible = c.getInt(c.getColumnIndex("isVisible"));
			int limit = c.getInt(c.getColumnIndex("mlimit"));
			ClassAlbum classAlbum = new ClassAlbum("", bookFace, content, guid,
					isVisible, name, prtGuid, title,limit);
			list.add(classAlbum);
		}
		c.close();
		return list;
	}

}
