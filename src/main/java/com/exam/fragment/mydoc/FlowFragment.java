/*
 * Shows a paged list of document-process records for the current user and for the DocType passed
 * in the host activity's intent, and loads the next page when the user scrolls to the bottom. Each
 * request runs on a worker thread with MaxDateNum as its offset. A main-looper handler appends
 * each page to classList, rebuilds the SortAdapter, records the new count as the next offset and
 * restores the scroll position. Every request also starts a 10-second one-shot timer that posts a
 * timeout to the same handler. Tapping a row opens its details, and the header buttons close the
 * screen or jump to the home screen for the user's role.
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
import com.exam.internet.MessageSN;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FlowFragment extends Fragment implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{
	//声明
	private Intent _intent;
	private LinearLayout id_ease_common_bg,id_ll_ease_common_bg;
	public static final int TIME_OUT = 0;
	public static final int TIME_LIMIT = 10000;
	public static final int SUCCESS = 1;
	public Thread thread;
	//Timer控制器
	public Timer timer;
	//加载进度框
	private ProgressDialog dialog;
	private ListView mListView;
	//已加载的数据条数
	public int MaxDateNum=0;
	private String _type;
	private ArrayList<String[]> xml = new ArrayList<String[]>();
	/**
	 * This is one past the last visible row, kept up to date by onScroll and used for the bottom
	 * check and to restore position.
	 */
	public int lastVisibleIndex;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();//获取当前用户信息
    private ArrayList<String[]> classList = new ArrayList<String[]>();
    private SortAdapter adapter;

	
	/**
	 * onCreateView 加载相应布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_flow, container, false);
		// 判断系统版本号
		if (android.os.Build.VERSION.SDK_INT > 9) {
			// 允许当前线程执行所有操作
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			// 将这个对象进行绑定
			StrictMode.setThreadPolicy(policy);
		}
		//获取传递过来的值
		_intent = getActivity().getIntent();
		_type=_intent.getStringExtra("DocType");
		//将当前activity添加到集合中
		ExitApplication.getInstance().addActivity(getActivity());
		//网络加载布局
		id_ease_common_bg=(LinearLayout) view.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg=(LinearLayout) view.findViewById(R.id.id_ll_ease_common_bg);
		mListView=(ListView) view.findViewById(R.id.newlistview);
		//数据加载(数据,标识)
		flowMSN(syncOperateDataHandler);
		//超时访问
		setTimeOut();
		//监听
		setListener();
		return view;
	}
	
	/**
	 * 注册监听
	 */
	public void setListener(){
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回事件
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		//跳转到制定的界面
		case R.id.id_ll_ease_common_bg:
			//角色为1或2时进入教师界面
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				//传递跳转到教师界面Intent
				Intent intent = new Intent(getActivity(),TeacherActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else { // 其他角色进入家长界面
				Intent intent = new Intent(getActivity(),ParentsActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 数据加载
	 * @param handler
	 */
	public void flowMSN(final Handler handler) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		// 多线程加载公文流程数据
		final Thread nt = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					// 参数:参数名,参数类型
					String[] parmKey = {"schoolCode", "userCode", "Type", "obj" };
					// The offset travels as the "obj" string. For example, with 20 rows already
					// loaded, the next request sends "20".
					String[] parmValue = {lm.get_schoolCode(),lm.get_userCode(), _type, String.valueOf(MaxDateNum) };
					Object[] parmClass = { String.class, String.class,String.class, String.class };
					xml = new AndroidSoap().RpcSoapList("GetDocProcess_D", parmKey,parmClass, parmValue, getActivity());
					// An empty page is sent as 2: at the end of the data the default branch cancels
					// the timer and closes the dialog, with no timeout toast.
					if (xml.size() == 0) {
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = 2;
						syncOperateDataHandler.sendMessage(msg);
					} else {
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = SUCCESS;
						syncOperateDataHandler.sendMessage(msg);
					}
				} catch (Exception e1) {
				}
			}
		});
		nt.start();
	}

	
	// 定时器实现网络请求超时处理的功能
	private void setTimeOut() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Message timeOutMsg = new Message();
				// 定义常量 TIME_OUT = 0;超时的标志位
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 离开界面时取消超时计时
		if (timer != null) {
			timer.cancel();
		}
	}
	
	//Handler事件
	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what) {
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(getActivity(),"提示："+"网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				timer.cancel();
				dialog.dismiss();
				// Pages are appended, never replaced, so classList grows with every successful
				// load.
				classList.addAll((ArrayList<String[]>) msg.obj);
				// 执行
				adapter = new SortAdapter(getActivity(), classList,7,getActivity());
				// The new count becomes the next request's offset.
				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				// setAdapter returns the list to the top, so the position saved by onScroll is
				// restored here.
				mListView.setSelection(lastVisibleIndex);
				super.handleMessage(msg);
				break;
			default:
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}
	};

	/*
	 * onScroll 滚动事件
	 * onScrollStateChanged 滚动状态改变
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// This is the index just past the last shown row. For example, first 15 with 5 visible
		// gives 20, which equals a 20-row adapter when the bottom is in view.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//  滚动并且当前显示的最后一个与数据源一样大
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE	&& adapter != null && lastVisibleIndex == adapter.getCount()) {
			// 加载数据
			flowMSN(syncOperateDataHandler);
			setTimeOut();
		}
	}

	/**
	 * 列表项点击，打开公文详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		 //ID不为"0"时跳转
		  if(!"0".equals(adapter.getItem(position).toString())){
			Intent intent=new Intent();
			intent.setClass(getActivity(), NewDocActivity.class);
			intent.putExtra("ID", adapter.getItem(position).toString());
			// The second column of the tapped row goes along as "lclx", next to the ID.
			intent.putExtra("lclx", classList.get(position)[1].toString());
			getActivity().startActivity(intent);
		}
	}
}
