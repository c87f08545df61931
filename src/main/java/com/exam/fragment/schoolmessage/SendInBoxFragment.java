/*
 * Loads the user's sent messages page by page into a list. onCreateView starts the first load and
 * a 10-second timeout. sendinboxMSN calls the GetSMSXWOutBox_D SOAP method on a worker and posts
 * the rows to syncOperateDataHandler on the main thread, which appends them, rebuilds the adapter
 * and stops the timer. MaxDateNum carries the number of rows already shown into the next request,
 * and lastVisibleIndex, kept by onScroll, decides when an idle scroll at the bottom fetches
 * another page. Tapping a row opens its detail screen by the row's first field.
 */
package com.exam.fragment.schoolmessage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.exam.adapter.SortAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.XWOutBoxListViewItemActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 已发送的Fragment
 */
public class SendInBoxFragment extends Fragment implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	public static final int SUCCESS = 1;
	public static final int TIME_OUT = 0;
	public static final int TIME_LIMIT = 10 * 1000;
	/**
	 * Sent as the num parameter and set to the adapter's row count after each page, so if the
	 * first reply brings 10 rows the next request sends "10".
	 */
	public int MaxDateNum = 0;
	private Intent _intent;
	private SortAdapter adapter;
	private String Type;
	private String _sendType;
	private ArrayList<String[]> classList = new ArrayList<String[]>();
	private ArrayList<String[]> xml = new ArrayList<String[]>();
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private ProgressDialog dialog;
	private LinearLayout id_ease_common_bg;
	private LinearLayout id_ll_ease_common_bg;
	/**
	 * One past the last visible row index, e.g. first visible 12 with 8 visible gives 20.
	 */
	public int lastVisibleIndex;
	public Timer timer;
	public Thread thread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_school_sendinbox,
				container, false);
		id_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ll_ease_common_bg);
		mListView = (ListView) view.findViewById(R.id.oo_listview);
		_intent = getActivity().getIntent();
		Type = _intent.getStringExtra("Type");
		_sendType = _intent.getStringExtra("sendType");
		sendinboxMSN(syncOperateDataHandler);
		setTimeOut();
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 return to TeacherActivity and every other role goes to
			// ParentsActivity; both branches finish the current activity.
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
		default:
			break;
		}
	}

	/**
	 * The dialog is shown on the calling thread and the SOAP call runs on a worker. An empty
	 * result is posted as 2, which the default branch takes. If the call throws, nothing is
	 * posted, and only the timer from setTimeOut closes the dialog.
	 */
	public void sendinboxMSN(final Handler handler) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker a Looper so code that needs one while it runs does not throw;
				// loop() is never started here.
				Looper.prepare();
				try {
					String[] parmKey = { "UserCode", "num" };
					String[] parmValue = { lm.get_userCode().toString(),
							String.valueOf(MaxDateNum) };
					Object[] parmClass = { String.class, String.class };
					xml = new AndroidSoap().RpcSoapList("GetSMSXWOutBox_D",
							parmKey, parmClass, parmValue, getActivity());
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
			// Both the worker and the timer can post after the fragment has left its activity, and
			// the toast and adapter below need it.
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what) {
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				// Stops the pending timeout so no timeout toast follows a reply.
				timer.cancel();
				dialog.dismiss();
				classList.addAll((ArrayList<String[]>) msg.obj);
				// A new adapter over the whole list resets the scroll, so setSelection below moves
				// back; e.g. with 20 rows shown and 10 added, lastVisibleIndex 20 puts the first
				// new row at the top.
				adapter = new SortAdapter(getActivity(), classList, 13,
						getActivity());
				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				mListView.setSelection((lastVisibleIndex));
				super.handleMessage(msg);
				break;
			default:
				// Reached for an empty reply (what 2): the dialog closes and the list and
				// MaxDateNum stay as they were, so the next idle scroll at the bottom asks for the
				// same page again.
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * Each call makes a new Timer that posts TIME_OUT after TIME_LIMIT ms; the field keeps only
	 * the latest one, which is the one SUCCESS and onDestroyView cancel.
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
		// 离开界面时取消超时计时
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断滑动的firstVisibleItem+visibleItemCount是否等于adapter的总个数
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& adapter != null && lastVisibleIndex == adapter.getCount()) {
			// The adapter check keeps scrolling before the first page from loading;
			// lastVisibleIndex equal to the row count means the last row is on screen when
			// scrolling stops.
			sendinboxMSN(syncOperateDataHandler);
			setTimeOut();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (!CommonUtils.isNetWorkConnected(getActivity())) {
			Toast.makeText(getActivity(), "当前网络不可用,请检查您的网络!", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// Rows whose first field is "0" open nothing; any other value is passed as bid to the
		// detail screen with the out-box title and bys "out".
		if (!"0".equals(classList.get(position)[0])) {
			Intent _intent = new Intent(getActivity(),
					XWOutBoxListViewItemActivity.class);
			_intent.putExtra("bid", classList.get(position)[0]);
			_intent.putExtra("title", "发件箱");
			_intent.putExtra("bys", "out");
			startActivity(_intent);
		}
	}
}
