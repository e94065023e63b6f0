/*
 * Caches the members of each group in the recieverChild table. insert stores one member, delete
 * clears a whole group, and getByGroupGuid rebuilds Child objects for one group. All three use the
 * writable database opened in the constructor, and only the two writes catch exceptions.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.Child;

import java.util.ArrayList;
import java.util.List;

public class ReceiverChildDB {

	private DBHelper helper;
	private SQLiteDatabase db;
	
	public ReceiverChildDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * 添加家长
	 */
	public void insert(Child child) {
		try {
			db.execSQL("replace into recieverChild " +
					"(guid ,name ,headurl ,groupGuid ) values (?,?,?,?)",
					new Object[]{
						child.getGuid(),
						child.getName(),
						
						child.getHeadUrl(),
						
						child.getGroupGuid(),
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
}
	
	/**
	 * 删除数据库中群成员
	 * @param groupGuid
	 */
	public void delete(String groupGuid) {
		try {
			db.execSQL("delete from recieverChild where groupGuid = ?",
					new Object[]{
				groupGuid
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public List<Child> getByGroupGuid(String groupGuid) {

		List<Child> list = new ArrayList<Child>();
		Cursor c = db.rawQuery(
				"select * from recieverChild where groupGuid = ?",
				new String[] { groupGuid });
		while (c.moveToNext()) {
																										//将所有家长取出
			String guid = c.getString(c.getColumnIndex("guid"));
			String name = c.getString(c.getColumnIndex("name"));
			
			String headurl = c.getString(c.getColumnIndex("headurl"));
			
			// The group guid comes from the method argument rather than the row, which holds the
			// same value because the query filters on it; the arguments are passed in the order
			// groupGuid, name, guid, headurl.
			Child child = new Child(groupGuid , name, guid, headurl);
			list.add(child);
		}
		c.close();
		return list;
	}

}
