/*
 * Loads a timetable from a SOAP service and shows it as an expandable list grouped by the first
 * column of each row. onCreate relaxes StrictMode, reads the classcode and className extras,
 * starts the worker thread, arms a 10-second timer and registers clicks. The worker chooses the
 * SOAP method and parameter by role and class code, sets the title on the UI thread and posts the
 * rows as a SUCCESS message. The main-looper handler cancels the timer, rebuilds the static
 * examName and exam lists, sets the adapter and expands every group. The timer only posts
 * TIME_OUT, which closes the dialog and shows a toast.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.adapter.SubjectExpandableAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MySubjectActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.subjectlistview) private ExpandableListView expandablelistview;
	@ViewInject(R.id.id_ease_common_bg)  private LinearLayout   id_ease_common_bg;//返回图标
	@ViewInject(R.id.id_ll_ease_common_bg)  private LinearLayout  id_ll_ease_common_bg;//主界面图
	private ProgressDialog dialog;
	private Intent _intent ;//意图
	private String ClassCode;
	private String ClassName;
	@ViewInject(R.id.sujectback)  private TextView   sujectback;//返回
	@ViewInject(R.id.mysubject) private TextView mysubject;
	private SubjectExpandableAdapter adapter; 
	/**
	 * Message codes for syncOperateDataHandler; TIME_LIMIT is in milliseconds.
	 */
	public static final int SUCCESS = 1;
	public static final int TIME_OUT = 0;
	public static final int TIME_LIMIT = 10000;
	/**
	 * Collects the child rows of the group being built in the handler; it is replaced by a new
	 * list once a group is complete.
	 */
	private ArrayList list_score = new ArrayList();
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();//登录信息

	/**
	 * Parallel to exam: exam.get(i) holds the rows shown under examName.get(i); both are static
	 * and cleared on each SUCCESS.
	 */
	public static ArrayList<String>  examName = new ArrayList<String>();//组名数据
	public static ArrayList<List<String>> exam = new ArrayList<List<String>>();//子项数据
	 /**
	  * Started by setTimeOut and cancelled when SUCCESS or an unknown message arrives.
	  */
	 public  Timer timer;
	 public  Thread thread;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mysubject);
		// ThreadPolicy exists from API 9; permitAll stops StrictMode from penalising network or
		// disk access on this thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {  
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();  
            StrictMode.setThreadPolicy(policy);  
        } 
		ViewUtils.inject(this); 
		_intent = this.getIntent();
		ClassCode = _intent.getStringExtra("classcode");
		ClassName = _intent.getStringExtra("className");
		// The dialog is created here before the timer starts, so a TIME_OUT message finds a dialog
		// to dismiss.
		mysubjectMSN();
		setTimeOut();
		setListener();
	}
	
	public void setListener(){
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		sujectback.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.id_ease_common_bg://返回按钮
				finish();
				break;
			case R.id.id_ll_ease_common_bg://回到主界面
				if(lm.get_userRole()==2||lm.get_userRole()==1){//老师登录
					Intent in_teacher = new Intent(MySubjectActivity.this,
						TeacherActivity.class);
					this.startActivity(in_teacher);
					finish();
				}else{//学生和家长登录

					Intent in_parents = new Intent(MySubjectActivity.this,
						ParentsActivity.class);
					this.startActivity(in_parents);
					finish();
					
				}		
				break;
			case R.id.sujectback://返回
				finish();
				break;
			}
		
	}
	
	/**
	 * Bound to the main looper, so list and dialog updates run on the UI thread whether the worker
	 * or the timer thread sends the message.
	 */
	private final Handler syncOperateDataHandler = new Handler(
			Looper.getMainLooper()) {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The worker keeps running; if its reply arrives after the timeout, SUCCESS still
				// fills the list.
				case TIME_OUT:
					dialog.dismiss();
					Toast.makeText(MySubjectActivity.this,
							"提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				case SUCCESS:
					timer.cancel();
					dialog.dismiss();
					// Each row is read as [0] group name, and [1] and [2] joined by three spaces
					// as the child text.
					ArrayList<String[]> xml =  (ArrayList<String[]>)msg.obj;
					examName.clear();
					exam.clear();
					
					if(xml!=null&&xml.size()>0){
						//按组名分组添加课表
						int index = 0;
						String name = "";
						for(String[] strings:xml){
								
								// A group starts at the first row or when the name differs from
								// the previous row, so rows must arrive sorted by group:
								// (Mon,1,Math),(Mon,2,Art),(Tue,1,PE) gives groups [Mon, Tue] with
								// children [[1   Math, 2   Art], [1   PE]].
								if(index==0||(!(name.equals(strings[0]))))
								{
									if(index!=0){
										//添加进去
										exam.add(list_score);
										list_score = new ArrayList();
									}
									examName.add(strings[0]);
								}
								
								list_score.add(strings[1] + "   " + strings[2]);
								name = strings[0];
								index++;
							}
						// No later row closes the last group, so its children are added after the
						// loop.
						exam.add(list_score);
							// Pads exam with single-empty-string lists until it has as many
							// entries as examName.
							if (examName.size() != exam.size()) {
		
								int ros = examName.size() - exam.size();
								for (int j = 0; j < ros; j++) {
									ArrayList<String> onLids = new ArrayList<String>();
			
									onLids.add("");
	
								exam.add(onLids);
		
								}
		 
							}
						}else{
							// A null or empty result shows one placeholder group.
							examName.add("暂时无课表安排!");
							exam.add(list_score);
						}

						
						adapter = new SubjectExpandableAdapter(MySubjectActivity.this,examName,exam);
						expandablelistview.setAdapter(adapter);
						// Every group is expanded so all rows are visible without tapping.
						int groupCount = adapter.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							expandablelistview.expandGroup(i);
						}
						super.handleMessage(msg);
						break;
					default:
						timer.cancel();
						dialog.dismiss();
						break;
					}
			}
			
	};
	

	/**
	 * Shows the progress dialog, then loads on a new thread so the request does not block the UI
	 * thread.
	 */
	public void mysubjectMSN() {
		/*** 加载对话框*/
		dialog = new ProgressDialog(MySubjectActivity.this);
		dialog.setMessage("数据处理中，请稍候...");
	
		dialog.show();

		new Thread(new Runnable() {
			ArrayList<String[]> xml = null;
			public void run() {
				Looper.prepare();
				try {
					if(lm.get_userRole()==2||lm.get_userRole()==1)//老师登录
					{
						// An empty or null class code loads the teacher's own timetable by user
						// code; otherwise the given class is loaded by ClassCode.
						if("".equals(ClassCode)|| ClassCode==null){
							String[] parmKey = { "teacherCode" };
							String[] parmValue = { lm.get_userCode() };
							Object[] parmClass = { String.class };
							setTitleText("我的课表");
							xml = new AndroidSoap().RpcSoapList(
									"GetMySubject", parmKey, parmClass, parmValue,
									MySubjectActivity.this);
						}else{
							String[] parmKey = { "classid" };
							String[] parmValue = { ClassCode };
							Object[] parmClass = { String.class };
							setTitleText(ClassName+"的课表");
							xml = new AndroidSoap().RpcSoapList(
									"GetSubByClass", parmKey, parmClass, parmValue,
									MySubjectActivity.this);
						}
					
					}
					else if(lm.get_userRole()==3){		
						setTitleText("孩子课表");
						String[] parmKey = { "classid" };
						String[] parmValue = { lm.get_ClassList().get(0)[0].toString() };
						Object[] parmClass = { String.class };
						xml = new AndroidSoap().RpcSoapList(
								"GetSubByClass", parmKey, parmClass, parmValue,
								MySubjectActivity.this);
					}else if(lm.get_userRole()==4){
						setTitleText("我的课表");
						String[] parmKey = { "classid" };
						String[] parmValue = { lm.get_ClassList().get(0)[0].toString() };
						Object[] parmClass = { String.class };
						xml = new AndroidSoap().RpcSoapList(
								"GetSubByClass", parmKey, parmClass, parmValue,
								MySubjectActivity.this);
					}
				// For roles outside 1 to 4, xml stays null and SUCCESS still shows the placeholder
				// group.
				Message msg = syncOperateDataHandler.obtainMessage();
				msg.obj = xml;
				msg.what = SUCCESS;
				// Sent only if no exception occurred; if the call throws, no message is sent and
				// only the timeout closes the dialog.
				syncOperateDataHandler.sendMessage(msg);

				} catch (Exception e) {
					
				}
			}
		}).start();
	}
	
	
	
	/** Views may only be changed on the main thread, so the worker posts the title there. */
	private void setTitleText(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				mysubject.setText(text);
			}
		});
	}

	/*** 添加超时处理模块 */
	private void setTimeOut() {
		// Fires once after TIME_LIMIT (10 seconds) on the timer's own thread and hands TIME_OUT to
		// the handler.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Message timeOutMsg = new Message();
				timeOutMsg.what = TIME_OUT;
				syncOperateDataHandler.sendMessage(timeOutMsg);
			}
		}, TIME_LIMIT);
	}

	
}
