/*
 * Shows a school's notice list page by page. Each request sends the school code and the current
 * row count to GetGGList_D on a worker thread, while a 10-second timer posts a timeout. A
 * main-looper handler appends each page to classList, rebuilds a SortAdapter, stores its count as
 * the next offset and scrolls back to lastVisibleIndex. When scrolling comes to rest with the last
 * row on screen, the next request starts. Tapping a row opens its details, and two header areas
 * either close the activity or open the teacher or parent home according to the user's role.
 */
package com.exam.fragment.notice;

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
import com.exam.communication.ExitApplication;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.DepartmentDetailsActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DepartmentFragment extends Fragment implements
		AbsListView.OnScrollListener {

	/**
	 * One past the last visible position, set by onScroll; it equals the row count when the last
	 * row is on screen.
	 */
	public  int lastVisibleIndex;
	private ListView mListView;
	private ArrayList<String[]> classList = new ArrayList<String[]>();
	private LinearLayout id_ease_common_bg, id_ll_ease_common_bg;
	private SortAdapter adapter;
	private ArrayList<String[]> xml = new ArrayList<String[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_department, container,
				false);
		ExitApplication.getInstance().addActivity(getActivity());
		id_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) view
				.findViewById(R.id.id_ll_ease_common_bg);
		mListView = (ListView) view.findViewById(R.id.aa_listview);
		// 加载数据
		department(syncOperateDataHandler);
		setTimeOut();
		// 事件
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Rows whose item string is "0" open nothing; any other value is passed as "ID".
				if (!"0".equals(adapter.getItem(position).toString())) {
					Intent intent = new Intent();
					intent.putExtra("ID", adapter.getItem(position).toString());
					intent.setClass(getActivity(),
							DepartmentDetailsActivity.class);
					startActivity(intent);
				}

			}
		});
		id_ease_common_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();

			}
		});

		id_ll_ease_common_bg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/* 判断是老师还是家长登陆 */
				if (lm.get_userRole() == 2 | lm.get_userRole() == 1) {
					Intent intent = new Intent(getActivity(),
							TeacherActivity.class);
					startActivity(intent);
					getActivity().finish();
				} else {
					Intent intent = new Intent(getActivity(),
							ParentsActivity.class);
					startActivity(intent);
					getActivity().finish();
				}

			}
		});
		return view;
	}

	public ProgressDialog dialog;
	/** The MaxDate num. */
	public int MaxDateNum = 0;

	public void department(final Handler handler) {

		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				try {
					String[] parmKey = new String[] { "SchoolCode", "obj" };
					String[] parmValue = new String[] {
							lm.get_schoolCode().toString(),
							String.valueOf(MaxDateNum) };
					Object[] parmClass = new Object[] { String.class,
							String.class };
					xml = new AndroidSoap().RpcSoapList("GetGGList_D",
							parmKey, parmClass, parmValue,
							getActivity());

					// An empty page is posted as TIME_OUT, so reaching the end of the list shows
					// the timeout toast; that branch leaves the timer running.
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
				} catch (Exception ex) {
				}
			}
		});
		thread.start();
	}

	// 线程管理类和定时器Timer：
	private Timer timer;

	public final Handler syncOperateDataHandler = new Handler(Looper
			.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS: {
				// 在这里更新UI和其他业务。
				timer.cancel();
				dialog.dismiss();
				// Pages accumulate, and the adapter is rebuilt over the whole list. Example: 20
				// rows and then 20 more set MaxDateNum to 20 and then 40.
				classList.addAll((ArrayList<String[]>) msg.obj);
				/* 新建适配器 */
				adapter = new SortAdapter(getActivity(), classList, 4,
						getActivity());

				MaxDateNum = adapter.getCount();
				mListView.setAdapter(adapter);
				// A new adapter starts at the top, so this returns to where the user had scrolled.
				mListView.setSelection(lastVisibleIndex);
				break;
			}
			case TIME_OUT: {
				// Thread.interrupted() only reads and clears the interrupt flag of the main thread
				// running this handler.
				Thread.interrupted();
				dialog.dismiss();
				Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				Thread.interrupted();
				timer.cancel();
				dialog.dismiss();
			}
			super.handleMessage(msg);

		}
	};

	public static final int SUCCESS = 1;
	public static final int TIME_OUT = 0;
	public static final int TIME_LIMIT = 10000; // 10s没反应就算超时

	// 开启定时器
	private void setTimeOut() {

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

	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	// 滚动到底
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// Loads the next page only when scrolling has stopped with the last row visible.
			// Example: first row 12 and 8 visible gives 20, which triggers a load when there are
			// 20 rows.
			if (lastVisibleIndex == adapter.getCount()) {
				department(syncOperateDataHandler);
				// Each page request gets its own dialog and Timer.
				setTimeOut();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}
}
