/*
 * Both checks read the active network from ConnectivityManager through getActiveInfo. Each returns
 * false when the service or an active network is absent.
 */
package com.oblenix.eduapp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetWorkUtil {

	/** 是否有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/** 当前网络是否为 WiFi */
	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveInfo(context);
		// Only the network type is tested here, not whether the network is connected.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
