/*
 * Shows a paged inbox list inside a support Fragment and opens a message's detail on tap.
 * onCreateView finds the views, registers the host activity with ExitApplication, wires listeners
 * and starts the first fetch through inBoxMSN with a 10-second timer from setTimeOut. The worker
 * thread and the timer post to syncOperateDataHandler on the main looper. That handler closes the
 * dialog and either appends a page to classList and rebinds the list or shows the timeout toast.
 * Reaching the last row while idle fetches the next page, offset by MaxDateNum.
 */
package com.exam.fragment.smsinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.exam.adapter.SortAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.communication.ExitApplication;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.InBoxListViewItemActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 收件箱  
 */
public class InBoxFragment extends Fragment implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	private LinearLayout id_ease_common_bg;
	private LinearLayout id_ll_ease_common_bg;
	private ListView mListView;
	public String Type;
	public Intent _intent;
	/**
	 * Rebuilt for every successful page over the whole of classList.
	 */
	private SortAdapter adapter;
    //最后可见条目的索引
    public int lastVisibleIndex;
    //已经加载了多少条数据  
    public int MaxDateNum = 0;
    //设置对话框
    public ProgressDialog dialog;
    //设置一个中断时间
    public Timer timer;
    
    /**
     * The most recent page from the service, handed to the handler as msg.obj.
     */
    private ArrayList<String[]> xml = new ArrayList<String[]>();
    /**
     * Accumulates all pages loaded so far. Element 0 of each row is the item id passed to the
     * detail screen.
     */
    private ArrayList<String[]> classList =new ArrayList<String[]>();
    //登录用户
    private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	
    //设定线程  
    public Thread thread;
    
    //中断时间限制
    public final static int TIME_LIMIT = 10000;
    //成功标志
    public final static int SUCCESS = 1;
    //失败标志
    public final static int TIME_OUT = 0; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_inbox, container, false);
		
		// Registers the hosting activity, not the fragment, with ExitApplication.
		ExitApplication.getInstance().addActivity(getActivity());
		
		//返回按钮
		id_ease_common_bg = (LinearLayout) view.findViewById(R.id.id_ease_common_bg);
		 //首页按钮
		id_ll_ease_common_bg = (LinearLayout) view.findViewById(R.id.id_ll_ease_common_bg);
		mListView = (ListView)view.findViewById(R.id.oo_listview);
		
		// Reads the host activity's intent, so the extras come from whatever started that
		// activity.
		_intent = this.getActivity().getIntent();
		Type = _intent.getStringExtra("Type");
		
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		
		//滑动监听
		mListView.setOnScrollListener(this);
		
		//Item点击事件
	    mListView.setOnItemClickListener(this);
	    
	    /**
         * WebService
         */
        inBoxMSN(syncOperateDataHandler);
        // Started just after the fetch; unless a SUCCESS message cancels it, TIME_OUT arrives
        // after TIME_LIMIT ms.
        setTimeOut();
	    
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.id_ease_common_bg:
        	  // Back finishes the host activity, which closes this fragment with it.
        	  getActivity().finish();
            break;
        case R.id.id_ll_ease_common_bg:
        	//教师|行政人员
			if(lm.get_userRole()==2||lm.get_userRole()==1){
            	// Roles 1 and 2 go to the teacher home and any other role to the parent home, and
            	// the host activity then finishes.
            	Intent intent = new Intent(getActivity(), TeacherActivity.class);
            	startActivity(intent);
            	getActivity().finish();
            //家长
	        }else {
	        	Intent intent = new Intent(getActivity(), ParentsActivity.class);
            	startActivity(intent);
            	getActivity().finish();
	        }
            break;
		}
	}
	
	public void inBoxMSN(final Handler handler) {
		//展示
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		// Shown on the main thread before the worker starts; each call replaces the dialog field.
		dialog.show();
		
		//WebService
		new Thread(new Runnable() {
			public void run()
			{
				Looper.prepare();
				// Exceptions are swallowed, so only the timer ends the wait, showing the timeout
				// toast after 10 seconds.
				try{
					//获取登录用户
					LoginInfoModelEntity lm = MessageSN.getLoginInfo();
					String ucode =lm.get_userCode();

					String[] parmKey = {"studentCode","obj"};
					// The offset goes under the key "obj" and is MaxDateNum, the count already
					// loaded, so it is "0" on the first call.
					String[] parmValue = {ucode,String.valueOf(MaxDateNum)};
					Object[] parmClass = {String.class,String.class};
					xml = new AndroidSoap().RpcSoapList("GetSMSInBox_D",parmKey,parmClass,parmValue,getActivity());
					
					// An empty page is sent as TIME_OUT, so the handler shows the same toast as an
					// expired timer, and the pending timer is left running.
					if (xml.size()==0) {
						Message msg = syncOperateDataHandler.obtainMessage();
						//发送查询得到的数据
						msg.obj = xml;
						msg.what = TIME_OUT; 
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
	    // Each call makes a new Timer and overwrites the field, so only the latest one can be
	    // cancelled.
	    timer = new Timer();  
	    //设置定时器计划  
	    timer.schedule(new TimerTask() {  
	      
	        @Override  
	        public void run() {  
	            //使用handler发送消息  
	            Message timeOutMsg = new Message();  
	            timeOutMsg.what=TIME_OUT;  
	            // Runs on the Timer thread; the handler moves the dialog and toast work onto the
	            // main thread.
	            syncOperateDataHandler.sendMessage(timeOutMsg);  
	        }  
	    }, TIME_LIMIT);  
	}  
	
	//处理查询结果与超时
    private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {  
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            	case TIME_OUT://超时或无数据
	               	dialog.dismiss();
	     	        Toast.makeText(getActivity(),"提示：网络超时，请稍后再试！",Toast.LENGTH_SHORT).show();
	     	        break;
    		    	
    		    	//适配器，加载数据刷新布局（第一次也是执行此方法）
    		    case SUCCESS:
    		    	// Cancels the timeout for this request, since its page has arrived.
    		    	timer.cancel();
    	        	dialog.dismiss();
    	        	//适配器定义  得到数据   布局文件   当前上下文环境
    		    	classList.addAll((ArrayList<String[]>) msg.obj);
    				// Rebuilt over the whole classList, so MaxDateNum becomes the running total of
    				// rows, e.g. 13 + 13 = 26 after two full pages.
    				adapter = new SortAdapter(getActivity(),classList,13,getActivity());
    				//得到数据的数量
    				MaxDateNum=adapter.getCount();
    				// After rebinding, selecting lastVisibleIndex jumps to the first new row. If
    				// 13 rows were seen, that is position 13.
    				mListView.setAdapter(adapter);
    				//保持首次加载显示的位置
    				mListView.setSelection(lastVisibleIndex);
    				super.handleMessage(msg);
    		    	break;
    		    	
    		    default :
    		    	// Reached only by codes other than 0 and 1, and both senders here send only
    		    	// those two.
    		    	timer.cancel();  
                    dialog.dismiss(); 
    		    	break;
            }
        }
    };
    
	
	//下拉加载更多
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
       // 存取当前可见部分的最后一个条目的索引
     lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }
 
    /**
     * onScroll sets lastVisibleIndex to first + visible. The next page loads only when scrolling
     * stops with that value equal to the adapter count, e.g. first=8 and visible=5 over 13 rows
     * gives 13.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == adapter.getCount()) {
            //重新加载数据
    		inBoxMSN(syncOperateDataHandler);
    		setTimeOut();
        }
    }
    
    //Item点击
  	@Override
  	public void onItemClick(AdapterView<?> parent, View v, int position,
  			long id) {
  		// Rows whose first field is "0" don't open. Other rows pass it as "bid", with title "收件箱"
  		// and "bys" set to "ins". No network check is made here.
  		if (!"0".equals(classList.get(position)[0])) {
  			
  		Intent _intent= new Intent(getActivity(), InBoxListViewItemActivity.class);
  	    //获取到此次Item的值
  	    _intent.putExtra("bid",classList.get(position)[0]);
  	    _intent.putExtra("title","收件箱");
  	    _intent.putExtra("bys","ins");

  	    startActivity(_intent);
  	    
  		}
  		
  	}
}
