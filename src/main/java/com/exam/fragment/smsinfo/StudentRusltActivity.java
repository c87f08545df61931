/*
 * Shows a paged list of rows fetched from the GetSMSOutBox_D SOAP service, with the user code,
 * SmsType from the launching intent and the current row count as parameters. A load pairs
 * studentruslt, which calls the service on a background thread, with setTimeOut, and both report
 * to syncOperateDataHandler on the main thread. A successful reply is appended to classList and
 * the list is rebuilt and scrolled back; a timeout only closes the dialog and shows a toast.
 * Scrolling to the end starts the next load, and tapping a row opens its detail screen once the
 * network is found to be connected.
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

public class StudentRusltActivity extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
    /**
     * Fetched once at construction; supplies the role checked in onClick and the user code sent
     * with each request.
     */
    private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	private Intent _intent;

	private String Type;

	private String SmsType;
	
	@ViewInject(R.id.id_ease_common_bg)
     private LinearLayout id_ease_common_bg;
	
	
	@ViewInject(R.id.id_ll_ease_common_bg)
     private LinearLayout id_ll_ease_common_bg;
	
	@ViewInject(R.id.sutendyreulst_back)
	private TextView sutendyreulst_back;
	
	@ViewInject(R.id.sutendyreulst_listview)
	private ListView mListView;
	
    private SortAdapter adapter ;

	
	private ProgressDialog dialog;
	
	/**
	 * Position just after the last row on screen, kept current by onScroll and used both to detect
	 * the end of the list and to restore the scroll position after rebuilding.
	 */
	public int lastVisibleIndex; 
	
    /**
     * Count of rows already shown, passed to the service as num; starts at 0 and is reset to the
     * adapter count after each successful load.
     */
    public int MaxDateNum=0;
    
    public Timer timer;
    
    public Thread thread;
    
    public static final int SUCCESS = 1;
    
    public static final int TIME_OUT = 0;
    
    public static final int TIME_LIMIT=10000;

	/**
	 * Accumulates rows from every page; onItemClick reads element 0 of a row as its id.
	 */
	private ArrayList<String[]> classList=new ArrayList<String[]>();

	/**
	 * Holds only the latest reply and is reassigned by the worker thread on every request.
	 */
	private ArrayList<String[]> xml=new ArrayList<String[]>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	       requestWindowFeature(Window.FEATURE_NO_TITLE);
	       setContentView(R.layout.activity_studentruslt);
	       //使用xUtils框架框架 
		   ViewUtils.inject(this);
		   _intent=getIntent();
		   Type=_intent.getStringExtra("Type");
		   SmsType=_intent.getStringExtra("SmsType");
		   setonclick();
		   studentruslt(syncOperateDataHandler);
		   // Although the timer is created after the worker starts, replies are handled on the
		   // main thread only after onCreate returns, so timer is set before the handler cancels
		   // it.
		   setTimeOut();
		   
		   
	}

  public void setonclick() {
	  id_ease_common_bg.setOnClickListener(this);
	  id_ll_ease_common_bg.setOnClickListener(this);
	  sutendyreulst_back.setOnClickListener(this);
	  mListView.setOnScrollListener(this);
	  mListView.setOnItemClickListener(this);
	  
}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			this.finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Users with role 1 or 2 return to TeacherActivity and all others to ParentsActivity,
			// and this activity finishes in either case.
			if(lm.get_userRole()==2||lm.get_userRole()==1){
				Intent intent = new Intent(this, TeacherActivity.class);
			     startActivity(intent);
			     this.finish();
			 }else{
				Intent intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				this.finish();
			 }
			break;
		case R.id.sutendyreulst_back:
			this.finish();
			break;
		}

	}
	

	/**
	 * 得到学生发件箱的消息
	 */
	public void studentruslt(final Handler handler){

		dialog =new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {//创建网络访问的进程实例
			@Override
			public void run(){
				// Attaches a Looper to this background thread for any Looper-bound object created
				// while the call runs.
				Looper.prepare();
				try{
					String ucode=lm.get_userCode();
	       		    String[] parmKey={"studentCode","SmsType","num"};
	       		    // The third value is MaxDateNum as text, so after one page of 15 rows the next
	       		    // request asks with num "15".
	       		    String[] parmValue={ucode,SmsType,String.valueOf(MaxDateNum)};
	       	     	Object[] parmClass={String.class,String.class,String.class};
	       	     	xml=new AndroidSoap().RpcSoapList("GetSMSOutBox_D", parmKey, parmClass,parmValue,StudentRusltActivity.this);
	       	     	// An empty list is sent as what 2, which the default case takes: the timer is
	       	     	// cancelled and the dialog closed without the timeout toast.
	       	     	if(xml.size()==0){
	       	     		Message msg = syncOperateDataHandler.obtainMessage();
	       	     		msg.obj = xml;
	       	     		msg.what = 2;
	                    syncOperateDataHandler.sendMessage(msg);
	       	     	}else{
	       	     		Message msg = syncOperateDataHandler.obtainMessage();
	       	     		msg.obj = xml;
	       	     		msg.what = SUCCESS;
	                    syncOperateDataHandler.sendMessage(msg);
	       	     	}
				}catch(Exception e){
				}				
			}
		}).start();		
	 }
	/**
     * 设置超时时间。
     */
	private void setTimeOut() {
		// A new single-shot Timer per request. A reply cancels it, and otherwise TIME_OUT is
		// posted once after TIME_LIMIT.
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
    /**
     * 加载网络数据的Handler。
     */
	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				timer.cancel();
				dialog.dismiss();
				// The new rows are added to those already held, and a new adapter covers all of
				// them; with 15 rows then 10 more, MaxDateNum becomes 25 and the list reselects
				// lastVisibleIndex.
				classList.addAll((ArrayList)msg.obj); 
			    adapter = new SortAdapter(StudentRusltActivity.this,classList,15,StudentRusltActivity.this);
			    MaxDateNum=adapter.getCount();
			    mListView.setAdapter(adapter);
	            mListView.setSelection(lastVisibleIndex);
				super.handleMessage(msg);
				break;
			case TIME_OUT:
				// The timer is spent by now, so this branch only closes the dialog; the list keeps
				// whatever was loaded before.
				dialog.dismiss();
				Toast.makeText(StudentRusltActivity.this, "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			default:
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending timeout and closes the dialog so that neither remains once the activity
		// is gone.
		if (timer != null)
			timer.cancel();
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		 // With row 20 first and 5 rows visible this is 25; a 25-row adapter then counts as
		 // scrolled to the end.
		 lastVisibleIndex = firstVisibleItem + visibleItemCount;  

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		  // Loads the next page only once scrolling has stopped and the last row is visible; the
		  // null check skips this until a first page has arrived.
		  if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null && lastVisibleIndex == adapter.getCount())
		    {
		    	studentruslt( syncOperateDataHandler);
		    	setTimeOut();
		    }
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Checks connectivity before opening the detail screen and shows a toast instead when no
		// network is available.
		if(!CommonUtils.isNetWorkConnected(this)){
			Toast.makeText(this, "当前网络不可用,请检查您的网络!", Toast.LENGTH_LONG).show();
		}else{
  			// A row id of "0" is ignored; other ids open IndexListViewItemActivity with bid set to
  			// the id and bys set to "out".
  			if ("0".equals(classList.get(position)[0])) {
		    }else{
		    	Intent intent = new Intent(this, IndexListViewItemActivity.class); 
		        intent.putExtra("bid", classList.get(position)[0]); 
		        intent.putExtra("bys", "out");
		    	startActivity(intent);
		    }
		}
	}
	

}
