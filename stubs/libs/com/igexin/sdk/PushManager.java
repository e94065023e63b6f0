// Stand-in for the push service SDK's PushManager (no push server: only registration state and a client id).
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
	private static PushManager instance;

	private String clientId;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** 初始化后才有 clientid */
	public synchronized void initialize(Context context, Class<?> userServiceClass) {
		if (clientId == null) {
			// 32 位十六进制
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	/** 没有推送服务器，不会有透传消息 */
	public void registerPushIntentService(Context context, Class<?> userIntentServiceClass) {
	}

	/** 未初始化时为 null */
	public synchronized String getClientid(Context context) {
		return clientId;
	}
}
