/*
 * Loads the school's teacher list from a SOAP call on a worker thread, shows it as a checkable and
 * filterable list, and returns the checked teachers to the host activity. onCreateView starts the
 * request and a 10-second timer. Both post to one main-looper handler, which either installs a
 * GrounpAdapter over the rows or just closes the progress dialog. Selection state lives in
 * GrounpAdapter's static selection map and checkNum, which the select-all, invert and clear
 * buttons update before asking the adapter to redraw. The finish button joins the checked names
 * and codes into a result intent with code 1 and closes the activity.
 */
package com.exam.fragment.email;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.adapter.GrounpAdapter;
import com.exam.cloudeducation.R;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EmailPersonalFragment extends Fragment  implements View.OnClickListener ,TextWatcher{

	//定义
	private RelativeLayout serson,choses_all;
	private ProgressDialog dialog;
	private TextView choses_enter;
	private Button cb_all,cb_canle,id_bt_canel;
	private TextView tv_canel;
	private EditText ed_sercon;
	private ImageButton iv_backspace;
	private ImageView iv_sercon;
	//限制时间
	public static final int TIME_LIMIT =10000;
	//超时
	public static final int TIME_OUT =0;
	//成功
	public static final int SUCCESS =1;
	private ListView mListView;
	public int MaxDateNum=0;
	//Timer控制器
	public Timer timer;
	public Thread thread;
	public int lastVisibleIndex;
	/**
	 * Teacher rows from the service; in each row, index 0 holds the code and index 1 the name, as
	 * the finish handler reads them.
	 */
	private ArrayList<String[]> blogList=new ArrayList<String[]>();
	/**
	 * The login snapshot is taken once, when the fragment is constructed, and supplies the school
	 * code for the request.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private GrounpAdapter adapter;
	private InputMethodManager inputMethodManager;


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//绑定布局
		View view = inflater.inflate(R.layout.fragment_emailpersonal, container, false);
		inputMethodManager = (InputMethodManager)  getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The request starts before mListView is looked up. This still works because the handler
		// runs on the main thread, which processes the reply only after onCreateView has returned.
		emailpersonal(syncOperateDataHandler);
		setTimeOut();
		choses_enter=(TextView) view.findViewById(R.id.personal_choses_enter);//完成
		mListView=(ListView) view.findViewById(R.id.personal_listview);
		//删选select
		choses_all=(RelativeLayout) view.findViewById(R.id.id_choses);
		serson=(RelativeLayout) view.findViewById(R.id.id_serconch);
		
		tv_canel=(TextView) serson.findViewById(R.id.tv_canel);
		iv_backspace=(ImageButton) serson.findViewById(R.id.iv_backspace);
		ed_sercon=(EditText) serson.findViewById(R.id.ed_sercon);

		iv_sercon=(ImageView) choses_all.findViewById(R.id.iv_sercon);
		cb_all=(Button) choses_all.findViewById(R.id.id_all);
		cb_canle=(Button) choses_all.findViewById(R.id.id_noall);
		id_bt_canel=(Button) choses_all.findViewById(R.id.id_bt_canel);
		
		//监听
		setListener();
		return view;
	}
	
	//注册
	public void setListener(){
		choses_enter.setOnClickListener(this);
		iv_sercon.setOnClickListener(this);
		tv_canel.setOnClickListener(this);
		cb_all.setOnClickListener(this);
		cb_canle.setOnClickListener(this);
		id_bt_canel.setOnClickListener(this);
		iv_backspace.setOnClickListener(this);
		ed_sercon.addTextChangedListener(this);
	}
	 
	@Override
	public void onClick(View v) {
		String strName = "";
		String strCode = "";
		switch (v.getId()) {
		case R.id.iv_backspace:
			ed_sercon.getText().clear();
			hideSoftKeyboard();
			break;
		case R.id.id_all:
			for (int i=0;i<blogList.size();i++) {
				GrounpAdapter.getIsSelected().put(i,true);
			}
			// Every row is now checked, so the count is set to the row total rather than
			// incremented.
			GrounpAdapter.checkNum=blogList.size();
			dataChanged();
			break;
		case R.id.id_noall:
			// Invert flips each row and moves checkNum by one per row. For example, with 5 rows
			// and 2 checked, the loop ends with 3 checked and checkNum goes from 2 to 3.
			for(int i=0;i<blogList.size();i++){
			if (GrounpAdapter.getIsSelected().get(i)) {
				GrounpAdapter.getIsSelected().put(i, false);
				GrounpAdapter.checkNum--;
			} else {
				GrounpAdapter.getIsSelected().put(i, true);
				GrounpAdapter.checkNum++;
			}
		}
		dataChanged();
		break;
		case R.id.id_bt_canel:
			// Only checked rows are unset and decremented, so checkNum falls to zero when it
			// matched the number of checked rows.
			for(int i=0;i<blogList.size();i++){
				if (GrounpAdapter.getIsSelected().get(i)) {
					GrounpAdapter.getIsSelected().put(i, false);
					GrounpAdapter.checkNum--;
				}
			}
		dataChanged();
		break;
		case R.id.iv_sercon:
			// The selection bar and the search bar swap places.
			choses_all.setVisibility(View.GONE);
			serson.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_canel:
			serson.setVisibility(View.GONE);
			choses_all.setVisibility(View.VISIBLE);
			break;
		case R.id.personal_choses_enter://完成选择操作
			ArrayList<String[]> st = GrounpAdapter.getChecked();
			// With nothing checked, a toast is shown and the activity stays open.
			if(st.size()==0){
				Toast.makeText(getActivity(), "提示:请选择您要发送的教师!", Toast.LENGTH_SHORT).show();
			}else{
			for (int i = 0; i < st.size(); i++) {
				// Each entry ends with ";". Teachers ("T1","A") and ("T2","B") give strName "A;B;"
				// and strCode "T1;T2;".
				strName = strName + st.get(i)[1].toString() + ";";
				strCode = strCode + st.get(i)[0].toString() + ";";
			}
			//创建一个意图对象
			Intent i=new Intent();
			//创建存放数据的实例
			Bundle b=new Bundle();
	         /*
		     * 绑定数据到bundle对象
		     */
			b.putString("strName", strName);
			b.putString("strCode", strCode);
			// The checked rows also travel as a serializable list, so the receiver can use either
			// the joined strings or the rows.
			b.putSerializable("arrayList", st);
			//将数据传递给意图对象
			i.putExtras(b);
	        /*
	         * 返回结果代码为1，并把包含数据的intent传递过去
	         */
			getActivity().setResult(1,i);
			//关闭当前的窗口
			getActivity().finish();
			}
			break;
		default:
			break;
		}
	}
	
	public void dataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	
	/* 
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard() {
		// Hiding needs a focused view to supply the window token. It is skipped when the window's
		// soft input mode is already state-hidden.
		if ( getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if ( getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void filter(CharSequence str){
		// Until the first successful reply builds the adapter, typing in the search box filters
		// nothing.
		if (adapter != null) {
			adapter.getFilter().filter(str);
		}
	}
	
	//加载教师数据
	public void emailpersonal(final Handler handler) {
		// Each call creates and shows a new dialog. Only the handler or the timeout dismisses it.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		final Thread nt = new Thread(new Runnable() {
			public void run() {
				// Gives the worker thread its own looper, so a Handler or Toast created on it
				// during the call does not throw. loop() is never run.
				Looper.prepare();
				try {
					// 参数:参数名,参数类型
					String[] parmKey = { "SchoolCode"};
					String[] parmValue = {lm.get_schoolCode()};
					Object[] parmClass = { String.class };
					ArrayList<String[]> xml = new AndroidSoap().RpcSoapList("GetTeacherInfoListYXT", parmKey, parmClass, parmValue,getActivity());
					// An empty result is sent as 2, which the default branch handles: the timer is
					// cancelled and the dialog closed. If the call throws, nothing is sent, and only
					// the timer closes the dialog.
					if (xml.size() == 0) {
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = 2;
						syncOperateDataHandler.sendMessage(msg);
					} else {
						Message msg = syncOperateDataHandler.obtainMessage();
					    msg.obj= xml;
					    msg.what=SUCCESS;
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
		// A new one-shot Timer fires once after TIME_LIMIT milliseconds (10 s) and posts TIME_OUT.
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
	
	//Handler事件
	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what) {
			case SUCCESS:
				// Cancelling the timer stops a later timeout toast from appearing over a loaded
				// list.
				timer.cancel();
				dialog.dismiss();
				// Replacing blogList resizes the loops of the selection buttons to the new rows.
				blogList=(ArrayList<String[]>) msg.obj;
				adapter = new GrounpAdapter(getActivity(), blogList,2,getActivity());
				mListView.setAdapter(adapter);
				break;
			// The timer is one-shot, so it needs no cancel here. A reply that arrives after the
			// timeout still reaches SUCCESS and fills the list.
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(getActivity(),"提示："+"网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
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
	public void onDestroyView() {
		super.onDestroyView();
		// 离开界面时取消超时计时
		if (timer != null) {
			// Stops a pending timeout from posting once the view is gone.
			timer.cancel();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		filter(s);
		// The clear button shows only while the box holds text.
		if(s.length()>0){
			iv_backspace.setVisibility(View.VISIBLE);
		}else{
			iv_backspace.setVisibility(View.GONE);
		}
	}
}
