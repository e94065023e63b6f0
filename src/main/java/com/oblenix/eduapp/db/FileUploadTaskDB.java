/*
 * Keeps upload tasks in the fileUploadTask table, each with a type, a state, a data string and the
 * owning userGuid; fileInfo rows also carry a taskId column. Each instance keeps the writable
 * database from DBHelper.getInstance. insert returns the new id, the queries filter by user and
 * state, and updateTask and deleteBy act on one taskId. Writes print and swallow exceptions, while
 * queries let them propagate.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.revise.FileUploadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件任务持久化操作类
 */

public class FileUploadTaskDB {
    private SQLiteDatabase db;
    private DBHelper helper;

    public FileUploadTaskDB(Context context) {
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    // 插入
    public int insert(FileUploadTask t) {
        // Returned as 0 if the write or the read-back fails, or if no row exists.
        int taskId = 0;
        try {
            db.execSQL(
                    "replace into fileUploadTask (taskType,taskState,taskData,userGuid) values (?,?,?,?)",
                    new Object[]{t.getTaskType(), t.getTaskState(), t.getTaskData(), t.getUserGuid()});
            // Reads back the largest taskId; limit 0,1 makes the loop run at most once, so a table
            // holding tasks 4 and 9 gives 9.
            Cursor c = db.rawQuery("select * from fileUploadTask order by taskId desc limit 0,1", null);
            while (c.moveToNext()) {
                taskId = c.getInt(c.getColumnIndex("taskId"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskId;
    }

    /**
     * 查询当前表中第一条任务
     * @return 当前最顶部任务id
     */
    public int topTaskId() {
        int taskId = 0;
        // No order by is given, so the row returned is whichever one SQLite yields first; an empty
        // table gives 0.
        Cursor c = db.rawQuery("select * from fileUploadTask limit 0,1", null);
        while (c.moveToNext()) {
            taskId = c.getInt(c.getColumnIndex("taskId"));
        }
        c.close();
        return taskId;
    }

    /**
     * 查询所有任务
     */
    public List<FileUploadTask> allTasks() {
        List<FileUploadTask> list = new ArrayList<>();
        Cursor c = db.rawQuery("select * from fileUploadTask", null);
        while (c.moveToNext()) {
            int taskId = c.getInt(c.getColumnIndex("taskId"));
            int taskType = c.getInt(c.getColumnIndex("taskType"));
            int taskState = c.getInt(c.getColumnIndex("taskState"));
            String taskData = c.getString(c.getColumnIndex("taskData"));
            String userGuid = c.getString(c.getColumnIndex("userGuid"));
            FileUploadTask fup = new FileUploadTask(taskId, taskType, taskState, taskData, userGuid);
            list.add(fup);
        }
        c.close();
        return list;
    }

    /**
     * 查询当前用户需上传的文件任务
     */
    public List<FileUploadTask> needUploadTasks(String userGuid) {
        List<FileUploadTask> list = new ArrayList<>();
        // Both conditions must hold, taskState exactly 0 and the given userGuid; tasks in any
        // other state are skipped.
        Cursor c = db.rawQuery("select * from fileUploadTask where taskState = 0 and userGuid = ?", new String[]{userGuid});
        while (c.moveToNext()) {
            int taskId = c.getInt(c.getColumnIndex("taskId"));
            int taskType = c.getInt(c.getColumnIndex("taskType"));
            int taskState = c.getInt(c.getColumnIndex("taskState"));
            String taskData = c.getString(c.getColumnIndex("taskData"));
            // userGuid is taken from the argument, which equals the column value for every matched
            // row.
            FileUploadTask fup = new FileUploadTask(taskId, taskType, taskState, taskData, userGuid);
            list.add(fup);
        }
        c.close();
        return list;
    }

    /**
     * 查询当前用户所有上传任务
     */
    public List<FileUploadTask> userTasks(String userGuid) {
        List<FileUploadTask> list = new ArrayList<>();
        // Every task of the user, in any state.
        Cursor c = db.rawQuery("select * from fileUploadTask where userGuid = ?", new String[]{userGuid});
        while (c.moveToNext()) {
            int taskId = c.getInt(c.getColumnIndex("taskId"));
            int taskType = c.getInt(c.getColumnIndex("taskType"));
            int taskState = c.getInt(c.getColumnIndex("taskState"));
            String taskData = c.getString(c.getColumnIndex("taskData"));
            FileUploadTask fup = new FileUploadTask(taskId, taskType, taskState, taskData, userGuid);
            list.add(fup);
        }
        c.close();
        return list;
    }

    // 删除
    public void deleteBy(int taskId) {
        try {
            // Removes only the task row; fileInfo rows with the same taskId are not touched by
            // this statement.
            db.execSQL("delete from fileUploadTask where taskId = ?", new Object[]{taskId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 修改
    public void updateTask(int taskState, int taskId) {
        try {
            // Only taskState changes; an unknown taskId updates nothing and raises no error.
            db.execSQL("update fileUploadTask set taskState = ? where taskId = ?", new Object[]{taskState, taskId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
