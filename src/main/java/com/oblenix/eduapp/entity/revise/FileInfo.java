/*
 * Holds one file of an upload task: the task it belongs to, a local path, the server URL, and int
 * state, type, id and upload count. The seven-argument constructor sets every field, and the
 * six-argument one sets all but fileId. Getters and setters store values without checks. taskId is
 * a String here, while FileUploadTask keeps its taskId as an int, so linking the two needs a
 * conversion by the caller.
 */
package com.oblenix.eduapp.entity.revise;

import java.io.Serializable;

/**
 * Description:图片文件上传信息类--上传任务关联的图片信息
 */
public class FileInfo implements Cloneable,Serializable{
  	
	    private static final long serialVersionUID = 1L;
	    private String taskId;//任务ID
	    private int fileId,fileState,fileType,uploadTimes;//文件ID,文件在上传过程中的状态，文件类型，文件上传次数
	    private String filePath,fileUrl;//本地文件路径，文件在服务器端的网络URL

	    public FileInfo() {
	        super();
	    }

	    /**
	     * fileId stays 0 here until setFileId is called.
	     */
	    public FileInfo(String taskId, String filePath, String fileUrl, int fileState, int fileType,int uploadTimes) {
	        super();
	        this.taskId = taskId;
	        this.filePath = filePath;
	        this.fileUrl = fileUrl;
	        this.fileState = fileState;
	        this.fileType = fileType;
	        this.uploadTimes=uploadTimes;
	    }

	    /**
	     * fileId comes first, before taskId. The last three arguments, fileState, fileType and
	     * uploadTimes, are ints in a row, so swapping them still compiles.
	     */
	    public FileInfo(int fileId,String taskId, String filePath, String fileUrl, int fileState, int fileType,int uploadTimes) {
	        super();
	        this.taskId = taskId;
	        this.fileId = fileId;
	        this.filePath = filePath;
	        this.fileUrl = fileUrl;
	        this.fileState = fileState;
	        this.fileType = fileType;
	        this.uploadTimes=uploadTimes;
	    }

	    public String getTaskId() {
	        return taskId;
	    }

	    public void setTaskId(String taskId) {
	        this.taskId = taskId;
	    }

	    public int getFileId() {
	        return fileId;
	    }

	    public void setFileId(int fileId) {
	        this.fileId = fileId;
	    }

	    public String getFilePath() {
	        return filePath;
	    }

	    public void setFilePath(String filePath) {
	        this.filePath = filePath;
	    }

	    public String getFileUrl() {
	        return fileUrl;
	    }

	    public void setFileUrl(String fileUrl) {
	        this.fileUrl = fileUrl;
	    }

	    public int getFileState() {
	        return fileState;
	    }

	    public void setFileState(int fileState) {
	        this.fileState = fileState;
	    }

	    public int getFileType() {
	        return fileType;
	    }

	    public void setFileType(int fileType) {
	        this.fileType = fileType;
	    }

	    public int getUploadTimes() {
	        return uploadTimes;
	    }

	    public void setUploadTimes(int uploadTimes) {
	        this.uploadTimes = uploadTimes;
	    }

}
