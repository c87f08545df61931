/*
 * Loads the group list for the type named in the launching intent, shows it as checkable rows with
 * search, select all, invert and clear, and returns the checked rows to the calling activity. The
 * request goes out on a worker thread with the school and user codes and the group type, while a
 * ten-second Timer waits as a fallback. Both post to syncOperateDataHandler on the main looper,
 * which closes the progress dialog and builds the list adapter when rows arrive. Row selection is
 * kept in ClassMateSortAdapter's static state, which the click handlers change before calling
 * dataChanged. Search text goes to the adapter's Filter.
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

import com.exam.adapter.ClassMateSortAdapter;
import com.exam.cloudeducation.R;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EmailGrounpFragment extends Fragment implements View.OnClickListener,TextWatcher {
	public static final int TIME_LIMIT = 10*1000; //10秒超时
	/**
	 * Message codes switched on in syncOperateDataHandler; any other code reaches its default
	 * branch.
	 */
	public static final int TIME_OUT = 0;
	public static final int SUCCESS = 1;
	/**
	 * The hosting activity's intent, kept to read GroupType.
	 */
	private Intent _intent;
	private ListView mListView;
	/* 选择回去 */
	private RelativeLayout choses_all;
	private ImageView  iv_sercon;
	private Button cb_all,cb_canle;
	private Button id_bt_canel;
	/* 搜索 */
	private RelativeLayout serson;
	private TextView tv_canel,choses_enter;
	private EditText ed_sercon;
	private ImageButton iv_backspace;
	/* 业务相关*/
	private ProgressDialog dialog;
	private String _GroupType="";
	public int MaxDateNum = 0;	
	public Thread thread;
	public Timer timer;
	public int lastVisibleIndex;
	private ClassMateSortAdapter adapter;
	/**
	 * Rows from the last successful load; column 0 is returned as the code and column 2 as the
	 * name. Until SUCCESS arrives it is empty, so the selection loops touch no rows.
	 */
	private ArrayList<String[]> blogList = new ArrayList<String[]>();
	/**
	 * Login info is read once when the fragment object is built; the school and user codes go into
	 * the request.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private InputMethodManager inputMethodManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.fragment_emailgrounp, container, false);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		_intent = getActivity().getIntent();
		// Must be read before emailgrounp starts, because the worker thread sends it. It is null
		// if the intent has no GroupType extra.
		_GroupType = _intent.getStringExtra("GroupType");
		// The reply is handled on the main looper, so it cannot arrive before this method returns
		// and mListView is set below.
		emailgrounp(syncOperateDataHandler);
		// Arms the fallback that closes the dialog if no reply cancels the timer within ten
		// seconds.
		setTimeOut();
		choses_enter = (TextView) view.findViewById(R.id.choses_enter);
		mListView = (ListView) view.findViewById(R.id.grounpfragment_listview);
		choses_all = (RelativeLayout) view.findViewById(R.id.id_choses);
		/* 搜索*/
		serson = (RelativeLayout) view.findViewById(R.id.id_serconch);
		tv_canel = (TextView) serson.findViewById(R.id.tv_canel);
		iv_backspace = (ImageButton) serson.findViewById(R.id.iv_backspace);
		ed_sercon = (EditText) serson.findViewById(R.id.ed_sercon);
		
		iv_sercon = (ImageView) choses_all.findViewById(R.id.iv_sercon);
		cb_all = (Button) choses_all.findViewById(R.id.id_all);
		cb_canle = (Button) choses_all.findViewById(R.id.id_noall);
		id_bt_canel = (Button) choses_all.findViewById(R.id.id_bt_canel);
		setListener();
		return view;
	}
	/** 设置响应监听事件 */
	public void setListener() {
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
		String  strName ="",strCode="";
		switch (v.getId()) {
		case R.id.iv_backspace:// 清除
			// Clearing fires onTextChanged with empty text, which resets the filter and hides this
			// button.
			ed_sercon.getText().clear();
			hideSoftKeyboard();
			break;
		case R.id.choses_enter:// 选择
			// The selection comes from ClassMateSortAdapter's static state, not from this
			// fragment.
			ArrayList<String[]> st = ClassMateSortAdapter.getChecked();
			if(st.size() == 0) {
				Toast.makeText(getActivity(), "提示:请选择您要发送的!", Toast.LENGTH_SHORT).show();
			}else {		
				// Names come from column 2 and codes from column 0, each ending in ";". Two
				// checked rows give "n1;n2;" and "c1;c2;".
				for (int i = 0; i < st.size(); i++) {// 拼接字符串
					strName += st.get(i)[2].toString()+";";
					strCode += st.get(i)[0].toString()+";";
				}
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("strName", strName);
				b.putString("strCode", strCode);
				b.putSerializable("arrayList", st);
				i.putExtras(b);
				// Result code 1 with the joined strings and the checked rows; finishing hands them
				// to the caller's onActivityResult.
				getActivity().setResult(1,i);
				getActivity().finish();
			}
			break;
		case R.id.id_all:// 全部
			for (int i = 0; i < blogList.size(); i++) {
				// Every index of blogList is marked, and checkNum is set to the row count instead
				// of counted.
				ClassMateSortAdapter.getIsSelected().put(i, true);
			}
			ClassMateSortAdapter.checkNum = blogList.size();
			dataChanged();
			break;
		case R.id.id_noall:// 反选
			for (int i = 0; i < blogList.size(); i++) {
				// Each row flips and checkNum follows. With 3 rows and only row 0 checked,
				// checkNum goes 1, 0, 1, 2, leaving rows 1 and 2 checked.
				if (ClassMateSortAdapter.getIsSelected().get(i)) {
					ClassMateSortAdapter.getIsSelected().put(i, false);
					ClassMateSortAdapter.checkNum--;
				} else {
					ClassMateSortAdapter.getIsSelected().put(i, true);
					ClassMateSortAdapter.checkNum++;
				}
			}
			dataChanged();
			break;
		case R.id.id_bt_canel:// 取消全部选中
			for (int i = 0; i < blogList.size(); i++) {
				// Only checked rows are cleared, so checkNum falls by the number that were
				// checked.
				if (ClassMateSortAdapter.getIsSelected().get(i)) {
					ClassMateSortAdapter.getIsSelected().put(i, false);
					ClassMateSortAdapter.checkNum--;
				}
			}
			dataChanged();
			break;
		case R.id.iv_sercon:// 搜索
			// Swaps the selection bar out for the search bar; the tv_canel case swaps them back.
			choses_all.setVisibility(View.GONE);
			serson.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_canel:// 取消
			serson.setVisibility(View.GONE);
			choses_all.setVisibility(View.VISIBLE);
			break;
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// ClassMateSortAdapter's rows and selection are static and shared with the other pager
		// page using it, so the page shown takes them back.
		if (isVisibleToUser && mListView != null) {
			adapter = new ClassMateSortAdapter(getActivity(), blogList, 1, getActivity());
			mListView.setAdapter(adapter);
		}
	}

	/** 刷新数据 */
	public void dataChanged() {
		// 列表尚未加载时没有适配器
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	/** 收起键盘 */
	public void hideSoftKeyboard()  {  
          // Hides only when the window's soft input mode is not the hidden state. HIDE_NOT_ALWAYS
          // keeps a keyboard shown with SHOW_FORCED.
          if (getActivity().getWindow().getAttributes().softInputMode !=  
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {  
            // With no focused view there is no window token.
            if (getActivity().getCurrentFocus() != null)   
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()  
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
        }
    }  	
	/** 联系人搜索功能 */
	public void filter(CharSequence str) {
		if (adapter != null) {
			// The Filter runs asynchronously and publishes on the main thread. With no adapter,
			// text typed before the load has no effect.
			adapter.getFilter().filter(str);
		}
	}	
	/* 获取分组列表 */
	public void emailgrounp(Handler handler) {
		// A fresh dialog on each call, dismissed only by syncOperateDataHandler.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					String[] parmKey = new String[] { "SchoolCode","UserCode","GroupType"};
					// Keys, values and types match by position: SchoolCode and UserCode from the
					// login info, GroupType from the intent.
					String[] parmValue = new String[] { lm.get_schoolCode(),lm.get_userCode(), _GroupType};
					Object[] parmClass = new Object[] { String.class,String.class,String.class};
					// If this throws, the empty catch posts nothing, and only the timer's TIME_OUT
					// closes the dialog.
					ArrayList<String[]> xml = new AndroidSoap().RpcSoapList("GetGroupList", parmKey, parmClass,parmValue, getActivity());
					// An empty list takes the default path: the timer is cancelled and the dialog
					// closed, with no timeout toast.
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
				} catch (Exception e) {
				}	
			}
		}).start();
	}	

	/** 设置超时 */
	private void setTimeOut() {
		timer = new Timer();
		// One-shot task that runs on the Timer thread and reaches the UI only through the handler.
		timer.schedule(new TimerTask() {
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}	
	
	/** 业务响应类 */
	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {

		// Runs on the main looper, so its branches may update views and the dialog whichever
		// thread sent the message.
		public void handleMessage(android.os.Message msg) {
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what) {
			// A reply arriving after this still passes through SUCCESS and fills the list after
			// the timeout toast.
			case TIME_OUT: // 网络连接超时
				dialog.dismiss();
				Toast.makeText(getActivity(),"提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS: // 成功
				// Cancelling prevents a later TIME_OUT toast after the rows have loaded.
				timer.cancel();
				dialog.dismiss();
				blogList = (ArrayList<String[]>) msg.obj;
				// a page loaded out of sight leaves the adapter's shared statics to the page shown
				if (getUserVisibleHint()) {
					adapter = new ClassMateSortAdapter(getActivity(), blogList,1,getActivity());
					mListView.setAdapter(adapter);
				}
				super.handleMessage(msg);
				break;
			default:
				timer.cancel();
				dialog.dismiss();
				
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 离开界面时取消超时计时
		if (timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		filter(s);
		// The clear button is visible only while the search box holds text.
		if(s.length()>0){
			iv_backspace.setVisibility(View.VISIBLE);
		}else {
			iv_backspace.setVisibility(View.GONE);
		}
	}
	
}
