/*
 * Caches the group list in recieverGroup. insert stores or replaces one group, delete empties the
 * whole table, and getAll reads every row back into Group objects. All methods use the writable
 * database opened in the constructor.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.Group;

import java.util.ArrayList;
import java.util.List;

public class ReceiverGroupDB {
	
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public ReceiverGroupDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	public void insert(Group group) {
		try {
			db.execSQL("replace into recieverGroup " +
					"(guid ,name ,type ,total ) values (?,?,?,?)",
					new Object[]{
					group.getGroupGuid(),
					group.getGroupName(),
					
					group.getGroupType(),
					
					group.getGroupNum(),
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	public void delete() {
		try {
			db.execSQL("delete from recieverGroup");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取所有的群组
	 */
	public List<Group> getAll(){
		List<Group> list = new ArrayList<Group>();
		Cursor c = db.rawQuery("select * from recieverGroup", null);
		while(c.moveToNext()){
			String guid = c.getString(c.getColumnIndex("guid"));
			String name = c.getString(c.getColumnIndex("name"));
			int type = c.getInt(c.getColumnIndex("type"));
			int total = c.getInt(c.getColumnIndex("total"));
			// The constructor takes name before guid and total before type, which differs from the
			// column order guid, name, type, total.
			Group group = new Group(name, guid, total, type);
			list.add(group);
		}
		c.close();
		return list;
	}
	
}
