/*
 * Loads the signed-in user's document list through the SOAP call "GetMyDocList_D" on a worker
 * thread while a progress dialog shows. The rows go to a main-looper Handler, which appends them
 * to classList and rebuilds the SortAdapter. Each request also starts a Timer that posts TIME_OUT
 * after TIME_LIMIT ms, and a reply cancels that Timer. Scrolling to the bottom while idle sends
 * another request with the count of rows already shown, so pages pile up. Tapping a row opens
 * MyDocShowActivity, and the two header views close the screen or open the home activity for the
 * user's role.
 */
package com.exam.fragment.mydoc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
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
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MyDocFragment extends Fragment implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	private LinearLayout id_ease_common_bg,id_ll_ease_common_bg;
	private ListView mListView;
	/**
	 * One past the last visible list position, set by onScroll. It is compared with the adapter
	 * count to detect the bottom, and it is restored with setSelection after each reload.
	 */
	public int lastVisibleIndex;
	/**
	 * Row count after the last successful load, sent as the "obj" parameter; it is 0 for the first
	 * request.
	 */
	public int MaxDateNum = 0;
	private SortAdapter adapter;
	/**
	 * Rows from the most recent reply only, replaced on each request; classList keeps every row
	 * loaded so far.
	 */
	private ArrayList<String[]> xml = new ArrayList<String[]>();
	private ArrayList<String[]> classList = new ArrayList<String[]>();
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
    public final static int SUCCESS = 1;
	public static final int TIME_OUT = 0;
	public static final int TIME_LIMIT = 10000;
	public Timer timer;
	private Intent _intent;
	private ProgressDialog dialog;
	public Thread thread;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_mydoc, container, false);
		// Relaxes StrictMode for the main thread only, so disk or network access there does not
		// raise.
		if (Build.VERSION.SDK_INT > 9) 
        {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
        }
		_intent = getActivity().getIntent();
		ExitApplication.getInstance().addActivity(getActivity());
		id_ease_common_bg = (LinearLayout) view.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view.findViewById(R.id.id_ll_ease_common_bg);
		mListView = (ListView) view.findViewById(R.id.gg_listview);
		setListener();
		// The request and its timer race; if the reply is handled first, the timer is cancelled
		// before it fires.
		mydocMSN(syncOperateDataHandler);
		setTimeOut();
		return view;
		
	}
	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_ease_common_bg:
				getActivity().finish();
				break;
			case R.id.id_ll_ease_common_bg:
				// Roles 1 and 2 go to TeacherActivity and any other role goes to ParentsActivity;
				// finish removes this screen from the back stack.
				if(lm.get_userRole() == 2 || lm.get_userRole() == 1)
				{
					Intent intent = new Intent(getActivity(), TeacherActivity.class);
					startActivity(intent);
					getActivity().finish();
				}
				else
				{
					Intent intent = new Intent(getActivity(), ParentsActivity.class);
				    startActivity(intent);
				    getActivity().finish();
				}
				break;
		}
	}
	/**
	 * Shows the dialog, then runs the SOAP call on a new thread and posts the outcome as a Message
	 * to syncOperateDataHandler, which does every UI step.
	 */
	public void mydocMSN(final Handler handler) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
    	dialog.show();
	    new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					String[] parmKey = new String[] {"userCode","obj"};
	 		        // MaxDateNum is sent as text: "0" on the first load, and "20" once 20 rows are
	 		        // held.
	 		        String[] parmValue = new String[] {lm.get_userCode(),String.valueOf(MaxDateNum)};
	 		        Object[] parmClass = new Object[] {String.class, String.class };
	 		        xml =  new AndroidSoap().RpcSoapList("GetMyDocList_D", parmKey, parmClass, parmValue,getActivity());
	 		        // An empty result is reported as 2, so the default branch cancels the timer and
	 		        // closes the dialog without the timeout toast.
	 		        if(xml.size()==0)
		       		{
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = 2;
						syncOperateDataHandler.sendMessage(msg);
		       		}
		       		else
		       		{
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
	 * Each call puts a new Timer in the field, set to fire once after 10,000 ms; the handler
	 * cancels only the timer currently in the field.
	 */
	private void setTimeOut(){
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 如果在超时时间内线程没有返回信息就调用超时提示
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);

			}

		},TIME_LIMIT);  //超时时间
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 离开界面时取消超时计时
		if (timer != null) {
			timer.cancel();
		}
	}
	/**
	 * Bound to the main looper, so messages from both the worker thread and the Timer thread run
	 * their UI work on the UI thread.
	 */
	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper())
	{
	    @Override
        public void handleMessage(Message msg)
        {
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what)
            {
		        case SUCCESS:
		    		timer.cancel();
		    		dialog.dismiss();
			       	// Appends rather than replaces, so with 20 rows held and a reply of 20 more,
			       	// the list holds 40 and MaxDateNum becomes 40.
			       	classList.addAll((ArrayList<String[]>) msg.obj);
			       	adapter= new SortAdapter(getActivity(), classList,8,getActivity());
			       	MaxDateNum = adapter.getCount();
					mListView.setAdapter(adapter);
					// Rebuilding the adapter resets the scroll position, so the list jumps back to
					// the position last reached by scrolling.
					mListView.setSelection(lastVisibleIndex);
		            break;
		        case TIME_OUT:
		        	dialog.dismiss();
		        	Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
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
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) 
	{
		if(!CommonUtils.isNetWorkConnected(getActivity()))
		{
			MessageSN.messageSN(getActivity(), "当前网络不可用,请检查您的网络!");
		}
		
		else if("0".equals(classList.get(position)[0]))
		{
			return;
		}
		else
		{
			Intent _intent = new Intent(getActivity(), MyDocShowActivity.class);
			// MyDocShowActivity sends "doid" and "doty" as the "code" and "type" of its SOAP call.
			_intent.putExtra("doid",classList.get(position)[0]);
			_intent.putExtra("doty", "my");
			startActivity(_intent);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		    // For example, a first visible item of 12 with 8 visible gives 20, which equals the
		    // total when the last of 20 rows is on screen.
		    lastVisibleIndex = firstVisibleItem + visibleItemCount;	
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // 滑动停止在列表底部时加载更多
		 if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null && lastVisibleIndex==adapter.getCount()){
	        	// With 20 rows loaded, the next page is requested with "obj" = 20, and this
	        	// request gets its own timer.
	        	mydocMSN(syncOperateDataHandler);
	        	setTimeOut();
	        }
	}
}
