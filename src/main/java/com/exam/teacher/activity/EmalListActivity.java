/*
 * Shows a paged list of email entries fetched by the GetEmailList_D SOAP call, and lets the user
 * open one, write a new one or leave. Each request runs on a worker thread behind a progress
 * dialog and posts its result to a main-looper handler. A separate Timer posts TIME_OUT after ten
 * seconds. Pages are appended to blogList, and the number of rows loaded so far is sent as the obj
 * parameter of the next request. That next request starts when scrolling stops at the bottom row.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class EmalListActivity extends Activity implements OnClickListener,
		OnScrollListener, OnItemClickListener {
	@ViewInject(R.id.Email_listview)
	private ListView mListView;
	private SortAdapter adapter;
	@ViewInject(R.id.sendemail)
	private TextView sendemail;
	/**
	 * Row count of the adapter after the last successful page, sent as the obj parameter by
	 * emaillistMSN. It is 0 for the first request and then grows by each page, e.g. 0, then 20
	 * after a 20-row page.
	 */
	private int MaxDateNum = 0;
	/**
	 * 最近一次请求返回的数据列表
	 */
	private ArrayList<String[]> xml = new ArrayList<String[]>();
	/**
	 * 已加载的全部数据列表
	 */
	private ArrayList<String[]> blogList = new ArrayList<String[]>();
	/**
	 * Login data read once when the activity is constructed; its user and school codes go into
	 * every request, and its role picks the home screen.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private ProgressDialog dialog;
	/**
	 * Only the most recent timer, because setTimeOut replaces it on each load; the handler and
	 * onDestroy cancel this one.
	 */
	private Timer timer;
	private static final int SUCCESS = 1;
	private static final int TIME_OUT = 0;
	private static final int TIME_LIMIT = 10000;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	/**
	 * Index just past the last visible row, kept by onScroll; the bottom check compares it with
	 * the adapter count.
	 */
	private int lastVisibleIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_emallist);
		ViewUtils.inject(this);
		setListener();
		// The request and the timer post to the same handler, so whichever message arrives first
		// closes the dialog.
		emaillistMSN(syncOperateDataHandler);
		setTimeOut();
	}

	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		sendemail.setOnClickListener(this);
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
			// Roles 1 and 2 go to the teacher home and every other role to the parent home;
			// finish() removes this screen from the back stack.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(EmalListActivity.this,
						TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(EmalListActivity.this,
						ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.sendemail:
			startActivity(new Intent(EmalListActivity.this,
					WirteEmailActivity.class));
			break;

		default:
			break;
		}

	}

	/**
	 * Bound to the main looper so the worker thread and the Timer thread can both post here while
	 * the list and dialog are only touched on the UI thread.
	 */
	private final android.os.Handler syncOperateDataHandler = new android.os.Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(EmalListActivity.this, "提示：网络超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				timer.cancel();
				dialog.dismiss();
				// Pages are appended and a new adapter is built over the whole list. setSelection
				// then moves to lastVisibleIndex, which after a bottom-triggered load equals the
				// old count, the first row of the new page.
				blogList.addAll((ArrayList<String[]>) msg.obj);
				adapter = new SortAdapter(EmalListActivity.this, blogList, 14,
						EmalListActivity.this);
				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				mListView.setSelection(lastVisibleIndex);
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
	 * Must be paired with setTimeOut, as both callers do. The worker swallows exceptions and sends
	 * nothing, so after a failure only the timer's TIME_OUT closes the dialog.
	 */
	public void emaillistMSN(final Handler handler) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					String[] parmKey = new String[] { "UserCode", "SchoolCode",
							"obj" };
					// MaxDateNum is read on the worker thread when the request is built, so it
					// counts the pages the handler has already added.
					String[] parmValue = new String[] { lm.get_userCode(),
							lm.get_schoolCode().toString(),
							String.valueOf(MaxDateNum) };
					Object[] parmClass = new Object[] { String.class,
							String.class, String.class };
					AndroidSoap web = new AndroidSoap();
					xml = web.RpcSoapList("GetEmailList_D", parmKey, parmClass,
							parmValue, EmalListActivity.this);
					// An empty page goes to the handler's default branch, which stops the timer and
					// closes the dialog with no timeout toast, and leaves the list as it was.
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
	 * Schedules a single TIME_OUT message TIME_LIMIT (10000 ms) from now on a new Timer thread.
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

	@Override
	protected void onDestroy() {
		// Cancelling the pending timer keeps a TIME_OUT from reaching the handler after the
		// activity is gone.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with rows 10 to 14 on screen, firstVisibleItem is 10 and visibleItemCount is 5,
		// giving 15. That equals a 15-row adapter's count only when the last row is visible.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;

	}

	// 滑动停止在列表底部时加载下一页
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the list is idle, the first page has arrived (adapter not null), and the
		// last row is on screen.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& adapter != null && lastVisibleIndex == adapter.getCount()) {
			emaillistMSN(syncOperateDataHandler);
			setTimeOut();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Rows whose item text is "0" open nothing. Any other text becomes the ID extra, which the
		// details screen sends to GetEmailInfo.
		if (!"0".equals(adapter.getItem(position).toString())) {
			Intent intent = new Intent();
			intent.setClass(EmalListActivity.this, EmaliForDetailsActivity.class);
			intent.putExtra("ID", adapter.getItem(position).toString());
			startActivity(intent);
		}
	}
}
