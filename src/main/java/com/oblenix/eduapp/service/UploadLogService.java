/*
 * Uploads the app's log files from external storage in the background. Each start command spawns a
 * thread that first renames every file whose name contains "AnkeApp_err" to a timestamped
 * "AnkeApp_" name. It then posts each file whose name contains "AnkeApp_" as a multipart HTTP
 * request. A file is deleted only after an HTTP 200 reply, and each success clears the log-exists
 * flag in the SAVE_USER preferences.
 */
package com.oblenix.eduapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class UploadLogService extends Service{
	private String TAG = UploadLogService.class.getSimpleName();
	private SharePreferenceUtil sp;
	
	//重命名日志文件用的时间格式
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	 
	private String SDPATH = Environment.getExternalStorageDirectory().getPath();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// The worker thread reads sp, so it must be set here; the platform calls onCreate before
		// onStartCommand.
		sp = new SharePreferenceUtil(this, Constant.SAVE_USER);
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command runs uploadFile on its own new thread, which keeps network I/O off
		// the main thread.
		new Thread(r).start();
		 
		return super.onStartCommand(intent, flags, startId);
	}


	Runnable r = new Runnable(){
		@Override
		public void run(){
			uploadFile(getApplicationContext());
		}
	};
	
/**
 * 多个文件发送给服务器
 * @param context
 */
	public void uploadFile(Context context) {
		 System.out.println("开始上传");
		String targetURL = "http://upload.example/ajaxfile/CardTerminalHandler.ashx";		 
	 
		String filespath = SDPATH+"//AnkeApp";   //日志文件夹
		File fs = new File(filespath);
		File[] files = fs.listFiles();
		// listFiles gives null when the folder is missing or not a directory, so there is nothing
		// to upload.
		if(files == null){
			return;
		}
		for(int i=0;i<files.length;i++)
	    {
	      System.out.println(files[i].getName()); 
	      if(files[i].getName().contains("AnkeApp_err")){
	      File errLogFile = new File(SDPATH+"//AnkeApp",files[i].getName());
	      // The new name still contains "AnkeApp_", so the second pass below uploads renamed error
	      // logs too.
	      File newfile = new File(SDPATH+"//AnkeApp","AnkeApp_"+sdf.format(new Date())+".txt");
	      errLogFile.renameTo(newfile);
	      }
	    }
		// The folder is listed again because the renames changed names; the first array still
		// holds the old ones.
		File[] filesList = fs.listFiles();
		if(filesList == null){
			return;
		}
		
		for(int i=0;i<filesList.length;i++)
	    {
	      System.out.println(filesList[i].getName()); 
	      if(filesList[i].getName().contains("AnkeApp_")){
		File targetFile = filesList[i];
		System.out.println("文件名："+targetFile.getName());
		// 创建post方式请求对象
		PostMethod filePost = new PostMethod(targetURL);
		 
		try {
			// 通过以下方法可以模拟页面参数提交
			Part[] parts = { new FilePart(targetFile.getName(), targetFile) };
			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
					.getParams()));
			HttpClient client = new HttpClient();
			 
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			
			// Blocks until the reply arrives or an exception is thrown, with a 5000 ms connect
			// timeout.
			int status = client.executeMethod(filePost);
		
			if (status == HttpStatus.SC_OK ) {
				System.out.println("上传成功");
				Log.i(TAG,"上传日志成功");
				// Only a 200 reply deletes the file; other statuses and exceptions leave it for
				// the next start.
				filesList[i].delete();
				sp.setIsLogExist(false);
		 
			} else {
				Log.i(TAG,"上传日志失败");
			}
		} catch (Exception ex) {
			 
			ex.printStackTrace();
		} finally {
			// Runs after success, failure and exception alike, so the connection is released
			// before the next file.
			filePost.releaseConnection();
		}
		 
	      }
	    }
		 
 
	}

}
