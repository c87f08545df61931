/*
 * Shows the user's sent SMS history one page at a time. prompt calls GetSMSOutBox_D on a worker
 * thread, sending the user code, the SmsType extra and the number of rows already loaded.
 * setTimeOut arms a ten-second TIME_OUT, and both post to syncOperateDataHandler on the main
 * looper. Each non-empty reply is appended to classList and shown through a new SortAdapter. When
 * scrolling stops with the last row visible, both calls start again for the next page. Tapping a
 * row opens its detail, and the background areas close the screen or go home by role.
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

/**历史提示界面*/
public class PromptActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener,AdapterView.OnItemClickListener {

	/**最大条数*/
	public int MaxDateNum = 0;
	private SortAdapter adapter;
	 /**布局间控制  */
	 private Intent _intent;
	 private String  Type;
	 private String SmsType;
	 private  ArrayList<String[]>classList = new ArrayList<String[]>();
	 private  ArrayList<String[]>xml = new ArrayList<String[]>();
	 /**进度条*/
	 private ProgressDialog dialog;
	 /**用户登录实体*/
	 private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	 /**加载成功*/
     public static final int SUCCESS = 1;
     /**加载超时*/
     public static final int TIME_OUT = 0;
     /**加载时间限制*/
     public static final int TIME_LIMIT = 10000;
     /**计时器*/
     public Timer timer;
     public Thread thread;
	 /**滚动条*/
	 public int lastVisibleIndex;
	 /** listview控件*/
	 @ViewInject(R.id.prompt_listview)
	 private ListView mListView;
	 /**空白区域*/
	 @ViewInject(R.id.id_ease_common_bg)
	 private LinearLayout id_ease_common_bg;
	 /**空白区域*/
	 @ViewInject(R.id.id_ll_ease_common_bg)
	 private LinearLayout id_ll_ease_common_bg;
	 //返回控件
	 @ViewInject(R.id.prompt_back)
	 private TextView prompt_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//显示当前布局页面
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prompt);
		ViewUtils.inject(this);
		_intent = getIntent();
		Type = _intent.getStringExtra("Type");
		SmsType = _intent.getStringExtra("SmsType");
		setonclick();
		prompt(syncOperateDataHandler);
		setTimeOut();		
		
	}
	
	/**设置监听事件*/
	public void setonclick(){
		id_ease_common_bg.setOnClickListener(this);	
		id_ll_ease_common_bg.setOnClickListener(this);	
		prompt_back.setOnClickListener(this);	
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	/**点击事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			//关闭当前界面
			this.finish();
			break;
		case R.id.id_ll_ease_common_bg:
			//按角色跳转到主界面
			if (lm.get_userRole() == 2||lm.get_userRole() == 1) {
				Intent intent = new Intent(PromptActivity.this,TeacherActivity.class);
				startActivity(intent);			
				this.finish();
			}else {
				Intent intent = new Intent(PromptActivity.this,ParentsActivity.class);
				startActivity(intent);
				this.finish();
			}
			break;
		case R.id.prompt_back:
			//关闭当前界面
			this.finish();
			break;
		default:
			break;
		}	
		
	}
	
	/**请求接口数据*/
	public void prompt(final Handler handler) 
	{
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try 
				{
					String ucode = lm.get_userCode();
					String[] parmKey ={"studentCode", "SmsType","num"};
					// num is the count already shown, e.g. "0" on the first call and "20" once 20
					// rows are listed.
					String[]  parmValue ={ucode,SmsType,String.valueOf(MaxDateNum)};
					Object[] parmClass ={String.class,String.class,String.class};
					xml = new AndroidSoap().RpcSoapList(
							"GetSMSOutBox_D", parmKey, parmClass, parmValue,PromptActivity.this);
					// An empty reply is posted as TIME_OUT, so reaching the end of the history
					// shows the timeout toast. The timer is not cancelled on this path, so it
					// posts its own TIME_OUT when it fires.
					if (xml.size() == 0) 
					{
						// 网络超时
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = TIME_OUT;
						syncOperateDataHandler.sendMessage(msg);
					} else {
						// 加载成功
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
	
	/** handler更新界面数据*/
	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) 
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case SUCCESS:
				timer.cancel();
				dialog.dismiss();
				// addAll appends, so classList grows by one page per reply and the new adapter
				// shows every page loaded so far.
				classList.addAll((ArrayList<String[]>) msg.obj);
				adapter = new SortAdapter(PromptActivity.this, classList,15,PromptActivity.this);
				// The next request takes its num from this count.
				MaxDateNum = adapter.getCount();	
				mListView.setAdapter(adapter);
				// A new adapter resets the list to the top, so selecting lastVisibleIndex scrolls
				// back to where the user was, e.g. row 20 when rows 12 to 19 were visible.
				mListView.setSelection(lastVisibleIndex);
				super.handleMessage(msg);
				break;
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(PromptActivity.this, "提示：网络超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}
	};
	
	/** 设置超时时间*/
	private void setTimeOut() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message timeOutMsg = new Message();
				// 超时的时候发送TIME_OUT
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}
	
	/** listview滚动条监听事件*/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible row: a first visible row of 12 plus 8 visible rows gives 20.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) 
		{
			// This equals the count only when the last row is on screen, so stopping there loads
			// the next page with a new thread, dialog and timer.
			if (lastVisibleIndex == adapter.getCount()) 
			{
				prompt(syncOperateDataHandler);	
				setTimeOut();
			}
		}
		
	}


	/** listview点击事件 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, "当前网络不可用,请检查您的网络!",
					Toast.LENGTH_LONG).show();
		} else {
			// Rows whose first field is "0" open nothing. Other rows pass that field as bid, with
			// bys set to "out".
			if (!"0".equals(classList.get(position)[0])) {
				Intent intent = new Intent(PromptActivity.this,IndexListViewItemActivity.class);
				intent.putExtra("bid", classList.get(position)[0]);
				intent.putExtra("bys", "out");
				startActivity(intent);
			}
		}
		
	}
}
