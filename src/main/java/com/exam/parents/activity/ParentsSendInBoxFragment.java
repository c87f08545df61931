/*
 * Shows the logged-in user's outbox messages, fetched page by page from a SOAP service on a
 * background thread. onCreateView reads Type and SmsType from the host activity's intent, starts
 * the first fetch, arms a 10-second timeout timer and wires up listeners. Both fetch results and
 * the timeout arrive as messages on syncOperateDataHandler, which runs on the main looper. That
 * handler dismisses the progress dialog, cancels the timer and appends rows to classList. When
 * scrolling stops at the end of the list, another fetch and timer start, with the current row
 * count sent as the offset.
 */
package com.exam.parents.activity;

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
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.IndexListViewItemActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ParentsSendInBoxFragment  extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener ,AbsListView.OnScrollListener{
private LinearLayout id_ease_common_bg,id_ll_ease_common_bg;
private ProgressDialog dialog;
private ListView oo_listview;
private static final int TIME_LIMIT = 10000;
private static final int SUCCESS = 1;
private static final int TIME_OUT = 0;
public static Intent intent_;
private String Type;
private String SmsType;
/**
 * Sent as the "num" parameter. After each successful load it becomes the adapter's row count, so
 * after a first page of 20 rows the next request asks from 20.
 */
private int MaxDateNum = 0;//获取到的消息最大数量；
/**
 * One past the last visible row, set in onScroll. It is used both to detect reaching the end and
 * to restore the position after the adapter is replaced.
 */
private int lastVisibleIndex;
/**
 * Rows accumulate here across loads, while xml holds only the latest reply.
 */
private ArrayList<String[]> classList = new ArrayList<String[]>();
private ArrayList<String[]> xml = new ArrayList<String[]>();
private SortAdapter adapter;
private Timer timer;
/**
 * Read once when the fragment is constructed, so the role and user code come from this snapshot.
 */
private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.fragment_parentssendinboxfragment, container,false);
	id_ease_common_bg = (LinearLayout) view.findViewById(R.id.id_ease_common_bg);
	id_ll_ease_common_bg = (LinearLayout) view.findViewById(R.id.id_ll_ease_common_bg);
	oo_listview = (ListView) view.findViewById(R.id.oo_listview);
	intent_ = getActivity().getIntent();
	Type = intent_.getStringExtra("Type") ;
	SmsType = intent_.getStringExtra("SmsType") ;
	// The fetch starts before the timer is armed. setTimeOut replaces the timer field, so the
	// handler cancels whichever timer was created last.
	parentsendinbox(syncOperateDataHandler);
	setTimeOut();
	setviewListener();
	return view;
}
public void setviewListener(){
	id_ease_common_bg.setOnClickListener(this);
	id_ll_ease_common_bg.setOnClickListener(this);
	oo_listview.setOnItemClickListener(this);
	oo_listview.setOnScrollListener(this);
}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity and any other role goes to ParentsActivity. The
			// current activity is finished either way.
			if(lm.get_userRole()==2||lm.get_userRole()==1){
				Intent intent = new Intent(getActivity(),TeacherActivity.class);
				startActivity(intent);
				getActivity().finish();
				
			}else{
				Intent intent = new Intent(getActivity(),ParentsActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}
/**发件箱*/
public void parentsendinbox(final Handler handler) {
	// A new dialog is made per fetch and the field points to the newest one, which is the one the
	// handler dismisses.
	dialog = new ProgressDialog(getActivity());
	dialog.setMessage("数据处理中，请稍候...");
	dialog.show();
	
	new Thread(new Runnable() {
		@Override
		public void run() {
		Looper.prepare();
		try {
			String[] parmKey = new String[] { "UserCode","num"};//参数
			String[] parmValue = new String[] { lm.get_userCode(),String.valueOf(MaxDateNum)};//参数
			Object[] parmClass = new Object[] { String.class,String.class};//参数
			// If this call throws, the catch sends nothing, and only the timeout message closes
			// the dialog.
			xml = new AndroidSoap().RpcSoapList("GetSMSPandSOutBox_D", parmKey, parmClass, parmValue, getActivity());//调用
			// An empty result is sent as 2, so the default branch stops the timer and closes the
			// dialog without the timeout toast.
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
		} catch (Exception e) {
		}
		}
	}).start();
}
/**
 * Fires TIME_OUT after 10000 ms unless a reply, or leaving the screen, cancels it first.
 */
private void setTimeOut() {
	timer = new Timer();
	timer.schedule(new TimerTask() {// 启动定时器，延时处理超时操作
		@Override
		public void run() {
			// 发送超时消息
			Message message = new Message();
			message.what = TIME_OUT;
			syncOperateDataHandler.sendMessage(message);
		}
	}, TIME_LIMIT);// 10秒后执行
}
@Override
public void onDestroyView() {
	super.onDestroyView();
	if (timer != null) {
		// Stops a pending timeout from posting after the view is gone.
		timer.cancel();
	}
}
private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
@Override
public void handleMessage(Message msg) {
	// Messages that arrive after the fragment has detached are dropped, so no dialog or toast call
	// runs without an activity.
	if (getActivity() == null) return;
	switch (msg.what) {
	case TIME_OUT:
		// The timer has already fired here, so it needs no cancel. A reply that arrives later
		// still appends its rows.
		dialog.dismiss();
		Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！",
				Toast.LENGTH_SHORT).show();
		break;
	case SUCCESS:
			/*********清除超时定时器 开始********/
		timer.cancel();
		/*********清除超时定时器 结束********/
		dialog.dismiss();
		// New rows are appended and a fresh adapter over the whole list is set, which resets the
		// scroll position. setSelection then jumps back to lastVisibleIndex so the user stays near
		// the old end.
		classList.addAll((ArrayList<String[]>)msg.obj);
		adapter = new SortAdapter(getActivity(), classList, 13,getActivity());
		MaxDateNum = adapter.getCount();
		oo_listview.setAdapter(adapter);
		oo_listview.setSelection(lastVisibleIndex);
		super.handleMessage(msg);
		break;
	default:
		/*********清除超时定时器 开始********/
		timer.cancel();
		/*********清除超时定时器 结束********/
		dialog.dismiss();
		break;
	}
}
};

@Override
public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
	if (!CommonUtils.isNetWorkConnected(getActivity())) {
		Toast.makeText(getActivity(), "当前网络不可用,请检查您的网络!",
				Toast.LENGTH_LONG).show();
	}else{
		// A row whose first field is "0" opens nothing. Otherwise that field is passed on as
		// "bid".
		if(!"0".equals(classList.get(position)[0])){
			Intent _intent = new Intent(getActivity(), IndexListViewItemActivity.class);
			_intent.putExtra("bid", classList.get(position)[0]);
			_intent.putExtra("title", "发件箱");
			_intent.putExtra("bys", "out");
			startActivity(_intent);
		}
	}
}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		/**
		 * 滚动页面时记录最后可见项的位置
		 */
		lastVisibleIndex= firstVisibleItem + visibleItemCount ;	
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE){
			// adapter is null until the first success, so scrolling cannot trigger a load before
			// then. Example: with 20 rows, showing rows 12 to 19 gives 12 + 8 = 20, which matches
			// the count, so the next page loads.
			if(adapter != null && lastVisibleIndex == adapter.getCount()){
				parentsendinbox(syncOperateDataHandler);
				setTimeOut();
			}
		}
	}
}
