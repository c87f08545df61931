/*
 * Loads an address-book list from a SOAP call and shows it with a live text filter. onCreateView
 * wires the header, the clear button and the search box. It then starts the request on a worker
 * thread behind a progress dialog, and starts a 10-second timer. Both the worker and the timer
 * post to syncOperateDataHandler on the main looper. That handler either fills the list from the
 * result, shows a timeout toast, or just closes the dialog. Typing in the search box feeds the
 * adapter's filter once the adapter exists.
 */
package com.exam.fragment.addresslist;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.exam.adapter.TeacherAddreasAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TeacherFragment extends Fragment implements OnClickListener,TextWatcher {

	public static final int TIME_LIMIT = 10000;// 10s
	public static final int SUCCESS = 1;
	public static final int TIME_OUT = 0;
	/**
	 * Sent as the "obj" request parameter. It is 0 on the first request and is then set to the
	 * number of rows the adapter holds after a successful load.
	 */
	public int MaxDateNum = 0;
	/**
	 * Defaults to 0; after each load the list is scrolled to this position.
	 */
	public int lastVisibleIndex;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private ArrayList<String[]> xml = new ArrayList<String[]>();
	/**
	 * Grows with every successful result, because the handler appends to it rather than replacing
	 * it.
	 */
	private ArrayList<String[]> classList = new ArrayList<String[]>();
	private TeacherAddreasAdapter adapter;
	private LinearLayout id_ease_common_bg;
	private LinearLayout id_ll_ease_common_bg;
	private ListView mListView;
	private ProgressDialog dialog;
	private Intent _intent;
	private String Type;
	public Thread thread;
	public Timer timer;
	private InputMethodManager inputMethodManager;
	private EditText ed_sercon;// 搜索框
	private ImageButton iv_backspace;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_parendandteacher,
				container, false);
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		_intent = getActivity().getIntent();
		Type = _intent.getStringExtra("all");
		id_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ll_ease_common_bg);

		mListView = (ListView) view.findViewById(R.id.addres_listview);
		ed_sercon = (EditText) view.findViewById(R.id.ed_sercon);

		iv_backspace = (ImageButton) view.findViewById(R.id.iv_backspace);

		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		iv_backspace.setOnClickListener(this);
		ed_sercon.addTextChangedListener(this);

		// The timer is created after the request starts, but the handler runs on this same main
		// thread. No message is handled until onCreateView returns, so timer is already set by
		// then.
		teacherfragment(syncOperateDataHandler);
		setTimeOut();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(getActivity(), TeacherActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else {
				Intent intent = new Intent(getActivity(), ParentsActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			break;
		case R.id.iv_backspace:
			ed_sercon.getText().clear();
			hideSoftKeyboard();
			break;
		default:
			break;
		}
	}

	public void hideSoftKeyboard() {
		// Skips hiding when the window is set to keep the keyboard hidden. When no view has focus
		// there is no window token to pass.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void filter(CharSequence str) {
		// the adapter only exists once the list has been loaded
		if (adapter != null) {
			adapter.getFilter().filter(str);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		filter(s);
		// The clear button shows only while the box has text. Clicking it empties the box, which
		// fires this callback again and hides the button.
		if (s.length() > 0) {
			iv_backspace.setVisibility(View.VISIBLE);
		} else {
			iv_backspace.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void teacherfragment(final Handler syncOperateDataHandler) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker thread a looper. The handler it posts to is bound to the main
				// looper, so results are handled on the UI thread.
				Looper.prepare();
				try {

					String[] parmKey = { "Type", "UserRole", "ClassCode", "obj" };
					// Values line up with parmKey by index: the user code is sent under the
					// "ClassCode" key, and MaxDateNum is sent as text.
					String[] parmValue = { "all",
							lm.get_userRole().toString(),
							lm.get_userCode().toString(),
							String.valueOf(MaxDateNum) };
					Object[] parmClass = { String.class, String.class,
							String.class, String.class };
					xml = new AndroidSoap().RpcSoapList("GetAddressBookDetail_D", parmKey,
							parmClass, parmValue, getActivity());
					// what 2 goes to the default branch: an empty result cancels the timer and
					// closes the dialog, with no timeout toast.
					if (xml.size() == 0) {
						Message msg = syncOperateDataHandler
								.obtainMessage();
						msg.obj = xml;
						msg.what = 2;
						syncOperateDataHandler
								.sendMessage(msg);
					} else {
						Message msg = syncOperateDataHandler
								.obtainMessage();
						msg.obj = xml;
						msg.what = SUCCESS;
						syncOperateDataHandler
								.sendMessage(msg);
					}

				} catch (Exception e) {
				}
			}
		}).start();
	}

	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what) {
			case SUCCESS:

				// Cancelling first stops a later timeout toast. If the timeout has already fired,
				// the dialog is already closed, but the result still fills the list here.
				timer.cancel();
				dialog.dismiss();
				classList.addAll((ArrayList<String[]>) msg.obj);
				adapter = new TeacherAddreasAdapter(getActivity(),
						classList, 1, getActivity());
				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				mListView.setSelection(lastVisibleIndex);
				super.handleMessage(msg);
				break;
			case TeacherFragment.TIME_OUT:
				// The timer is not cancelled here because a TimerTask scheduled with a single
				// delay runs only once.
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

	private void setTimeOut() {
		timer = new Timer();
		// Fires once after TIME_LIMIT milliseconds (10000, i.e. 10 s) on the timer's own thread,
		// so it posts to the handler instead of touching views.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TeacherFragment.TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TeacherFragment.TIME_LIMIT);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 离开界面时取消超时计时
		if (timer != null) {
			timer.cancel();
		}
	}
}
