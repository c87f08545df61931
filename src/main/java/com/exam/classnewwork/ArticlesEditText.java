/*
 * Lets a user edit an article's title and body, which arrive in the starting intent as id, titlle
 * and tv_content, and submit the changes. onCreate renders the body through Html.fromHtml with
 * MxgsaTagHandler. onClick validates both fields and calls ArticlesEnd, which shows a loading
 * dialog and sends the updatewz SOAP request on a worker thread. The reply text reaches mHandler
 * on the main looper, which closes the dialog and shows a toast chosen by that text. Touches on
 * the background or on the scroll view hide the soft keyboard.
 */
package com.exam.classnewwork;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.other.AnimtionFragment;
import com.exam.text.mxgsataghandler.MxgsaTagHandler;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

public class ArticlesEditText extends Activity implements View.OnClickListener, View.OnTouchListener {
	private String strcontent;
	private String titlle;
	private String id;
	private Timer timer;
	private Dialog dialog;
	/**
	 * Delay in milliseconds before either of the two network-error replies is passed to mHandler.
	 */
	public static final int TIME_LIMIT = 10000;
	public static final int TIME_OUT = 0;
	public static final int SUCCESS = 1;
	@ViewInject(R.id.id_ll_ease_common_bg)private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.id_ease_common_bg)private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.tv_id_content)private EditText tv_id_content;
	@ViewInject(R.id.id_tv_end)private TextView id_tv_end;
	@ViewInject(R.id.sc_crean)private RelativeLayout sc_crean;
	@ViewInject(R.id.sc_scrollview)private ScrollView sc_scrollview;
	@ViewInject(R.id.tv_titllecontent)private EditText tv_titllecontent;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	/**
	 * Replies are matched by prefix, so any reply starting with 100 counts as success and any
	 * starting with 101 as failure. The two network-error texts must match exactly. Any other text
	 * goes to the default handling and leaves the loading dialog open.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			String mXml = (String) msg.obj;
			if (mXml.startsWith("100")) {
				dialog.cancel();
				Toast.makeText(ArticlesEditText.this, "文章编辑成功!", Toast.LENGTH_LONG).show();
			} else if (mXml.startsWith("101")) {
				dialog.cancel();
				Toast.makeText(ArticlesEditText.this, "文章编辑失败,请检查您的网络!", Toast.LENGTH_LONG).show();
			}else if("网络链接异常,请稍后再试!".equals(mXml)){
				dialog.dismiss();
				Toast.makeText(ArticlesEditText.this, "网络链接异常,请稍后再试!", Toast.LENGTH_LONG).show();
			}else if("网络链接异常!".equals(mXml)){
				dialog.dismiss();
				Toast.makeText(ArticlesEditText.this, "网络链接异常!", Toast.LENGTH_LONG).show();
			} else {
				super.handleMessage(msg);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_articlesedittext);
		ViewUtils.inject(this);
		// Both titlle and tv_content must be non-null, since their length and content are read
		// straight away.
		id = getIntent().getStringExtra("id");
		titlle = getIntent().getStringExtra("titlle");
		strcontent = getIntent().getStringExtra("tv_content");
		tv_titllecontent.setText(titlle);
		tv_titllecontent.setSelection(titlle.length());
		tv_id_content.setTextSize(13);
		// The EditText holds the formatted text, not the HTML markup.
		tv_id_content.setText(Html.fromHtml(strcontent, null,new MxgsaTagHandler(this)));
		if(strcontent.length()<0){
			tv_id_content.setSelection(strcontent.length());
		}
		setlistener();
	}
	public void setlistener(){
		//触摸时隐藏软键盘
		sc_crean.setOnTouchListener(this);
		//提交
		id_tv_end.setOnClickListener(this);
		//ScrollView触摸
		sc_scrollview.setOnTouchListener(this);
		//退出
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Both fields are read on every click, whichever view was tapped.
		String StrTittle=tv_titllecontent.getText().toString().trim();
		String StrContent=tv_id_content.getText().toString().trim();
		switch (v.getId()) {
		//返回
		case R.id.id_ll_ease_common_bg:
			// Role 1 or 2 returns to TeacherActivity and any other role to ParentsActivity. Both
			// start a new activity and finish this one, while id_ease_common_bg only finishes.
			if(lm.get_userRole() == 2 || lm.get_userRole() == 1){
        		Intent intent = new Intent(this,TeacherActivity.class);
        		startActivity(intent);
        		finish();
        	}else{
        		Intent intent = new Intent(this,ParentsActivity.class);
        		startActivity(intent);
        		finish();
        	}
			break;
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_tv_end:
			 // Checks run in order and the first one that fails shows its toast, so the title and
			 // the body must both differ from their starting values before anything is sent. The
			 // body is compared with the raw tv_content extra, not with its rendered text.
			 if(StrTittle.equals(titlle)){
				 Toast.makeText(this, "您的标题没有编辑,请编辑您的标题!", Toast.LENGTH_LONG).show();
			}else if(StrContent.equals(strcontent)){
				Toast.makeText(this, "您的内容没有编辑,请编辑您的内容!", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(StrTittle)){
				Toast.makeText(this, "请输入您的文章标题!", Toast.LENGTH_LONG).show();
			}else if(TextUtils.isEmpty(StrContent)){
				Toast.makeText(this, "请输入您的文章内容!", Toast.LENGTH_LONG).show();
			}else{
				ArticlesEnd(mHandler);
			}
			break;
		default:
			break;
		}
	}
	//提交修改后的文章
	public void ArticlesEnd(final Handler handler){
		// The dialog is kept in a field so that mHandler can close it when the reply arrives.
		dialog=AnimtionFragment.createLoadingDialog(ArticlesEditText.this,"正在提交数据,请稍后....");
		dialog.show();	
		new Thread(new Runnable() {
			@Override
			public void run() {
				 Looper.prepare();
				try {
					// A fixed two-second pause comes before the request and adds to the time the
					// dialog is shown.
					Thread.sleep(2000);
					String mStrTittle=tv_titllecontent.getText().toString().trim();
					String mStrContent=tv_id_content.getText().toString().trim();
				    String[] parmKey = { "id", "title","content"};
				 	String[] parmValue = { id,mStrTittle, mStrContent };
				 	Object[] parmClass = { String.class,String.class, String.class };
				 	// Sends the article id with the trimmed title and body read from the views at
				 	// send time. The body goes as the plain text of the view, without the HTML
				 	// formatting it was loaded with.
				 	final String xml = new AndroidSoap().RpcSoapString("updatewz", parmKey,parmClass, parmValue, ArticlesEditText.this);
				 	// The two network-error replies are held back for TIME_LIMIT ms by a Timer
				 	// before they reach mHandler; every other reply is posted at once.
				 	if("网络链接异常".equals(xml)){
				 		timer = new Timer();
				 		timer.schedule(new TimerTask() {
				 			@Override
				 			public void run() {
				 				Message msgOutTime = new Message();
				 				msgOutTime.obj = xml;
				 				msgOutTime.what = TIME_OUT;
				 				mHandler.sendMessage(msgOutTime);
				 			}
				 		}, TIME_LIMIT);
				 	}else if("网络链接异常,请稍后再试!".equals(xml)){
				 		timer = new Timer();
				 		timer.schedule(new TimerTask() {
				 			@Override
				 			public void run() {
				 				Message msgOutTime = new Message();
				 				msgOutTime.obj = xml;
				 				msgOutTime.what = TIME_OUT;
				 				mHandler.sendMessage(msgOutTime);
				 			}
				 		}, TIME_LIMIT);
				 	}else{
				 		Message msg = mHandler.obtainMessage();
						msg.obj = xml;
						mHandler.sendMessage(msg);
				 	}
				} catch (Exception e) {
				}
			}
		}).start();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// getCurrentFocus returns null when no view has focus. The catch absorbs the resulting
			// exception, so the touch is still passed on.
			InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		// Returning false leaves the event unconsumed, so the scroll view still scrolls.
		return false;
	}
}
