/*
 * Loads the message groups for the logged-in user and lets the user pick some as SMS recipients.
 * onCreateView reads the group type from the launching intent, starts messagegrounp on a worker
 * thread and arms a ten-second timer; both post to syncOperateDataHandler on the main looper,
 * which wraps the reply in a GrounpAdapter. Selection state lives in GrounpAdapter's static map
 * and its checkNum counter. The select-all, invert and clear buttons edit these by row index and
 * then refresh the list. Confirming joins the checked rows into name and code strings for
 * SmsInFoActivity, and typing in the search box filters the adapter.
 */
package com.exam.fragment.smsinfo;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.exam.teacher.activity.ChosesMessageObject;
import com.exam.teacher.activity.SmsInFoActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MessageGrounpFragment extends Fragment implements
		View.OnClickListener, TextWatcher {

	private ListView mListView;
	private String _classCode = "";
	private String _GroupType = "";
	private ArrayList<String[]> _code;
	private ArrayList<String[]> _codeTemp;
	private Intent _intent;
	private TextView tv_enter;
	private Button cb_all;
	private Button cb_canle;
	private Button id_bt_canel;
	private RelativeLayout serson;
	private RelativeLayout choses_all;
	private TextView tv_canel;
	/** 搜索 */
	private EditText ed_sercon;
	private ImageButton iv_backspace;
	private ImageView iv_sercon;
	public GrounpAdapter adapter;
	/**
	 * Rows of the current group list, read by index: 0 is the group code and 2 the display name.
	 * It stays empty until a SUCCESS reply replaces it, so the selection buttons loop over nothing
	 * before then.
	 */
	public ArrayList<String[]> blogList = new ArrayList<String[]>();
	private InputMethodManager inputMethodManager;/* 软件盘 */
	/** 用户登录实体 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	/** 进度条 */
	private ProgressDialog dialog;
	// 加载成功
	public static final int SUCCESS = 1;
	// 加载超时
	public static final int TIME_OUT = 0;
	// 加载时间限制
	public static final int TIME_LIMIT = 10000;
	// 计时器
	public Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messagegrounp, container,
				false);
		// 初始化软件盘
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The extras are read before messagegrounp starts because the worker thread sends
		// _GroupType in its request.
		_intent = getActivity().getIntent();
		_classCode = _intent.getStringExtra("classcode");
		_GroupType = _intent.getStringExtra("GroupType");
		_code = (ArrayList<String[]>) _intent.getSerializableExtra("arrayList");
		_codeTemp = (ArrayList<String[]>) _intent
				.getSerializableExtra("arrayListTemp");
		// The request starts before the views are looked up. The reply is handled on the main
		// thread, which is still busy running onCreateView, so mListView is assigned before
		// handleMessage can run.
		messagegrounp(syncOperateDataHandler);
		// The timer posts TIME_OUT after TIME_LIMIT ms unless a reply cancels it first.
		setTimeOut();
		mListView = (ListView) view.findViewById(R.id.department_listview);
		tv_enter = (TextView) view.findViewById(R.id.tv_enter);
		choses_all = (RelativeLayout) view.findViewById(R.id.id_choses);
		serson = (RelativeLayout) view.findViewById(R.id.id_serconch);
		tv_canel = (TextView) serson.findViewById(R.id.tv_canel);
		ed_sercon = (EditText) serson.findViewById(R.id.ed_sercon);
		iv_backspace = (ImageButton) serson.findViewById(R.id.iv_backspace);
		iv_sercon = (ImageView) choses_all.findViewById(R.id.iv_sercon);
		cb_all = (Button) choses_all.findViewById(R.id.id_all);
		cb_canle = (Button) choses_all.findViewById(R.id.id_noall);
		id_bt_canel = (Button) choses_all.findViewById(R.id.id_bt_canel);
		setlistenr();
		return view;
	}

	/** 设置监听 */
	public void setlistenr() {
		tv_enter.setOnClickListener(this);
		iv_sercon.setOnClickListener(this);
		tv_canel.setOnClickListener(this);
		cb_all.setOnClickListener(this);
		cb_canle.setOnClickListener(this);
		id_bt_canel.setOnClickListener(this);
		iv_backspace.setOnClickListener(this);
		ed_sercon.addTextChangedListener(this);
	}

	/** 按钮监听事件 */
	@Override
	public void onClick(View v) {

		String strName = "";
		String strCode = "";
		switch (v.getId()) {
		case R.id.tv_enter:
			ArrayList<String[]> st = GrounpAdapter.getChecked();
			if (st.size() == 0) {
				Toast.makeText(getActivity(), "请选择您要发送的组项!",
						Toast.LENGTH_LONG).show();
			} else {
				// Builds ';'-terminated lists from the checked rows, e.g. rows {"g1",…,"A"} and
				// {"g2",…,"B"} give strName "A;B;" and strCode "g1;g2;".
				for (int i = 0; i < st.size(); i++) {
					strName = strName + st.get(i)[2].toString() + ";";
					strCode = strCode + st.get(i)[0].toString() + ";";
				}
				// 向通知单调转
				Intent i = new Intent(getActivity(), SmsInFoActivity.class);
				i.putExtra("strName", strName);
				i.putExtra("strCode", strCode);
				i.putExtra("arrayList", st);
				startActivity(i);
				// After launching the new SmsInFoActivity, this finishes the host activity and the
				// instances held by ChosesMessageObject and SmsInFoActivity.
				getActivity().finish();
				ChosesMessageObject.getInstance().finish();
				SmsInFoActivity.getInstance().finish();
			}
			break;
		case R.id.iv_backspace:
			ed_sercon.getText().clear();
			// 隐藏键盘后返回点击事件
			hideSoftKeyboard();
			break;
		case R.id.id_all:
			// 全选
			for (int i = 0; i < blogList.size(); i++) {
				GrounpAdapter.getIsSelected().put(i, true);
			}
			// checkNum is set to the row count outright instead of being incremented, so rows that
			// were already checked are not counted twice.
			GrounpAdapter.checkNum = blogList.size();
			dataChanged();
			break;
		case R.id.id_noall:
			// 反选
			for (int i = 0; i < blogList.size(); i++) {
				// Flips each row and moves checkNum by one per row: with 3 rows of which 1 is
				// checked, checkNum goes 1 − 1 + 1 + 1 = 3 − 1 = 2.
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
			// 全不选
			for (int j = 0; j < blogList.size(); j++) {
				// Only rows that are currently checked are changed, so checkNum drops by exactly
				// the number that were checked.
				if (GrounpAdapter.getIsSelected().get(j)) {
					GrounpAdapter.getIsSelected().put(j, false);
					GrounpAdapter.checkNum--;
				}
			}
			dataChanged();
			break;
		case R.id.iv_sercon:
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

	/** 组项 */
	public void messagegrounp(final Handler handler) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Keys, classes and values are parallel arrays matched by position. SchoolCode
					// and UserCode come from the login entity, and GroupType comes from the
					// launching intent.
					String[] parmKey = { "SchoolCode", "UserCode", "GroupType" };
					String[] parmValue = { lm.get_schoolCode(),
							lm.get_userCode(), _GroupType };
					Object[] parmClass = { String.class, String.class,
							String.class };
					// 获取组列表
					ArrayList<String[]> xml = new AndroidSoap().RpcSoapList(
							"GetGroupList", parmKey, parmClass, parmValue,
							getActivity());
					// An empty list is sent as 2, which the default case takes: a reply with no
					// groups cancels the timer and shows no timeout toast.
					if (xml.size() == 0) {
						// 无数据
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = 2;
						syncOperateDataHandler.sendMessage(msg);
					} else {
						// 加载成功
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

	/** handler更新界面 */
	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// TIME_OUT does not stop the worker thread, so a reply that arrives after the
				// timeout toast still reaches this case and fills the list.
				timer.cancel();
				dialog.dismiss();
				// The reply list becomes blogList, which the selection buttons loop over, and a
				// new adapter wraps it on every SUCCESS.
				blogList = (ArrayList<String[]>) msg.obj;
				adapter = new GrounpAdapter(getActivity(), blogList, 2,
						getActivity());
				mListView.setAdapter(adapter);
				super.handleMessage(msg);
				break;
			case TIME_OUT:
				// This is reached from the timer. If the request threw, nothing is posted, and only
				// the timer closes the dialog.
				dialog.dismiss();
				Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}
	};

	/** 设置超时时间 */
	private void setTimeOut() {
		// Each call makes a new Timer whose thread posts TIME_OUT once. It is kept in timer so
		// that the handler and onDestroyView can cancel it.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message timeOutMsg = new Message();
				// 超时的时候发送TIME_OUT
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}


	@Override
	public void onDestroyView() {
		// Cancelling here stops TIME_OUT from reaching a fragment whose views are gone. The worker
		// thread keeps running, so its reply can still arrive.
		super.onDestroyView();
		if (timer != null)
			timer.cancel();
	}

	/** 隐藏软件Input键盘 */
	public void hideSoftKeyboard() {
		// Acts only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and some view
		// has focus, because the focused view's window token is needed to hide the keyboard.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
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
		// 搜索
		filter(s);
		// Runs on every edit, including the clear done by the backspace button, which then hides
		// that button again.
		if (s.length() > 0) {
			iv_backspace.setVisibility(View.VISIBLE);
		} else {
			iv_backspace.setVisibility(View.GONE);
		}
	}

	/** 数据刷新方法 */
	public void dataChanged() {
		// adapter is null until the first SUCCESS reply, so refreshes and searches before then do
		// nothing.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/** 搜索方法 */
	public void filter(CharSequence str) {
		if (adapter != null)
			adapter.getFilter().filter(str);
	}

}
