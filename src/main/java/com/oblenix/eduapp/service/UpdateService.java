/*
 * Downloads an APK from the URL in the start intent, shows progress in a custom notification, and
 * opens the system installer when the download finishes. onStartCommand checks for external
 * storage, prepares the target file and the notification, then starts a worker thread that runs
 * runnable. That thread calls downloadUpdateFile, which writes the file and redraws the shared
 * contentView in 5% steps. The worker reports back through handler with DOWN_OK or DOWN_ERROR;
 * both branches reset Constant.downloadVersionFlag to 0 and stop the service. createNotification
 * must run before the download, because downloadUpdateFile uses contentView, notification and
 * notificationManager.
 */
package com.oblenix.eduapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.oblenix.eduapp.activity.R;
import com.oblenix.eduapp.activity.SettingCenterActivity;
import com.oblenix.eduapp.util.Calculation;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.LogUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 实现apk文件的下载与更新
 * 
 */
public class UpdateService extends Service {
	private String app_name;

	private NotificationManager notificationManager;

	private Notification notification;

	private Intent updateIntent;

	private PendingIntent pendingIntent;

	private RemoteViews contentView;

	/**
	 * A single id is used throughout, so each notify replaces the same entry and cancel removes
	 * it.
	 */
	private int notification_id = 0;

