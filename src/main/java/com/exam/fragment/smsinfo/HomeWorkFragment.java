/*
 * Shows a paged list of outbox messages for the logged-in user and opens a message's detail on
 * tap. onCreate wires views and listeners, then starts one fetch through homeworkMSN together with
 * a 10-second timer from setTimeOut. The worker thread and the timer both post to
 * syncOperateDataHandler on the main looper, which owns the dialog and the list. A non-empty page
 * is appended to classList and the list is rebound, while any other message just closes the
 * dialog. Scrolling to the last row while idle repeats the fetch with MaxDateNum as the offset, so
 * pages accumulate in classList.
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

public class HomeWorkFragment extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	private Intent _intent;//意图
	private String Type;
	
	
	/**
	 * 布局相关
	 */
	@ViewInject(R.id.id_ease_common_bg) private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg) private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.homework_back) private TextView homework_back;
	@ViewInject(R.id.homework_listview) private ListView mListView;
	
	
	
	
	
	/**
	 * Rebuilt on every successful page over the whole of classList, and null until the first page
	 * arrives.
	 */
	private SortAdapter adapter;
    //最后可见条目的索引
    public int lastVisibleIndex;
    //已经加载了多少条数据  
    public int MaxDateNum = 0;
    
    //设定线程  
    public Thread thread;
    
    /**
     * Holds every row loaded so far across all pages. Element 0 of each row is used as the item id
     * in onItemClick.
     */
    private ArrayList<String[]> classList =new ArrayList<String[]>();
    
    /**
     * The most recent page returned by the service; it is written on the worker thread and handed
     * to the handler as msg.obj.
     */
    private ArrayList<String[]> xml = new ArrayList<String[]>();
    
    //登录用户
    private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
    
    //设置对话框
    private ProgressDialog dialog;
    
    //设置一个中断时间
    public Timer timer;  
    //中断时间限制
    public final static int TIME_LIMIT = 10000;
    //成功标志
    public final static int SUCCESS = 1;
    //失败标志
    public final static int TIME_OUT = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_homework);
		
		// Fills the @ViewInject fields from the inflated layout, so it must run after
		// setContentView and before setonclick touches those views.
		ViewUtils.inject(this);
		_intent=getIntent();
		Type = _intent.getStringExtra("Type");
		setonclick();
		
		/**
		 * WebService
		 */
		homeworkMSN(syncOperateDataHandler);
		// The timer starts right after the fetch; if nothing cancels it within TIME_LIMIT ms, the
		// handler receives TIME_OUT.
		setTimeOut();
	}

	public void setonclick(){
		//返回
		id_ease_common_bg.setOnClickListener(this);
		//首页
		id_ll_ease_common_bg.setOnClickListener(this);
		//回退
		homework_back.setOnClickListener(this);
		
		//滑动监听
		mListView.setOnScrollListener(this);
		
		//Item点击事件
	    mListView.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			//教师|行政人员
			if(lm.get_userRole()==2||lm.get_userRole()==1){
            	// Roles 1 and 2 go to the teacher home and any other role to the parent home;
            	// either way this screen finishes so Back does not return to it.
            	Intent intent = new Intent(HomeWorkFragment.this, TeacherActivity.class);
            	startActivity(intent);
            	finish();
            //家长
	        }else {
	        	Intent intent = new Intent(HomeWorkFragment.this, ParentsActivity.class);
            	startActivity(intent);
            	finish();
	        }
			break;
		case R.id.homework_back:
			finish();
			break;
		}
	}

	public void homeworkMSN(final Handler handler) {
		//展示
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		// The dialog is shown on the main thread before the worker starts, and each call replaces
		// the dialog field with a new one.
		dialog.show();
		
		//WebService
		new Thread(new Runnable() {
			public void run()
			{
				Looper.prepare();
				// Any exception is swallowed, so no message is sent and only the timer ends the
				// wait, closing the dialog with the timeout toast after TIME_LIMIT ms.
				try{
					String ucode =lm.get_userCode();
					
					String SmsType =_intent.getStringExtra("SmsType");
					
					String[] parmKey = {"studentCode","SmsType","num"};
					// num carries MaxDateNum, the number of rows already loaded, so the first call
					// sends "0" and later calls ask for rows after those shown.
					String[] parmValue = {ucode,SmsType,String.valueOf(MaxDateNum)};
					Object[] parmClass = {String.class,String.class,String.class};
					xml = new AndroidSoap().RpcSoapList("GetSMSOutBox_D",parmKey,parmClass,parmValue,HomeWorkFragment.this);
					
					// An empty page is sent as 2, which the default case takes: it cancels the
					// timer and closes the dialog without the timeout toast.
					if (xml.size()==0) {
						Message msg = syncOperateDataHandler.obtainMessage();
						//发送查询得到的数据
						msg.obj = xml;
						msg.what = 2;
						syncOperateDataHandler.sendMessage(msg);
					}else {
						Message msg = syncOperateDataHandler.obtainMessage();
						//发送查询得到的数据
						msg.obj = xml;
						msg.what = SUCCESS;
						syncOperateDataHandler.sendMessage(msg);
					}
				} catch (Exception e){
					//查询失败时不做处理
				}
			}
		}).start();
		
	}
	
	/** 
     * 设置一个超时线程 
     */  
    private void setTimeOut() {  
        // Each call makes a new Timer and overwrites the field, so only the latest timer can be
        // cancelled through it.
        timer = new Timer();  
        //设置定时器计划  
        timer.schedule(new TimerTask() {  
   
            @Override  
            public void run() {  
                //使用handler发送消息  
                Message timeOutMsg = new Message();  
                timeOutMsg.what=TIME_OUT;  
                // The TimerTask runs on the Timer's own thread; sending through the handler moves
                // the dialog and toast work onto the main thread.
                syncOperateDataHandler.sendMessage(timeOutMsg);  
            }  
        }, TIME_LIMIT);  
    }  
	
	//处理查询结果与超时
    private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {  
        @Override    
        public void handleMessage(Message msg) {
        	
            switch (msg.what) { 
            	// Only the timer expiry arrives here as TIME_OUT (0).
            	case TIME_OUT://超时
            		dialog.dismiss();
     	            Toast.makeText(HomeWorkFragment.this,"提示：网络超时，请稍后再试！",Toast.LENGTH_SHORT).show();
     	            break;
    		    	
    		    	//适配器，加载数据刷新布局（第一次也是执行此方法）
    		    case SUCCESS:
    		    	// Stops the pending timeout for this request so no late toast follows a good
    		    	// page.
    		    	timer.cancel();
    	        	dialog.dismiss();
    	        	//适配器定义  得到数据   布局文件   当前上下文环境
    		    	classList.addAll((ArrayList<String[]>) msg.obj);
    				// The adapter is rebuilt over the full classList, so MaxDateNum becomes the
    				// running total, e.g. 15 + 15 = 30 after a second page of 15.
    				adapter = new SortAdapter(HomeWorkFragment.this,classList,15,HomeWorkFragment.this);
    				//得到数据的数量
    				MaxDateNum=adapter.getCount();
    				mListView.setAdapter(adapter);
    				//保持首次加载显示的位置
    				mListView.setSelection(lastVisibleIndex);
    		    	break;
    		    	
    		    default :
    		    	timer.cancel();  
                    dialog.dismiss(); 
    		    	break;
            }
            super.handleMessage(msg);
        }
    };
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover teardown before any fetch ran. Cancelling also keeps a late
		// TIME_OUT from touching a finished activity.
		if (timer != null)
			timer.cancel();
		if (dialog != null)
			dialog.dismiss();
	}

  //下拉加载更多
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
       // 存取当前可见部分的最后一个条目的索引
     lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }
 
    /**
     * onScroll stores first + visible as lastVisibleIndex. With first=10 and visible=5 over 15
     * rows, 15 == 15 when scrolling stops, so a fetch with num 15 starts. The adapter check blocks
     * this before the first page.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null
                && lastVisibleIndex == adapter.getCount()) {
            //重新加载数据
        	homeworkMSN(syncOperateDataHandler);
        	setTimeOut();
        }
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		
		//验证网络连通性
		if (!CommonUtils.isNetWorkConnected(HomeWorkFragment.this)) {
			// Without a connection only a toast is shown and no detail screen opens.
			Toast.makeText(HomeWorkFragment.this, "当前网络不可用,请检查您的网络!",Toast.LENGTH_LONG).show();
		}else {
			// Rows whose first field is "0" don't open; other rows pass that field as "bid", with
			// "bys" set to "out".
			if(!"0".equals(classList.get(position)[0])){
				// 意图
				Intent intent = new Intent(HomeWorkFragment.this, IndexListViewItemActivity.class);
				intent.putExtra("bid", classList.get(position)[0]);
				intent.putExtra("bys", "out");
				startActivity(intent);
			}
		}
	}
}
