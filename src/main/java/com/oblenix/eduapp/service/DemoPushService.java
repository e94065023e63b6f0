package com.oblenix.eduapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 交给推送 SDK 的推送服务（PushManager.initialize）
 */
public class DemoPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
