/*
 * Shows a paged list of messages fetched from the SOAP method GetSMSOutBox_D for the logged-in
 * user and the SmsType extra. onCreate starts a worker-thread fetch behind a progress dialog and
 * also arms a 10-second timer. Both threads post to one main-looper handler: a page is appended to
 * classList, the adapter is rebuilt, and the scroll position is restored, while a timeout only
 * closes the dialog. Stopping at the bottom of the list requests the next page, using the row
 * count so far as the offset, and tapping a row opens its detail screen.
 */
package com.exam.fragment.smsinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.adapter.SortAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.communication.ExitApplication;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.IndexListViewItemActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SchoolNoticeFragment extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private String Type;

	private Intent _intent;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.school_back)
	private TextView school_back;
	@ViewInject(R.id.schoolnotice_listview)
	private ListView mListView;
	private SortAdapter adapter;
	private String SmsType;
	/**
	 * Values for Message.what that the handler switches on; TIME_LIMIT is the timeout in
	 * milliseconds, so 10 seconds.
	 */
	public static final int TIME_OUT = 0;
	public static final int SUCCESS = 1;
	public static final int TIME_LIMIT = 10 * 1000;
	private ProgressDialog dialog;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	/**
	 * Replaced on every setTimeOut call; cancelled by the handler when a reply arrives and in
	 * onDestroy.
	 */
	public Timer timer;
	public Thread thread;
	/**
	 * Rows loaded so far, sent as "num" so the service returns the next page; 0 before the first
	 * page.
	 */
	public int MaxDateNum = 0;
	/**
	 * One past the last visible row, kept by onScroll; used to detect the bottom and to restore
	 * the position after the adapter is rebuilt.
	 */
	public int lastVisibleIndex;
	/**
	 * Holds every page loaded, in order; element 0 of each row is the id passed on as "bid".
	 */
	private ArrayList<String[]> classList = new ArrayList<String[]>();
	/**
	 * Written by the worker thread with the latest page and handed to the handler as msg.obj.
	 */
	private ArrayList<String[]> xml = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_schoolnotice);
		ViewUtils.inject(this);
		ExitApplication.getInstance().addActivity(this);
		_intent = getIntent();
		Type = _intent.getStringExtra("Type");
		SmsType = _intent.getStringExtra("SmsType");
		setonclick();
		// The fetch is started before the timer, but its reply is queued on the main looper, so it
		// cannot be handled until onCreate returns and timer is set.
		schoolNotice(syncOperateDataHandler);
		setTimeOut();
	}

	public void setonclick() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		school_back.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity and every other role to ParentsActivity; this
			// screen finishes either way.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(SchoolNoticeFragment.this,
						TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(SchoolNoticeFragment.this,
						ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.school_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Bound to the main looper so list and dialog changes run on the UI thread, although messages
	 * come from the worker thread and the Timer thread.
	 */
	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				timer.cancel();
				dialog.dismiss();
				classList.addAll((ArrayList<String[]>) msg.obj);// 获取数据回传数据加入到classList集合内
				// The adapter is rebuilt over the whole list, which resets the view, so
				// setSelection returns to lastVisibleIndex. Example: first visible row 12 with 8
				// shown gives 20; after a new page the list opens at row 20, the first new row.
				adapter = new SortAdapter(SchoolNoticeFragment.this, classList,
						15, SchoolNoticeFragment.this);
				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				mListView.setSelection(lastVisibleIndex);
				super.handleMessage(msg);
				break;
			// Only the timer posts this case. An empty page (what 2) takes the default case.
			case TIME_OUT:
				// No cancel is needed because the one-shot timer has already fired; a reply that
				// arrives later is still handled by the SUCCESS case.
				dialog.dismiss();
				Toast.makeText(SchoolNoticeFragment.this, "提示：网络超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
                break;
			default:
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}
	};

	public void schoolNotice(final Handler handler) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String ucode = lm.get_userCode();
					String SmsType = _intent.getStringExtra("SmsType");
					String[] parmKey = { "studentCode", "SmsType", "num" };
					// "num" carries the offset: 0 on the first call, then for example 15 after a
					// first page of 15 rows.
					String[] parmValue = { ucode, SmsType,
							String.valueOf(MaxDateNum) };
					Object[] parmClass = { String.class, String.class,
							String.class };
					xml = new AndroidSoap().RpcSoapList("GetSMSOutBox_D",
							parmKey, parmClass, parmValue,
							SchoolNoticeFragment.this);
					// 1 is SUCCESS. An empty page is sent as 2, which the default case takes: it
					// cancels the timer and closes the dialog without the timeout toast.
					if (xml.size() == 0) {
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = 2;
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
	 * Arms a one-shot timer that posts TIME_OUT after TIME_LIMIT unless the handler cancels it
	 * first.
	 */
	private void setTimeOut() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// The task runs on the Timer's own thread, so it only hands the message to the
				// main-looper handler.
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This equals totalItemCount when the last row is on screen: first visible 10 plus 5
		// visible equals 15 rows.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The adapter is null until the first page arrives, so no further request is made before
		// then. Each idle stop at the bottom starts a new request and timer.
		if (scrollState == SCROLL_STATE_IDLE && adapter != null
				&& lastVisibleIndex == adapter.getCount()) {
			schoolNotice(syncOperateDataHandler);
			setTimeOut();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (!CommonUtils.isNetWorkConnected(SchoolNoticeFragment.this)) {
			Toast.makeText(SchoolNoticeFragment.this, "当前网络不可用,请检查您的网络!",
					Toast.LENGTH_LONG).show();
		} else {
			// Rows whose first field is "0" open nothing.
			if (!"0".equals(classList.get(position)[0])) {
				Intent intent = new Intent(SchoolNoticeFragment.this,
						IndexListViewItemActivity.class);
				intent.putExtra("bid", classList.get(position)[0]);
				intent.putExtra("bys", "out");
				startActivity(intent);
			}
		}
	}
}
