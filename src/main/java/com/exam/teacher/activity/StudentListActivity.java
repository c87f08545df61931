/*
 * Loads a class's students from a SOAP service on a background thread and shows them in a
 * checkable list. Select-all, invert and clear buttons change the selection, and a search bar
 * filters the list. onCreate reads the intent extras, binds the search and selection views by
 * hand, starts the load, then injects the annotated fields and sets the listeners. Selection state
 * lives in static members of ClassMateSortAdapter, which the buttons change directly before
 * refreshing the list. Confirming joins the chosen students' codes and names into
 * semicolon-separated strings and opens SmsInFoActivity with them.
 */
package com.exam.teacher.activity;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.adapter.ClassMateSortAdapter;
import com.exam.cloudeducation.R;
import com.exam.internet.AndroidSoap;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class StudentListActivity extends Activity implements View.OnClickListener,
		TextWatcher {
	private ArrayList<String[]> _code;// 接收传送过来的选中的名字显示在选中联系人界面
	private String _classCode = "";
	private Intent _intent;
	private String regdit = "";
	@ViewInject(R.id.homepage)
	private ImageView homepage;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	private ImageView iv_sercon;// 搜索联系人
	private RelativeLayout serson;// 搜索框
	// 全选，取消，全部反选 button
	private Button cb_all, cb_canle, id_bt_canel;
	@ViewInject(R.id.choses_enter)
	private TextView choses_enter;
	private ProgressDialog dialog;
	@ViewInject(R.id.studentys_listview)
	private ListView mListView;
	private ClassMateSortAdapter adapter;
	private ArrayList<String[]> mi = new ArrayList<String[]>();// 接收信息列表
	private RelativeLayout choses_all; // 选类表示想取消布局这个布局消失
	private TextView tv_canel; // 搜索框取消按钮
	private EditText ed_sercon; // 搜索框,输入名字
	private InputMethodManager inputMethodManager; // 搜索联系人软件盘
	private ImageButton iv_backspace; // 回删箭头

	// 班级列表信息接收
	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {
		// Runs on the main looper, so it can touch the dialog and the list. A null result becomes
		// an empty list, so the selection loops run zero times, and a timeout toast is shown
		// instead of an adapter.
		public void handleMessage(android.os.Message msg) {
			mi = (ArrayList<String[]>) msg.obj;
			if (mi == null) {
				mi = new ArrayList<String[]>();
				dialog.dismiss();
				Toast.makeText(StudentListActivity.this, "服务器连接超时,请稍后再试!",
						Toast.LENGTH_LONG).show();
			} else {
				dialog.dismiss();
				// A new adapter is built for each result. dataChanged and filter check it for null
				// because a tap or a keystroke can come before the first result.
				adapter = new ClassMateSortAdapter(StudentListActivity.this,
						mi, 1, StudentListActivity.this);
				mListView.setAdapter(adapter);
				super.handleMessage(msg);
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_studentlist);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		_intent = getIntent();
		regdit = _intent.getStringExtra("regdit");

		_classCode = _intent.getStringExtra("classcode");// 得到当前班级的ID

		// The Serializable extra is null when the intent does not carry it.
		_code = (ArrayList<String[]>) _intent.getSerializableExtra("arrayList");
		choses_all = (RelativeLayout) findViewById(R.id.id_choses);
		serson = (RelativeLayout) findViewById(R.id.id_serconch);

		tv_canel = (TextView) serson.findViewById(R.id.tv_canel);
		ed_sercon = (EditText) serson.findViewById(R.id.ed_sercon);
		iv_backspace = (ImageButton) serson.findViewById(R.id.iv_backspace);

		iv_sercon = (ImageView) choses_all.findViewById(R.id.iv_sercon);
		// 全选，取消，全部反选 button
		cb_all = (Button) choses_all.findViewById(R.id.id_all);
		cb_canle = (Button) choses_all.findViewById(R.id.id_noall);
		id_bt_canel = (Button) choses_all.findViewById(R.id.id_bt_canel);

		// The load starts before ViewUtils.inject, but its result reaches mListView only through
		// the main-thread handler. That handler cannot run until onCreate returns, so the injected
		// list is set by then.
		studentlist();// 调用获取数据的方法
		// Must come before setlinser, which uses the injected homepage, btn_back and choses_enter
		// fields.
		ViewUtils.inject(this);
		setlinser();
	}

	// 点击事件
	public void setlinser() {
		homepage.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		choses_enter.setOnClickListener(this);
		cb_all.setOnClickListener(this);
		cb_canle.setOnClickListener(this);
		iv_sercon.setOnClickListener(this);
		tv_canel.setOnClickListener(this);
		id_bt_canel.setOnClickListener(this);
		iv_backspace.setOnClickListener(this);
		ed_sercon.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepage:
			finish();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.iv_backspace:
			ed_sercon.getText().clear();
			hideSoftKeyboard();
			break;
		case R.id.choses_enter:

			String strName = "";
			String strCode = "";
			// Each checked row holds the student code at index 0 and the name at index 1, as the
			// joining loop below reads them.
			ArrayList<String[]> st = ClassMateSortAdapter.getChecked();
			// 选中多少条器长度是多少
			if (st.size() == 0) {
				Toast.makeText(StudentListActivity.this, "请选择您要发送的学生名字!",
						Toast.LENGTH_LONG).show();
			} else {
				// Example: checked rows {c1, A} and {c2, B} give strName "A;B;" and strCode
				// "c1;c2;", each ending in a semicolon.
				for (int i = 0; i < st.size(); i++) {
					strName = strName + st.get(i)[1].toString() + ";";
					strCode = strCode + st.get(i)[0].toString() + ";";
				}
				Intent i = new Intent(StudentListActivity.this,
						SmsInFoActivity.class);
				// 字符拼接输出
				i.putExtra("strName", strName);
				i.putExtra("strCode", strCode);
				i.putExtra("arrayList", st);
				i.putExtra("sendType", "gr");
				StudentListActivity.this.startActivity(i);
				StudentListActivity.this.finish();
				// The new activity is created only after this click handler returns, so
				// getInstance here still returns the SmsInFoActivity that existed before, and that
				// one is finished.
				ChosesMessageObject.getInstance().finish();
				SmsInFoActivity.getInstance().finish();
			}
			break;
		// 点击全选
		case R.id.id_all:
			// Marks rows 0 to mi.size()-1 and sets checkNum to the full count, replacing any
			// earlier partial count.
			for (int i = 0; i < mi.size(); i++) {
				ClassMateSortAdapter.getIsSelected().put(i, true);
			}
			ClassMateSortAdapter.checkNum = mi.size();
			dataChanged();
			break;
		// 点击反选
		case R.id.id_noall:
			// Flips each row and keeps checkNum in step: with 5 rows and 2 checked, the count goes
			// from 2 to 3, with 3 rows checked.
			for (int i = 0; i < mi.size(); i++) {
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
		// 点击取消发送按键
		case R.id.id_bt_canel:

			// Decrements only for rows that were checked, so checkNum ends at 0 if it matched the
			// map beforehand.
			for (int j = 0; j < mi.size(); j++) {
				if (ClassMateSortAdapter.getIsSelected().get(j)) {
					ClassMateSortAdapter.getIsSelected().put(j, false);
					ClassMateSortAdapter.checkNum--;
				}
			}
			dataChanged();
			break;

		// 点击搜索模块
		case R.id.iv_sercon:
			// The selection bar and the search bar share one spot: one is shown while the other is
			// gone.
			choses_all.setVisibility(View.GONE);
			serson.setVisibility(View.VISIBLE);
			break;
		// 关闭搜索模块
		case R.id.tv_canel:
			serson.setVisibility(View.GONE);
			choses_all.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 刷新listview的显示
	public void dataChanged() {
		// adapter stays null until the first successful load.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void studentlist() {
		dialog = new ProgressDialog(StudentListActivity.this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				// Gives this worker thread its own message queue; the list itself goes back
				// through syncOperateDataHandler, which is bound to the main looper.
				Looper.prepare();
				try {

					String[] parmKey = { "classCode" };
					String[] parmValue = { _classCode };
					Object[] parmClass = { String.class };
					AndroidSoap androidSoap = new AndroidSoap();
					// Calls GetStudentList with a single String parameter, classCode, whose value
					// comes from the classcode extra.
					ArrayList<String[]> xml = androidSoap.RpcSoapList(
							"GetStudentList", parmKey, parmClass, parmValue,
							StudentListActivity.this);
					Message msg = syncOperateDataHandler.obtainMessage();
					msg.obj = xml;
					syncOperateDataHandler.sendMessage(msg);
				} catch (Exception e) {

				}
			}
		}).start();

	}

	// 重新选择联系人，直接返回收件人界面
	public void onBackPressed() {
	// Both the system back key and btn_back land here. Instead of returning to the earlier screen,
	// this opens SmsInFoActivity with an empty strName and strCode and an id of 1, and it does not
	// finish this activity.
	Intent i=new Intent(StudentListActivity.this,SmsInFoActivity.class);
	Bundle b=new Bundle();
	b.putString("strName", "");
	b.putString("strCode", "");
	i.putExtras(b);
	i.putExtra("id", 1);
	startActivityForResult(i, 1);	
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
		// Every text change filters the list, and the clear arrow is shown only while the box
		// holds text.
		filter(s);
		if (s.length() > 0) {
			iv_backspace.setVisibility(View.VISIBLE);
		} else {
			iv_backspace.setVisibility(View.GONE);
		}
	}

	// 如果当前处于软键盘显示状态下
	public void hideSoftKeyboard() {
		// Hides the keyboard only if the window's soft-input mode is not already hidden and some
		// view has focus, because the window token comes from that focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Passes the text to the adapter's Filter, which filters asynchronously; before the first load
	 * there is no adapter and the text is ignored.
	 */
	public void filter(CharSequence str) {
		// 调用刷新listview方法
		if (adapter != null)
			adapter.getFilter().filter(str);
	}

}
