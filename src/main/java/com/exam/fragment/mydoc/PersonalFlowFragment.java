/*
 * Lists document-flow records for the logged-in user, filtered by the "DocTypes" extra of the host
 * activity's intent and fetched page by page with the "GetDocProcess_D" SOAP call. flowMSN fetches
 * on a worker thread behind a progress dialog, and setTimeOut arms a 10-second timer.
 * syncOperateDataHandler on the main looper then appends the page to classList, rebuilds the
 * adapter and records the row count in MaxDateNum as the next offset. Stopping a scroll at the
 * bottom loads the next page. Tapping a row opens NewDocActivity with the row's id and its field
 * [1].
 */
package com.exam.fragment.mydoc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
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
import com.exam.communication.ExitApplication;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class PersonalFlowFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private LinearLayout id_ease_common_bg, id_ll_ease_common_bg;
	private Intent _intent;
	// 文件类型
	private String _types;
	// 进度条
	private ProgressDialog dialog;
	// 超时时间
	public static final int TIME_LIMIT = 10 * 1000;
	public Timer timer;
	public static final int TIME_OUT = 0; // 超时标准
	public static final int SUCCESS = 1; // 加载成功
	/**
	 * Offset sent as "obj"; after each page it equals the number of rows in classList, for example
	 * 0, then 10, then 20.
	 */
	public int MaxDateNum = 0; // 当前加载的最大数
	private ArrayList<String[]> xml = new ArrayList<String[]>();// 数据集合
	/**
	 * Accumulates all pages; the adapter and onItemClick both index it by list position, so both
	 * depend on the same row order.
	 */
	private ArrayList<String[]> classList = new ArrayList<String[]>();// 数据集合
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	private ListView mListView;
	private SortAdapter adapter;
	// 正在加载的这一屏的最后视图
	public int lastVisibleIndex;
	public Thread thread;

	// 绑定layout里面的ID， 实现类的onCreateView()来把fragment的layout因子放进activity中。
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_personalflow, container,
				false);

		// On API levels above 9 the main thread's StrictMode policy is replaced with permitAll, so
		// work such as network access on the UI thread is not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// 获取宿主Activity的intent
		_intent = getActivity().getIntent();
		_types = _intent.getStringExtra("DocTypes");

		// Registers the host activity with the ExitApplication singleton each time this view is
		// created.
		ExitApplication.getInstance().addActivity(getActivity());
		id_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ll_ease_common_bg);
		mListView = (ListView) view.findViewById(R.id.newlistview);
		// The first page is requested with offset 0; the timer armed next is cancelled when the
		// handler gets a reply.
		flowMSN(this.syncOperateDataHandler);
		// 设置超时时间
		setTimeOut();
		setListener();
		return view;
	}

	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows whose adapter item is "0" do not open. Otherwise the item is sent as "ID" and field
		// [1] of the row at the same position in classList is sent as "lclx".
		if (!"0".equals(adapter.getItem(position).toString())) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewDocActivity.class);
			intent.putExtra("ID", adapter.getItem(position).toString());
			intent.putExtra("lclx", classList.get(position)[1].toString());
			getActivity().startActivity(intent);
		}
	}

	/* 设置loadmore监听 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 记录当前可见的最后一项位置
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling stops, the adapter exists and the last visible
		// index equals the row count. For example, first visible 3 plus 7 visible equals a count
		// of 10.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& adapter != null && lastVisibleIndex == adapter.getCount()) {
			flowMSN(this.syncOperateDataHandler);
			// 设置超时时间
			setTimeOut();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity and every other role goes to ParentsActivity;
			// both finish the host activity.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) { // 老师登录
				Intent intent = new Intent(getActivity(), TeacherActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else { // 学生登录
				Intent intent = new Intent(getActivity(), ParentsActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 公文流转
	 */
	public void flowMSN(final Handler handler) {
		// A new dialog replaces the field on each load, so the handler dismisses the one belonging
		// to the latest request.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// The four arrays match by index: school code, user code, document type filter
					// and paging offset.
					String[] parmKey = { "schoolCode", "userCode", "Type", "obj" };
					String[] parmValue = { lm.get_schoolCode(), lm.get_userCode(), _types,
							String.valueOf(MaxDateNum) };
					Object[] parmClass = { String.class, String.class,
							String.class, String.class };
					xml = new AndroidSoap().RpcSoapList("GetDocProcess_D",
							parmKey, parmClass, parmValue, getActivity());
					// An empty page uses what 2: the default branch cancels the timer and closes
					// the dialog, with no timeout Toast.
					if (xml.size() == 0) {
						Message msg = PersonalFlowFragment.this.syncOperateDataHandler
								.obtainMessage();
						msg.obj = xml;
						msg.what = 2;
						PersonalFlowFragment.this.syncOperateDataHandler
								.sendMessage(msg);
					} else {
						Message msg = PersonalFlowFragment.this.syncOperateDataHandler
								.obtainMessage();
						msg.obj = xml;
						msg.what = SUCCESS;
						PersonalFlowFragment.this.syncOperateDataHandler
								.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Runs on the main looper, so replies from the worker thread and the timer thread update views
	 * on the UI thread. what is 1 for a page, 0 for a timeout and 2 for an empty page.
	 */
	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {
		@SuppressLint("HandlerLeak")
		public void handleMessage(final Message msg) {
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what) {
			case SUCCESS:
				// The timer is cancelled first, so a reply received in time does not also produce
				// the timeout toast.
				timer.cancel();
				dialog.dismiss();
				classList.addAll((ArrayList<String[]>) msg.obj);
				// The adapter is recreated over the full classList on every page instead of being
				// updated in place.
				adapter = new SortAdapter(
						getActivity(), classList, 7, getActivity());
				// The new total row count becomes the offset for the next page.
				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				// setAdapter resets the scroll, so the last visible position recorded by onScroll
				// is restored.
				mListView.setSelection(lastVisibleIndex);
				super.handleMessage(msg);
				break;
			// The timer has already fired its one task, so it is not cancelled here. A reply that
			// arrives later is still handled by SUCCESS.
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				// Reached for the empty-page message (what 2): it stops the timer and closes the
				// dialog without a toast.
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 离开界面时取消超时计时
		if (timer != null) {
			timer.cancel();
		}
	}

	// 设置联网超时事件
	private void setTimeOut() {
		// Each call replaces the timer field with a new Timer whose single task posts TIME_OUT
		// after 10000 ms.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				PersonalFlowFragment.this.syncOperateDataHandler
						.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}
}
