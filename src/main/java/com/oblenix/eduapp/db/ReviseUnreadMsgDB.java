/*
 * Keeps a local SQLite table of unread-message entries, one row per insert, and turns each row
 * back into a Message on read. Each instance holds the database returned by
 * DBHelper.getInstance(context).getWritableDatabase() and uses it in every method. Writes are
 * wrapped in try/catch blocks that only print the stack trace, so callers never learn that an
 * insert, delete or update failed. Queries are not wrapped, so their errors reach the caller.
 * updateSet zeroes the count that getUnReadMsg filters on, so after updateSet(guid) a call to
 * getUnReadMsg(guid) returns null.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.oblenix.eduapp.entity.revise.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 未读消息列表
 */
public class ReviseUnreadMsgDB {
    private DBHelper helper;
    /**
     * Opened once in the constructor and used by every method without being closed here.
     */
    private SQLiteDatabase db;

    public ReviseUnreadMsgDB(Context context) {
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    public void insertUnReadMsg(Message msg) {
        Log.i("ReviseUnreadMsgDB", "添加到未读消息表");
        try {
            // The sixteen values must stay in the same order as the column list, or fields are
            // stored under the wrong column without any error. A plain insert adds a new row on
            // each call, so saving the same message twice gives two rows unless a table constraint
            // rejects the second one, and that error is only printed.
            db.execSQL("insert into unReadMsg (bodyguid ,content,voices,imgs,videos,sendTimeStr,headurl,type,userGuid,userName,roleType,sendSource ,reciveUserGuid ,reciveUserName ,unreadNum ,myGuid) values " +
                            "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{msg.getBodyguid(), msg.getContent(), msg.getVoices(), msg.getImgs(),
                            msg.getVideos(), msg.getSendTimeStr(), msg.getHeadurl(), msg.getType(),
                            msg.getUserGuid(), msg.getUserName(), msg.getRoleType(), msg.getSendSource(),
                            msg.getReciveUserGuid(), msg.getReciveUserName(), msg.getUnreadNum(), msg.getMyGuid()}
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有数据
     */
    public void delete() {
        try {
            db.execSQL("delete from unReadMsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据bodyguid删除数据
     *
     * @param guid 本条消息的唯一id
     */
    public void deleteBy(String guid) {
        Log.i("ReviseUnreadMsgDB", "删除数据");
        try {
            // The guid is bound as an argument rather than pasted into the SQL. With a null guid
            // the test bodyguid = NULL matches no row, so nothing is deleted.
            db.execSQL("delete from unReadMsg where bodyguid = ?", new Object[]{guid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据UserGuid删除数据
     *
     * @param guid 对话对象的guid
     */
    public void deleteByUserGuid(String guid) {
        Log.i("ReviseUnreadMsgDB", "删除数据");
        try {
            // Removes every row from this sender, across all receivers and all myGuid owners, not
            // just one conversation.
            db.execSQL("delete from unReadMsg where userGuid = ?", new Object[]{guid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据发送用户guid和接收用户guid删除数据
     * @param sendUserGuid  发送用户guid
     * @param  recUserGuid  接收用户guid
     */
    public void deleteBySendUserGuidAndRecUserGuid(String sendUserGuid,String recUserGuid) {
        try {
            db.execSQL("delete from unReadMsg where userGuid = ? and reciveUserGuid = ?", new Object[]{sendUserGuid,recUserGuid});
            // Logged whenever execSQL returns, including when no row matched.
            Log.i("ReviseUnreadMsgDB", "删除数据===成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据发送用户guid和接收用户guid查询数据
     * @param sendUserGuid  发送用户guid
     * @param  recUserGuid  接收用户guid
     */
    public Message selectBySendUserGuidAndRecUserGuid(String sendUserGuid,String recUserGuid) {
        Message msg = null;
        // Not inside a try block, so a database error here reaches the caller.
        Cursor c = db.rawQuery("select * from unReadMsg where userGuid = ? and reciveUserGuid = ?", new String[]{sendUserGuid,recUserGuid});
        // Each matching row overwrites msg. With several matches the last row the cursor yields is
        // returned, and with none the result stays null.
        while (c.moveToNext()) {
            String bodyguid = c.getString(c.getColumnIndex("bodyguid"));
            String content = c.getString(c.getColumnIndex("content"));
            String voices = c.getString(c.getColumnIndex("voices"));
            String imgs = c.getString(c.getColumnIndex("imgs"));
            String videos = c.getString(c.getColumnIndex("videos"));
            String sendTimeStr = c.getString(c.getColumnIndex("sendTimeStr"));
            String headurl = c.getString(c.getColumnIndex("headurl"));
            String type = c.getString(c.getColumnIndex("type"));
            String userGuid = c.getString(c.getColumnIndex("userGuid"));
            String userName = c.getString(c.getColumnIndex("userName"));
            String roleType = c.getString(c.getColumnIndex("roleType"));
            String sendSource = c.getString(c.getColumnIndex("sendSource"));
            String reciveUserGuid = c.getString(c.getColumnIndex("reciveUserGuid"));
            String reciveUserName = c.getString(c.getColumnIndex("reciveUserName"));
            int unreadNum = c.getInt(c.getColumnIndex("unreadNum"));
            String myGuid = c.getString(c.getColumnIndex("myGuid"));

            msg = new Message(bodyguid, content, voices, imgs, videos, sendTimeStr, headurl,
                    type, userGuid, userName, roleType, sendSource,
                    reciveUserGuid, reciveUserName, unreadNum, myGuid);
        }
        c.close();
        return msg;
    }
    /**
     * 未读消息数设为0
     */
    public void updateSet(String guid) {

        try {
            // Resets the count on every row whose sender is guid, whatever its receiver or myGuid.
            // getUnReadMsg then no longer finds those rows.
            db.execSQL("update unReadMsg set unreadNum = 0 where userGuid = ?", new Object[]{guid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last row from sender guid whose unreadNum is above zero, or null when none is
     * left.
     */
    public Message getUnReadMsg(String guid) {
        Message msg = null;
        // The unreadNum >0 condition leaves out rows reset by updateSet, so a row with a count of
        // 0 is never returned.
        Cursor c = db.rawQuery("select * from unReadMsg where userGuid = ? and unreadNum >0 ", new String[]{guid});
        while (c.moveToNext()) {
            String bodyguid = c.getString(c.getColumnIndex("bodyguid"));
            String content = c.getString(c.getColumnIndex("content"));
            String voices = c.getString(c.getColumnIndex("voices"));
            String imgs = c.getString(c.getColumnIndex("imgs"));
            String videos = c.getString(c.getColumnIndex("videos"));
            String sendTimeStr = c.getString(c.getColumnIndex("sendTimeStr"));
            String headurl = c.getString(c.getColumnIndex("headurl"));
            String type = c.getString(c.getColumnIndex("type"));
            String userGuid = c.getString(c.getColumnIndex("userGuid"));
            String userName = c.getString(c.getColumnIndex("userName"));
            String roleType = c.getString(c.getColumnIndex("roleType"));
            String sendSource = c.getString(c.getColumnIndex("sendSource"));
            String reciveUserGuid = c.getString(c.getColumnIndex("reciveUserGuid"));
            String reciveUserName = c.getString(c.getColumnIndex("reciveUserName"));
            int unreadNum = c.getInt(c.getColumnIndex("unreadNum"));
            String myGuid = c.getString(c.getColumnIndex("myGuid"));

            msg = new Message(bodyguid, content, voices, imgs, videos, sendTimeStr, headurl,
                    type, userGuid, userName, roleType, sendSource,
                    reciveUserGuid, reciveUserName, unreadNum, myGuid);
        }
        c.close();
        return msg;
    }

    /**
     * 查找当前用户所有未读消息
     */
    public List<Message> getAll(String myGuid) {
        List<Message> list = new ArrayList<>();
        // Sorted by unreadNum descending, so rows with counts 3, 0 and 1 come back as 3, 1, 0. The
        // order among equal counts is not set by the query.
        Cursor c = db.rawQuery("select * from unReadMsg where myGuid=?  order by unreadNum desc", new String[]{myGuid});
        while (c.moveToNext()) {
            String bodyguid = c.getString(c.getColumnIndex("bodyguid"));
            String content = c.getString(c.getColumnIndex("content"));
            String voices = c.getString(c.getColumnIndex("voices"));
            String imgs = c.getString(c.getColumnIndex("imgs"));
            String videos = c.getString(c.getColumnIndex("videos"));
            String sendTimeStr = c.getString(c.getColumnIndex("sendTimeStr"));
            String headurl = c.getString(c.getColumnIndex("headurl"));
            String type = c.getString(c.getColumnIndex("type"));
            String userGuid = c.getString(c.getColumnIndex("userGuid"));
            String userName = c.getString(c.getColumnIndex("userName"));
            String roleType = c.getString(c.getColumnIndex("roleType"));
            String sendSource = c.getString(c.getColumnIndex("sendSource"));
            String reciveUserGuid = c.getString(c.getColumnIndex("reciveUserGuid"));
            String reciveUserName = c.getString(c.getColumnIndex("reciveUserName"));
            int unreadNum = c.getInt(c.getColumnIndex("unreadNum"));

            // myGuid comes from the parameter, not the row; the where clause makes the two equal.
            Message msg = new Message(bodyguid, content, voices, imgs, videos, sendTimeStr, headurl,
                    type, userGuid, userName, roleType, sendSource,
                    reciveUserGuid, reciveUserName, unreadNum, myGuid);
            list.add(msg);
        }
        c.close();
        return list;
    }

    /**
     * 查找当前用户下指定接收用户的所有未读消息
     * @param revUserGuid  接收用户guid
     */
    public List<Message> getAll(String myGuid, String revUserGuid) {
        List<Message> list = new ArrayList<>();
        // Filters on both owner and receiver and uses the same unreadNum ordering as the
        // one-argument getAll.
        Cursor c = db.rawQuery("select * from unReadMsg where myGuid=? and reciveUserGuid =? order by unreadNum desc", new String[]{myGuid, revUserGuid});
        while (c.moveToNext()) {
            String bodyguid = c.getString(c.getColumnIndex("bodyguid"));
            String content = c.getString(c.getColumnIndex("content"));
            String voices = c.getString(c.getColumnIndex("voices"));
            String imgs = c.getString(c.getColumnIndex("imgs"));
            String videos = c.getString(c.getColumnIndex("videos"));
            String sendTimeStr = c.getString(c.getColumnIndex("sendTimeStr"));
            String headurl = c.getString(c.getColumnIndex("headurl"));
            String type = c.getString(c.getColumnIndex("type"));
            String userGuid = c.getString(c.getColumnIndex("userGuid"));
            String userName = c.getString(c.getColumnIndex("userName"));
            String roleType = c.getString(c.getColumnIndex("roleType"));
            String sendSource = c.getString(c.getColumnIndex("sendSource"));
            String reciveUserName = c.getString(c.getColumnIndex("reciveUserName"));
            int unreadNum = c.getInt(c.getColumnIndex("unreadNum"));
            // revUserGuid and myGuid are taken from the arguments, which the where clause
            // guarantees match the row.
            Message msg = new Message(bodyguid, content, voices, imgs, videos, sendTimeStr, headurl,
                    type, userGuid, userName, roleType, sendSource,
                    revUserGuid, reciveUserName, unreadNum, myGuid);
            list.add(msg);
        }
        c.close();
        // Returns an empty list, not null, when nothing matches.
        return list;
    }
}
