/*
 * Stores the nutritional diet schedule in the nutritionalDiet table and returns the entries for a
 * single week. The constructor opens a writable database once, and insert, clear and the per-week
 * query all use it. The week argument is turned into text for the query, and results come back
 * sorted by id.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.NutritionalDiet;

import java.util.ArrayList;
import java.util.List;

public class NutritionalDietDB {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public NutritionalDietDB(Context context) {
		helper = DBHelper.getInstance(context);
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Writes the id from the entity explicitly along with the week, guid, content, periods and
	 * time. Replace overwrites any row that clashes on a key, and exceptions are printed, not
	 * thrown.
	 */
	public void insert(NutritionalDiet diet) {
		try {
			db.execSQL("replace into nutritionalDiet (week,guid,id,content,periods,time) values (?,?,?,?,?,?)", 
					new Object[]{diet.getWeek(),diet.getGuid(),diet.getId(),diet.getContent(),diet.getPeriods(),diet.getTime()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delete() {
		try {
			db.execSQL("delete from nutritionalDiet");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The int week is bound as a string: getDietsByWeek(3) binds "3" and returns only rows whose
	 * week matches. Rows come back sorted by ascending id, so ids 5, 1, 2 arrive as 1, 2, 5. With
	 * no matching week the list is empty.
	 */
	public List<NutritionalDiet> getDietsByWeek(int cWeek) {
		List<NutritionalDiet> list = new ArrayList<NutritionalDiet>();
		Cursor c = db.rawQuery("select * from nutritionalDiet where week = ? order by id asc", new String[] { String.valueOf(cWeek) });  
        while (c.moveToNext()) {  
        	String week = c.getString(c.getColumnIndex("week")); 
        	String guid = c.getString(c.getColumnIndex("guid"));
        	int id = c.getInt(c.getColumnIndex("id"));
        	String content = c.getString(c.getColumnIndex("content"));
        	String periods = c.getString(c.getColumnIndex("periods"));
        	String time = c.getString(c.getColumnIndex("time"));
        	NutritionalDiet diet = new NutritionalDiet(week, guid, id, content, periods, time);
        	list.add(diet);
        }  
        c.close();  
		return list;
	}
	
	
}
