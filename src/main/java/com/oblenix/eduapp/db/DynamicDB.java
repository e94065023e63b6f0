/*
 * Caches relateMe rows as Dynamic objects. insert upserts one row keyed by guid, delete empties
 * the table, and getAll reads every row back into a list. It uses the shared DBHelper and opens
 * its writable database once, in the constructor.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.Dynamic;

import java.util.ArrayList;
import java.util.List;

public class DynamicDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	/**
	 * The first getWritableDatabase call on the shared helper may run onCreate or onUpgrade, then
	 * onOpen, before it returns.
	 */
	public DynamicDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	public void insert(Dynamic dynamic){
		try{
			// The thirteen placeholders are bound in the order of the column list, so the getter
			// array must keep that order. An existing row with the same guid is deleted and
			// replaced as a whole.
			db.execSQL("replace into relateMe (guid,userGuid,optName,headUrl,optType,addTime,content,objUser," +
					"objName,objGuid,objContent,albumGuid,albumName) values " +
					"(?,?,?,?,?,?,?,?,?,?,?,?,?)",
					 new Object[]{dynamic.getGuid(),dynamic.getUserGuid(),dynamic.getOptName(),dynamic.getHeadUrl(),
					dynamic.getOptType(),dynamic.getAddTime(),dynamic.getContent(),dynamic.getObjUser(),
					dynamic.getObjName(),dynamic.getObjGuid(),dynamic.getObjContent(),dynamic.getAlbumGuid(),
					dynamic.getAlbumName()				
					});
		}catch(Exception e){
			// Failures are only printed, so the caller cannot tell whether the row was written.
			e.printStackTrace();
		}
	}
	
	public void delete(){
		try{
			db.execSQL("delete from relateMe");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public List<Dynamic> getAll(){
		List<Dynamic> list = new ArrayList<Dynamic>();
		Cursor c = db.rawQuery("select * from relateMe", null);
		// There is no ORDER BY, so rows come back in whatever order SQLite returns them. An empty
		// table gives an empty list, never null.
		while(c.moveToNext()){
			String guid = c.getString(c.getColumnIndex("guid"));
			String userGuid = c.getString(c.getColumnIndex("userGuid"));
			String optName = c.getString(c.getColumnIndex("optName"));
			String headUrl = c.getString(c.getColumnIndex("headUrl"));
			String optType = c.getString(c.getColumnIndex("optType"));
			String addTime = c.getString(c.getColumnIndex("addTime"));
			String content = c.getString(c.getColumnIndex("content"));
			String objUser = c.getString(c.getColumnIndex("objUser"));
			String objName = c.getString(c.getColumnIndex("objName"));
			String objGuid = c.getString(c.getColumnIndex("objGuid"));
			String objContent = c.getString(c.getColumnIndex("objContent"));
			String albumGuid = c.getString(c.getColumnIndex("albumGuid"));
			String albumName = c.getString(c.getColumnIndex("albumName"));
			Dynamic dynamic = new Dynamic(guid, userGuid, optName, headUrl, optType, addTime, content,
					objUser, objName, objGuid, objContent, albumGuid, albumName);
			list.add(dynamic);
		}
		// The cursor is closed after the loop, once every row has been copied into a Dynamic.
		c.close();
		return list;
	}
}
