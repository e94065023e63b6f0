/*
 * Caches album photos in the photo table; each row carries its own guid and the albumGuid of its
 * album. One writable database opened in the constructor backs every method. Photos are inserted
 * individually, deleted all at once or by photo guid, and read back only for a chosen album.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.AlbumPhoto;

import java.util.ArrayList;
import java.util.List;

public class PhotoDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public PhotoDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Writes six values in the column order shown; note the column is spelled ThumbImg, with a
	 * capital T. Replace overwrites a row only on a key clash, and exceptions are printed and
	 * swallowed.
	 */
	public void insertPhoto(AlbumPhoto albumPhoto) {
		try {
			db.execSQL("replace into photo (guid,albumGuid,content,ThumbImg,img,title) values (?,?,?,?,?,?)", 
					new Object[]{albumPhoto.getGuid(),albumPhoto.getAlbumGuid(),
							albumPhoto.getContent(),albumPhoto.getThumbImg(),
							albumPhoto.getImg(),albumPhoto.getTitle()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete() {
		try {
			db.execSQL("delete from photo");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Deletes a single photo by its own guid, not by album; other photos in the same album remain.
	 */
	public void deleteBy(String guid) {
		try {
			db.execSQL("delete from photo where guid = ?", new Object[]{guid});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns only photos whose albumGuid equals aGuid; an album with no stored photos gives an
	 * empty list. The AlbumPhoto constructor order is guid, albumGuid, thumbImg, title, img,
	 * content, which differs from the column order, so keep the two aligned when editing.
	 */
	public List<AlbumPhoto> getAll(String aGuid) {
		List<AlbumPhoto> list = new ArrayList<AlbumPhoto>();
		Cursor c = db.rawQuery("select * from photo where albumGuid = ?", new String[] { aGuid });  
        while (c.moveToNext()) {  
        	String guid = c.getString(c.getColumnIndex("guid")); 
        	String albumGuid = c.getString(c.getColumnIndex("albumGuid"));
        	String content = c.getString(c.getColumnIndex("content"));
        	String thumbImg = c.getString(c.getColumnIndex("ThumbImg"));
        	String img = c.getString(c.getColumnIndex("img"));
        	String title = c.getString(c.getColumnIndex("title"));
        	AlbumPhoto albumPhoto = new AlbumPhoto(guid, albumGuid, thumbImg, title, img, content);
        	list.add(albumPhoto);
        }  
        c.close();  
		return list;
	}
	
}
