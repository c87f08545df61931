/*
 * Shows a paged list of exams for the logged-in user and opens a class-selection screen for a
 * tapped exam. onCreate starts a background SOAP request for "GetExamList_D" plus a ten-second
 * timer, and both post to one main-looper Handler: SUCCESS cancels the timer, appends the rows to
 * examList and rebuilds the SortAdapter, while TIME_OUT shows a network-timeout toast. onScroll
 * records the index just past the last visible row. When the list settles with that index equal to
 * the adapter count, a new request and a new timer start, sending the current row count. The
 * dialog, timer, MaxDateNum and lastVisibleIndex fields are shared by these calls.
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

public class ReultsExamTeacherListActivity extends Activity implements OnClickListener,OnItemClickListener,OnScrollListener {
	@ViewInject(R.id.id_ease_common_bg) private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg) private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.chosesexam_listview) private ListView mListView;
	/**
	 * onItemClick reads rows from here by list position, so this list must hold the same rows in
	 * the same order as the adapter.
	 */
	private ArrayList<String[]> examList = new ArrayList<String[]>();
	/**
	 * Login info is read once when the activity is constructed; its role picks both the request's
	 * UserRole value and the home screen.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	public static final int TIME_LIMIT = 10000;//定义超时时间
	private ProgressDialog dialog;// 进度条
	/**
	 * Row count after the last successful load, sent as the "obj" parameter of the next request;
	 * it is 0 for the first request.
	 */
	public int MaxDateNum = 0;
	private SortAdapter adapter;
	/**
	 * Set on every scroll to the first visible index plus the visible count, and reused by
	 * setSelection to restore the position after the adapter is replaced.
	 */
	public int lastVisibleIndex;
	private Intent _intent;
	/**
	 * Latest server response, written on the worker thread and handed to the Handler as msg.obj.
	 */
	private ArrayList<String[]> xml = new ArrayList<String[]>();
	public Thread thread;
	public Timer timer;
	public static final int SUCCESS = 1;// 成功
	public static final int TIME_OUT = 0;// 超时

	/**
	 * 
	 * 处理请求结果与超时消息
	 */
	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Both the worker thread and the timer post to this Handler, so the same handler code
			// serves both a result and a timeout.
			switch (msg.what) {
			// 更新ListView的信息
			case SUCCESS:
				// Cancelling first stops the pending TimerTask from posting a TIME_OUT after rows
				// have already arrived.
				timer.cancel();
				dialog.dismiss();
				// Rows are appended, so examList holds every page loaded so far. The adapter is
				// rebuilt over the whole list each time.
				examList.addAll((ArrayList<String[]>) msg.obj);
				adapter = new SortAdapter(ReultsExamTeacherListActivity.this,examList, 7,ReultsExamTeacherListActivity.this);
				// For example, two pages of 10 rows give 20 here, and the next request sends "20".
				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				 // setAdapter resets the scroll position, so the list jumps back to the row index
				 // recorded by onScroll.
				 mListView.setSelection(lastVisibleIndex);
				break;
			// Reached either from the timer after TIME_LIMIT ms or from an empty server response;
			// the timer is not cancelled here.
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(ReultsExamTeacherListActivity.this,"提示：网络超时，请稍后再试！",Toast.LENGTH_SHORT).show();
				break;
			default:
				timer.cancel();
				dialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reultsexamteacherlist);
		//注解相关类
		ViewUtils.inject(this);
		_intent = getIntent();
		reultsexamMSN(syncOperateDataHandler);
		setTimeOut();
		setListener();
	}

	/**
	 * 
	 * 注册监听器
	 */
	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		///注册监听事件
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
			// Roles 1 and 2 return to the teacher home, and any other role returns to the parents
			// home; finish removes this screen from the back stack.
			if (lm.get_userRole()==1||lm.get_userRole()==2) {
				Intent intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 考试数据
	 * 
	 * @param handler
	 *            处理对象
	 */
	public void reultsexamMSN(final Handler handler) {
		// Each request creates its own dialog and stores it in the field, so the Handler dismisses
		// the most recently created one.
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		//显示加载进度Dialog
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					// 请求服务器
					String userRole="2";
					if (lm.get_userRole()==1) 
						userRole="1";
					String[] parmKey = { "SchoolCode", "UserCode", "UserRole","obj"};// 方法参数名
					// MaxDateNum is read when the worker builds the parameters, so it reflects the
					// rows loaded before this request started.
					String[] parmValue = { lm.get_schoolCode(), lm.get_userCode(), userRole,String.valueOf(MaxDateNum) };// 方法参数值
					Object[] parmClass = { String.class, String.class, String.class, String.class };// 方法参数类型
					// 返回值
					xml = new AndroidSoap().RpcSoapList("GetExamList_D",
							parmKey, parmClass, parmValue,ReultsExamTeacherListActivity.this);

					// An empty list takes the TIME_OUT path, so running out of exams also shows
					// the timeout toast.
					if (xml .size()== 0) {
						// 发送信息
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = ReultsExamTeacherListActivity.TIME_OUT;
						syncOperateDataHandler.sendMessage(msg);
					} else {
						// 此处发送标识信息
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = ReultsExamTeacherListActivity.SUCCESS;
						syncOperateDataHandler.sendMessage(msg);
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * 
	 * 设置超时信息
	 */
	private void setTimeOut() {
		// A new Timer is created per request and replaces the field, so the Handler's cancel only
		// reaches the latest one.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// 此处设置超时信息
				Message timeOutMsg = new Message();
				timeOutMsg.what = ReultsExamTeacherListActivity.TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		
		// A row whose first column is "0" opens nothing; otherwise that first column is passed on
		// as "examCode".
		if (!"0".equals(examList.get(position)[0])) {
			_intent = new Intent(this, ExamClassChosesActivity.class);
			_intent.putExtra("examCode", examList.get(position)[0]);
			startActivity(_intent);
		}
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//当当前屏幕的值加上可见项等于列表项的总数时，就说明已经滚到底了
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		/*
         * 当前滚到底，并且处于停止滚动时，才加载更多
         */
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()) {
			reultsexamMSN(syncOperateDataHandler);
			setTimeOut();
		}
	}
}
