/*
 * Loads a list of review entries for a class from a SOAP service and shows it in a list, and opens
 * a detail screen when a row is tapped. onCreate reads the class code, starts the background
 * request and then a ten-second timer. Both post to syncOperateDataHandler on the main looper,
 * which owns every UI update: it fills the adapter on success, or dismisses the progress dialog
 * and shows a timeout toast. The two header buttons either close the screen or return to the
 * teacher or parent home, depending on the role.
 */
package com.exam.parents.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

import com.exam.adapter.SortAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.exam.teacher.activity.ReviewdeatilActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ReviewPraentActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	 public Timer timer;
	 public static final int TIME_LIMIT = 10 * 1000;//10秒倒计时
	 /**
	  * Message codes for syncOperateDataHandler. An empty service result is also sent with what 0,
	  * so it takes the TIME_OUT branch.
	  */
	 public static final int TIME_OUT = 0;
	 public static final int SUCCESS = 1;
	 public int lastVisibleIndex;
	 private  SortAdapter adapter;
	 @ViewInject(R.id.reviews_listview)
	 private  ListView mListView;
	 private ProgressDialog dialog;
	 private Intent _intent;
	 private String _classCode="";
	 @ViewInject(R.id.id_ease_common_bg)
		 private LinearLayout id_ease_common_bg;//返回
	 @ViewInject(R.id.id_ll_ease_common_bg)
		 private LinearLayout id_ll_ease_common_bg;//返回
	 /**
	  * Sent as the num parameter of the request. After a successful load it is set to the number
	  * of rows in the adapter.
	  */
	 public int MaxDateNum = 0;
	 private ArrayList<String[]> xml = new ArrayList<String[]>();
	 private ArrayList<String[]> classList = new ArrayList<String[]>();
	 /**
	  * Login data read once when the activity is constructed. Its role decides both the request
	  * parameters and where the home button leads.
	  */
	 private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			 requestWindowFeature(Window.FEATURE_NO_TITLE);  
			 setContentView(R.layout.activity_reviewpraent);
			 ViewUtils.inject(this);
			 _intent = getIntent();
			 _classCode=_intent.getStringExtra("classcode");
			 // The request thread and the timeout timer both post to syncOperateDataHandler, and
			 // whichever message arrives first dismisses the progress dialog.
			 reviewpraent(syncOperateDataHandler);  
			 setTimeOut();	
			 setListener();
			
	 }
	 public void setListener(){
		 id_ease_common_bg.setOnClickListener(this);
		 id_ll_ease_common_bg.setOnClickListener(this);
		 mListView.setOnItemClickListener(this);
	 }
	 @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_ease_common_bg:
				this.finish();
				break;
			case R.id.id_ll_ease_common_bg:
				// Roles 1 and 2 go to the teacher home and every other role goes to the parent
				// home. Both branches finish this activity after starting the new one.
				if(lm.get_userRole() == 2||lm.get_userRole() == 1){
					Intent intent =new Intent(this,TeacherActivity.class);
					startActivity(intent);
					this.finish();
				}else{
					Intent intent =new Intent(this,ParentsActivity.class);
					startActivity(intent);
					this.finish();
				}
				
				break;
			default:
				break;
			}
	 }
	 public void reviewpraent(final Handler handler){
		   dialog = new ProgressDialog(this);
	       dialog.setMessage("数据处理中，请稍候...");
	       dialog.show();
		   // The SOAP call runs off the main thread, so its result reaches the UI only through the
		   // message posted to syncOperateDataHandler.
		   new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						String ucode=lm.get_userCode();
						String obj="";
						// Maps the role to the obj parameter. Roles 1 and 2 send t with the user
						// code, role 3 sends p with the student code instead, and any other role
						// sends s.
						switch(lm.get_userRole()){
						case 1:obj="t";break;//教师
						case 2:obj="t";break;//班主任
						case 3:obj="p";ucode=lm.get_studentCode();break;	//家长
						default:obj="s";break; //学生	
						}	
						String []parmKey = {"SchoolCode","UserCode","obj","num"};
						String []parmValue = {_classCode,ucode,obj,String.valueOf(MaxDateNum)};
						Object[] parmClass={String.class,String.class,String.class,String.class}; 
						xml=new AndroidSoap().RpcSoapList("GetdpList_D", parmKey, parmClass, parmValue,ReviewPraentActivity.this);
						// what is 0 for an empty list, which matches TIME_OUT, so the handler
						// shows the timeout toast. A non-empty list is sent as SUCCESS.
						if(xml.size()==0){
							Message msg = syncOperateDataHandler.obtainMessage(); 
							msg.obj = xml;
							msg.what = 0;
							syncOperateDataHandler.sendMessage(msg);
					}else{
							Message msg = syncOperateDataHandler.obtainMessage(); 
							msg.obj = xml;
							msg.what = SUCCESS;
							syncOperateDataHandler.sendMessage(msg);
						}
					}catch (Exception e) {}
				}
			}).start();
	 }
	 /**
	  * Bound to the main looper so that the dialog, list and toast are touched only on the UI
	  * thread, even though the request thread and the timer thread post here.
	  */
	 private final Handler syncOperateDataHandler = new Handler(Looper.getMainLooper()) {
			 @Override
			public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:			
			timer.cancel();
			dialog.dismiss();
			// Rows are appended to classList, and a new adapter is built over the whole list.
			// MaxDateNum then equals the total rows held; for example, 0 rows held before and 15
			// returned gives 15.
			classList.addAll((ArrayList<String[]>)msg.obj);
			adapter=new SortAdapter(ReviewPraentActivity.this,classList,11,ReviewPraentActivity.this); 
			MaxDateNum=adapter.getCount();
			mListView.setAdapter(adapter);	
			mListView.setSelection(lastVisibleIndex);
			super.handleMessage(msg);
			break;
			case TIME_OUT:
				dialog.dismiss();
				Toast.makeText(ReviewPraentActivity.this, "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
			break;
			default:
				timer.cancel();
				dialog.dismiss();
			break;
			 }
		}
	 };
	 /**
	  * Schedules one TIME_OUT message after TIME_LIMIT (10000 ms). A SUCCESS message cancels the
	  * timer, so no timeout is posted after a successful load.
	  */
	 private void setTimeOut() {
			timer=new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message timeOutMsg = new Message();
					timeOutMsg.what = TIME_OUT;
					syncOperateDataHandler.sendMessage(timeOutMsg);	
				}
			}, TIME_LIMIT);
	 }
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		  // A row whose adapter item prints as "0" opens nothing. Any other row passes that text
		  // as ID, together with the class code, to the detail screen.
		  if(!"0".equals(adapter.getItem(position).toString())){
			Intent intent = new Intent();
	    	intent.setClass(ReviewPraentActivity.this,ReviewdeatilActivity.class);
	    	intent.putExtra("ID", adapter.getItem(position).toString());
	    	intent.putExtra("classcode", _classCode);
	    	startActivity(intent);
	    }
		
}
}
