/*
 * Holds the current login record in a static field shared across the process, and offers two
 * helpers: showing a long toast, and sending an SMS that is split into parts when it runs longer
 * than 70 characters.
 */
package com.exam.internet;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.exam.entity.LoginInfoModelEntity;

import java.util.ArrayList;

public class MessageSN {
	
	/**
	 * Null until setLoginInfo runs; it is public, so it can also be assigned directly.
	 */
	public static LoginInfoModelEntity _loginInfo = null;
	
	public static LoginInfoModelEntity getLoginInfo(){
		return _loginInfo;
	}
	
	public static void setLoginInfo(LoginInfoModelEntity loginInfo){
		_loginInfo = loginInfo;
	}
	/**
	 * 手机吐司
	 * @param context 当前执行页面
	 * @param txt 吐出语句
	 */
	public static void messageSN(Context context,String txt){
		Toast toast = Toast.makeText(context, txt, Toast.LENGTH_LONG);
		toast.show();
	}
	
	
	/**
	 * 发送短信，超过70个字符时拆分发送
	 * 
	 * @param phonenumber
	 * @param message
	 */
	public static void phoneSMSsendMessage(String phonenumber, String message) {
		SmsManager smsManager = SmsManager.getDefault();
		PendingIntent pi = null;
		// Both intents passed to sendTextMessage are null, so each part is sent with no sent or
		// delivery callback.
		if (message.length() > 70) {
			ArrayList<String> msgs = smsManager.divideMessage(message);
			for (String msg : msgs) {
				smsManager.sendTextMessage(phonenumber, null, msg, pi, null);
			}
		} else {
			smsManager.sendTextMessage(phonenumber, null, message, pi, null);
		}
	}
}
