/*
 * Stores the chat messages of a conversation and pages them back newest first as Session objects.
 * Each insert saves the message together with the owner userGuid, receiveUserGuid and
 * targetUserGuid supplied by the caller, which are not read from the Session. getPage filters on
 * all three of those values, while getPageNoUserGuid ignores the owner. insertSession and
 * insertSessions run the same statement, but only insertSessions tells the caller whether it
 * failed. On read, rows sent by targetUserGuid are flagged with setMsgType(true).
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.revise.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * 与某个用户进行消息对话 消息表
 */

public class SessionDB {

    private DBHelper helper;
    private SQLiteDatabase db;

    public SessionDB(Context context) {
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    public void insertSession(Session session, String receiveUserGuid, String targetUserGuid, String userGuid) {
        try {
            // replace into overwrites the stored copy when a message is saved again with a
            // conflicting key, such as bodyGuid if the table makes it unique. The eleven values
            // must follow the column order.
            db.execSQL("replace into sessionData (bodyGuid ,userGuid,sendUserGuid ,receiveUserGuid,targetUserGuid ,content,sendTimeStr ,imgs ,videos ,voices ,thumbImgs) values " +
                            "(?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{session.getBodyGuid(), userGuid, session.getSendUserGuid(),receiveUserGuid, targetUserGuid, session.getContent(), session.getSendTimeStr(),
                            session.getImgs(), session.getVideos(), session.getVoices(),session.getThumbImgs()}
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when execSQL completes and false when it throws, so the caller can react to a
     * failed save.
     */
    public boolean insertSessions(Session session, String receiveUserGuid, String targetUserGuid, String userGuid) {
        try {
            db.execSQL("replace into sessionData (bodyGuid ,userGuid,sendUserGuid ,receiveUserGuid,targetUserGuid ,content,sendTimeStr ,imgs ,videos ,voices ,thumbImgs) values " +
                            "(?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{session.getBodyGuid(), userGuid, session.getSendUserGuid(),receiveUserGuid, targetUserGuid, session.getContent(), session.getSendTimeStr(),
                            session.getImgs(), session.getVideos(), session.getVoices(),session.getThumbImgs()}
            );
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void delete() {
        try {
            db.execSQL("delete from sessionData");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteBy(String bodyGuid){
        try {
            // Removes one message by bodyGuid; a null argument matches no row.
            db.execSQL("delete from sessionData where bodyGuid = ?",new Object[]{bodyGuid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Session> getPageNoUserGuid(String receiveUserGuid,String targetUserGuid, int limit, int from) {
        List<Session> list = new ArrayList<>();
        // The inner query sorts matches by sendTimeStr descending, and the outer one applies
        // paging. For example, limit 20 with from 40 yields the 41st to 60th newest rows. The sort
        // uses the stored sendTimeStr value, so newest first holds only if those values sort in
        // time order.
        Cursor c = db.rawQuery("select * from " +
                "(select * from sessionData where receiveUserGuid=? and targetUserGuid=? order by sendTimeStr desc) " +
                " limit ? offset ?", new String[]{receiveUserGuid,targetUserGuid, limit + "", from + ""});
        while (c.moveToNext()) {
            String bodyGuid = c.getString(c.getColumnIndex("bodyGuid"));
            String content = c.getString(c.getColumnIndex("content"));
            String sendTimeStr = c.getString(c.getColumnIndex("sendTimeStr"));
            String imgs = c.getString(c.getColumnIndex("imgs"));
            String videos = c.getString(c.getColumnIndex("videos"));
            String voices = c.getString(c.getColumnIndex("voices"));
            String thumbImgs = c.getString(c.getColumnIndex("thumbImgs"));
            String sendUserGuid = c.getString(c.getColumnIndex("sendUserGuid"));
            // Every session is built with false and "0" as its last two constructor arguments.
            Session session = new Session(sendUserGuid, content, sendTimeStr, voices, imgs, videos, bodyGuid,false,"0");
            session.setThumbImgs(thumbImgs);
            // Only messages whose sender is the target user get msgType true; all others are left
            // as built.
            if (sendUserGuid.equals(targetUserGuid)){
                session.setMsgType(true);
            }
            list.add(session);
        }
        c.close();
        return list;
    }

    /**
     * Uses the same paging as getPageNoUserGuid but also requires the row's owner to equal
     * userGuid, so only rows saved with that owner value are returned.
     */
    public List<Session> getPage(String userGuid,String receiveUserGuid,String targetUserGuid, int limit, int from) {

        List<Session> list = new ArrayList<>();
        Cursor c = db.rawQuery("select * from " +
                "(select * from sessionData where userGuid=?  and receiveUserGuid=? and targetUserGuid=? order by sendTimeStr desc) " +
                " limit ? offset ?", new String[]{userGuid,receiveUserGuid,targetUserGuid, limit + "", from + ""});

        while (c.moveToNext()) {
            String bodyGuid = c.getString(c.getColumnIndex("bodyGuid"));
            String content = c.getString(c.getColumnIndex("content"));
            String sendTimeStr = c.getString(c.getColumnIndex("sendTimeStr"));
            String imgs = c.getString(c.getColumnIndex("imgs"));
            String videos = c.getString(c.getColumnIndex("videos"));
            String voices = c.getString(c.getColumnIndex("voices"));
            String thumbImgs = c.getString(c.getColumnIndex("thumbImgs"));
            String sendUserGuid = c.getString(c.getColumnIndex("sendUserGuid"));
            Session session = new Session(sendUserGuid, content, sendTimeStr, voices, imgs, videos, bodyGuid,false,"0");
            session.setThumbImgs(thumbImgs);
            if (sendUserGuid.equals(targetUserGuid)){
                session.setMsgType(true);
            }
            list.add(session);
        }
        c.close();
        return list;
    }

}
