/*
 * Stores and reads rows of the fileInfo table, one row per file, each tagged with a taskId. Each
 * instance keeps the writable database from DBHelper.getInstance for all later calls. Writes
 * (insert, deleteBy, updateFile) catch any exception and only print it, so a failed write gives
 * the caller no signal beyond insert's 0 result. Reads build a new FileInfo for each row and do
 * not catch, so query errors reach the caller.
 */
package com.oblenix.eduapp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblenix.eduapp.entity.revise.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务文件列表持久化操作类
 */

public class FileInfoDB {
    /**
     * Opened once in the constructor and shared by every method of this instance.
     */
    private SQLiteDatabase db;
    private DBHelper helper;

    public FileInfoDB(Context context) {
        helper = DBHelper.getInstance(context);
        db = helper.getWritableDatabase();
    }

    // 插入
    public int insert(FileInfo t) {
        // Stays 0 when the write or the read-back throws, or when the table is empty after the
        // write.
        int fileId = 0;
        try {
            // With REPLACE, SQLite first removes any existing row that clashes on a uniqueness
            // constraint, so a duplicate raises no error; fileId is not in the column list, so its
            // value comes from the table definition.
            db.execSQL(
                    "replace into fileInfo (taskId,filePath,fileUrl,fileState,fileType,uploadTimes) values (?,?,?,?,?,?)",
                    new Object[]{t.getTaskId(), t.getFilePath(), t.getFileUrl(), t.getFileState(), t.getFileType(), t.getUploadTimes()});
            // The id is read back as the largest fileId now in the table; limit 0,1 makes the loop
            // run at most once, so if the top fileId is 8 the method returns 8.
            Cursor c = db.rawQuery("select * from fileInfo order by fileId desc limit 0,1", null);
            while (c.moveToNext()) {
                fileId = c.getInt(c.getColumnIndex("fileId"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileId;
    }

    /**
     * 查询当前任务的文件列表
     */
    public List<FileInfo> selectFilesByTaskId(String taskId) {
        List<FileInfo> list = new ArrayList<>();
        // Matches taskId exactly; no match gives an empty list, never null.
        Cursor c = db.rawQuery("select * from fileInfo where taskId = ?", new String[]{taskId});
        while (c.moveToNext()) {
            int fileId = c.getInt(c.getColumnIndex("fileId"));
            String filePath = c.getString(c.getColumnIndex("filePath"));
            String fileUrl = c.getString(c.getColumnIndex("fileUrl"));
            int fileState = c.getInt(c.getColumnIndex("fileState"));
            int fileType = c.getInt(c.getColumnIndex("fileType"));
            int uploadTimes = c.getInt(c.getColumnIndex("uploadTimes"));
            // taskId comes from the argument rather than the row, which is the same value for
            // every matched row.
            FileInfo fi = new FileInfo(fileId,taskId, filePath, fileUrl, fileState, fileType, uploadTimes);
            list.add(fi);
        }
        c.close();
        return list;
    }

    /**
     * 查询所有文件数据
     */
    public List<FileInfo> selectFiles() {
        List<FileInfo> list = new ArrayList<>();
        Cursor c = db.rawQuery("select * from fileInfo", null);
        while (c.moveToNext()) {
            String taskId = c.getString(c.getColumnIndex("taskId"));
            int fileId = c.getInt(c.getColumnIndex("fileId"));
            String filePath = c.getString(c.getColumnIndex("filePath"));
            String fileUrl = c.getString(c.getColumnIndex("fileUrl"));
            int fileState = c.getInt(c.getColumnIndex("fileState"));
            int fileType = c.getInt(c.getColumnIndex("fileType"));
            int uploadTimes = c.getInt(c.getColumnIndex("uploadTimes"));
            FileInfo fi = new FileInfo(fileId, taskId, filePath, fileUrl, fileState, fileType, uploadTimes);
            list.add(fi);
        }
        c.close();
        return list;
    }

    /**
     * 查询fileState不为2的文件列表
     */
    public List<FileInfo> selectOnOrWaitFiles() {
        List<FileInfo> list = new ArrayList<>();
        // Keeps rows in any fileState except 2; rows with a NULL fileState are also left out,
        // since != against NULL is never true in SQL.
        Cursor c = db.rawQuery("select * from fileInfo where fileState != 2", null);
        while (c.moveToNext()) {
            String taskId = c.getString(c.getColumnIndex("taskId"));
            int fileId = c.getInt(c.getColumnIndex("fileId"));
            String filePath = c.getString(c.getColumnIndex("filePath"));
            String fileUrl = c.getString(c.getColumnIndex("fileUrl"));
            int fileState = c.getInt(c.getColumnIndex("fileState"));
            int fileType = c.getInt(c.getColumnIndex("fileType"));
            int uploadTimes = c.getInt(c.getColumnIndex("uploadTimes"));
            FileInfo fi = new FileInfo(fileId, taskId, filePath, fileUrl, fileState, fileType, uploadTimes);
            list.add(fi);
        }
        c.close();
        return list;
    }

    // 删除
    public void deleteBy(int fileId) {
        try {
            // Deleting an id that does not exist changes nothing and raises no error.
            db.execSQL("delete from fileInfo where fileId = ?", new Object[]{fileId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 修改
    public void updateFile(int fileState, int fileId) {
        try {
            // Changes only fileState; every other column keeps its value.
            db.execSQL("update fileInfo set fileState = ? where fileId = ?", new Object[]{fileState, fileId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
