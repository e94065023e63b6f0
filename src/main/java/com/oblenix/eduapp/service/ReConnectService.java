/*
 * Watches connectivity changes while running. When a network is available and connection 0 is
 * missing or disconnected, it asks XmppConnectionManager to reconnect with the saved guid and
 * password. The outcome comes back on handler: -1 restarts the message, ping, reconnect and
 * connection-listener services and broadcasts ONLINE_ACTION, and -2 only logs. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.oblenix.eduapp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.jivesoftware.smack.XMPPConnection;

public class ReConnectService extends Service {
	private Context context;
	private SharePreferenceUtil sp;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;

	@Override
	public void onCreate() {
		context = ReConnectService.this;
		sp = new SharePreferenceUtil(context, "saveUser");
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(reConnectionBroadcastReceiver, mFilter);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(reConnectionBroadcastReceiver);
		super.onDestroy();
	}

	/***
	 * 断线重连方法
	 */

	BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// 如果相等的话就说明网络状态发生了变化
				Log.i("ReConnectService", "网络状态改变");
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// info is null when no network is active; then nothing is attempted until the next
				// connectivity change.
				if (info != null && info.isAvailable()) {
					XMPPConnection connection = XmppConnectionManager.getInstance().getConnection(0);
					// Only a missing or disconnected connection triggers a reconnect; a connected
					// one is left as it is.
					if (connection == null || (connection != null && !connection.isConnected())) {
						Log.i("ReConnectService", "网络正常，重连服务器");
						XmppConnectionManager.getInstance().reConnect(sp.getGuid(), sp.getPassword(), handler);
					}
				}
			}
		}
	};

	/**
	 * Gets the reconnect outcome through the handler passed to reConnect, and runs on the main
	 * thread where it was created.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// 重连成功
				// 启动服务
				startService();
				// 发送广播到通知该重连成功
				sendBroadcast(new Intent(Constant.ONLINE_ACTION));
				break;
			case -2:// 重连失败
				Log.i("ReConnectService", "重连失败");
				break;
			}
		}
	};

	public void startService() {
		startService(new Intent(this, MessageService.class));
		startService(new Intent(this, PingService.class));
		startService(new Intent(this, ReConnectService.class));
		// Unlike MessageService.startService, this also starts ConnListenerService; services that
		// are already running just receive another onStartCommand.
		startService(new Intent(this, ConnListenerService.class));
	}
}
