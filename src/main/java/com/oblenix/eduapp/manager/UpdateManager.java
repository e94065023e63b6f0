/*
 * Checks the server for a newer app version and offers an upgrade. getServerVerCode starts a
 * thread that fetches the version JSON, parses it into the instance fields, then posts
 * CHECK_VERSION to handler. handler hides the progress bar and compares the server and local
 * versions as integers. A higher server version opens a dialog whose accept button starts
 * UpdateService with the download URL. Otherwise Constant.downloadVersionFlag is set to 0, and
 * when flag is 1 a toast says the app is current.
 */
package com.oblenix.eduapp.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.service.UpdateService;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.DialogUtil;
import com.oblenix.eduapp.util.ToastUtil;
import com.oblenix.eduapp.util.VersionConfig;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpdateManager 
{
	private Context context;
	/* 更新进度条 */
	private ProgressBar progressBar;
	/* 为1时，已是最新版本也提示用户 */
	private int flag = 0;
	/**
	 * Written by the worker thread and read in handler. It is set to empty on any fetch or parse
	 * failure, so handler skips the comparison.
	 */
	private String newVerCode;
	private String newVersionUrl;
	private String twoDimensionCodeUrl;
	private String newVersionDescription;
	private static final int CHECK_VERSION = 1001;

	public UpdateManager(Context context, ProgressBar progressBar,int flag) 
	{
		this.context = context;
		this.progressBar = progressBar;
		this.flag = flag;
	}

	/**
	 * Returns true at once; the result arrives later through handler.
	 */
	public boolean getServerVerCode() throws InterruptedException 
	{
		new Thread(runnable).start();
		return true;
	}

	// 检测版本的线程
	Runnable runnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			String verjson = NetworkTool.getContent(DataConstant.HttpUrl+ "SystemInfo/GetLatestVersionInfo/0");
			try 
			{
				JSONObject obj = new JSONObject(verjson);
				/* 版本号 */
				newVerCode = obj.getString("version");
				/* 版本路径 */
				newVersionUrl = obj.getString("fileUrl");
				/* 版本二维码路径 */
				twoDimensionCodeUrl = obj.getString("dimensionsCode");
				/* 版本描述 */
				newVersionDescription = obj.getString("description");
				
				Log.i("UpdateManager", "版本信息");
				Log.i("UpdateManager", "版本号：" + newVerCode);
				Log.i("UpdateManager", "版本路径：" + newVersionUrl);
				Log.i("UpdateManager", "版本二维码路径：" + twoDimensionCodeUrl);
				Log.i("UpdateManager", "版本描述：" + newVersionDescription);
			} 
			catch (Exception e) 
			{
				newVerCode = "";
				e.printStackTrace();
			}
			// Sent after failures too, so the progress bar is still hidden.
			handler.sendEmptyMessage(CHECK_VERSION);
		}
	};

	/** 实现与UI主线程之间的交互 */
	public Handler handler = new Handler()
	{
		// handler is created without a Looper argument, so this runs on the thread that
		// constructed the UpdateManager.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case CHECK_VERSION:
			{
				if (progressBar != null)
				{
					progressBar.setVisibility(View.GONE);
				}

				// 更新版本
				String vercode = VersionConfig.getVerName(context);
				if (newVerCode != null && !newVerCode.equals("null")&& newVerCode.length() > 0) 
				{
					if(newVerCode.equals("adfa")){
						newVerCode="3.1.0";
					}
					// Dots are dropped and the digits read as one number. For example, server
					// 3.1.0 gives 310 and local 3.0.9 gives 309, so 310 > 309 opens the dialog.
					int newVersion = Integer.parseInt(newVerCode.replace(".", ""));
					int oldVersion = Integer.parseInt(vercode.replace(".", ""));
					Log.i("UpdateManager", "版本比较："+ newVersion+ " "+ oldVersion);

					// 如果服务器上的版本大于自己的版本
					if (newVersion > oldVersion)
					{
						showDialog("检测出最新版本 V " + newVerCode,
								newVersionDescription, "立即升级", "稍后升级");
					} 
					else
					{
						if (flag == 1)
						{
							ToastUtil.showToast(context, "目前是最新版本，感谢您的支持");
						}
						Constant.downloadVersionFlag = 0;
					}
				}
				handler.removeCallbacks(runnable);
			}
				break;
			default:
				break;
			}
		}

	};

	public void showDialog(String title, String msg, String button1,
			String button2) 
	{
		DialogUtil.Builder builder = new DialogUtil.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(button1, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				/** 点击确定，更新新版本 */
				Constant.downloadVersionFlag = 2;
				// After the shared flag is set to 2, newVersionUrl is passed to UpdateService as
				// an extra of the same name.
				Intent intent = new Intent(context, UpdateService.class);
				intent.putExtra("newVersionUrl", newVersionUrl);
				context.startService(intent);
				dialog.cancel();
			}
		});
		
		builder.setNegativeButton(button2, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Declining sets the flag to 0, the same value used when no upgrade is needed.
				Constant.downloadVersionFlag = 0;
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}