	/**
	 * These are the what values the worker thread sends to handler; handleMessage acts on DOWN_OK
	 * and DOWN_ERROR.
	 */
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;
	private static final int SD_NOEXIST = 2;
	/**
	 * The value is in milliseconds and is used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 50000; // 设置超时为50秒

	private String down_url;

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("创建服务==============下载新版本");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		System.out.println("关闭服务==============下载新版本");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("启动服务==============下载新版本");
		if (intent != null) {
			// Without the newVersionUrl extra, no download and no notification are started.
			down_url = intent.getStringExtra("newVersionUrl");
			if (down_url != null) {
				Log.i("UpdateService", "新版本url:" + down_url);
				// When storage is present, the file and the notification are created before the
				// thread starts, since the thread writes to FileUtil.updateFile and updates
				// contentView.
				if (LogUtil.isSDExits()) {
					app_name = "AnkeApp";
					FileUtil.createFile(app_name);
					createNotification();
					/* 开启一个新的线程下载 */
					new Thread(runnable).start();
				} else {
					// 通知栏尚未创建，先创建再显示提示
					createNotification();
					// With no storage, the flag is reset to 0 as on the handler's exit paths, and
					// the notification becomes a dismissible text message.
					Constant.downloadVersionFlag = 0;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification
							.setLatestEventInfo(
									this,
									app_name,
									"无存储卡，请安装存储卡后再尝试下载",
									null);
					notificationManager.notify(notification_id, notification);

					// 删除消息监听队列
					handler.removeCallbacks(runnable);

					stopSelf();
				}
			}

		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds a notification whose RemoteViews layout starts at 0%, with a tap action that opens
	 * SettingCenterActivity (SINGLE_TOP reuses an instance already on top), then posts it. Each
	 * call replaces the notification and contentView fields, so a second call restarts the
	 * displayed progress.
	 */
	public void createNotification() {

		System.out.println("创建提示用户下载新版本的通知栏");
		/*
		 * 创建Notification和NotificationManager对象， 在NotificationManager是一个系统Service，
		 * 必须通过 getSystemService()方法来获取。
		 */
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 定义Notification的各种属性
		notification = new Notification();
		// 设置状态栏图标
		notification.icon = android.R.drawable.stat_sys_download;
		// 第一次进入该方法时显示在手机状态栏上面的信息
		notification.tickerText = "3A幼教助手";

		// 用于显示在Notification中的View
		contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification_item);
		contentView.setTextViewText(R.id.notificationTitle, "3A幼教助手正在下载");
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;

		updateIntent = new Intent(this, SettingCenterActivity.class);//点击该通知后要跳转的Activity
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification.contentIntent = pendingIntent;
		// 把Notification传递给NotificationManager
		notificationManager.notify(notification_id, notification);

	}

	/**
	 * Created when the service is constructed, so messages are handled on the main thread, where
	 * activities are started and the service is stopped.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_OK:
				System.out.println("下载成功");
				Constant.downloadVersionFlag = 0;
				// Adds sound and auto-cancel to the completion notify; the entry is cancelled
				// again once the installer has been launched.
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(notification_id, notification);

				/* 下载成功，安装APK */
				Uri uri = Uri.fromFile(FileUtil.updateFile);
				// ACTION_VIEW with the package-archive MIME type opens the system installer;
				// FLAG_ACTIVITY_NEW_TASK is needed because a Service is not an Activity context.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(intent);

				Calculation.calculate(3);

				notificationManager.cancel(notification_id);

				// 删除消息监听队列
				handler.removeCallbacks(runnable);

				stopSelf();
				break;

			case DOWN_ERROR:
				System.out.println("下载失败");
				Constant.downloadVersionFlag = 0;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Replaces the custom progress view with a plain text message about the network
				// failure.
				notification.setLatestEventInfo(UpdateService.this, app_name,
						"网络异常,3A幼教助手下载失败", null);
				notificationManager.notify(notification_id, notification);

				// 删除消息监听队列
				handler.removeCallbacks(runnable);

				stopSelf();
				break;

			default:
				break;
			}
		}

	};

	/* runnable线程，新开一个线程专门用于下载更新 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			System.out.println("下载新版本的线程");
			try {
				long downloadSize = downloadUpdateFile(down_url,
						FileUtil.updateFile.toString());
				// A zero-byte result sends no message, so the notification stays up and the
				// service is not stopped.
				if (downloadSize > 0) {
					/* 下载成功则handler发消息执行安装程序的任务 */
					handler.sendEmptyMessage(DOWN_OK);
				}
			} catch (Exception e) {
				/* 出错则handler发送消息，执行下载失败的任务 */
				e.printStackTrace();
				handler.sendEmptyMessage(DOWN_ERROR);
			}
		}

	};

	/**
	 * 下载升级文件
	 * 
	 * @param down_url
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public long downloadUpdateFile(String down_url, String file)
			throws Exception {
		// Progress is drawn in whole 5% steps, and updateCount holds the last percent drawn.
		int down_step = 5;// 提示step
		int totalSize;// 文件总大小
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已经显示的下载进度百分比

		// 通过网址新建URL对象
		URL url = new URL(down_url);
		// 新建HTTP连接对象
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		// 超时响应时间设为 50秒
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		// 获取下载文件的总大小
		totalSize = httpURLConnection.getContentLength();
		// Only 404 is checked here. Other error codes go on to getInputStream, which throws for
		// HTTP errors, and that exception reaches the caller's catch.
		if (httpURLConnection.getResponseCode() == 404) {
			// 表示下载服务器端404
			throw new Exception("fail!");
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = httpURLConnection.getInputStream();
			outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

			byte buffer[] = new byte[1024];
			int readsize = 0;
			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				// The first chunk always draws 5%. After that, one step is added per read while
				// the real percent is at least a step ahead. With totalSize 100000 and 12000 bytes
				// read, 12 - 5 = 7 >= 5, so the bar moves to 10%. At most one step is added per
				// 1024-byte read, so the bar can trail the real percent.
				if (updateCount == 0
						|| (downloadCount * 100 / totalSize - down_step) >= updateCount) {
					updateCount += down_step;
					// 改变通知栏
					contentView.setTextViewText(R.id.notificationPercent,
							updateCount + "%");
					contentView.setProgressBar(R.id.notificationProgress, 100,
							updateCount, false);
					// Re-posting under the same id makes the system redraw the changed
					// contentView.
					notificationManager.notify(notification_id, notification);
				}
			}
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			// The nested finally closes outputStream even if closing inputStream throws.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		}
		// Returns the number of bytes written; the caller treats any positive count as success.
		return downloadCount;
	}
}
