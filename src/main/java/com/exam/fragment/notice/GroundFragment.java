/*
 * Shows a teacher's group list and returns the groups picked from it to the calling activity.
 * onCreateView reads GroupType from the activity's intent, shows a progress dialog and starts a
 * worker thread that calls the GetGroupList SOAP method, while a one-shot timer races it. Both
 * post to syncOperateDataHandler on the main thread, which dismisses the dialog and, for a
 * non-empty reply on a visible page, builds a ClassMateSortAdapter over the rows. Selection lives
 * in ClassMateSortAdapter's static map and checkNum counter: the select-all, invert and clear
 * buttons edit them by row index, and the confirm button reads them through getChecked(). Each
 * change in the search box filters the adapter.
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

// 教师选择分组界面
public class GroundFragment extends Fragment implements View.OnClickListener,
		TextWatcher {
	private ClassMateSortAdapter adapter;// 数据源
	private Intent _intent;
	private String _GroupType = "";
	private ListView mListView;
	/**
	 * TIME_OUT is the 10 s timer's; an empty server reply goes to the handler's default case, which
	 * shows no toast.
	 */
	private static final int SUCCESS = 1;
	private static final int TIME_OUT = 0;
	private static final int TIME_LIMIT = 10000;
	private Timer timer;
	private EditText ed_sercon;
	private ImageButton iv_backspace;
	/**
	 * Starts empty and is replaced only by a successful reply, so the selection buttons loop over
	 * zero rows until then.
	 */
	private ArrayList<String[]> blogList = new ArrayList<String[]>();
	private Button cb_all, cb_canle, id_bt_canel;
	private TextView tv_canel, choses_enter;
	private RelativeLayout choses_all, serson;// 查找布局
	private ImageView iv_sercon; // 查找按钮
	private ProgressDialog dialog;
	private InputMethodManager inputMethodManager; // 手机键盘操作

	/**
	 * Read once when the fragment is constructed; its school and user codes are the first two
	 * GetGroupList arguments.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo(); // 调用本地用户信息

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grounding, container,
				false);

		// 手机键盘操作
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		_intent = getActivity().getIntent();
		_GroupType = _intent.getStringExtra("GroupType");
		// 请求网络，获取数据
		ground(syncOperateDataHandler);
		// Started after ground() has assigned and shown the dialog, so TIME_OUT always finds a
		// dialog to dismiss.
		setTimeOut();
		mListView = (ListView) view.findViewById(R.id.personalfragment_listview);
		choses_enter = (TextView) view.findViewById(R.id.choses_enter);
		choses_all = (RelativeLayout) view.findViewById(R.id.id_choses);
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

	public void ground(final Handler handler) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				// Any exception from the call is swallowed and posts nothing, leaving the dialog
				// up until the timer's TIME_OUT dismisses it and shows the timeout toast.
				try {
					String[] parmKey = { "SchoolCode", "UserCode", "GroupType" };
					String[] parmValue = { lm.get_schoolCode(),
							lm.get_userCode(), _GroupType };
					Object[] parmClass = { String.class, String.class,
							String.class };
					ArrayList<String[]> xml = new AndroidSoap().RpcSoapList(
							"GetGroupList", parmKey, parmClass, parmValue,
							getActivity());
					// An empty list is sent as 2, which the default case takes: it cancels the
					// timer.
					if (xml.size() == 0) {
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = 2;
						syncOperateDataHandler.sendMessage(msg);// 将获取的list对象传递回主线程显示
					} else {
						Message msg = syncOperateDataHandler.obtainMessage();
						msg.obj = xml;
						msg.what = SUCCESS;
						syncOperateDataHandler.sendMessage(msg);// 将获取的list对象传递回主线程显示

					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Posts TIME_OUT once after TIME_LIMIT unless a reply cancels the timer first.
	 */
	private void setTimeOut() {
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		};
		// Fires once; cancel() in the handler or in onDestroyView stops it if it has not yet run.
		timer.schedule(task, TIME_LIMIT);
	}

	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// 处理UI
			switch (msg.what) {
			// The timer is not cancelled here because it is one-shot and has already run.
			case TIME_OUT: {
				// 解析超时的处理
				dialog.dismiss();
				Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case SUCCESS: {
				// 解析完成
				timer.cancel();
				dialog.dismiss();
				// Kept even when the page is hidden, so setUserVisibleHint can build the adapter
				// from it later.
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
			default: {
				timer.cancel();
				dialog.dismiss();
				break;
			}
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a pending TIME_OUT from reaching the handler after the view is gone.
		if (timer != null)
			timer.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backspace:
			// Clearing fires onTextChanged with empty text, which resets the filter and hides this
			// button.
			ed_sercon.getText().clear();
			hideSoftKeyboard();
			break;
		case R.id.choses_enter:
			String strName = "";
			String strCode = "";
			// Rows come from the adapter's shared selection, not from blogList directly.
			ArrayList<String[]> st = ClassMateSortAdapter.getChecked();
			if (st.size() == 0) {
				Toast.makeText(getActivity(), "请选择您要发送的分组信息!",
						Toast.LENGTH_SHORT).show();
			} else {
				// Each row gives index 0 as the code and index 2 as the name, each followed by
				// ';': rows {"G1", x, "Math"} and {"G2", x, "Art"} give strName "Math;Art;" and
				// strCode "G1;G2;".
				for (int i = 0; i < st.size(); i++) {
					strName += st.get(i)[2].toString() + ";";
					strCode += st.get(i)[0].toString() + ";";
				}
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("strName", strName);
				b.putString("strCode", strCode);
				b.putSerializable("arrayList", st);
				// 把所选的分组信息返回给调用的Activity
				i.putExtras(b);
				// Result code 1 and the keys strName, strCode and arrayList are the ones
				// ParentFragment.onActivityResult reads.
				getActivity().setResult(1, i);
				getActivity().finish();
			}
			break;
		case R.id.id_all:
			for (int i = 0; i < blogList.size(); i++) {
				ClassMateSortAdapter.getIsSelected().put(i, true);
			}
			// Set outright rather than counted, since every row is now selected.
			ClassMateSortAdapter.checkNum = blogList.size();
			dataChanged();
			break;
		case R.id.id_noall:
			// Inverts each row and moves checkNum by one per row, so with 5 rows and 2 selected
			// the count ends at 3.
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
			// Only selected rows are touched, so checkNum drops by exactly the number cleared.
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

	// 数据有改动的时候同步
	public void dataChanged() {
		// 通知listView刷新
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	// 隐藏输入法
	public void hideSoftKeyboard() {
		// Hides only when the window's soft input mode isn't SOFT_INPUT_STATE_HIDDEN and some view
		// holds focus, since the window token comes from that view.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 查询
	public void filter(CharSequence str) {
		// Before the first successful load there is no adapter, so typed text filters nothing.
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
		// Runs on every keystroke, with the whole current text as the filter string.
		filter(s); // 通过输入框信息根据字符串筛选资料
		if (s.length() > 0) {
			iv_backspace.setVisibility(View.VISIBLE);
		} else {
			iv_backspace.setVisibility(View.GONE);
		}
	}
}
