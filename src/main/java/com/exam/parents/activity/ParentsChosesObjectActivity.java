/*
 * Lets a parent or student pick teachers from a list that is loaded over SOAP on a background
 * thread. A main-looper Handler receives the reply, closes the progress dialog and builds a
 * GrounpAdapter over it. Selection state lives in static members of GrounpAdapter: the
 * getIsSelected map keyed by row index and the checkNum counter. The select-all, invert and clear
 * buttons change that state and then refresh the list. Confirming returns the selected names and
 * codes, joined with ";", plus the selected rows under result code 1. Going back returns empty
 * strings and the list the caller passed in. A search bar swaps with the selection bar, and its
 * text filters the adapter.
 */
package com.exam.parents.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.adapter.GrounpAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * 家长、学生端选择教师对象
 */
public class ParentsChosesObjectActivity extends Activity implements View.OnClickListener,TextWatcher{
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;// 返回
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;// 返回登录首页
	@ViewInject(R.id.department_listview)
	private ListView mListView;
	private GrounpAdapter adapter;
	@ViewInject(R.id.choses_enter)
	private TextView choses_enter;// 确定
	
	private Intent _intent;
	/**
	 * The caller's earlier selection from "arrayListTemp", handed back unchanged when the user
	 * leaves without confirming.
	 */
	private ArrayList<String[]> _codeTemp;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	/**
	 * Teacher rows from the server; it stays empty until the reply arrives, so the selection
	 * buttons loop over nothing before then.
	 */
	ArrayList<String[]> blogList=new ArrayList<String[]>();
	private RelativeLayout serson,choses_all;//搜索栏和全选，确定按钮
	private TextView tv_canel;//取消搜索按钮
	private InputMethodManager inputMethodManager;//软键盘管理类
	private EditText ed_sercon;//搜索关键字
	private ImageButton iv_backspace;//清空编辑框按钮
	private ImageView iv_sercon;//搜索按钮
	private Button cb_all;//全选
	private Button cb_canle;//反选
	private Button id_bt_canel;//取消全选
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_parentschosesobject);
		inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ViewUtils.inject(this);// 注入xUtills框架，赋值
		_intent=getIntent();
		_codeTemp= (ArrayList<String[]>) _intent.getSerializableExtra("arrayListTemp");
		
		// syncOperateDataHandler is declared further down but is a field initializer, so it
		// already exists when onCreate runs.
		parentschoses(syncOperateDataHandler);//填充数据
		
		choses_all=(RelativeLayout) findViewById(R.id.id_choses);
		serson=(RelativeLayout) findViewById(R.id.id_serconch);
		tv_canel=(TextView) serson.findViewById(R.id.tv_canel);
		ed_sercon=(EditText) serson.findViewById(R.id.ed_sercon);
		iv_backspace=(ImageButton) serson.findViewById(R.id.iv_backspace);
		iv_sercon=(ImageView) choses_all.findViewById(R.id.iv_sercon);
		cb_all=(Button) choses_all.findViewById(R.id.id_all);
		cb_canle=(Button) choses_all.findViewById(R.id.id_noall);
		id_bt_canel=(Button) choses_all.findViewById(R.id.id_bt_canel);
		
		setviewListener();
	}
	/**
	 * 绑定组件监听
	 * */
	public void setviewListener(){
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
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
		String strName="",strCode="";
		switch (v.getId()) {
		case R.id.id_ease_common_bg:// 返回上一层
			// The back region goes through onBackPressed so it returns the same result as the
			// hardware back key.
			onBackPressed();
			break;
		case R.id.id_ll_ease_common_bg:
			// 区分角色，如果是家长和学生登录首页
			if (lm.get_userRole() != 2	&& lm.get_userRole() != 1) {
				Intent intent = new Intent(ParentsChosesObjectActivity.this,ParentsActivity.class);
				startActivity(intent);
				finish();
			} else {// 否则登录教师首页
				Intent intent = new Intent(ParentsChosesObjectActivity.this,TeacherActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.iv_backspace:// 清除输入框
			ed_sercon.getText().clear();
			hideSoftKeyboard();
			break;
		case R.id.choses_enter: {// 点击确认按钮
			// The selection comes from GrounpAdapter's static state, not from this activity's
			// fields.
			ArrayList<String[]> st= GrounpAdapter.getChecked();
			if(st.size()==0){
				Toast.makeText(this, "提示:请选择您要发送的教师!", Toast.LENGTH_SHORT).show();	
			}else{
				for (int i = 0; i < st.size(); i++) {
					// Index 1 holds the name and index 0 the code. For example, selected rows
					// {"c1","n1"} and {"c2","n2"} give strName "n1;n2;" and strCode "c1;c2;", each
					// ending with a separator.
					strName+=st.get(i)[1].toString()+";";
					strCode+=st.get(i)[0].toString()+";";
				}
				Intent i=new Intent();
				Bundle b=new Bundle();
				b.putString("strName", strName);
				b.putString("strCode", strCode);
				b.putSerializable("arrayList", st);
				i.putExtras(b);
				// Confirm and back both use result code 1; the caller can tell them apart by
				// whether strName and strCode are empty.
				setResult(1, i);
				finish();
			}
			break;
		}
		case R.id.id_all:// 全选
			for(int i=0;i<blogList.size();i++){
				GrounpAdapter.getIsSelected().put(i,true);
			}
			// The counter is set to the row count directly rather than incremented per row,
			// because rows may already be checked.
			GrounpAdapter.checkNum=blogList.size();
			dataChanged();
			break;
		case R.id.id_noall:// 反选
			// Each row flips, and checkNum moves by one per row so it keeps matching the number of
			// checked entries.
			for(int i=0;i<blogList.size();i++){
				if(GrounpAdapter.getIsSelected().get(i)){
					GrounpAdapter.getIsSelected().put(i, false);
					GrounpAdapter.checkNum--;
				}else{
					GrounpAdapter.getIsSelected().put(i, true);
					GrounpAdapter.checkNum++;
				}
			}
			dataChanged();
			break;
		case R.id.id_bt_canel:// 取消全选
			// Only checked rows are unset and counted down, so checkNum ends at the count of rows
			// that were never in the map as checked.
			for(int i=0;i<blogList.size();i++){
			if(GrounpAdapter.getIsSelected().get(i)){
				GrounpAdapter.getIsSelected().put(i, false);
				GrounpAdapter.checkNum--;
			}
			}
			dataChanged();
			break;
		case R.id.iv_sercon:// 搜索
			// The search bar and the selection bar share one place; only one is visible at a time.
			choses_all.setVisibility(View.GONE);
			serson.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_canel:// 取消搜索
			serson.setVisibility(View.GONE);
			choses_all.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * 改变适配器里面的值并刷新
	 */
	public void dataChanged(){
		// adapter is null until the server reply is handled, so button presses before then only
		// change the selection map.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 搜索结果
	 */
	public void filter(CharSequence str){
		if (adapter != null) {
			// Android's Filter runs the filtering asynchronously and publishes the result to the
			// adapter afterwards.
			adapter.getFilter().filter(str);
		}
	}
	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard(){
		if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
			// hideSoftInputFromWindow needs a window token, which is taken from the focused view,
			// so nothing is done when no view has focus.
			if(getCurrentFocus()!=null){
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	@Override
	public void onBackPressed() {
		// The result holds empty names and codes plus the original _codeTemp list, so the caller's
		// earlier selection is restored.
		Intent i=new Intent();
		Bundle b=new Bundle();
		b.putString("strName", "");
		b.putString("strCode", "");
		b.putSerializable("arrayList", _codeTemp);
		i.putExtras(b);
		setResult(1, i);
		finish();
	}
	/**
	 * 获取教师对象
	 */
	public void parentschoses(final Handler handler) {
		// The dialog stays open until either the handler or the catch block dismisses it.
		dialog=new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String ucode=lm.get_userCode();
					String obj = "";
					// 区分角色，如果是家长
					switch (lm.get_userRole()) {
					case 3:// 家长
						obj = "p";
						break;
					case 4:// 学生
						obj = "s";
						break;
					default:
						obj = "s";
						break;
					}
					// 声明集合，存取从后台传过来的数据
					ArrayList<String[]> xml;
					String[] parmKey = { "SchoolCode", "UserCode", "obj" };
					String[] parmValue = { lm.get_schoolCode(), ucode, obj };
					Object[] parmClass = { String.class, String.class,String.class };
					xml = new AndroidSoap().RpcSoapList("GetTeacherInfoListPandS",parmKey, parmClass, parmValue,ParentsChosesObjectActivity.this);
					
					// what is 0 for an empty reply and 1 otherwise. The handler builds the list
					// from msg.obj in both cases, so an empty reply shows an empty list.
					if(xml.size()==0){
						Message msg=syncOperateDataHandler.obtainMessage();
						msg.obj=xml;
						msg.what=0;
						syncOperateDataHandler.sendMessage(msg);
					}else {
						Message msg=syncOperateDataHandler.obtainMessage();
						msg.obj=xml;
						msg.what=1;
						syncOperateDataHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// No reply (the request failed): the dialog closes and the user is told.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(ParentsChosesObjectActivity.this, "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
    /**
     * Bound to the main looper so that the adapter and the ListView are touched on the UI thread
     * even though the message is sent from the worker thread. Each message replaces both blogList
     * and the adapter.
     */
    private final Handler syncOperateDataHandler=new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			blogList=(ArrayList<String[]>) msg.obj;
			adapter=new  GrounpAdapter(ParentsChosesObjectActivity.this, blogList,2,ParentsChosesObjectActivity.this);
			mListView.setAdapter(adapter);
			super.handleMessage(msg);
		}
	};
	
	//EditText监听器实现 
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change refilters the list, and the clear button appears only while the box
		// holds text.
		filter(s);
		if(s.length()>0)
		iv_backspace.setVisibility(View.VISIBLE);
		else
		iv_backspace.setVisibility(View.GONE);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
}
