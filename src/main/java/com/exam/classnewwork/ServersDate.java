/*
 * Runs one SOAP list request on a background thread and stores the returned rows in a static list.
 * The method name given to the constructor picks which list receives the result, and the static
 * getters read those lists. They hold null, or an empty list for XCxml, until a thread for that
 * name has finished run(). Callers must wait for that thread to end before reading. Each later run
 * for the same name replaces the previous list.
 */
package com.exam.classnewwork;

import android.app.Activity;
import android.os.Looper;

import com.exam.internet.AndroidSoap;

import java.util.ArrayList;
import java.util.List;

public class ServersDate extends Thread {
	private String mMathName;
	private Activity activity;
	private String[] mparmKey;
	private Object[] mparmClass;
	private String[] mparmValue;
	
	/**
	 * Only this list starts out empty; the other four stay null until their request has completed.
	 */
	public static List<String[]> XCxml = new ArrayList<String[]>();
	public static List<String[]> xmldetails;
	public static List<String[]> xmllanmulist;
	public static List<String[]> xmlPhotolanmulist;
	public static List<String[]> xmlPhotoname;
	
	
	public ServersDate(String MathName, Activity activity,
			String[] parmKey, String[] parmValue, Object[] parmClass) {
		super();
		mMathName = MathName;
		this.activity = activity;
		mparmKey = parmKey;
		mparmValue = parmValue;
		mparmClass = parmClass;
	}

	       @Override
	public void run() {
		Looper.getMainLooper();
		super.run();
		try {
			 // A name that matches none of the five branches stores nothing. A failed request only
			 // prints its stack trace, so the list from any earlier run is kept.
			 if(mMathName.equals("GetxcList")){
				 XCxml = new AndroidSoap().RpcSoapList(mMathName, mparmKey, mparmClass, mparmValue, activity);
			 }else if(mMathName.equals("GetPhoto")){
			 xmldetails = new AndroidSoap().RpcSoapList(mMathName, mparmKey, mparmClass, mparmValue, activity);
			 }else if(mMathName.equals("Getwzlm")){
				 xmllanmulist = new AndroidSoap().RpcSoapList(mMathName, mparmKey, mparmClass, mparmValue, activity);
			 }else if(mMathName.equals("Getxclm")){
				 xmlPhotolanmulist = new AndroidSoap().RpcSoapList(mMathName, mparmKey, mparmClass, mparmValue, activity);
			 }else if(mMathName.equals("Getxclb")){
				 xmlPhotoname = new AndroidSoap().RpcSoapList(mMathName, mparmKey, mparmClass, mparmValue, activity);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads the shared static field directly, so the value depends on which thread finished last,
	 * not on any instance.
	 */
	public static List<String[]> getXCdata() {
		return XCxml;
	}
	public static List<String[]> getNewWorkDealis() {
		return xmldetails;
	}
	public static List<String[]> getNewLanMu() {
		return xmllanmulist;
	}
	public static List<String[]> getPhotoLanMu() {
		return xmlPhotolanmulist;
	}
	public static List<String[]> getPhotoName() {
		return xmlPhotoname;
	}
}
