/*
 * Shows the students of one class, loaded by a SOAP call, and lets the user check some of them and
 * return their names and codes. onCreate reads the class code and type from the intent, starts the
 * load with a progress dialog on a worker thread, and starts a timeout timer. A main-looper
 * handler turns the result into a GrounpAdapter on the list. The select-all, invert and clear
 * buttons edit the adapter's selection map and its checkNum together. A search bar, which swaps
 * places with the option bar, filters the adapter as the user types.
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

public class AddStudenysActivity extends Activity implements View.OnClickListener,
		TextWatcher {

	// -----------选项卡
	private RelativeLayout choses_all;
	private RelativeLayout serson;
	private Button id_bt_canel;
	private Button cb_all;
	private Button cb_canle;
	// --------------
	// -----------搜索框
	private TextView tv_canel;
	private ImageView iv_sercon;
	private ImageButton iv_backspace;
	private EditText ed_sercon;
	// --------------
	private Intent _intent;
	/**
	 * Overwritten in onCreate by getStringExtra, which yields null when the extra is absent. The
	 * check "ktdp".equals(_type) tolerates that null.
	 */
	private String _classCode = "";
	private String _type = "";
	public int MaxDateNum = 0;
	// 处理云端传入的数据,转成list---------------
	private ArrayList<String[]> blogList = new ArrayList<String[]>();
	// --------------------------------------
	private GrounpAdapter adapter;
	// 定时时间
	public static final int TIME_LIMIT = 10000;
	// 超时
	public static final int TIME_OUT = 0;
	// 成功
	public static final int SUCCESS = 1;
	/**
	 * Created by setTimeOut. The handler cancels it on a SUCCESS message or on any message other
	 * than TIME_OUT.
	 */
	public Timer timer;
	public Thread thread;
	public int lastVisibleIndex;
	private InputMethodManager inputMethodManager;
	private ProgressDialog dialog;
	/**
	 * Read once when the activity is built. Its role picks the home screen, and its school code is
	 * sent with the SOAP request.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.tv_enter)
	private TextView tv_enter;

	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.reviews_listview)
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉界面顶部的Title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addstudenysobject);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Fills the @ViewInject fields from the layout set just above, so it must come after
		// setContentView and before setListener uses those fields.
		ViewUtils.inject(this);
		// 获取传入的班级编号和类型
		_intent = getIntent();
		_classCode = _intent.getStringExtra("classcode");
		_type = _intent.getStringExtra("type");
		// 根据处理网络慢的问题
		addstudenty(syncOperateDataHandler);
		// 设置超时时间
		setTimeOut();
		// 获取具体控件，读值
		choses_all = (RelativeLayout) this.findViewById(R.id.id_choses);
		serson = (RelativeLayout) this.findViewById(R.id.id_serconch);
		// 搜索控件的查找
		// ----------------------
		tv_canel = (TextView) serson.findViewById(R.id.tv_canel);
		iv_backspace = (ImageButton) serson.findViewById(R.id.iv_backspace);
		ed_sercon = (EditText) serson.findViewById(R.id.ed_sercon);

		iv_sercon = (ImageView) choses_all.findViewById(R.id.iv_sercon);
		cb_all = (Button) choses_all.findViewById(R.id.id_all);
		cb_canle = (Button) choses_all.findViewById(R.id.id_noall);
		id_bt_canel = (Button) choses_all.findViewById(R.id.id_bt_canel);
		// ---------------
		setListener();
	}

	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		tv_enter.setOnClickListener(this);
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
		Intent intent;
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			this.finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity and all others to ParentsActivity. Either way
			// this screen finishes.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				this.finish();
			}
			break;
		case R.id.tv_enter:
			// 获取勾选的值并传到那个页面
			String strName = "";
			String strCode = "";
			// Each entry is used with the code at [0] and the name at [1]. For example, entries
			// {"01","A"} and {"02","B"} produce strName "A;B;" and strCode "01;02;", each with a
			// trailing semicolon.
			ArrayList<String[]> st = GrounpAdapter.getChecked();
			// 用toast提示用户一下
			if (st.size() == 0) {
				Toast.makeText(AddStudenysActivity.this, "请选择您要发送的学生名字!",
						Toast.LENGTH_LONG).show();
			} else {
				// 取出数据
				for (int i = 0; i < st.size(); i++) {
					strName = strName + st.get(i)[1].toString() + ";";
					strCode = strCode + st.get(i)[0].toString() + ";";
				}
				// 把选中的结果返回给上一个页面
				if ("ktdp".equals(_type)) {

					Intent i1 = new Intent();

					Bundle b = new Bundle();

					b.putString("strName", strName);
					b.putString("strCode", strCode);

					i1.putExtras(b);

					setResult(2, i1);

					finish();

				}

			}
			break;
		// -----------------
		case R.id.iv_backspace:// 回退
			// Clearing the text fires onTextChanged with empty input, which refilters with "" and
			// hides this button.
			ed_sercon.getText().clear();
			hideSoftKeyboard();
			break;
		case R.id.id_all:
			// Marks every row as checked and sets checkNum straight to the row count.
			for (int i = 0; i < blogList.size(); i++) {
				adapter.getIsSelected().put(i, true);
			}
			adapter.checkNum = blogList.size();
			dataChanged();
			break;
		case R.id.id_noall:
			// Inverts each row and moves checkNum by one per row, so the count stays in step. For
			// example, 5 rows with 2 checked give 3 checked, and checkNum goes from 2 to 3.
			for (int i = 0; i < blogList.size(); i++) {
				// Expects the selection map to hold an entry for every index below
				// blogList.size().
				if (adapter.getIsSelected().get(i)) {
					adapter.getIsSelected().put(i, false);
					adapter.checkNum--;
				} else {
					adapter.getIsSelected().put(i, true);
					adapter.checkNum++;
				}
			}
			dataChanged();

			break;
		case R.id.id_bt_canel:
			// Unchecks only the rows that are checked, lowering checkNum once for each.
			for (int i = 0; i < blogList.size(); i++) {
				if (adapter.getIsSelected().get(i)) {
					adapter.getIsSelected().put(i, false);
					adapter.checkNum--;
				}
			}
			dataChanged();
			break;
		case R.id.iv_sercon:
			// The option bar and the search bar take turns; exactly one of them is visible after
			// either click.
			choses_all.setVisibility(View.GONE);
			serson.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_canel:
			serson.setVisibility(View.GONE);
			choses_all.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until a SUCCESS message has created the adapter.
	 */
	public void dataChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void hideSoftKeyboard() {
		// Hides the keyboard only when the soft input is not already in the hidden state and a
		// view has focus, since the call needs that view's window token.
		if (AddStudenysActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

			if (AddStudenysActivity.this.getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						AddStudenysActivity.this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/***
	 * 按输入内容过滤列表
	 * 
	 * @param str
	 *            搜索关键字
	 */
	public void filter(CharSequence str) {
		// Before the data arrives this is a no-op. Filtering with "" is how the search is reset.
		if (adapter != null)
			adapter.getFilter().filter(str);
	}

	/**
	 * Runs the SOAP call on a worker thread and posts the result to the main-looper handler. An
	 * empty list is sent as 2, so for an empty class the default branch cancels the timer and
	 * closes the dialog. An exception sends nothing, and only the timer's TIME_OUT arrives after
	 * TIME_LIMIT.
	 */
	public void addstudenty(final Handler handler) {
		// 在没有得到数据时显示一个进度条出现、

		dialog = new ProgressDialog(AddStudenysActivity.this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a Looper so that code on it which needs one can run;
				// loop() is not called.
				Looper.prepare();
				try {
					String[] parmKey = { "SchoolCode", "ClassCode" };
					// The school code comes from the login and the class code from the intent.
					String[] parmValue = { lm.get_schoolCode(), _classCode };
					Object[] parmClass = { String.class, String.class };
					ArrayList<String[]> xml = new AndroidSoap()
							.RpcSoapList("GetClassStudentList", parmKey,
									parmClass, parmValue,
									AddStudenysActivity.this);
					// 判断是否有内容
					if (xml.size() == 0) {
						// 为空弹出
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = 2;
						syncOperateDataHandler.sendMessage(msg);
					} else {
						// --------------------要传的值----------------------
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

	// 处理网络缓慢的问题,
	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {
		// Runs on the main thread because the handler is bound to the main looper, so it may touch
		// the dialog and the list.
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case SUCCESS:

				// Cancelling here keeps the scheduled TIME_OUT from later dismissing the dialog
				// again and showing a timeout toast over a loaded list.
				timer.cancel();
				// 关闭对话框
				dialog.dismiss();

				// Replaces the list that the select-all, invert and clear loops count over.
				blogList = (ArrayList<String[]>) msg.obj;
				adapter = new GrounpAdapter(AddStudenysActivity.this, blogList,
						2, AddStudenysActivity.this);
				mListView.setAdapter(adapter);

				break;

			// Reached from the timer.
			case TIME_OUT:
				// 显示超时

				dialog.dismiss();
				// The worker is not stopped here, so a SUCCESS message that arrives late still
				// fills the list.
				Toast toast = Toast.makeText(AddStudenysActivity.this,
						"提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT);
				toast.show();

				break;

			default:
				// 异常的处理

				timer.cancel();
				// 关闭对话框
				dialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		};
	};

	// 设置一个超时的定时器;
	private void setTimeOut() {
		// Schedules one TIME_OUT message after TIME_LIMIT, which is 10000 ms. It is sent through
		// the handler, so the toast is shown on the main thread.
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		};
		timer.schedule(task, TIME_LIMIT);
	};

	// ---文本框的监听

	@Override
	public void afterTextChanged(Editable etsd) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		/*
		 * 输入文本之前的状态
		 */
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		/*
		 * 输入文本中的状态，count是一次性输入字符数
		 */
		// 搜索框的实现
		filter(s);
		// 显示删除图片

		if (s.length() > 0) {
			iv_backspace.setVisibility(View.VISIBLE);
		} else {
			iv_backspace.setVisibility(View.GONE);
		}

	}

}
