package com.oblenix.eduapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.nio.charset.Charset;

/**
 * 推送 SDK 传递透传消息的服务（PushManager.registerPushIntentService）：
 * 消息内容（extra "payload"，UTF-8 字节）交给 MessageService 处理（extra "message"）
 */
public class DemoIntentService extends IntentService {
	private static final String TAG = "DemoIntentService";

	public DemoIntentService() {
		super("DemoIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		byte[] payload = intent.getByteArrayExtra("payload");
		if (payload != null) {
			String message = new String(payload, Charset.forName("UTF-8"));
			Log.i(TAG, "透传消息:" + message);
			Intent msgIntent = new Intent(this, MessageService.class);
			msgIntent.putExtra("message", message);
			startService(msgIntent);
		}
	}
}
