/*
 * Lists reviews for one class page by page, opens the detail screen for a tapped review, and lets
 * teacher roles open a screen for writing a new review. The class code arrives as the "classcode"
 * intent extra and is passed to every request and to both follow-up screens. Loading works like
 * the exam list: a worker thread calls "GetdpList_D" with the row count so far, a ten-second timer
 * races it, and one main-looper Handler either appends rows and rebuilds the SortAdapter or shows
 * a timeout toast. A new page is requested when the list stops scrolling with its last row
 * visible.
 */
package com.exam.teacher.activity;

import android.annotation.SuppressLint;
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

public class ReviewActivity  extends Activity implements OnClickListener,OnItemClickListener,OnScrollListener{
	/**
	 * Shown only for roles 1 and 2; onCreate hides it for every other role.
	 */
	@ViewInject(R.id.review) private TextView review;
	@ViewInject(R.id.id_ease_common_bg) private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg) private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.reviews_listview) private ListView mListView;
	/**
	 * getStringExtra returns null when "classcode" is absent, which replaces this empty default.
	 */
	private String _classCode = "";
	private ArrayList<String[]> xml = new ArrayList<String[]>();
	/**
	 * Holds every page loaded so far, in the order the server returned them.
	 */
	private ArrayList<String[]> reviewList = new ArrayList<String[]>();
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	public static final int TIME_LIMIT = 10000;//定义超时时间
	private ProgressDialog dialog;// 进度条
	/**
	 * Row count after the last success, sent as "num" so the server can tell which rows have
	 * already been loaded.
	 */
	public int MaxDateNum = 0;
	private SortAdapter adapter;
	public int lastVisibleIndex;
	private Intent _intent;

	public Thread thread;
	public Timer timer;
	public static final int SUCCESS = 1;// 成功
	public static final int TIME_OUT = 0;// 超时

	/**
	 * 
	 * 处理请求结果与超时消息
	 */
	@SuppressLint("HandlerLeak")
	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Stops the pending timeout so that a late TIME_OUT cannot follow a successful
				// load.
				timer.cancel();
				dialog.dismiss();
				// Rows are appended, so reviewList keeps all pages. MaxDateNum then counts them and
				// is sent as "num" on the next call.
				reviewList.addAll((ArrayList<String[]>) msg.obj);
				adapter = new SortAdapter(ReviewActivity.this,reviewList, 11,ReviewActivity.this);
				// For example, after pages of 10 and 7 rows this becomes 17, and the next request
				// sends "17".
				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				// Keeps the user at the row reached before the adapter was replaced.
				mListView.setSelection(lastVisibleIndex);
				super.handleMessage(msg);
				break;
			// Reached from the timer or from an empty response; unlike SUCCESS it leaves the timer
			// running.
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(ReviewActivity.this,"提示：网络超时，请稍后再试！",Toast.LENGTH_SHORT).show();
				break;
			default:
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_review);
		//注解相关类
		ViewUtils.inject(this);
		_intent = getIntent();
		_classCode = _intent.getStringExtra("classcode");
		//获取信息
		reviewMSN(syncOperateDataHandler);
		//超时监听事件
		setTimeOut();
		//注册监听器事件
		setListener();
		// Roles 1 and 2 are the teacher roles that may write reviews; other roles never see the
		// button.
		if (lm.get_userRole()==1||lm.get_userRole()==2) 
			review.setVisibility(View.VISIBLE);
		else
			review.setVisibility(View.GONE);
	}
	/**
	 * 
	 * 注册监听器
	 */
	public void setListener() {
		review.setOnClickListener(this);
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		//给listview添加监听事件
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
			if (lm.get_userRole()==1||lm.get_userRole()==2) {
				Intent intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				finish();
			}
			else {
				Intent intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.review:
			// Passes the same class code on, so the new review is written for the class being
			// listed.
			Intent intent = new Intent(this,WriteReviewActivity.class);
			intent.putExtra("classcode", _classCode);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 信息数据
	 * 
	 * @param handler
	 *            处理对象
	 */
	public void reviewMSN(final Handler handler) {
		//实例进度对话框
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		//显示加载进度Dialog
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				// The worker prepares a Looper but never runs it; all results reach the screen
				// through syncOperateDataHandler.
				Looper.prepare();
				try {
					// 请求服务器
					String sqlName = "GetdpList_D";
					// By default the request uses the user's own code; parents (role 3) send their
					// student's code instead.
					String UserCode = lm.get_userCode();
					String obj = "s";
					// Roles 1 and 2 map to "t", role 3 maps to "p", and any other role keeps "s";
					// ReviewdeatilActivity repeats the same mapping.
					switch (lm.get_userRole()) {
					case 1:
						obj = "t";
						break;
					case 2:
						obj = "t";
						break;
					case 3:
						obj = "p";
						UserCode = lm.get_studentCode();
						break;
					default:
						break;
					}
					String[] parmKey = { "SchoolCode", "UserCode", "obj","num"};// 方法参数名
					// The class code is sent under the "SchoolCode" key, and MaxDateNum is sent as
					// the paging count "num".
					String[] parmValue = { _classCode,UserCode,obj,
							String.valueOf(MaxDateNum) };// 方法参数值
					Object[] parmClass = { String.class, String.class, String.class, String.class };// 方法参数类型
					// 返回值
					xml = new AndroidSoap().RpcSoapList(sqlName,parmKey, parmClass, parmValue, ReviewActivity.this);

					// An empty page also posts TIME_OUT, so reaching the end of the reviews shows
					// the timeout toast.
					if (xml .size()== 0) {
						// 发送信息
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = ReviewActivity.TIME_OUT;
						syncOperateDataHandler.sendMessage(msg);
					} else {
						// 此处发送标识信息
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = ReviewActivity.SUCCESS;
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
		// Each load gets a fresh Timer that fires once after TIME_LIMIT ms unless the Handler
		// cancels it.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// 此处设置超时信息
				Message timeOutMsg = new Message();
				timeOutMsg.what = ReviewActivity.TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The adapter item's string is used as the review ID; an item whose string is "0" opens
		// nothing.
		if (!"0".equals(adapter.getItem(position).toString())) {
			Intent intent = new Intent();
			intent.setClass(this, ReviewdeatilActivity.class);
			// The detail screen starts from this ID and then steps to other reviews within the
			// same class.
			intent.putExtra("ID", adapter.getItem(position).toString());
			intent.putExtra("classcode", _classCode);
			startActivity(intent);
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
			reviewMSN(syncOperateDataHandler);
			setTimeOut();
		}
	}
}
