/*
 * Process-wide crash handler: writes the stack trace to a file when an SD card exists, records
 * through preferences that a log exists, then kills the process.
 */
package com.oblenix.eduapp.activity;

import android.os.Process;

import com.oblenix.eduapp.util.LogUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常处理类
 * 
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static MyExceptionHandler mHandler;
	private SharePreferenceUtil sp;

	private MyExceptionHandler(SharePreferenceUtil sp) {
		this.sp = sp;
	}
    /**
     * Keeps the first instance; any later sp argument is ignored.
     */
    public static synchronized MyExceptionHandler getInstance(SharePreferenceUtil sp){  
        if (mHandler == null)
            mHandler = new MyExceptionHandler(sp);  
        return mHandler;  
    }  
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String msg = sw.toString();
		if(LogUtil.isSDExits()){
			LogUtil.write2File(msg, 1);
			sp.setIsLogExist(true);
		}
		Process.killProcess(Process.myPid());
	}
}
