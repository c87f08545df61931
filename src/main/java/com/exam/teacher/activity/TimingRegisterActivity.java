/*
 * Loads a class's students with a SOAP "GetStudentList" call on a worker thread and shows them in
 * a checkable list. It then registers one attendance type for every checked student with a
 * "KaoQinRecord" call. onCreate starts the fetch and a ten-second timer, and both post to
 * syncOperateDataHandler on the main looper; a reply builds the ClassMateSortAdapter and cancels
 * the timer, and a timeout closes the dialog. The select-all, invert and clear buttons edit the
 * adapter's selection map and checkNum directly, and the search box filters the same adapter as
 * the text changes.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.adapter.ClassMateSortAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能表：出勤登记(点名)
 */

public class TimingRegisterActivity extends Activity implements View.OnClickListener, TextWatcher
{
	/**
	 * Kept from onCreate so hideSoftKeyboard can close the keyboard after the search text is
	 * cleared.
	 */
	private InputMethodManager inputMethodManager;
	@ViewInject(R.id.timingregister_listview_item)
	private ListView mListView;

	/**
	 * Stays null until a SUCCESS message arrives; dataChanged, filter and the timing button check
	 * for that.
	 */
	private ClassMateSortAdapter adapter;
	private TextView tv_canel;
	/**
	 * choses_all holds the selection buttons and the search icon, and serson holds the search bar;
	 * onClick swaps their visibility so only one of the two shows.
	 */
	private RelativeLayout choses_all;
	private RelativeLayout serson;
	private Button id_bt_canel;
	private Button cb_all;
	private Button cb_canle;
	@ViewInject(R.id.timing)
	private TextView timing;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	/**
	 * Holds the launching intent at first; after a successful registration it is reused for the
	 * intent that opens SutendyTimActivity.
	 */
	private Intent _intent;
	private String _classCode = "";
	/**
	 * Passed unchanged as kqDate to every registration made from this screen.
	 */
	private String _kqDate = "";
	private Timer timer;
	private Thread thread;

	public int lastVisibleIndex;
	public int MaxDateNum = 0;

