/*
 * Stores and reads school-calendar rows, each holding CldE, CldS and a week number, through the
 * writable database taken from DBHelper in the constructor. Writes print and swallow exceptions,
 * while reads let them through. getSchCalendars returns every row, and getSchCalendar picks the
 * row for one week.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.SchoolCalendar;

import java.util.ArrayList;
import java.util.List;

public class SchoolCalendarDB {
    private DBHelper helper;
    private SQLiteDatabase db;

    public SchoolCalendarDB(Context context) {
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    public void insertSchCalendar(SchoolCalendar schCalendar) {
        try {
            // A plain insert, so storing the same week again adds another row instead of replacing
            // the old one, unless a table constraint rejects it.
            db.execSQL("insert into schoolCalendar (CldE ,CldS ,week) values(?,?,?)",
                    new Object[]{schCalendar.getCldE(), schCalendar.getCldS(), schCalendar.getWeek()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete() {
        try {
            // Empties the table, typically before a fresh set of weeks is inserted one row at a
            // time.
            db.execSQL("delete from schoolCalendar");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<SchoolCalendar> getSchCalendars() {
        List<SchoolCalendar> list = new ArrayList<>();
        Cursor c = db.rawQuery("select * from schoolCalendar", null);
        while (c.moveToNext()) {
            String CldE = c.getString(c.getColumnIndex("CldE"));
            String CldS = c.getString(c.getColumnIndex("CldS"));
            int week = c.getInt(c.getColumnIndex("week"));
            SchoolCalendar schCalendar = new SchoolCalendar(CldE, CldS, week);
            list.add(schCalendar);
        }
        c.close();
        return list;
    }

    /**
     * If several rows share the week, the last one the cursor yields wins. If none match, null is
     * returned.
     */
    public SchoolCalendar getSchCalendar(int currentWeek) {
        SchoolCalendar schCalendar = null;
        // The week is bound as text, so a currentWeek of 5 is passed as "5".
        Cursor c = db.rawQuery("select * from schoolCalendar where week = ?", new String[]{String.valueOf(currentWeek)});
        while (c.moveToNext()) {
            String CldE = c.getString(c.getColumnIndex("CldE"));
            String CldS = c.getString(c.getColumnIndex("CldS"));
            int week = c.getInt(c.getColumnIndex("week"));
            schCalendar = new SchoolCalendar(CldE, CldS, week);
        }
        c.close();
        return schCalendar;
    }
}
