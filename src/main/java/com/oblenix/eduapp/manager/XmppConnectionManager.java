package com.oblenix.eduapp.manager;

import android.os.Handler;
import android.util.Log;

import com.oblenix.eduapp.service.PingIQPrivider;
import com.oblenix.eduapp.util.Constant;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * XMPP 连接管理（单例）
 */
public class XmppConnectionManager {
	private static final String TAG = "XmppConnectionManager";
	/** XMPP 域名 */
	private static final String SERVICE_NAME = "chat.example";
	private static final String RESOURCE = "Smack";

	private static XmppConnectionManager instance;
	private XMPPConnection connection;
	/** 重连串行执行，不占用 getConnection 的锁 */
	private final Object connectLock = new Object();

	private XmppConnectionManager() {
		// 心跳包解析
		ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping", new PingIQPrivider());
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (instance == null) {
			instance = new XmppConnectionManager();
		}
		return instance;
	}

	/**
	 * @param flag 0 当前连接（没有则新建，尚未连接，reConnect 时再连接登录）；1 新建并连接
	 */
	public synchronized XMPPConnection getConnection(int flag) {
		if (flag == 1) {
			closeConnection();
			connection = newConnection();
			try {
				connection.connect();
			} catch (XMPPException e) {
				Log.i(TAG, "连接服务器失败:" + e.getMessage());
			}
		} else if (connection == null) {
			connection = newConnection();
		}
		return connection;
	}

	private XMPPConnection newConnection() {
		ConnectionConfiguration config = new ConnectionConfiguration(Constant.SERVERIP, Constant.PORT, SERVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// 断线重连由 ReConnectService / ConnListenerService 处理
		config.setReconnectionAllowed(false);
		return new XMPPConnection(config);
	}

	/** 关闭当前连接，下次 getConnection(0) 时新建 */
	public synchronized void closeConnection() {
		if (connection != null) {
			final XMPPConnection old = connection;
			connection = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					old.disconnect();
				}
			}).start();
		}
	}

	/**
	 * 在子线程中连接并登录当前连接，成功 handler 收到 -1，失败 -2
	 */
	public void reConnect(final String user, final String pwd, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (connectLock) {
					XMPPConnection conn = getConnection(0);
					try {
						if (!conn.isConnected()) {
							conn.connect();
						}
						if (!conn.isAuthenticated()) {
							conn.login(user, pwd, RESOURCE);
						}
						Log.i(TAG, "重连成功");
						handler.sendEmptyMessage(-1);
					} catch (Exception e) {
						Log.i(TAG, "重连失败:" + e.getMessage());
						if (conn.isConnected()) {
							conn.disconnect();
						}
						handler.sendEmptyMessage(-2);
					}
				}
			}
		}).start();
	}
}
