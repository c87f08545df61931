/*
 * Answers network questions from the active network only. With no ConnectivityManager or no active
 * network, both checks return false.
 */
package com.exam.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断,只看设备自己的网络状态,不访问任何外部主机
 */
public class CommonUtils {

	/**
	 * 当前是否有可用的网络
	 */
	public static boolean isNetWorkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// isAvailable can be true before a link is established, so isNetWorkOutInternet uses the
		// stronger isConnected check.
		return info != null && info.isAvailable();
	}

	/**
	 * 当前网络是否已连通(可以访问外网)
	 */
	public static boolean isNetWorkOutInternet(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		return manager.getActiveNetworkInfo();
	}
}
