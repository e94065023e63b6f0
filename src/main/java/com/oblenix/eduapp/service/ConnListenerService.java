/*
 * Watches the shared XMPP connection and reacts when it drops. Each start command runs
 * addConnListener, which detaches the previous listener and takes connection 0 from
 * XmppConnectionManager. It then attaches a fresh listener, or, if the connection is missing or
 * down, asks the manager to reconnect with the saved guid and password. When handler receives
 * message -1, it restarts the message, ping, reconnect and listener services and broadcasts
 * ONLINE_ACTION. On an error close, the listener matches the exception text; conflict, timeout and
 * peer reset each stop services, close the connection and broadcast OFFLINE_ACTION.
 */
package com.oblenix.eduapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.oblenix.eduapp.activity.DialogActivity;
import com.oblenix.eduapp.manager.XmppConnectionManager;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.SharePreferenceUtil;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class ConnListenerService extends Service {
	/**
	 * Static, so every instance shares it across service lifecycles. onDestroy and addConnListener
	 * use it to detach the previous listener.
	 */
	private static XMPPConnection con = null;
	private SharePreferenceUtil sp;
	private ConnectionListener connListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		sp = new SharePreferenceUtil(this, "saveUser");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (con != null && connListener != null) {
			con.removeConnectionListener(connListener);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		addConnListener();
		return super.onStartCommand(intent, flags, startId);
	}

	public void addConnListener() {
		if (con != null && connListener != null) {
			con.removeConnectionListener(connListener);
		}
		con = XmppConnectionManager.getInstance().getConnection(0);
		if (con == null || (con != null && !con.isConnected())) {
			/** 连接不可用，重新连接 */
			XmppConnectionManager.getInstance().reConnect(sp.getGuid(),
					sp.getPassword(), handler);
			// No listener is attached on this path. A later start command, such as the one
			// startService() issues after a -1 message, attaches it.
			return;
		}
		connListener = new ConnectionListener() {

			/** 1、conn正常关闭 */
			@Override
			public void connectionClosed() {
				Log.i("ConnListenerService", "来自连接监听,conn正常关闭");
			}

			/** 2、conn非正常关闭 */
			@Override
			public void connectionClosedOnError(Exception e) {
				Log.i("ConnListenerService", "来自连接监听,conn非正常关闭:" + e.getMessage());
				// A null message matches none of the cases below, so it is ignored.
				if (e.getMessage() == null) {
					return;
				}
				if (e.getMessage().contains("conflict")) {
					Log.i("ConnListenerService", "当前用户被挤掉线");

					Log.i("ConnListenerService", ""+con.isConnected());
					// Passing 0 stops the message, ping and listener services but leaves
					// ReConnectService running.
					stopService(0);
					/** 关闭Connection */
					XmppConnectionManager.getInstance().closeConnection();
					Intent offlineIntent = new Intent(Constant.OFFLINE_ACTION);
					sendBroadcast(offlineIntent);

					// Setting isOfflineDialogClosed to 1 before launching stops repeated conflict
					// errors from opening more dialogs while it stays 1.
					if (Constant.isExit == 0
							&& Constant.isOfflineDialogClosed == 0) {
						Constant.isOfflineDialogClosed = 1;

						Intent dialogIntent = new Intent(
								ConnListenerService.this, DialogActivity.class);
						dialogIntent.putExtra("flag", "conflict");
						dialogIntent
								.putExtra("dialogContent",
										"当前账号已被他人登录，您被迫下线，是否重新登录？若非本人操作建议立即更改密码");

						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
						// service rather than from an activity context.
						dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(dialogIntent);
					}

				} else if (e.getMessage().contains("Connection timed out")) {
					Log.i("ConnListenerService", "连接超时");

					Log.i("ConnListenerService", ""+con.isConnected());
					stopService(0);
					/** 关闭Connection */
					XmppConnectionManager.getInstance().closeConnection();
					Intent offlineIntent = new Intent(Constant.OFFLINE_ACTION);
					sendBroadcast(offlineIntent);

				} else if (e.getMessage().contains("Connection reset by peer")) {
					Log.i("ConnListenerService", "服务端关闭");
					// Unlike the other cases, 1 also stops ReConnectService, and this listener
					// then reconnects by itself below.
					stopService(1);

					/** 关闭Connection */
					XmppConnectionManager.getInstance().closeConnection();
					Intent offlineIntent = new Intent(Constant.OFFLINE_ACTION);
					sendBroadcast(offlineIntent);

					/** 连接不可用时重连服务器 */
					XMPPConnection con = XmppConnectionManager.getInstance()
							.getConnection(0);
					if (con == null || (con != null && !con.isConnected())) {
						Log.i("ReConnectService", "网络正常，重连服务器");
						XmppConnectionManager.getInstance().reConnect(
								sp.getGuid(), sp.getPassword(), handler);
					}

				}
			}

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionFailed(Exception e) {
			}

			@Override
			public void reconnectionSuccessful() {
			}
		};
		con.addConnectionListener(connListener);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -1:
				startService();
				Intent onlineIntent = new Intent(Constant.ONLINE_ACTION);
				sendBroadcast(onlineIntent);

				break;

			default:
				break;
			}
		};
	};

	public void startService() {
		startService(new Intent(ConnListenerService.this, MessageService.class));
		startService(new Intent(ConnListenerService.this, PingService.class));
		startService(new Intent(ConnListenerService.this,
				ReConnectService.class));
		// Starting this service again delivers a new onStartCommand, which attaches a listener to
		// the reconnected connection.
		startService(new Intent(ConnListenerService.this,
				ConnListenerService.class));
	}

	/**
	 * Overloads Context.stopService. Flag 1 also stops ReConnectService; any other value leaves it
	 * running.
	 */
	public void stopService(int flag) {
		stopService(new Intent(ConnListenerService.this, MessageService.class));
		stopService(new Intent(ConnListenerService.this, PingService.class));
		if (flag == 1) {
			stopService(new Intent(ConnListenerService.this,
					ReConnectService.class));
		}
		stopService(new Intent(ConnListenerService.this,
				ConnListenerService.class));
	}
}
