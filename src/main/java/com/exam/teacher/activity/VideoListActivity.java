/*
 * Fetches the logged-in user's cameras with a SOAP "Getsxt" call on a worker thread and lists
 * them. Tapping a row opens VideoActivity with that row's index-1 value as "str". A loading dialog
 * and a ten-second timer run alongside the fetch, and mHandler on the main looper takes whichever
 * message comes first, closes the dialog and cancels the timer. The list and adapter are static,
 * so onCreate clears the list before each fetch so that rows left by an earlier instance are not
 * kept.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.exam.adapter.VideoListAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.other.AnimtionFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 作用：摄像头列表
 */
public class VideoListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{

	@ViewInject(R.id.tv_listview)
	private ListView mListView;
	/**
	 * Static, so it outlives the activity; it is cleared in onCreate and filled only in the
	 * SUCCESS branch.
	 */
	public static ArrayList<String[]> videolist = new ArrayList<String[]>();
	public static VideoListAdapter adapter;
	private Dialog dialog;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	/**
	 * usercode is set for roles 1 and 2 and usercodeParent otherwise; both take the same login
	 * user code.
	 */
	private String usercodeParent;
	private String usercode;
	private ArrayList<String[]> xml = new ArrayList<String[]>();
	private Timer timer;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	/** 获取摄像头列表成功 */
	public static final int SUCCESS = 1;

	/** 请求超时，0 */
	public static final int TIME_OUT = 0;

	public static final int TIME_LIMIT = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videolistitem);
		ViewUtils.inject(this);
		if (lm.get_userRole() == 2 || lm.get_userRole() == 1)// 老师
		{
			usercode = lm.get_userCode();
		} else
		{
			usercodeParent = lm.get_userCode();
		}
		mListView.setOnItemClickListener(this);
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		videolist.clear();
		// The reply and the timeout are both handled on the main looper after onCreate returns, so
		// timer is assigned before either branch cancels it.
		getceram(mHandler);
		setTimeOut();
	}

	public void getceram(final Handler handler)
	{
		dialog = AnimtionFragment.createLoadingDialog(this, "获取视频列表中,请稍后...");
		dialog.show();
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Looper.getMainLooper();
				try
				{
					// This two-second pause counts against the ten-second limit, leaving about
					// eight seconds for the service to answer.
					Thread.sleep(2000);
					// Both branches send the same request and differ only in which field holds the
					// user code.
					if (lm.get_userRole() == 2 || lm.get_userRole() == 1)// 老师
					{
						usercode = lm.get_userCode();

						String[] parmKey = new String[] { "usercode" };

						String[] parmValue = new String[] { usercode };

						Object[] parmClass = new Object[] { String.class };

						// If this returns null, the size check throws, the exception is printed,
						// and the timer later reports a timeout.
						xml = new AndroidSoap().RpcSoapList("Getsxt", parmKey, parmClass, parmValue, VideoListActivity.this);
						// An empty result is sent as 2, so for an empty camera list the default
						// branch closes the dialog without the timeout toast.
						if (xml.size() == 0)
						{

							Message msg = mHandler.obtainMessage();
							msg.obj = xml;
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else
						{
							Message msg = mHandler.obtainMessage();
							msg.obj = xml;
							msg.what = SUCCESS;
							mHandler.sendMessage(msg);
						}

					} else
					{
						usercodeParent = lm.get_userCode();

						String[] parmKey = new String[] { "usercode" };

						String[] parmValue = new String[] { usercodeParent };

						Object[] parmClass = new Object[] { String.class };

						xml = new AndroidSoap().RpcSoapList("Getsxt", parmKey, parmClass, parmValue, VideoListActivity.this);

						if (xml.size() == 0)
						{
							Message msg = mHandler.obtainMessage();
							msg.obj = xml;
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else
						{
							Message msg = mHandler.obtainMessage();
							msg.obj = xml;
							msg.what = SUCCESS;
							mHandler.sendMessage(msg);
						}

					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();

	}

	private Handler mHandler = new Handler(Looper.getMainLooper())
	{

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			// Drops messages that arrive while the user is leaving, so no dialog or list is
			// touched on a finishing screen.
			if (isFinishing()) return;
			switch (msg.what)
			{
			case TIME_OUT:
				Thread.interrupted();
				VideoListActivity.this.dialog.cancel();
				timer.cancel();
				Toast.makeText(VideoListActivity.this, "提示：网络超时，请稍后再试！", Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				Thread.interrupted();
				VideoListActivity.this.dialog.cancel();
				timer.cancel();
				// Appends to the static list and wraps it in a new adapter; onItemClick reads the
				// same list, so positions match.
				videolist.addAll((ArrayList<String[]>) msg.obj);

				adapter = new VideoListAdapter(VideoListActivity.this, videolist);

				mListView.setAdapter(adapter);
				super.handleMessage(msg);
				break;
			default:
				Thread.interrupted();
				VideoListActivity.this.dialog.cancel();
				timer.cancel();

				break;
			}
		}

	};

	/**
	 * Single-shot: it posts TIME_OUT once after TIME_LIMIT milliseconds, unless one of the handler
	 * branches or onDestroy cancels it first.
	 */
	private void setTimeOut()
	{
		// 计时器10秒后发送超时的消息
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				mHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling here stops a pending TIME_OUT from being posted after the screen is gone;
		// dialog is non-null because onCreate always creates it.
		if (timer != null)
			timer.cancel();
		dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes videolist directly, so row index 1 is the value handed to
		// VideoActivity.
		Intent intent = new Intent(this, VideoActivity.class);
		intent.putExtra("str", videolist.get(position)[1]);
		startActivity(intent);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 return to TeacherActivity and others to ParentsActivity, finishing
			// this screen either way.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1)// 老师
			{
				Intent intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				finish();
			} else
			{
				Intent intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}
