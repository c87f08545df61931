/*
 * A screen that creates a photo album for the logged-in user. onCreate fills the layout, injects
 * the views with xUtils, loads the album columns with blocking network threads, and then wires the
 * listeners. The dropdown arrow shows those columns through DragListUtil, and the new button
 * checks the title and column before newPhoto calls the SOAP method creatxc on a worker thread.
 * Results come back as strings to mHandler on the main looper, which closes the loading dialog and
 * shows a toast. Static fields hold the column list and the selected column ID.
 */
package com.exam.parents.classnewwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.classnewwork.ServersDate;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.other.AnimtionFragment;
import com.exam.other.DragListUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewPhotoParentActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	@ViewInject(R.id.tv_columinid)
	private TextView tv_columinid;
	@ViewInject(R.id.tv_titllecontent)
	private EditText tv_titllecontent;
	@ViewInject(R.id.iv_columinidxialaanniu)
	public static ImageView iv_columinidxialaanniu;
	@ViewInject(R.id.id_tv_new)
	private TextView id_tv_new;
	@ViewInject(R.id.cr_photo)
	private RelativeLayout mLayout;
	
	//底部按钮
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;

	/**
	 * Sent as the lmid parameter when the album is created.
	 */
	public static String classListPhotolanmuID;
	/**
	 * Overwritten once per class in getPhotoLanMu, so it ends up holding the last class's columns.
	 */
	public static List<String[]> photolanmuList;
	public static List<String[]> classList;
	public static String classcodephoto;
	
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private Dialog dialog;
	//接口返回的结果
	public static final int SUCCESS = 1;
	// 返回超时
	public static final int TIME_OUT = 0;
	// 请求超时限制，单位ms
	public static final int TIME_LIMIT = 10000;
	/**
	 * Holds only the most recent Timer; each error branch in newPhoto replaces it.
	 */
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newphotoparent);
		// Must run after setContentView so the annotated fields find their views, and before
		// setlistener uses them.
		ViewUtils.inject(this);
		// Blocks onCreate until every class's column request thread has finished.
		getPhotoLanMu();
		setlistener();
		
		
	}

	
	public void setlistener(){
		id_tv_new.setOnClickListener(this);
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mLayout.setOnTouchListener(this);
		iv_columinidxialaanniu.setOnClickListener(this);
		
	}

	/**
	 * For each class, starts a ServersDate thread for Getxclm with that class code, waits for it
	 * with join, and then copies the static result. An empty class list leaves photolanmuList as
	 * it was. If the wait is interrupted, the error is printed and the loop goes on.
	 */
	public void getPhotoLanMu(){
		//根据传递过来的参数执行网络链接
		for(String[] classinfo : lm.get_ClassList()){
		String[] parmKey = {"classcode"};
		String[] parmValue = {classinfo[0]};
		Object[] parmClass = {String.class};
		ServersDate serdata = new ServersDate("Getxclm", NewPhotoParentActivity.this, parmKey,parmValue, parmClass);
		serdata.start();
		try {
			serdata.join();
			photolanmuList = ServersDate.getPhotoLanMu();
			
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
	
	}

	private List<String[]> getlanmuListPhoto(){
		return photolanmuList;
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try{  
            // Hides the soft keyboard when the background layout is touched; any exception, such
            // as a null current focus, is ignored.
            InputMethodManager inputMethodManager = (InputMethodManager)  
                    getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
                    InputMethodManager.HIDE_NOT_ALWAYS);  
        }catch(Exception e){  
              
        }  
		// Returning false leaves the touch unconsumed.
		return false;
	}
	
	private String clounmid;
	private String photoname;
	/**
	 * Dispatches on the string in obj, not on what: the prefix 100 means created and 101 means
	 * failed, and two exact error texts are matched. Each of these cancels the dialog; any other
	 * string leaves it open.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			String rst = (String) msg.obj; // 返回结果
			if (rst.startsWith("100")) {
				dialog.cancel();
				Toast.makeText(NewPhotoParentActivity.this, "相册创建成功!", Toast.LENGTH_LONG).show();
			} else if (rst.startsWith("101")) {
				dialog.cancel();
				Toast.makeText(NewPhotoParentActivity.this, "创建相册失败,请检查您的网络!", Toast.LENGTH_LONG).show();
			} else if ("网络链接异常,请稍后再试!".equals(rst)) {
				dialog.cancel();
				Toast.makeText(NewPhotoParentActivity.this, "网络链接异常,请稍后再试!", Toast.LENGTH_LONG).show();
				
			} else if ("网络链接异常!".equals(rst)) {
				dialog.cancel();
				Toast.makeText(NewPhotoParentActivity.this, "网络链接异常!", Toast.LENGTH_LONG).show();
			} else {
				super.handleMessage(msg);
			}
		};
	};
	@Override
	public void onClick(View v) {
		// Read before the switch on every click, so the worker thread in newPhoto uses the values
		// from this click.
		clounmid = tv_columinid.getText().toString();
		photoname = tv_titllecontent.getText().toString().trim();
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg://底部按钮
			// Roles 1 and 2 go to TeacherActivity and all others to ParentsActivity; either way
			// this screen finishes.
			if(lm.get_userRole() == 2||lm.get_userRole() == 1){
				Intent intent = new Intent(this,TeacherActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(this,ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.iv_columinidxialaanniu:
			// Passes tv_columinid as both view arguments, together with the current column list.
			DragListUtil.dragClassNewPhotoParentlanmu(NewPhotoParentActivity.this,  tv_columinid, tv_columinid, getlanmuListPhoto());
			break;
		case R.id.id_tv_new:
			if (TextUtils.isEmpty(photoname) || TextUtils.isEmpty(clounmid)) {
				Toast.makeText(NewPhotoParentActivity.this, "请将所属班级、所属栏目和相册名称填写完整!", Toast.LENGTH_LONG).show();
				return;
			}
			newPhoto(mHandler);
		break;
		default:
			break;
		}
	}

	/**
	 * Shows the loading dialog first, then waits 2000 ms on a worker thread before the SOAP call,
	 * so the dialog is visible for at least that long.
	 */
	private void newPhoto(Handler handler){
		dialog = AnimtionFragment.createLoadingDialog(this, "正在创建相册,请稍后...");
		dialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.getMainLooper();
				try {
					Thread.sleep(2000);
					// 只为第一个班级创建相册
					for(String[] classinfo : lm.get_ClassList()){
						String[] parmKey = { "schoolcode","xcname","classcode","usercode","lmid"};
						String[] parmValue = { lm.get_schoolCode(),photoname,
								classinfo[0],lm.get_userCode(),classListPhotolanmuID};
						Object[] parmClass = { String.class, String.class,String.class,
								String.class, String.class };
						// Declared final so the TimerTask bodies below can capture it.
						final String xmlPhoto = new AndroidSoap().RpcSoapString("creatxc", parmKey, parmClass, parmValue, NewPhotoParentActivity.this);
						// The error text is posted only after TIME_LIMIT, so the toast appears
						// about 2000 + 10000 = 12000 ms after the click.
						if ("网络连接异常".equals(xmlPhoto)) {// 这里处理连接异常的提醒
							timer = new Timer();
							timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									Message msg = new Message();
									msg.obj = xmlPhoto;
									msg.what = TIME_OUT;
									mHandler.sendMessage(msg);
								}
							}, TIME_LIMIT);
						} else if ("网络链接异常,请稍后再试!".equals(xmlPhoto)) {// 这里处理连接异常的提醒
							timer = new Timer();
							timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									Message msg = new Message();
									msg.obj = xmlPhoto;
									msg.what = TIME_OUT;
									mHandler.sendMessage(msg);
								}
							}, TIME_LIMIT);
						}else {
							// Success and server-side failure strings are posted at once; what
							// stays at 0 because the handler ignores it.
							Message msg = mHandler.obtainMessage();
							msg.obj = xmlPhoto;
							mHandler.sendMessage(msg);
						}
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
