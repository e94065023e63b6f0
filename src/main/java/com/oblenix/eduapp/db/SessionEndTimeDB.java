/*
 * Records begin and end time markers for each owner, sender and target user, and lets callers list
 * them in end-time order or remove one exact record. A record is identified only by all five of
 * its fields together, because delete matches on every one of them. Inserting the same five values
 * twice creates two rows, and a single delete call removes both.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.revise.SessionEndTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话消息时间段记录表
 */
public class SessionEndTimeDB {
    private DBHelper helper;
    private SQLiteDatabase db;

    public SessionEndTimeDB(Context context) {
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    public void insertSessionEndTime(SessionEndTime sessionEndTime) {
            try {
                db.execSQL("insert into sessionEndTime (userGuid,sendUserGuid ,targetUserGuid ,flagBeginTime,flagEndTime) values (?,?,?,?,?)",
                        new Object[]{sessionEndTime.getUserGuid(), sessionEndTime.getSendUserGuid(),sessionEndTime.getTargetUserGuid(),
                                sessionEndTime.getFlagBeginTime(),sessionEndTime.getFlagEndTime()}
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
    /**
     * 根据所有字段删除数据
     */
    public void delete(SessionEndTime sessionEndTime) {
        try {
            // Every field is compared with =, so a record stored with any NULL field can never be
            // matched and removed here.
            db.execSQL("delete from sessionEndTime where userGuid=? and sendUserGuid=? and targetUserGuid = ? and " +
                            "flagBeginTime=? and flagEndTime = ?",
                    new Object[]{sessionEndTime.getUserGuid(), sessionEndTime.getSendUserGuid(), sessionEndTime.getTargetUserGuid(),
                            sessionEndTime.getFlagBeginTime(), sessionEndTime.getFlagEndTime()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public List<SessionEndTime> getEndTime(String userGuid, String sendUserGuid, String targetUserGuid) {

        List<SessionEndTime> list = new ArrayList<>();
        // Sorted ascending by the stored flagEndTime, so the earliest marker comes first when
        // those strings sort in time order.
        Cursor c = db.rawQuery("select * from sessionEndTime where userGuid=? and sendUserGuid=? and targetUserGuid=? order by flagEndTime asc",
                new String[]{userGuid, sendUserGuid, targetUserGuid});

        while (c.moveToNext()) {
            String flagEndTime = c.getString(c.getColumnIndex("flagEndTime"));
            String flagBeginTime = c.getString(c.getColumnIndex("flagBeginTime"));
            // The three key fields are filled from the arguments; only the two time strings come
            // from the row.
            SessionEndTime sessionEnd = new SessionEndTime(userGuid,sendUserGuid,targetUserGuid,flagBeginTime,flagEndTime);
            list.add(sessionEnd);
        }
        c.close();
        return list;
    }
}
