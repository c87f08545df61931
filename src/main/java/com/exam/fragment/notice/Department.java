/*
 * Loads the department list for the logged-in user's school over SOAP on a worker thread, behind a
 * progress dialog and a 10-second timeout. The reply and the timeout both land on a main-looper
 * handler, which dismisses the dialog and, if the page is showing, binds the rows to a
 * ClassMateSortAdapter. Selection state is kept in the adapter's static members, and the
 * select-all, invert and clear buttons change it directly before refreshing the list. A search bar
 * takes the place of the selection bar and filters the adapter as the text changes. Confirming
 * joins the chosen codes and names into strings and returns them to the host activity with result
 * code 1.
 */
package com.exam.fragment.notice;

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

public class Department extends Fragment implements View.OnClickListener, TextWatcher {

	private ListView mListView;
	private ClassMateSortAdapter adapter;
	public static int lastVisibleIndex;
	/**
	 * Rows from the last SUCCESS reply, where column 0 holds the code and column 2 the name. It
	 * starts empty, so the selection loops run zero times before data arrives.
	 */
	private ArrayList<String[]> blogList = new ArrayList<String[]>();
	private RelativeLayout choses_all, serson;
	private TextView tv_canel;
	private EditText ed_sercon;
	/**
	 * Fetched in onCreateView and used only by hideSoftKeyboard.
	 */
	private InputMethodManager inputMethodManager;
	private ImageView iv_sercon;
	private Button cb_all, cb_canle, id_bt_canel;
	private TextView choses_enter;
	private ImageButton iv_backspace;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_depart, container,
				false);
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The reply is handled on the main thread, and onCreateView also runs there, so no reply
		// can be handled before this method returns. That means mListView and timer are already
		// set when the handler first reads them.
		department(syncOperateDataHandler);
		// This arms a one-shot TIME_OUT message after TIME_LIMIT ms (10000 ms = 10 s). A reply
		// cancels it.
		setTimeOut();

		mListView = (ListView) view.findViewById(R.id.department_listview);
		choses_all = (RelativeLayout) view.findViewById(R.id.id_choses);
		serson = (RelativeLayout) view.findViewById(R.id.id_serconch);
		tv_canel = (TextView) serson.findViewById(R.id.tv_canel);
		iv_backspace = (ImageButton) serson.findViewById(R.id.iv_backspace);
		ed_sercon = (EditText) serson.findViewById(R.id.ed_sercon);
		iv_sercon = (ImageView) choses_all.findViewById(R.id.iv_sercon);
		cb_all = (Button) choses_all.findViewById(R.id.id_all);
		cb_canle = (Button) choses_all.findViewById(R.id.id_noall);
		id_bt_canel = (Button) choses_all.findViewById(R.id.id_bt_canel);
		choses_enter = (TextView) view.findViewById(R.id.choses_enter);
		// Must run after every findViewById above, since it dereferences each view.
		setListenter();
		return view;
	}

	/**
	 * 设置监听
	 */
	public void setListenter() {

		choses_enter.setOnClickListener(this);
		iv_sercon.setOnClickListener(this);
		tv_canel.setOnClickListener(this);
		cb_all.setOnClickListener(this);
		cb_canle.setOnClickListener(this);
		id_bt_canel.setOnClickListener(this);
		iv_backspace.setOnClickListener(this);
		ed_sercon.addTextChangedListener(this);
	}

	/**
	 * 部门
	 * 
	 * @param handler
	 */
	ProgressDialog dialog;
	/**
	 * Read once, when the fragment instance is created; department() takes the school code from
	 * it.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	/**
	 * Runs the SOAP call on a background thread and posts the reply to the main-thread handler. A
	 * non-empty list is sent as 1 (SUCCESS). An empty list is sent as 2, which the default case
	 * takes: the timer is cancelled and no timeout toast is shown. An exception posts nothing, so
	 * only the timer message dismisses the dialog.
	 */
	public void department(final Handler handler) {

		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				// Gives the worker thread its own Looper; loop() is never called on it.
				Looper.prepare();
				try {
					String[] parmKey = new String[] { "SchoolCode" };
					String[] parmValue = new String[] { lm.get_schoolCode() };
					Object[] parmClass = new Object[] { String.class };
					// The three arrays are parallel: index i of the key, class and value arrays
					// describe one SOAP parameter.
					ArrayList<String[]> xml =  new AndroidSoap().RpcSoapList("GetDepartmentList", parmKey, parmClass, parmValue, getActivity());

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
				} catch (Exception ex) {
				}
			}
		});
		thread.start();
	}

	// 线程管理类和定时器Timer：
	private Timer timer;

	/**
	 * Message codes for syncOperateDataHandler; the empty-list code 2 has no constant and is
	 * handled by the default case.
	 */
	public static final int SUCCESS = 1;
	public static final int TIME_OUT = 0;
	public static final int TIME_LIMIT = 10000;

	/**
	 * Bound to the main looper, so the UI work below runs on the UI thread whether the worker or
	 * the Timer thread sent the message.
	 */
	private final Handler syncOperateDataHandler = new Handler(Looper
			.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS: {
				timer.cancel();
				dialog.dismiss();
				// Replaces the previous rows rather than appending, so the selection buttons loop
				// over this reply's size.
				blogList = (ArrayList<String[]>) msg.obj;
				// a page loaded out of sight leaves the adapter's shared statics to the page shown
				if (getUserVisibleHint()) {
					adapter = new ClassMateSortAdapter(getActivity(), blogList, 1,
							getActivity());
					mListView.setAdapter(adapter);
				}
				super.handleMessage(msg);

				break;
			}
			// The timer's task has already run, so there is nothing to cancel. A reply that
			// arrives later still reaches SUCCESS and fills the list.
			case TIME_OUT: {
				dialog.dismiss();
			    Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				timer.cancel();
				dialog.dismiss();
			}
		}
	};

	public static int MaxDateNum = 0;

	private void setTimeOut() {
		// A fresh Timer with a single task; its thread posts TIME_OUT to the same handler the
		// worker uses.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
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
		// Stops a pending TIME_OUT from being posted after the view is gone.
		if (timer != null)
			timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_backspace:
			// Clearing the text fires onTextChanged with an empty string, which resets the filter
			// and hides this button.
			ed_sercon.getText().clear();
			hideSoftKeyboard();
			break;
		case R.id.choses_enter:
			String strName = "";
			String strCode = "";
			// Rows currently marked in the adapter's static selection state.
			ArrayList<String[]> al = ClassMateSortAdapter.getChecked();
			 if (al.size()==0) {
			 Toast.makeText(getActivity(), "请选择您要发送的部门!",
			 Toast.LENGTH_LONG).show();
			} else {
				// Codes come from column 0 and names from column 2, each followed by ';'. For
				// example, codes "A1" and "B2" give "A1;B2;". The full rows are also passed as
				// "arrayList".
				for (int i = 0; i < al.size(); i++) {
					strName += al.get(i)[2].toString() + ";";
					strCode += al.get(i)[0].toString() + ";";
				}
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("strName", strName);
				b.putString("strCode", strCode);
				b.putSerializable("arrayList", al);
				i.putExtras(b);
				// Result code 1 with these extras reaches the activity that started the host;
				// finish() then returns to it.
				getActivity().setResult(1, i);
				getActivity().finish();
			}

			break;
		case R.id.id_all:
			// Every index is marked, so the count is set straight to the row count instead of
			// being incremented.
			for (int i = 0; i < blogList.size(); i++) {
				ClassMateSortAdapter.getIsSelected().put(i, true);
			}
			ClassMateSortAdapter.checkNum = blogList.size();
			dataChanged();
			break;
		case R.id.id_noall:
			// Toggles each row and moves checkNum by one per row, so the count stays equal to the
			// marked rows. Example: 3 rows with 1 marked gives 1 - 1 + 1 + 1 = 2. This relies on
			// the map holding an entry for every index below blogList.size().
			for (int i = 0; i < blogList.size(); i++) {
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
		case R.id.id_bt_canel:
			// Only marked rows are decremented, so a count that matched the map ends at 0.
			for (int i = 0; i < blogList.size(); i++) {
				if (ClassMateSortAdapter.getIsSelected().get(i)) {
					ClassMateSortAdapter.getIsSelected().put(i, false);
					ClassMateSortAdapter.checkNum--;
				}
			}
			dataChanged();
			break;
		case R.id.iv_sercon:
			// Swaps the selection bar for the search bar; tv_canel swaps them back.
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

	/**
	 * 刷新单选数据
	 */
	public void dataChanged() {

		// The adapter is null until the first SUCCESS reply; until then there is nothing to refresh.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 隐藏软键盘
	 */

	public void hideSoftKeyboard() {
		// The keyboard is hidden only when the window's soft-input mode is not the hidden state
		// and some view holds focus to supply a window token.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Filtering goes through the adapter's Filter; before the first reply there is no adapter and
	 * the text is ignored.
	 */
	public void filter(CharSequence str) {
		if (adapter != null)
			adapter.getFilter().filter(str);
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
		// Every keystroke refilters, and the backspace button shows only while there is text.
		filter(s);
		if (s.length() > 0) {
			iv_backspace.setVisibility(View.VISIBLE);

		} else
			iv_backspace.setVisibility(View.GONE);
	}

}