	private ImageButton iv_backspace;
	private EditText ed_sercon;
	private ImageView iv_sercon;
	/**
	 * Each row has the student code at index 0 and the name at index 1. It is empty until the
	 * reply arrives, so before that the selection loops run zero times.
	 */
	private ArrayList<String[]> mian = new ArrayList<String[]>();
	private ProgressDialog dialog;
	/**
	 * Read once when the activity is constructed; it supplies the role for navigation and the
	 * school and user codes for registration.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	/** 查询列表数据 */
	public static final int SUCCESS = 1;
	/** 请求超时，0 */
	public static final int TIME_OUT = 0;
	/**
	 * Delay in milliseconds before the timeout message is posted (10 seconds).
	 */
	public static final int TIME_LIMIT = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_timingregister);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		ViewUtils.inject(this);

		_intent = getIntent();
		_classCode = _intent.getStringExtra("classcode");
		_kqDate = _intent.getStringExtra("kqDate");
		// The fetch starts before setTimeOut assigns the timer, but its reply is a message to the
		// main looper, so it is handled only after onCreate returns. By then timer is set for the
		// SUCCESS branch to cancel.
		timingMSN();

		setTimeOut();

		choses_all = (RelativeLayout) findViewById(R.id.id_choses);
		serson = (RelativeLayout) findViewById(R.id.id_serconch);
		// The search views are looked up inside their own containers, so these ids only need to be
		// unique within them.
		tv_canel = (TextView) serson.findViewById(R.id.tv_canel);
		ed_sercon = (EditText) serson.findViewById(R.id.ed_sercon);
		iv_backspace = (ImageButton) serson.findViewById(R.id.iv_backspace);
		iv_sercon = (ImageView) choses_all.findViewById(R.id.iv_sercon);
		cb_all = (Button) choses_all.findViewById(R.id.id_all);
		cb_canle = (Button) choses_all.findViewById(R.id.id_noall);
		id_bt_canel = (Button) choses_all.findViewById(R.id.id_bt_canel);
		setlisteners();
	}
	/**
	 * set listeners
	 */
	public void setlisteners()
	{
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		timing.setOnClickListener(this);
		cb_all.setOnClickListener(this);
		cb_canle.setOnClickListener(this);
		iv_sercon.setOnClickListener(this);
		tv_canel.setOnClickListener(this);
		id_bt_canel.setOnClickListener(this);
		iv_backspace.setOnClickListener(this);
		ed_sercon.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_sercon:
			choses_all.setVisibility(View.GONE);
			serson.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_canel:
			serson.setVisibility(View.GONE);
			choses_all.setVisibility(View.VISIBLE);
			break;
		case R.id.timing:
			// When no list has loaded yet, an empty list is used, so the user gets the "select a
			// student" toast instead of a dialog.
			ArrayList<String[]> st = adapter != null ? adapter.getChecked() : new ArrayList<String[]>();
			if (st.size() == 0)
			{
				Toast.makeText(this, "提示:请选择您要操作的学生!", Toast.LENGTH_SHORT).show();
				return;
			}
			String strName = "";
			String strCode = "";
			// Builds a comma-terminated name list for the confirmation text and a
			// semicolon-terminated code list for the server. For example, rows {"01","A"} and
			// {"02","B"} give "A,B," and "01;02;".
			for (int i = 0; i < st.size(); i++)
			{
				strName += st.get(i)[1].toString() + ",";
				strCode += st.get(i)[0].toString() + ";";
			}
			final String name = strName;
			final String code = strCode;
			final String[] ss=new String[] {"正常", "迟到","早退","未刷卡","进校","出校","请假"};
			new AlertDialog.Builder(this).setTitle("请选择考勤类型").setItems(ss, new DialogInterface.OnClickListener()
	           {
	               public void onClick(DialogInterface dialog, int which)
	               {
	            	   	   // Every branch passes the tapped label itself as the attendance type,
	            	   	   // so the value sent is ss[which].
	            	   	   if("正常".equals(ss[which])){
	            	   		dialog_Exit(name, code,"正常",_kqDate);
		            	   }else if("迟到".equals(ss[which])){
		            	    dialog_Exit(name, code,"迟到",_kqDate);
		            	   }else if("早退".equals(ss[which])){
			            	dialog_Exit(name, code,"早退",_kqDate);
		            	   }else if("未刷卡".equals(ss[which])){
		            	    dialog_Exit(name, code,"未刷卡",_kqDate);	
		            	   }else if("进校".equals(ss[which])){
		            	    dialog_Exit(name, code,"进校",_kqDate);
		            	   }else if("出校".equals(ss[which])){
		            		dialog_Exit(name, code,"出校",_kqDate);	
		            	   }else if("请假".equals(ss[which])){
		            		   dialog_Exit(name, code,"请假",_kqDate);	   
		            	   }
	               }
	           }).setNegativeButton("取消", new DialogInterface.OnClickListener()
	   {
	       public void onClick(DialogInterface dialog, int which)
	       {
	           dialog.dismiss();
	       }
	   }).show();
			break;
		case R.id.iv_backspace:
			ed_sercon.getText().clear();
			hideSoftKeyboard();
			break;
		// Marks every row and sets checkNum to the row count, so the counter matches the map
		// whatever its earlier value.
		case R.id.id_all:
			for (int i = 0; i < mian.size(); i++)
			{
				adapter.getIsSelected().put(i, true);
			}
			adapter.checkNum = mian.size();
			dataChanged();
			break;
		// Inverts each row and moves checkNum by one per flip. With 5 rows and 2 checked, the map
		// ends with 3 checked and checkNum goes from 2 to 3.
		case R.id.id_noall:
			for (int i = 0; i < mian.size(); i++)
			{
				if (adapter.getIsSelected().get(i))
				{
					adapter.getIsSelected().put(i, false);
					adapter.checkNum--;
				} else
				{
					adapter.getIsSelected().put(i, true);
					adapter.checkNum++;
				}
			}
			dataChanged();
			break;
		// Unchecks only the rows that are checked and decrements once for each, so a consistent
		// counter ends at zero.
		case R.id.id_bt_canel:
			for (int i = 0; i < mian.size(); i++)
			{
				if (adapter.getIsSelected().get(i))
				{
					adapter.getIsSelected().put(i, false);
					adapter.checkNum--;
				}
			}
			dataChanged();
			break;
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity and all others to ParentsActivity; in both cases
			// this screen is finished.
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

	/**
	 * 作用：数据更改
	 */
	public void dataChanged()
	{
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * 隐藏虚拟键盘
	 */
	public void hideSoftKeyboard()
	{
		// Skips hiding when the window's soft-input mode is already STATE_HIDDEN; a focused view
		// is needed to get the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
		{
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 作用：按输入内容过滤列表
	 * 
	 * @param text
	 */
	public void filter(CharSequence text)
	{
		// Delegates to the adapter's Filter, which filters off the calling thread and publishes
		// the narrowed list afterwards.
		if (adapter != null)
			adapter.getFilter().filter(text);
	}

	@Override
	public void afterTextChanged(Editable s)
	{

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Filters on every keystroke; the clear button shows only while the box has text.
		filter(s);
		if (s.length() > 0)// 文本框中有文字
		{
			iv_backspace.setVisibility(View.VISIBLE);
		} else
		{
			iv_backspace.setVisibility(View.GONE);
		}
	}

	/**
	 * 作用：获取学生列表
	 */
	public void timingMSN()
	{
		// The dialog is shown on the main thread before the worker starts; only the handler
		// dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据处理中，请稍候...");
		dialog.show();

		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				try
				{
					String[] parmKey = new String[] { "classCode" };
					String[] parmValue = new String[] { _classCode };

					Object[] parmClass = new Object[] { String.class };

					ArrayList<String[]> xml = new ArrayList<String[]>();

					// Blocks this worker thread until the service replies or the call fails; any
					// exception is swallowed below, which leaves the timer to report a timeout.
					xml = new AndroidSoap().RpcSoapList("GetStudentList", parmKey, parmClass, parmValue, TimingRegisterActivity.this);
					// null: the call failed, and the timer reports the timeout.
					if (xml == null)
						return;

					// The list travels in msg.obj and is cast back to ArrayList<String[]> in the
					// handler.
					Message msg = syncOperateDataHandler.obtainMessage();// 用于Handler对象之间传递，可直接new一个新的Message对象，但使用Message.obtain效率更高，是概念中的享元模式
					msg.obj = xml;
					msg.what = SUCCESS;
					syncOperateDataHandler.sendMessage(msg);

				} catch (Exception e)
				{

				}
			}
		});
		thread.start();
	}

	/**
	 * Bound to the main looper so the list, dialog and toasts are touched only on the UI thread,
	 * whether the worker or the Timer thread sent the message.
	 */
	private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper())
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case TIME_OUT:
				// interrupt only sets the worker's flag; the dialog closes and the toast shows
				// right away.
				thread.interrupt();
				dialog.dismiss();
				Toast.makeText(TimingRegisterActivity.this, "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				 timer.cancel();

				dialog.dismiss();
				// Replacing mian lets the selection buttons loop over exactly the loaded rows that
				// the new adapter shows.
				mian = (ArrayList<String[]>) msg.obj;
				adapter = new ClassMateSortAdapter(TimingRegisterActivity.this, mian, 1 ,TimingRegisterActivity.this);

				mListView.setAdapter(adapter);
				super.handleMessage(msg);
				break;
			// Neither sender in this class posts any other code; this branch still stops the
			// thread, the timer and the dialog.
			default:
				thread.interrupt();
				timer.cancel();
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 作用：开启Timer，超过时限发消息通知
	 */
	private void setTimeOut()
	{
		// 计时器10秒后发送超时的消息
		timer = new Timer();
		// Fires once, on the Timer's own thread, which is why it posts through the handler instead
		// of touching views.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}
	
	/**
	 * StudentName is used only in the confirmation text; StudentCode, the type and the date go to
	 * the server.
	 */
	private void dialog_Exit(String StudentName, final String StudentCode, final String Type,final String kqDate)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("登记学生" + StudentName + "的考勤为" +Type + "?");
		builder.setTitle("提示");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Keys, values and classes are matched by position, so all three arrays must keep
				// the same order and length.
				String[] parmKey = new String[] { "SchoolCode", "Sender", "StudentCodeList" ,"Type" ,"kqDate"};
				String[] parmValue = new String[] { lm.get_schoolCode(), lm.get_userCode(), StudentCode ,Type ,kqDate};

				Object[] parmClass = new Object[] { String.class, String.class, String.class, String.class,String.class };

				// Runs on the main thread inside the button callback; a reply starting with "100"
				// counts as success and anything else shows the failure toast.
				if (new AndroidSoap().RpcSoapString("KaoQinRecord", parmKey, parmClass, parmValue, TimingRegisterActivity.this).startsWith("100"))
				{
					Toast.makeText(TimingRegisterActivity.this, "考勤登记成功!", Toast.LENGTH_SHORT).show();
					// Opens SutendyTimActivity with the class code and the launching intent's
					// "objectName"; this screen is not finished and stays on the back stack.
					_intent=new Intent(TimingRegisterActivity.this,SutendyTimActivity.class);
					_intent.putExtra("classcode", _classCode);
					_intent.putExtra("objectName", getIntent().getStringExtra("objectName"));
					startActivity(_intent);
				} else
				{
					Toast.makeText(TimingRegisterActivity.this, "考勤登记失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
