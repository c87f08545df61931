/*
 * Lists the classes of one exam, fetched by the GetExamClassList SOAP call for the exam code
 * passed in the intent, and opens the student screen for a chosen class. The request runs on a
 * worker thread behind a progress dialog and posts to a main-looper handler. A ten-second Timer
 * posts TIME_OUT to the same handler. A successful reply replaces classList as a whole, and there
 * is no paging.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.exam.adapter.SortAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ExamClassChosesActivity extends Activity implements
		OnClickListener, OnItemClickListener {
	private ProgressDialog dialog;
	public Timer timer;
	private Intent _intent;
	@ViewInject(R.id.chosesexam_listview)
	private ListView mListView;
	public int MaxDateNum = 0;
	private SortAdapter adapter;
	/**
	 * Rows of the last successful reply; onItemClick sends columns 0 to 3 as the examCode,
	 * objectName, classCode and scoreLX extras.
	 */
	private ArrayList<String[]> classList = new ArrayList<String[]>();
	public Thread thread;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	public static final int SUCCESS = 1;
	public static final int TIME_OUT = 0;
	public static final int TIME_LIMIT = 10000;
	private String examCode = "";
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	public int lastVisibleIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_examclasschoses);
		ViewUtils.inject(this);
		_intent = getIntent();
		// getStringExtra returns null when the extra is absent; the value is sent unchanged as the
		// ExamCode parameter.
		examCode = _intent.getStringExtra("examCode");
		examclasschosese(syncOperateDataHandler);
		setTimeOut();
		setListener();
	}

	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// A first column of "0" marks a row that opens nothing.
		if (!"0".equals(classList.get(position)[0])) {
			_intent = new Intent(ExamClassChosesActivity.this,
					ExamStudendyActivity.class);
			_intent.putExtra("examCode", classList.get(position)[0]);
			_intent.putExtra("objectName", classList.get(position)[1]);
			_intent.putExtra("classCode", classList.get(position)[2]);
			_intent.putExtra("scoreLX", classList.get(position)[3]);
			startActivity(_intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to the teacher home and every other role to the parent home,
			// finishing this screen.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(ExamClassChosesActivity.this,
						TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(ExamClassChosesActivity.this,
						ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Bound to the main looper so the worker and Timer threads can post here while the list and
	 * dialog are changed only on the UI thread.
	 */
	private final android.os.Handler syncOperateDataHandler = new android.os.Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// TIME_OUT comes both from the timer and from an empty reply. It only closes the
			// dialog, without a message and without cancelling the timer, so an empty reply leaves
			// the list blank.
			case TIME_OUT:
				dialog.dismiss();
				break;
			case SUCCESS:
				timer.cancel();
				dialog.dismiss();
				// The reply list itself becomes classList, replacing any earlier rows.
				classList = (ArrayList<String[]>) msg.obj;
				adapter = new SortAdapter(ExamClassChosesActivity.this,
						classList, 7, ExamClassChosesActivity.this);
				mListView.setAdapter(adapter);
				super.handleMessage(msg);
				break;
			default:
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}

	};

	/**
	 * Must be paired with setTimeOut: exceptions are swallowed with no message, so after a failure
	 * only the timer's TIME_OUT closes the dialog.
	 */
	public void examclasschosese(final Handler handler) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this new thread a Looper, which Android requires before a Handler or Toast
				// can be created on it; each call starts a fresh thread, so prepare runs once per
				// thread.
				Looper.prepare();
				try {
					// Role 1 is sent as "1"; every other role, including those sent to the parent
					// home, is sent as "2".
					String userRole = "2";
					if(lm.get_userRole() == 1){
						userRole = "1";
					}
					String[] parmKey = new String[] { "ExamCode", "TeacherCode","UserRole"};
					String[] parmValue = new String[] { examCode,lm.get_userCode(),userRole};
					Object[] parmClass = new Object[] { String.class, String.class,String.class };
					AndroidSoap web = new AndroidSoap();
					ArrayList<String[]> xml = web.RpcSoapList(
							"GetExamClassList", parmKey, parmClass, parmValue,
							ExamClassChosesActivity.this);
					if (xml.size() == 0) {
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = TIME_OUT;
						syncOperateDataHandler.sendMessage(msg);
					} else {
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = SUCCESS;
						syncOperateDataHandler.sendMessage(msg);
					}

				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * Single 10000 ms timer; only a SUCCESS message or an unknown message code cancels it before
	 * it fires.
	 */
	private void setTimeOut() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}
}
