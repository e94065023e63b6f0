/*
 * Stores and reads draft publish rows in the tempPublish SQLite table. The constructor takes a
 * writable database from the shared DBHelper instance, and every method runs its SQL on that one
 * handle. insert writes a row with replace semantics, deleteBy and deleteAll remove rows, and
 * getAllByModelId maps matching rows back to TempPublish objects. The three write methods catch
 * any exception and only print its stack trace, so a failed write returns normally to the caller.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.revise.TempPublish;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 临时发布消息DB
 */
public class TempPublishDB {

    private DBHelper helper;
    /**
     * Opened once in the constructor and reused by every method; nothing in this class closes it.
     */
    private SQLiteDatabase db;
    public TempPublishDB(Context context){
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    public void insert(TempPublish bean){
        try{
            // With replace into, a row that conflicts with a unique or primary key is removed and
            // the new one inserted; with no conflict it acts as a plain insert. The long time is
            // stored as its decimal text, e.g. 1700000000000 becomes "1700000000000", which
            // getAllByModelId parses back.
            db.execSQL("replace into tempPublish (modelId,data,remark,uid,time) values (?,?,?,?,?)",
                    new Object[]{
                            bean.modelId,
                            bean.data,
                            bean.remark,
                            bean.uid,
                            bean.time + ""});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void deleteBy(String uid){
        try{
            db.execSQL("delete from tempPublish where uid = ?",
                    new Object[]{uid});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void deleteAll(){
        try{
            db.execSQL("delete from tempPublish");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public List<TempPublish> getAllByModelId(int modelId){
        List<TempPublish> list = new ArrayList<>();
        TempPublish bean;
        // The int modelId is bound as text, because rawQuery takes only String arguments.
        Cursor cursor = db.rawQuery("select * from tempPublish where modelId = ?",
                new String[]{modelId+""});
        while (cursor.moveToNext()){
            bean = new TempPublish();
            // Taken from the argument rather than the cursor, since every returned row matched it.
            bean.modelId = modelId;
            bean.id = cursor.getInt(cursor.getColumnIndex("id"));
            bean.data = cursor.getString(cursor.getColumnIndex("data"));
            bean.remark = cursor.getString(cursor.getColumnIndex("remark"));
            bean.uid = cursor.getString(cursor.getColumnIndex("uid"));
            // Long.parseLong throws NumberFormatException on a null or non-numeric stored time,
            // and this method has no catch, so the exception reaches the caller.
            bean.time = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
            list.add(bean);
        }

        // If no rows match, the list comes back empty, never null.
        cursor.close();
        return list;
    }
}
