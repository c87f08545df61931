/*
 * Lists the logged-in user's classes and opens a class's student list when the user taps one.
 * onCreateView copies the class list from the login entity, wraps it in a MessageAdapter, and
 * wires up the list, the search box and the clear button. Typing filters the adapter. Tapping a
 * row forwards that row's class code and name to StudentListActivity, together with the "regdit"
 * value taken from the host activity's intent.
 */
package com.exam.fragment.smsinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.exam.adapter.MessageAdapter;
import com.exam.cloudeducation.R;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.StudentListActivity;

import java.util.ArrayList;

public class MessageParsonalFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

	 private ListView mListView;
	 private MessageAdapter adapter;
	 private String  address ="";
	private Intent _intent;
	 private ArrayList<String[]>classList = null;
	 private EditText ed_sercon;
	 private ImageButton iv_backspace;  
	 private InputMethodManager inputMethodManager;/* 软件盘  */
	 /** 用户登录实体 */
	 private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	 private ArrayList<String[]> list;
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	     View view = inflater.inflate(R.layout.fragment_messageparsonal,  container, false);
		 //初始化软件盘
		 inputMethodManager  = (InputMethodManager)getActivity().getSystemService(  Activity.INPUT_METHOD_SERVICE);     		
	     // This must run before the adapter is built below, since classList starts as null.
	     getBlogList();
 		 _intent =  getActivity().getIntent();
		 address =  _intent.getStringExtra("regdit");
		 list = (ArrayList<String[]>)_intent.getSerializableExtra("arrayList");
		 mListView = (ListView) view.findViewById(R.id.class_listview); 
		 ed_sercon = (EditText) view.findViewById(R.id.ed_sercon);	
		 iv_backspace = (ImageButton) view.findViewById(R.id.iv_backspace);	 
        // The adapter is built before setlister registers the search listener, so filter can use
        // it without a null check.
        adapter = new MessageAdapter(getActivity(), classList, 1 , getActivity());
        mListView.setAdapter(adapter);
		 setlister();
		return view;
	}

	//设置监听
		public void setlister(){
			mListView.setOnItemClickListener(this);
			iv_backspace.setOnClickListener(this);
			ed_sercon.addTextChangedListener(this);
		}
	/** 获取班级列表 */
	public void getBlogList() 
	{
		// A copy: the search filters the adapter's rows in place, and these are the login's.
		classList = new ArrayList<String[]>(lm.get_ClassList());
	}
	/** listview点击事件 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3){
				
		// When there is no network, only a message is shown and nothing opens.
		if (!CommonUtils.isNetWorkConnected(getActivity())) 
		{
			MessageSN.messageSN(getActivity(), "当前网络不可用,请检查您的网络!");
		}else 
		{			
				Intent _intent = new Intent(getActivity(), StudentListActivity.class);
				// Row index 0 is sent as the class code and index 1 as the class name. Both are
				// read from the same list the adapter was given.
				_intent.putExtra("classcode", classList.get(position)[0]);
				_intent.putExtra("regdit",address);
				_intent.putExtra("className", classList.get(position)[1]);
    			startActivity(_intent);	
		}
	}
	public static Activity getInstance() {
		return null;
	}
	/** 搜索 */
	@Override
	public void afterTextChanged(Editable s) {
    }
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {		
		//搜索
		filter(s);	
	    if (s.length() > 0 ) {
	    	iv_backspace.setVisibility(View.VISIBLE);
		}else {
			iv_backspace.setVisibility(View.GONE);
		}		
		
	}
	/** 搜索 */
	@Override
	public void onClick(View v) {		
		// Only iv_backspace has this listener, so any click here clears the search. The clear
		// fires onTextChanged with empty text, which resets the filter and hides the button.
		ed_sercon.getText().clear();
		//隐藏键盘后返回点击事件
		hideSoftKeyboard();		
	}
	
	/** 隐藏软件Input键盘 */
	public void hideSoftKeyboard() {
		// Does nothing when the soft input mode is SOFT_INPUT_STATE_HIDDEN or when no view has
		// focus.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 搜索方法 */
	public void filter(CharSequence str) {
		adapter.getFilter().filter(str);
	}
	
}
