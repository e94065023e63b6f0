/*
 * Schedules a repeating RTC_WAKEUP alarm that broadcasts to PingReceiver with the saved user guid.
 * It fires at once and then every sendPingTime seconds. The interval is read only when
 * onStartCommand runs, so a later rise in pingCount takes effect on the next start.
 */
package com.oblenix.eduapp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

/**
 * 用AlarmManager 定时发送心跳 保持连接
 */
public class PingService extends Service {
	private PendingIntent pendingIntent;
	private AlarmManager am;
	private SharePreferenceUtil sp;
	private int pingTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// 得到一个时间服务
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		sp = new SharePreferenceUtil(getApplicationContext(), "saveUser");

		super.onCreate();
	}

	// 启动发送心跳的服务
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		System.out.println("PingService============");
		Intent i = new Intent(this, PingReceiver.class);
		i.putExtra("userGuid", sp.getGuid());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each setRepeating
		// call replaces the earlier alarm instead of adding another.
		pendingIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设定一个重复闹钟发送心跳服务
		// AlarmManager.RTC_WAKEUP：表示闹钟在手机睡眠状态下会唤醒系统并执行提示功能。
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), sendPingTime() * 1000, pendingIntent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		System.out.println("销毁PingService");
		// 关闭AlarmManager闹钟的下次再执行。
		am.cancel(pendingIntent);
		super.onDestroy();
	}

	/**
	 * 心跳发送间隔时间（秒）
	 */
	public int sendPingTime() {
		// Maps the ping count to a period: up to 20 pings gives 10 s, 21 to 50 gives 20 s, 51 to
		// 100 gives 30 s, and above that 40 s. For example, a pingCount of 35 gives 20, so the
		// alarm repeats every 20000 ms.
		if (Constant.pingCount <= 20) {
			pingTime = 10; // 每10秒
		} else if (Constant.pingCount > 20 && Constant.pingCount <= 50) {
			pingTime = 20; // 每20秒
		} else if (Constant.pingCount > 50 && Constant.pingCount <= 100) {
			pingTime = 30; // 每30秒
		} else {
			pingTime = 40;// 每40秒
		}
		return pingTime;
	}
}
