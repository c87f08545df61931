/*
 * Lets the user pick classes from the logged-in user's class list and hand the choice to
 * SmsInFoActivity. onCreateView starts classmate, which reads the list from the login info on a
 * worker, plus a 10-second timeout, then binds the views and listeners. The reply reaches
 * syncOperateDataHandler on the main thread, which fills blogList and builds a
 * ClassMateSortAdapter. Which rows are checked is held in static members of ClassMateSortAdapter,
 * getIsSelected keyed by row index and checkNum; the select-all, invert and clear buttons change
 * both and then redraw through dataChanged, and typing in the search box filters the adapter.
 */
package com.exam.fragment.smsinfo;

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
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.ChosesMessageObject;
import com.exam.teacher.activity.SmsInFoActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 班级通讯录
 */
public class ClassMateFragment extends Fragment implements View.OnClickListener,
		TextWatcher {

	public ClassMateSortAdapter adapter;
	public static final int SUCCESS = 1;
	public static final int TIME_OUT = 0;
	public static final int TIME_LIMIT = 10 * 1000;
	private InputMethodManager inputMethodManager;
	/**
	 * Replaced on each SUCCESS; its size bounds the index loops of the selection buttons.
	 */
	public ArrayList<String[]> blogList = new ArrayList<String[]>();
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private ProgressDialog dialog;
	private ListView mListView;
	private TextView tv_enter;
	private ImageButton iv_backspace;
	private EditText ed_sercon;
	private RelativeLayout serson;
	private Button cb_all;
	private Button cb_canle;
	private ImageView iv_sercon;
	private TextView tv_canel;
	private RelativeLayout choses_all;
	private Button id_bt_canel;
	private Intent _intent;
	private ArrayList<String[]> _code;
	private ArrayList<String[]> _codeTemp;
	public Thread thread;
	public Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classmeta, container,
				false);
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		_intent = getActivity().getIntent();
		_code = (ArrayList<String[]>) _intent.getSerializableExtra("arrayList");
		_codeTemp = (ArrayList<String[]>) _intent
				.getSerializableExtra("arrayListTemp");
		// Starting the load before the views are found still works: the handler runs on the main
		// thread, so the reply is handled only after onCreateView returns and mListView is set.
		classmate(syncOperateDataHandler);
		setTimeOut();
		mListView = (ListView) view.findViewById(R.id.department_listview);
		tv_enter = (TextView) view.findViewById(R.id.tv_enter);
		choses_all = (RelativeLayout) view.findViewById(R.id.id_choses);
		serson = (RelativeLayout) view.findViewById(R.id.id_serconch);
		tv_canel = (TextView) serson.findViewById(R.id.tv_canel);
		iv_backspace = (ImageButton) serson.findViewById(R.id.iv_backspace);
		ed_sercon = (EditText) serson.findViewById(R.id.ed_sercon);
		iv_sercon = (ImageView) choses_all.findViewById(R.id.iv_sercon);
		cb_all = (Button) choses_all.findViewById(R.id.id_all);
		cb_canle = (Button) choses_all.findViewById(R.id.id_noall);
		id_bt_canel = (Button) choses_all.findViewById(R.id.id_bt_canel);
		setlistens();
		return view;
	}

	public void setlistens() {
		tv_enter.setOnClickListener(this);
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
		case R.id.tv_enter:
			ArrayList<String[]> st = ClassMateSortAdapter.getChecked();
			if (st.size() == 0) {
				Toast.makeText(getActivity(), "请选择您要发送的班级!",
						Toast.LENGTH_LONG).show();
			} else {
				// Field 1 of each checked row goes into strName and field 0 into strCode, each
				// followed by ";"; e.g. rows {"7","A"} and {"9","B"} give strName "A;B;" and
				// strCode "7;9;".
				for (int i = 0; i < st.size(); i++) {
					strName = strName + st.get(i)[1].toString() + ";";
					strCode = strCode + st.get(i)[0].toString() + ";";
				}
				// The new screen gets the joined strings and the checked rows as arrayList; this
				// activity and the instances returned by ChosesMessageObject.getInstance() and
				// SmsInFoActivity.getInstance() are finished only after it is started.
				Intent i = new Intent(getActivity(), SmsInFoActivity.class);
				i.putExtra("strName", strName);
				i.putExtra("strCode", strCode);
				i.putExtra("arrayList", st);
				startActivity(i);
				getActivity().finish();
				ChosesMessageObject.getInstance().finish();
				SmsInFoActivity.getInstance().finish();
			}
			break;
		case R.id.iv_backspace:
			// Clearing the text fires onTextChanged with an empty string, which resets the filter
			// and hides this button.
			ed_sercon.getText().clear();
			hideSoftKeyboard();
			break;
		case R.id.id_all:
			// Marks every index from 0 to blogList.size() - 1 and sets checkNum to that size
			// outright rather than counting.
			for (int j = 0; j < blogList.size(); j++) {
				ClassMateSortAdapter.getIsSelected().put(j, true);
			}
			ClassMateSortAdapter.checkNum = blogList.size();
			dataChanged();
			break;
		case R.id.id_noall:
			for (int j = 0; j < blogList.size(); j++) {
				// Inverts each row and moves checkNum by one per row; e.g. three rows marked true,
				// false, false with checkNum 1 end false, true, true with checkNum 2. The get
				// calls expect an entry for every index.
				if (ClassMateSortAdapter.getIsSelected().get(j)) {
					ClassMateSortAdapter.getIsSelected().put(j, false);
					ClassMateSortAdapter.checkNum--;
				} else {
					ClassMateSortAdapter.getIsSelected().put(j, true);
					ClassMateSortAdapter.checkNum++;
				}
			}
			dataChanged();
			break;
		case R.id.id_bt_canel:
			// Only rows marked true are reset, and checkNum falls by one for each, so it drops by
			// the number that were checked.
			for (int k = 0; k < blogList.size(); k++) {
				if (ClassMateSortAdapter.getIsSelected().get(k)) {
					ClassMateSortAdapter.getIsSelected().put(k, false);
					ClassMateSortAdapter.checkNum--;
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

	/**
	 * Redraws the list after the static selection map changes; does nothing before the adapter
	 * exists.
	 */
	public void dataChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void hideSoftKeyboard() {
		// Skips the call when the window already asks for the keyboard hidden, and when no view
		// has focus there is no window token to pass.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(
						getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void filter(CharSequence str) {
		if (adapter != null)
			adapter.getFilter().filter(str);
	}

	/**
	 * The class list comes from the login info, not the network. An empty list is posted as 2,
	 * which the default case takes: the timer is cancelled and no timeout toast is shown.
	 */
	public void classmate(final Handler handler) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If get_ClassList returns null, size() throws, the catch posts nothing, and
					// only the timeout closes the dialog.
					ArrayList<String[]> xml = lm.get_ClassList();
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

	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				timer.cancel();
				dialog.dismiss();
				// A copy: the search filters the adapter's rows in place, and these are the login's.
				blogList = new ArrayList<String[]>((ArrayList<String[]>) msg.obj);
				adapter = new ClassMateSortAdapter(getActivity(), blogList, 1,
						getActivity());
				mListView.setAdapter(adapter);
				break;
			default:
				timer.cancel();
				dialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts TIME_OUT after TIME_LIMIT (10 000 ms) unless a reply cancels it first.
	 */
	private void setTimeOut() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Keeps the TIME_OUT message from reaching the handler, which touches the dialog and
		// activity, after the view is gone.
		if (timer != null)
			timer.cancel();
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
		// The backspace button shows only while there is text, e.g. typing "a" shows it and
		// deleting back to empty hides it.
		if (s.length() > 0) {
			iv_backspace.setVisibility(View.VISIBLE);
		} else {
			iv_backspace.setVisibility(View.GONE);
		}
	}
}
