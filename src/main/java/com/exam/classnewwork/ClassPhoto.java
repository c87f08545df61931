/*
 * Fragment that fetches the album list for the class in the host activity's "classcode" extra and
 * shows it in a list. onCreateView clears the shared list, starts a background SOAP call to
 * GetxcList and arms a 10 s timer. The worker and the timer both post to a main-thread handler,
 * which fills the adapter on success or shows a timeout toast. Tapping an album opens
 * ClassPhotoActivity with that row's id, user code and name.
 */
package com.exam.classnewwork;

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

import com.exam.adapter.ClassPhotoAdapter;
import com.exam.cloudeducation.R;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ClassPhoto extends Fragment implements AdapterView.OnItemClickListener {
	// 全局变量
	private ListView mListView;// 显示列表
	public static ClassPhotoAdapter adapter;
	private Intent _intent;
	/**
	 * Static, so it outlives this fragment instance; onCreateView clears it before each fetch so a
	 * new view does not append to the previous view's albums.
	 */
	public static List<String[]> dataclassphoto = new ArrayList<String[]>();
	public static LoginInfoModelEntity lm=MessageSN.getLoginInfo();
	public static final int TIME_OUT = 0;
	public static final int SUCCESS = 1;
	/**
	 * Milliseconds before the timer posts TIME_OUT.
	 */
	public static final int TIME_LIMIT = 10000;
	private Timer timer;
	private String classCodeParent;
	private String classCode;

	private ArrayList<String[]> xmlPhoto = new ArrayList<String[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_classphoto, container,false);
		dataclassphoto.clear();
		mListView = (ListView) view.findViewById(R.id.id_photolistview);
		mListView.setOnItemClickListener(this);
		_intent = getActivity().getIntent();
		// Both branches read the same extra; only the field that receives it differs by role.
		if (lm.get_userRole() == 2
				|| lm.get_userRole() == 1) {
			classCode = _intent.getStringExtra("classcode");
		} else {
			classCodeParent = _intent.getStringExtra("classcode");
		}
		// The fetch starts before the timer is armed. If no reply cancels the timer, and the view
		// is not left first, it posts TIME_OUT after 10 s.
		getClassPhoto(mHandler);
		setTimeOut();
		return view;
	}

	
	public void getClassPhoto(Handler handler) {// 获取相册列表
		new Thread(new Runnable() {
			public void run() {
				Looper.getMainLooper();
				try {
					Thread.sleep(2000);
					// Roles 1 and 2 and all other roles send the same GetxcList request with the
					// single classcode key; the branches differ only in which field holds the
					// code.
					if (lm.get_userRole() == 2
							|| lm.get_userRole() == 1) {
						classCode = _intent.getStringExtra("classcode");
						String [] parmKey = { "classcode"}; //设置键
						String [] obj = { classCode	};	//设置值
						 Object[] parmClass = {String.class};//设置类型
						xmlPhoto=new AndroidSoap().RpcSoapList("GetxcList", parmKey, parmClass, obj, getActivity());
						// An empty result goes to the default branch, which cancels the timer
						// without the timeout toast.
						if (xmlPhoto.size() == 0) {

							Message message = new Message();
							message.obj = xmlPhoto;
							message.what = -1;
							mHandler.sendMessage(message);
						} else {

							Message message = new Message();
							message.obj = xmlPhoto;
							message.what = SUCCESS;
							mHandler.sendMessage(message);
						}
					} else {
						classCodeParent = _intent.getStringExtra("classcode");
						String [] parmKey = { "classcode"}; //设置键
						String [] obj = { classCodeParent	};	//设置值
						 Object[] parmClass = {String.class};//设置类型
						xmlPhoto=new AndroidSoap().RpcSoapList("GetxcList", parmKey, parmClass, obj, getActivity());
						if (xmlPhoto.size() == 0) {
							Message message = new Message();
							message.obj = xmlPhoto;
							message.what = -1;
							mHandler.sendMessage(message);
						} else {

							Message message = new Message();
							message.obj = xmlPhoto;
							message.what = SUCCESS;
							mHandler.sendMessage(message);
						}
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}


	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {//Handler
		public void handleMessage(Message msg) {// handlemessage
			// Drops replies that arrive after the fragment has left its activity, because the
			// toast and the adapter both need a context.
			if (getActivity() == null) return;
			switch (msg.what) {
			case TIME_OUT:
				Thread.interrupted();
				Toast.makeText(getActivity(),"提示：网络超时，请稍后再试！", Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				Thread.interrupted();
				timer.cancel();
				// Rows are appended to the shared static list, and a new adapter over the whole
				// list replaces the ListView's adapter.
				dataclassphoto.addAll((ArrayList<String[]>) msg.obj);
				adapter = new ClassPhotoAdapter(getActivity(),
						dataclassphoto);
				mListView.setAdapter(adapter);
				super.handleMessage(msg);
				break;
			default:
				Thread.interrupted();
				timer.cancel();
				break;
			}
		}
	};

	private void setTimeOut() {// 超时机制
		timer = new Timer();
		// One-shot task: it fires once after TIME_LIMIT unless cancel runs first, either in the
		// handler or in onDestroyView.
		timer.schedule(new TimerTask() {
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				mHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}

	@Override
	public void onDestroyView() {
		if (timer != null) timer.cancel();
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View nview, int postion,long id) {
		_intent = new Intent(getActivity(),ClassPhotoActivity.class);
		_intent.putExtra("id", dataclassphoto.get(postion)[0]);
		_intent.putExtra("usercode", dataclassphoto.get(postion)[1]);
		_intent.putExtra("photoname", dataclassphoto.get(postion)[4]);
		startActivity(_intent);
	}

}
