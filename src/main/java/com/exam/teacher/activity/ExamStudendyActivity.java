/*
 * Shows the score list for one exam and class, lets the user tick students and sends the chosen
 * scores through a SOAP call. onCreate reads the exam, class and score-type codes from the
 * launching Intent, starts a background GetExamScoreList request and arms a 10-second timer. Both
 * the request and the timer report to a main-looper Handler, which either shows a timeout toast or
 * builds a GrounpAdapter over the returned rows. Selection state is held in static members of
 * GrounpAdapter, which the select-all, invert and clear buttons change before asking the list to
 * redraw. A search bar can replace the header and passes typed text to the adapter's filter.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance handles clicks for every header and search control and also watches the search box,
 * so both paths share the same fields.
 */
public class ExamStudendyActivity extends Activity implements View.OnClickListener,TextWatcher {
	// 请求超时,没连上网络情况
	public static final int TIME_OUT = 0;
	// 获取数据成功
	public static final int SUCCESS = 1;
	// 请求时间
	public static final int TIME_LIMIT = 10000;
	@ViewInject(R.id.classname)
	private TextView classname;// 学生名称
	@ViewInject(R.id.studentyexam_listview)
	private ListView mListView;// 信息列表
	@ViewInject(R.id.sendreults)
	private TextView sendreults;//发送结果

	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	//title
	private RelativeLayout choses_all;//头部选择全部
	private RelativeLayout serson;
	private TextView tv_canel;
	
	private ImageView iv_sercon;
	private Button cb_all;//全部选择
	private Button cb_canle;//全部反选
	private Button id_bt_canel;//取消所有选择
	
	private GrounpAdapter adapter;//列表传入的适配器

	private Intent _intent;

	private String _examCode = "";// 测试编号
	private String _classCode = "";// 班级编号
	private String _scoreLX = "";// 成绩类型
	private ProgressDialog dialog;
	public int MaxDateNum = 0;
	public int lastVisibleIndex;

	/**
	 * Read once when the activity object is constructed, and every role check in onClick uses this
	 * snapshot.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	// 网络请求数据列表
	private ArrayList<String[]> blogList = new ArrayList<String[]>();
	/**
	 * Armed in setTimeOut and cancelled only in the Handler's SUCCESS and default branches.
	 */
	public Timer timer;
	private InputMethodManager inputMethodManager;

