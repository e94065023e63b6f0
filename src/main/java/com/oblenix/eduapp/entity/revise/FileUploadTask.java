/*
 * Holds one upload task: an int id, type and state, plus a taskData string and the owning
 * userGuid. The four-argument constructor leaves taskId at 0, the five-argument one sets it, and
 * after that fields change only through plain setters. taskData is kept as one string, and nothing
 * here parses it.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * Description:图片文件上传任务信息类
 */
public class FileUploadTask implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;
    private int taskId, taskType, taskState;//任务编号,业务数据类型,任务在上传过程中的状态
    private String taskData, userGuid;

    public FileUploadTask() {
        super();
    }

    //构造方法
    public FileUploadTask(int taskType, int taskState, String taskData, String userGuid) {
        super();
        this.taskType = taskType;
        this.taskState = taskState;
        this.taskData = taskData;
        this.userGuid = userGuid;
    }

    /**
     * taskId, taskType and taskState are three ints in a row, so callers must keep this order,
     * because a swap still compiles.
     */
    public FileUploadTask(int taskId, int taskType, int taskState, String taskData, String userGuid) {
        super();
        this.taskId = taskId;
        this.taskType = taskType;
        this.taskState = taskState;
        this.taskData = taskData;
        this.userGuid = userGuid;
    }

    //getter和setter方法
    public int getTaskId() {
        return taskId;
    }
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
    public int getTaskType() {
        return taskType;
    }
    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
    public int getTaskState() {
        return taskState;
    }
    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }
    public String getTaskData() {
        return taskData;
    }
    public void setTaskData(String taskData) {
        this.taskData = taskData;
    }
    public String getUserGuid() {
        return userGuid;
    }
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }
}
