/*
 * Shows an inbox list that is filled in pages from the AndroidSoap service call
 * "GetSMSPandSInBox_D". Each load shows a progress dialog, runs the request on a worker thread and
 * posts the rows to a main-looper handler. A timer started with each load posts a timeout to the
 * same handler. Scrolling to the end while idle starts the next load, and tapping a row opens its
 * detail screen.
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ParentsInBoxFragment extends Fragment implements View.OnClickListener , AbsListView.OnScrollListener ,AdapterView.OnItemClickListener{
	private ListView mListView;
	private SortAdapter adapter;
	private Intent _intent;
	/**
	 * Rows from every load are appended here and never cleared. Element 0 of each row is its id,
	 * passed on as "bid".
	 */
	private ArrayList<String[]> classList=new ArrayList<String[]>();
	private String Type,SmsType;
	private ProgressDialog dialog;
	private LinearLayout id_ease_common_bg,id_ll_ease_common_bg;
	private ArrayList<String[]> xml=new ArrayList<String[]>();
	public int lastVisibleIndex;
	public static final int SUCCESS = 1;
	public static final int TIME_OUT = 0;
	/**
	 * Sent as the "num" request parameter and reset to the adapter's row count after each
	 * successful load. For example, after two pages of 20 rows it is 40.
	 */
	public int MaxDateNum=0;//最大加载条数
	public Timer timer;
	public Thread thread;
	public static final int TIME_LIMIT = 10000;
	/**
	 * Read once when the fragment is created, so a later login change is not seen here.
	 */
	private LoginInfoModelEntity lm=MessageSN.getLoginInfo();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);	
		id_ease_common_bg=(LinearLayout)view.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg=(LinearLayout)view.findViewById(R.id.id_ll_ease_common_bg);
		mListView=(ListView)view.findViewById(R.id.oo_listview);
		_intent=getActivity().getIntent();
		Type=_intent.getStringExtra("Type");
		SmsType=_intent.getStringExtra("SmsType");
		// Each load is paired with its own timer, because the handler cancels the timer on every
		// reply, empty or not.
		parentbox(syncOperateDataHandler);
		setTimeOut();
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnScrollListener(this);//设置listview鼠标拖动事件
		mListView.setOnItemClickListener(this);
		return view;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if(!CommonUtils.isNetWorkOutInternet(getActivity())){
			MessageSN.messageSN(getActivity(), "请检查你的网络是否开启!");
		}else{
			// A row whose id is "0" ignores the tap.
			if(!"0".equals(classList.get(position)[0])){
				Intent _intent=new Intent(getActivity(), ParentsInBoxShowActivity.class);
				_intent.putExtra("bid", classList.get(position)[0]);
				// The smsType extra is set only for Type "S" and one of the four listed SmsType
				// values. For example, "jtzy" becomes "4", while "all" adds no extra.
				if("S".equals(Type)){
					_intent.putExtra("title", "收件箱");
					_intent.putExtra("bys", "ins");
					if("xxtz".equals(SmsType)){
						_intent.putExtra("smsType", "1");
					}else if("jtzy".equals(SmsType)){
						_intent.putExtra("smsType", "4");
					}else if("xxpy".equals(SmsType)){
						_intent.putExtra("smsType", "2");
					}else if("wxts".equals(SmsType)){
						_intent.putExtra("smsType", "6");
					}
				}
				startActivity(_intent);
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // Holds the position just past the last visible row. For example, first row 10 with 5 rows
        // visible gives 15.
        this.lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		   	// Loads more only when scrolling has stopped and the last adapter row is on screen.
		   	// For example, 15 rows with lastVisibleIndex 15 loads more, but 14 does not.
		   	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null && lastVisibleIndex == adapter.getCount()) {
			parentbox(syncOperateDataHandler);
			setTimeOut();
		   	}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:{
			// User roles 1 and 2 return to the teacher home screen, and every other role returns
			// to the parents home screen.
			if(lm.get_userRole()==2 || lm.get_userRole()==1){
				Intent intent=new Intent(getActivity(),TeacherActivity.class);
			    startActivity(intent);
			    getActivity().finish();
			}else{
				Intent intent=new Intent(getActivity(),ParentsActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		}break;
		}
	}
	public void parentbox(final Handler handler){
		dialog=new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		Thread thread=new Thread(new Runnable(){
			@Override
			public void run() {
				Looper.prepare();
				try{
					String obj="1";
					String ucode=lm.get_userCode();
					// Role 3 queries by the student code, and every other role queries by the user
					// code.
					switch(lm.get_userRole()){
					case 3:
						ucode=lm.get_studentCode();
						break;
					}
					// Maps SmsType to the service's obj code. An unmatched value keeps the default
					// "1".
					if("all".equals(SmsType)){
						obj="all";
					}else if("xxtz".equals(SmsType)){
						obj="1";
					}else if("jtzy".equals(SmsType)){
						obj="4";
					}else if("xxpy".equals(SmsType)){
						obj="2";
					}else if("wxts".equals(SmsType)){
						obj="6";
					}
					// The request is made only when Type is "S".
					if("S".equals(Type)){
						String []parmKey = new String[]{"studentCode","obj","num"};
						String []parmValue =new String[]{ucode,obj,String.valueOf(MaxDateNum)};
						Object []parmClass=new Object[]{String.class,String.class,String.class};
						xml=new AndroidSoap().RpcSoapList("GetSMSPandSInBox_D", parmKey, parmClass, parmValue, getActivity());
						// An empty reply is sent with what 2, so the default branch stops the timer
						// and closes the dialog without the timeout toast.
						if(xml.size()==0){//服务器拒绝
							Message msg = syncOperateDataHandler.obtainMessage();
							msg.obj=xml;
							msg.what=2;
							syncOperateDataHandler.sendMessage(msg);
						}else{
							Message msg = syncOperateDataHandler.obtainMessage();
							msg.obj=xml;
							msg.what=SUCCESS;
							syncOperateDataHandler.sendMessage(msg);
						}
					}
				}catch(Exception e){
					
				}
			}
		});
		thread.start();
	}
  private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) { 
		public void handleMessage(Message msg) {
			// Drops replies that arrive after the fragment has left its activity.
			if (getActivity() == null) return;
			switch (msg.what) {
			// The timer has already fired, so only the dialog is closed.
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show(); 
				break;
			case SUCCESS:
		        timer.cancel();
		        dialog.dismiss();
				// New rows are appended and the adapter is rebuilt over the whole list. The
				// selection then returns to lastVisibleIndex so the view stays where the user
				// scrolled instead of jumping to the top.
				classList.addAll((ArrayList<String[]>)(msg.obj));
			    adapter=new SortAdapter(getActivity(),classList,13,getActivity());
			    MaxDateNum=adapter.getCount();
			    mListView.setAdapter(adapter);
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
  /**
   * Posts TIME_OUT after 10 seconds unless a reply, or leaving the screen, cancels the timer first.
   */
  private void setTimeOut(){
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
      // Cancelling the timer stops a pending TIME_OUT from being posted after the view is gone.
      super.onDestroyView();
      if (timer != null) {
          timer.cancel();
      }
  }
}
