/*
 * Reads the uid and sid saved in the private "UserInfo" preferences and hands them, as a
 * two-element String array, to whatever Handler the caller passes. The static mHandler is one such
 * receiver, and it only logs the pair on the main thread.
 */
package com.exam.activityCollector;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 读取登录时保存的用户信息(UserInfo: uid 用户编号, sid 学校编号)
 */
public class Appointed {
	private Activity activity;

	// 接收用户信息, msg.obj = {uid, sid}
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String[] info = (String[]) msg.obj;
			Log.d("Appointed", "uid=" + info[0] + " sid=" + info[1]);
		}
	};

	public Appointed(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 取出登录时MainActivity写入的uid和sid,交给handler
	 */
	public void getinfomation(Handler handler) {
		SharedPreferences shared = activity.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		// Missing keys come back as empty strings, so the receiver always gets two non-null
		// entries.
		String uid = shared.getString("uid", "");
		String sid = shared.getString("sid", "");
		Message msg = handler.obtainMessage();
		msg.obj = new String[] { uid, sid };
		handler.sendMessage(msg);
	}
}
