/*
 * Shows a paged list of documents awaiting the user's approval, fetched with the
 * "GetDocCheckList_D" SOAP call. Each load starts passdocMSN on a worker thread behind a progress
 * dialog, and setTimeOut arms a 10-second timer right after it. The result goes to
 * syncOperateDataHandler on the main looper, which cancels the timer, appends the page to outBox
 * and rebuilds the adapter. MaxDateNum, the number of rows already loaded, is sent as the offset
 * of the next page. Stopping a scroll at the bottom of the list loads that next page, and tapping
 * a row opens ShowPassDocActivity.
 */
package com.exam.fragment.mydoc;

import android.annotation.SuppressLint;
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
import com.exam.internet.MessageSN;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PassDocFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private LinearLayout id_ease_common_bg, id_ll_ease_common_bg;
	private Intent _intent;
	// 进度条
	private ProgressDialog dialog;
	// 超时时间
	public static final int TIME_LIMIT = 10 * 1000;
	public Timer timer;
	public static final int TIME_OUT = 0; // 超时标准
	public static final int SUCCESS = 1; // 加载成功
	/**
	 * Sent as the "obj" offset of each request and reset to the adapter count after each page. For
	 * example, it is 0 on the first request, 10 after a page of 10 rows, then 20.
	 */
	public int MaxDateNum = 0; // 当前加载的最大数
	// 讲数据添加到集合
	private ArrayList<String[]> outBox = new ArrayList<String[]>();
	/**
	 * Holds only the most recent page, replaced by each request.
	 */
	private ArrayList<String[]> xml = new ArrayList<String[]>();// 数据集合
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	private ListView mListView;
	private SortAdapter adapter;
	// 正在加载的这一屏的最后视图
	public int lastVisibleIndex;
	public Thread thread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_passdoc, container,
				false);

		id_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ll_ease_common_bg);
		mListView = (ListView) view.findViewById(R.id.shenhe_listview);
		_intent = getActivity().getIntent();
		// The first load sends offset 0; the timer armed next is cancelled by the handler when a
		// reply arrives.
		passdocMSN(this.syncOperateDataHandler);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			getActivity().finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 open TeacherActivity, any other role opens ParentsActivity; both paths
			// finish the host activity.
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
	 * 我的审批
	 */
	public void passdocMSN(final Handler handler) {
		// Each call replaces the dialog field, so the handler dismisses the dialog of the most
		// recent load.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each load runs on a new thread, so Looper.prepare is called once per thread and
				// cannot throw for a second call.
				Looper.prepare();
				try {
					String[] parmKey = { "userCode", "obj" };
					// Keys, classes and values are matched by index: userCode goes first, then the
					// paging offset as "obj".
					String[] parmValue = { lm.get_userCode(),
							String.valueOf(MaxDateNum) };
					Object[] parmClass = { String.class, String.class };
					xml = new AndroidSoap().RpcSoapList("GetDocCheckList_D",
							parmKey, parmClass, parmValue, getActivity());
					// An empty page is sent with what 2, so the handler's default branch cancels
					// the timer and closes the dialog without the timeout toast.
					if (xml.size() == 0) {
						Message msg = PassDocFragment.this.syncOperateDataHandler
								.obtainMessage();
						msg.obj = xml;
						msg.what = 2;
						PassDocFragment.this.syncOperateDataHandler
								.sendMessage(msg);
					} else {
						Message msg = PassDocFragment.this.syncOperateDataHandler
								.obtainMessage();
						msg.obj = xml;
						msg.what = SUCCESS;
						PassDocFragment.this.syncOperateDataHandler
								.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Bound to the main looper, so the worker thread and the timer thread can both post here and
	 * the list is touched only on the UI thread. what is 1 for a page, 0 for a timeout and 2 for
	 * an empty page.
	 */
	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {
		@SuppressLint("HandlerLeak")
		public void handleMessage(final Message msg) {
			if (getActivity() == null) return; // 已离开界面
			switch (msg.what) {
			case SUCCESS:
				// The timer is cancelled before anything else, so a reply that arrives in time
				// gets no timeout toast.
				timer.cancel();
				dialog.dismiss();
				// 加载后的数据
				outBox.addAll((ArrayList<String[]>) msg.obj);
				// The adapter is recreated over the whole outBox on each page rather than updated
				// in place.
				adapter = new SortAdapter(getActivity(),
						outBox, 8, getActivity());
				// The total row count becomes the offset for the next request.
				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				// setAdapter scrolls the list back to the top, so the position recorded by
				// onScroll is restored.
				mListView.setSelection(lastVisibleIndex);
				super.handleMessage(msg);
				break;
			// The timer is not cancelled here because its single task has just run. A reply that
			// arrives later is still handled by SUCCESS.
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				//取消定时器
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}
	};

	// 设置联网超时事件
	private void setTimeOut() {
		// Each call creates a new Timer and replaces the field. Its one task posts TIME_OUT once,
		// after TIME_LIMIT (10000 ms).
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				PassDocFragment.this.syncOperateDataHandler
						.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 离开界面时取消超时计时，关闭进度框
		if (timer != null) {
			timer.cancel();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/* 设置loadmore监听 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 记录当前可见的最后一项位置
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * The next page loads only when scrolling stops, at least one page has built the adapter, and
	 * the bottom is visible. For example, with 20 rows, first visible 14 and 6 visible, 14 + 6 =
	 * 20 matches the count.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& adapter != null && lastVisibleIndex == adapter.getCount()) {
			passdocMSN(this.syncOperateDataHandler);
			// 设置超时时间
			setTimeOut();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Rows whose id is "0" do not open; other rows open the detail screen with "doty" set to
		// "my" and the row's id as "doid".
		if (!"0".equals(outBox.get(position)[0])) {
			Intent _intent = new Intent(getActivity(), ShowPassDocActivity.class);
			_intent.putExtra("doty", "my");
			_intent.putExtra("doid", outBox.get(position)[0]);
			getActivity().startActivity(_intent);
		}
	}
}