	private EditText ed_sercon;
	private ImageButton iv_backspace;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_examstuendy);
		inputMethodManager = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		ViewUtils.inject(this); // 注入view和事件

		_intent = getIntent();

		_classCode = _intent.getStringExtra("classCode");
		_scoreLX = _intent.getStringExtra("scoreLX");
		_examCode = _intent.getStringExtra("examCode");
		classname.setText(_intent.getStringExtra("objectName"));

		// The request starts before the header and search views are looked up, but those lookups
		// must still come before setListener, which calls methods on each of them.
		examstudentdyMSN(syncOperateDataHandler);

		choses_all = (RelativeLayout) this.findViewById(R.id.id_choses);//头部
		serson = (RelativeLayout) this.findViewById(R.id.id_serconch);//搜索
		
		tv_canel = (TextView) serson.findViewById(R.id.tv_canel);
		iv_backspace = (ImageButton) serson.findViewById(R.id.iv_backspace);
		ed_sercon = (EditText) serson.findViewById(R.id.ed_sercon);
		
		iv_sercon = (ImageView) choses_all.findViewById(R.id.iv_sercon);
		
		cb_all = (Button) choses_all.findViewById(R.id.id_all);
		cb_canle = (Button) choses_all.findViewById(R.id.id_noall);
		
		id_bt_canel = (Button) choses_all.findViewById(R.id.id_bt_canel);//取消所有选择
		// 调用操作时的超时方法
		setTimeOut();

		setListener();
	}

	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		sendreults.setOnClickListener(this);
		
		tv_canel.setOnClickListener(this);
		iv_sercon.setOnClickListener(this);
		cb_all.setOnClickListener(this);
		cb_canle.setOnClickListener(this);
		
		id_bt_canel.setOnClickListener(this);
		iv_backspace.setOnClickListener(this);
		ed_sercon.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		String strCode = "";
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		// Roles 1 and 2 go to TeacherActivity and any other role goes to ParentsActivity; in both
		// cases finish() removes this screen from the back stack.
		case R.id.id_ll_ease_common_bg:
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				
				Intent intent = new Intent(this,
						TeacherActivity.class);
				startActivity(intent);
				
				finish();
			} else {
				
				Intent intent = new Intent(this,
						ParentsActivity.class);
				startActivity(intent);
				
				finish();
			}
			break;
		case R.id.sendreults:
			// getChecked is static, so it reads the selection made through whichever GrounpAdapter
			// instance was used.
			ArrayList<String[]> st =GrounpAdapter.getChecked();
			if(st.size()==0){
				Toast.makeText(this, "请选择您要发送的成绩!", Toast.LENGTH_LONG).show();
			}else{
				// Each checked row adds its first column plus a semicolon, so rows whose first
				// fields are "S01" and "S02" give "S01;S02;", trailing separator included.
				for (int i = 0; i <st.size(); i++) {
					strCode=strCode+st.get(i)[0].toString()+";";
				}
				
				// The sender label uses the school name for role 1 and the user name followed by "
				// 老师" for role 2; any other role keeps "未知".
				String userName = "未知";
				if (lm.get_userRole() == 1) {
					userName = lm.get_schoolName();
				} else if (lm.get_userRole() == 2) {
					userName = lm.get_userName() + " 老师";
				}
				
				
				String[] parmKey = { "StudentCode", "ExamCode", "UserName","SendCode","ScoreLX" };
				String[] parmValue = { strCode,_examCode,
						userName,lm.get_userCode(),_scoreLX};
				Object[] parmClass = { String.class, String.class, String.class,String.class, String.class };
				// The send runs synchronously inside the click handler. A reply beginning with
				// "100" counts as success, and any other text counts as failure.
				String result=new AndroidSoap().RpcSoapString("SendScoreMsg", parmKey, parmClass,
						parmValue, this);
				if (result.startsWith("100")) {
					Toast.makeText(this, "信息发送成功!",Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "信息发送失败!",Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		case R.id.iv_backspace:
			ed_sercon.getText().clear();//清除搜索框内容
			hideSoftKeyboard();//点击删除且清除搜索框文字之时取消输入法的输入界面
			break;
		case R.id.id_all:
			// Marks positions 0 to size-1 as selected and assigns checkNum the row count directly,
			// so the counter does not depend on earlier selections.
			for (int i = 0; i < blogList.size(); i++) {
				GrounpAdapter.getIsSelected().put(i, true);
			}
			GrounpAdapter.checkNum = blogList.size();
			dataChanged();
			break;
		case R.id.id_noall:
			// Inverts every row and moves checkNum by one per row: with three rows of which two
			// were selected, checkNum goes 2 to 0 and back up to 1.
			for (int i = 0; i < blogList.size(); i++) {
				if (GrounpAdapter.getIsSelected().get(i)) {
					GrounpAdapter.getIsSelected().put(i, false);
					GrounpAdapter.checkNum--;// 数量减1
				} else {
					GrounpAdapter.getIsSelected().put(i, true);
					GrounpAdapter.checkNum++;// 数量加1
				}
			}
			dataChanged();
			break;
		case R.id.id_bt_canel:
			// Clears only the rows that are currently selected and decrements checkNum once for
			// each, so three rows with two selected leave checkNum at 0.
			for (int i = 0; i < blogList.size(); i++) {
				if (GrounpAdapter.getIsSelected().get(i)) {
					GrounpAdapter.getIsSelected().put(i, false);
					GrounpAdapter.checkNum--;// 数量减1
				}
				
			}
			dataChanged();
			break;
		case R.id.iv_sercon://搜索
			choses_all.setVisibility(View.GONE);//头部布局隐藏
			serson.setVisibility(View.VISIBLE);//搜索布局显示
			break;
		case R.id.tv_canel://取消
			serson.setVisibility(View.GONE);//隐藏搜索布局
			choses_all.setVisibility(View.VISIBLE);//头部布局显示
			break;
		default:
			break;
		}
	}

	

	/**
	 * adapter stays null until the first SUCCESS message, so buttons pressed earlier update the
	 * static selection but redraw nothing.
	 */
	public void dataChanged() {
		// 通知listView刷新
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	public void hideSoftKeyboard() {
		// Asks the input method to hide only when the window is not already set to a hidden
		// soft-input state and some view holds focus, because the window token comes from the
		// focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Search text typed before the data loads is dropped, because there is no adapter yet to
	 * filter.
	 */
	public void filter(CharSequence s) {
		if (adapter != null) {
			adapter.getFilter().filter(s);
		}
	}
	

	/**
	 * Shows a progress dialog, then queries GetExamScoreList on a new thread with the exam, class
	 * and score-type codes; the outcome is posted to syncOperateDataHandler.
	 */
	public void examstudentdyMSN(final Handler mainHandler) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		// 同步操作数据业务逻辑方法体
		final Thread syncOperateDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					
					
					String[] parmKey = { "ExamCode", "ClassCode", "ScoreLX"};
					String[] parmValue = { _examCode, _classCode,_scoreLX};
					Object[] parmClass = { String.class, String.class,String.class};
					ArrayList<String[]> xml = new AndroidSoap().RpcSoapList(
							"GetExamScoreList", parmKey, parmClass, parmValue,
							ExamStudendyActivity.this);
					// An empty result is reported as TIME_OUT, so a class with no scores shows the
					// same network-timeout toast as a failed request.
					if (xml.size() == 0) {
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = TIME_OUT;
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
		});

		syncOperateDataThread.start();

	}

	/**
	 * 设置超时响应
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void setTimeOut() {
		// Creates a fresh Timer on each call, and its single task posts TIME_OUT once after
		// TIME_LIMIT.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}
	// 处理同步数据操作业务逻辑返回结果的Handler
	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Handles both the timer firing and an empty server result: it dismisses the progress
			// dialog and shows the timeout toast.
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(ExamStudendyActivity.this,
						"提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				// Cancelling the timer first stops a later TIME_OUT from the 10-second task; the
				// received rows then replace blogList and back a new adapter.
				timer.cancel();
				dialog.dismiss();
				blogList = (ArrayList<String[]>) msg.obj;
	
				adapter = new GrounpAdapter(ExamStudendyActivity.this, blogList,
						2,ExamStudendyActivity.this);
				mListView.setAdapter(adapter);

				super.handleMessage(msg);
				break;
			default:
				timer.cancel();
				dialog.dismiss();
				break;
			}
		};
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke re-filters the list, and the clear button is shown only while the box
		// holds text.
		filter(s);
		if (s.length() > 0) {
			iv_backspace.setVisibility(View.VISIBLE);
		} else {
			iv_backspace.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}
	
}
