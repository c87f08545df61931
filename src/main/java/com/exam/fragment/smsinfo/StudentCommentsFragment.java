/*
 * Lists the messages returned by the GetSMSOutBox_D SOAP call and pages in more as the user
 * scrolls to the bottom. Each load starts studentcomment on a worker thread and setTimeOut beside
 * it, and both post to syncOperateDataHandler, which runs on the main thread and either appends
 * the rows or shows a timeout toast. MaxDateNum, classList and lastVisibleIndex carry the paging
 * state from one load to the next: the row count so far is sent as num, rows pile up in classList,
 * and the list returns to the last visible position after each rebuild.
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
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.IndexListViewItemActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class StudentCommentsFragment extends Activity implements View.OnClickListener,
AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
    /**
     * Read once when the activity is built; its role picks the home screen in onClick, and its
     * user code is sent with every request.
     */
    private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	private Intent _intent;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.student_back)
	private TextView student_back;
	@ViewInject(R.id.studentcomments_listview)
	private ListView mListView;
	private String Type;
	private String SmsType;
	private SortAdapter adapter ; 
	private ProgressDialog dialog;
	/**
	 * Index just past the last visible row, set by onScroll; it is compared with the adapter count
	 * to detect the bottom and reused to restore the position after a reload.
	 */
	public int lastVisibleIndex; 
    /**
     * Rows loaded so far, sent as the num parameter of each request; it is 0 on the first request
     * and grows after each successful page.
     */
    public int MaxDateNum=0;
    public Timer timer;
    public Thread thread;
    public static final int SUCCESS = 1;
    public static final int TIME_OUT = 0;
    public static final int TIME_LIMIT=10000;
	/**
	 * Every row loaded across all pages; element 0 of each row is used as its id in onItemClick.
	 */
	ArrayList<String[]> classList=new ArrayList<String[]>();
	ArrayList<String[]> xml=new ArrayList<String[]>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	       requestWindowFeature(Window.FEATURE_NO_TITLE);
	       setContentView(R.layout.fragment_studentcomments);
	       //使用xUtils框架框架 
		   ViewUtils.inject(this);
		   _intent=getIntent();
		   Type=_intent.getStringExtra("Type");
		   SmsType=_intent.getStringExtra("SmsType");
		   setonclick();
		   // setTimeOut runs after the thread starts, but the handler cannot process a reply until
		   // onCreate returns on the main thread, so timer is assigned before any reply calls
		   // cancel on it.
		   studentcomment(syncOperateDataHandler);
		   setTimeOut();
	}
  public void setonclick(){
	  id_ease_common_bg.setOnClickListener(this);
	  id_ll_ease_common_bg.setOnClickListener(this);
	  student_back.setOnClickListener(this);
	  mListView.setOnScrollListener(this);
	  mListView.setOnItemClickListener(this);
  }
/**
 * 捕捉点击事件
 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			this.finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity and every other role to ParentsActivity; this
			// screen finishes in both branches.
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
		case R.id.student_back:
			this.finish();
			break;
		}
	}
	
	/**
	 * 得到学生发件箱消息
	 */
	public void studentcomment(final Handler handler){
		dialog =new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {//创建网络访问的进程实例
			@Override
			public void run(){
				// Gives the worker thread its own Looper, which Looper-bound objects created on
				// this thread need.
				Looper.prepare();
				try{
					String ucode=lm.get_userCode();
	       		    String[] parmKey={"studentCode","SmsType","num"};
	       		    // For example, after a first page of 15 rows, MaxDateNum is 15 and the next
	       		    // request sends "15".
	       		    String[] parmValue={ucode,SmsType,String.valueOf(MaxDateNum)};
	       	     	Object[] parmClass={String.class,String.class,String.class};
	       	     	xml=new AndroidSoap().RpcSoapList("GetSMSOutBox_D", parmKey, parmClass,parmValue,StudentCommentsFragment.this);
	       	     	// An empty result is posted with what 2, which the handler's default case
	       	     	// takes: it cancels the timer and closes the dialog without the timeout toast.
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
    * 设置超时时间
    */
	private void setTimeOut() {
		// Each load gets a new one-shot Timer. A reply cancels it, and otherwise it posts
		// TIME_OUT after TIME_LIMIT.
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
	 * Bound to the main Looper, so dialog and list updates run on the UI thread whichever thread
	 * posts the message.
	 */
	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				timer.cancel();
				dialog.dismiss();
				// Rows are appended and the adapter is rebuilt over the whole list; its count
				// becomes the next num, so 15 rows followed by 10 more gives 25, and setSelection
				// brings the view back near where the user stopped.
				classList.addAll((ArrayList)msg.obj); 
			    adapter = new SortAdapter(StudentCommentsFragment.this,classList,15,StudentCommentsFragment.this);
			    MaxDateNum=adapter.getCount();
			    mListView.setAdapter(adapter);
	            mListView.setSelection(lastVisibleIndex);
				super.handleMessage(msg);
				break;
			case TIME_OUT:
				// The timer has already fired, so only the dialog is closed; rows already shown
				// stay in the list.
				dialog.dismiss();
				Toast.makeText(StudentCommentsFragment.this, "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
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
		// Cancels a pending timeout and closes the dialog so neither outlives the activity.
		if (timer != null)
			timer.cancel();
		if (dialog != null)
			dialog.dismiss();
	}

/**
 * 滑动时调用此方法
 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible row 10 with 5 rows visible gives 15, which equals the count
		// of a 15-row adapter, so the last row is on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount; 
	}
/**
 * 滚动状态变化时调用，停在最底部时加载更多
 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    // More rows load only when scrolling stops with the last row visible; adapter stays null
	    // until the first successful load, so no paging request is made before then.
	    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null && lastVisibleIndex == adapter.getCount())
	    {
	    	studentcomment( syncOperateDataHandler);
	    	setTimeOut();
	    }
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Rows whose id field is "0" do nothing; any other row opens IndexListViewItemActivity
		// with that id as bid and bys set to "out".
		if ("0".equals(classList.get(position)[0])) {
		} else {
			Intent intent = new Intent(this, IndexListViewItemActivity.class);
			intent.putExtra("bid", classList.get(position)[0]);
			intent.putExtra("bys", "out");
			startActivity(intent);
		}

	}
	

}
