/*
 * Loads the article list of the class whose code arrives as the classcode extra of the hosting
 * activity's intent, and shows it in a ListView. onCreateView starts getclassArticles, which calls
 * the GetwzList SOAP method on a worker thread, and starts a 10-second Timer alongside it. Both
 * post to nHandler. The timeout only closes the dialog and shows a toast, so a later reply still
 * fills the list. The rows live in the static dataclassarticles list, which the adapter wraps and
 * onItemClick reads to open EditClassArticles.
 */
package com.exam.classnewwork;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.exam.adapter.ClassArticlesAdapter;
import com.exam.cloudeducation.R;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.other.AnimtionFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ClassArticles extends Fragment implements AdapterView.OnItemClickListener {
	private Intent _intent;
	private ListView mListView;
	private String classCode;
	private String classCodeParent;
	/**
	 * This list is static, so it outlives the fragment. onCreateView clears it before each load;
	 * otherwise a new view would append to the earlier rows.
	 */
	public static ArrayList<String[]> dataclassarticles = new ArrayList<String[]>();
	private ArrayList<String[]> xml = new ArrayList<String[]>();
	public static ClassArticlesAdapter adapter;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	public static Timer timer;
	/**
	 * Static and shared by the fetch and by nHandler; each load replaces it.
	 */
	public static Dialog dialog;
	public static final int TIME_LIMIT = 10000;
	public static final int TIME_OUT = 0;
	public static final int SUCCESS = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_classarticles,container, false);
		dataclassarticles.clear();
		mListView = (ListView) view.findViewById(R.id.id_classarticleslistview);
		mListView.setOnItemClickListener(this);
		_intent = getActivity().getIntent();
		// Both roles read the same extra; only the field that stores it differs.
		if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
			classCode = _intent.getStringExtra("classcode");
		} else {
			classCodeParent = _intent.getStringExtra("classcode");
		}
		getclassArticles(nHandler);
		// The 10000 ms timeout starts alongside the request thread. Any reply cancels it, and so
		// does leaving the view.
		setTimeOut();
		return view;
	}
	//获取班级文章列表
	public void getclassArticles(final Handler nHandler) {
		dialog = AnimtionFragment.createLoadingDialog(getActivity(),
				"正在获取数据中,请稍后...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.getMainLooper();
				try {
					// A fixed two-second pause comes before the request.
					Thread.sleep(2000);
					if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
						classCode = _intent.getStringExtra("classcode");
						String[] parmKey = { "classcode" };
						String[] obj = { classCode };
						Object[] parmClass = { String.class };
						xml = new AndroidSoap().RpcSoapList("GetwzList",parmKey, parmClass, obj, getActivity());
						// An empty result goes to the default branch, which cancels the timer and
						// closes the dialog without the timeout toast.
						if (xml.size() == 0) {
							Message msg = nHandler.obtainMessage();
							msg.obj = xml;
							msg.what = -1;
							nHandler.sendMessage(msg);
						} else {
							Message msg = nHandler.obtainMessage();
							msg.obj = xml;
							msg.what = SUCCESS;
							nHandler.sendMessage(msg);
						}
					} else {
						classCodeParent = _intent.getStringExtra("classcode");
						String[] parmKey = { "classcode" };
						String[] obj = { classCodeParent };
						Object[] parmClass = { String.class };
						xml = new AndroidSoap().RpcSoapList("GetwzList",parmKey, parmClass, obj, getActivity());
						if (xml.size() == 0) {
							Message msg = nHandler.obtainMessage();
							msg.obj = xml;
							msg.what = -1;
							nHandler.sendMessage(msg);
						} else {
							Message msg = nHandler.obtainMessage();
							msg.obj = xml;
							msg.what = SUCCESS;
							nHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Exceptions are only printed and no message is posted, so the timeout closes
					// the dialog after TIME_LIMIT ms.
					e.printStackTrace();
				}
			}
		}).start();
	}
	//网络响应时间
	private void setTimeOut() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// A bare message with what = TIME_OUT; the timeout branch of nHandler does not
				// read obj.
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				nHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}
	private Handler nHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// Messages can arrive after the fragment detaches. Without an activity there is
			// nothing to show a toast in or bind a list to.
			if (getActivity() == null) return;
			switch (msg.what) {
			case TIME_OUT:
				Thread.interrupted();
				dialog.dismiss();
				Toast.makeText(getActivity(), "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				Thread.interrupted();
				timer.cancel();
				dialog.dismiss();
				// Rows are appended to the static list and a new adapter is built over it each
				// time. Because of this, a position in onItemClick indexes dataclassarticles
				// directly.
				dataclassarticles.addAll((ArrayList<String[]>) msg.obj);
				adapter = new ClassArticlesAdapter(getActivity(),dataclassarticles);
				mListView.setAdapter(adapter);
				super.handleMessage(msg);
				break;
			default:
				Thread.interrupted();
				timer.cancel();
				dialog.dismiss();
				break;
			}
		};
	};
	@Override
	public void onDestroyView() {
		// Cancelling here stops a pending timeout once the view is gone. Messages already queued
		// are caught by the getActivity check in nHandler.
		if (timer != null) timer.cancel();
		super.onDestroyView();
	}
	//ListView点击事件监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(getActivity(),EditClassArticles.class);
		// Field 0 goes out as the article id and field 1 as usercode.
		intent.putExtra("id", dataclassarticles.get(position)[0]);//文章Id
		intent.putExtra("usercode", dataclassarticles.get(position)[1]);
		startActivity(intent);
	}
}
