/*
 * Loads the user's inbox page by page through a SOAP call and appends each page to the list. The
 * current row count is sent as the paging parameter. Scrolling to the last row while the list is
 * idle starts the next load with a fresh timeout timer. Results and timeouts go through one
 * handler on the main looper, which returns early once the fragment has no activity. Tapping a row
 * opens the message detail, but only when the network is up and the row's id is not "0".
 */
package com.exam.fragment.schoolmessage;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.XWInBoxListViewItemActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 收件箱
 * */
public class InBoxFragment extends Fragment implements OnClickListener,
		OnScrollListener,OnItemClickListener {
	/**ListView控件*/
	private ListView mListView;
	/**背景*/
	private LinearLayout id_ease_common_bg, id_ll_ease_common_bg;
	/**列表信息*/
	private SortAdapter adapter;
	/**正在加载提示框**/
	private ProgressDialog dialog;
	/** 当前最大信息条目 **/
	public int MaxDateNum=0;
	private String Type;
	private Intent _intent;
	/**信息列表*/
	private ArrayList<String[]> classList= new ArrayList<String[]>();
	/** 保存服务器数据 **/
	private ArrayList<String[]>xml= new ArrayList<String[]>();
	/**保存客户端用户信息*/
	private LoginInfoModelEntity lm=MessageSN.getLoginInfo();
	/**线程*/
	public Thread thread;
	// 判断网络访问超时条件(10秒)
	public static final int TIME_LIMIT= 10*1000;
	public static final int SUCCESS =1;
	public static final int TIME_OUT=0;
	public Timer timer;
	/**当前滚动结束时的位置索引**/
	public int lastVisibleIndex;
	
	/**
	 * The view is fully set up before the first request, and the handler runs on the main looper,
	 * so no result is handled before this method returns.
	 */
	@SuppressLint({ "InflateParams", "InflateParams" }) @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_schoolmessage, container,false);
		
		id_ease_common_bg=(LinearLayout) view.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg=(LinearLayout) view.findViewById(R.id.id_ll_ease_common_bg);
		mListView=(ListView) view.findViewById(R.id.oo_listview);
		
		_intent=getActivity().getIntent();
		Type=_intent.getStringExtra("Type");
		
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		/**加载网络数据*/
		inboxMsN(syncOperateDataHandler);
		/**请求超时*/
		setTimeOut();
		
		return view;
	}
	
	/** 获取收件箱信息数据 **/
	public void inboxMsN(final Handler handler){
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("\u6570\u636e\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					String[] parmKey={"UserCode","obj"};
					String[] parmValue={lm.get_userCode().toString(),String.valueOf(MaxDateNum)};
					Object[] parmClass={String.class,String.class};
					xml=new AndroidSoap().RpcSoapList("GetSMSXWInBox_D", parmKey, parmClass, parmValue,getActivity());
					// An empty page is reported as TIME_OUT, so the end of the inbox shows the
					// same toast as a timeout.
					if(xml.size()==0){
						Message msg=syncOperateDataHandler.obtainMessage();
						msg.obj=xml;
						msg.what=TIME_OUT;
						syncOperateDataHandler.sendMessage(msg);
					}else{
						Message msg=syncOperateDataHandler.obtainMessage();
						msg.obj=xml;
						msg.what=SUCCESS;
						syncOperateDataHandler.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	/** 加载网络返回数据效果 **/
	private final Handler syncOperateDataHandler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			// Checked first, because every branch below uses the activity or the dialog.
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what) {
			case SUCCESS:
				/**停止请求*/
				timer.cancel();
				/**停止等待*/
				dialog.dismiss();
				/**处理返回数据*/
				classList.addAll((ArrayList<String[]>)msg.obj);
				// A new adapter is built over the whole accumulated list each time, and
				// setSelection then restores the row reached by the last scroll.
				adapter=new SortAdapter(getActivity(), classList,13,getActivity());
				/**用来监听最大数据边界*/
				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				mListView.setSelection(lastVisibleIndex);
				super.handleMessage(msg);
				break;
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(getActivity(), "\u63d0\u793a\uff1a\u7f51\u7edc\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				/**停止请求*/
				timer.cancel();
				/**停止等待*/
				dialog.dismiss();
				break;
			}
		}
	};
	
	/**创建请求超时处理**/
	private void setTimeOut() {
		// Each call replaces the field, and the handler's cancel acts only on the timer stored
		// last.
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
	public void onDestroyView() {
		super.onDestroyView();
		/**离开界面时取消超时计时*/
		if (timer != null) {
			timer.cancel();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Role 1 or 2 opens TeacherActivity and any other role opens ParentsActivity; this
			// activity is finished either way.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				/**老师端*/
				Intent intent = new Intent(getActivity(), TeacherActivity.class);  
				startActivity(intent);
				getActivity().finish();
			} else {
				/**家长端*/
				Intent intent = new Intent(getActivity(),ParentsActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible row. Example: first visible 10 with 10 visible gives 20.
		lastVisibleIndex=firstVisibleItem+visibleItemCount;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 如果客户处于空闲状态并且滑动最后一条显示的是最后一条可见的数据
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& adapter != null && lastVisibleIndex == adapter.getCount()) {
			/**加载网络数据*/
			inboxMsN(syncOperateDataHandler);
			/**请求超时*/
			setTimeOut();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a network only a long toast is shown, and nothing is opened.
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), "\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc!",
					Toast.LENGTH_LONG).show();
		}else{
			// Index 0 of the row is the message id, passed as "bid"; rows whose id is "0" are
			// ignored.
			if (!"0".equals(classList.get(position)[0])) {
				Intent _intent=new Intent(getActivity(),XWInBoxListViewItemActivity.class);
				_intent.putExtra("bid", classList.get(position)[0]);
				_intent.putExtra("title", "\u6536\u4ef6\u7bb1");
				_intent.putExtra("bys", "ins");
				startActivity(_intent);
			}
		}
	}
}
