/*
 * Lets the user write a text message to one recipient whose name and UserCode arrive as Intent
 * extras, and send it through the SendMsg SOAP call. onCreate injects the views with xUtils,
 * registers this activity as click listener, sets the shared smstypeID to "1" when the ComTo extra
 * is "t", and attaches a watcher that trims input past 240 characters. onClick dispatches on the
 * view id: back, home (chosen by user role), category picker, and send. Sending checks the network
 * and the chosen category, appends a source suffix by role, re-checks the length and then calls
 * the service on the click thread.
 */
package com.exam.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.CommonUtils;
import com.exam.internet.MessageSN;
import com.exam.other.DragListUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/*************
 * 发送消息
 */

public class MessageRlepy extends FragmentActivity implements View.OnClickListener {

	/**
	 * Holds the "ComTo" extra; only the value "t" changes behaviour, by setting smstypeID.
	 */
	private String ComTo = "";//从哪个界面转过来的
	@ViewInject(R.id.id_ease_common_bg)  private LinearLayout   id_ease_common_bg;//返回图标
	@ViewInject(R.id.id_ll_ease_common_bg)  private LinearLayout  id_ll_ease_common_bg;//主界面图
	@ViewInject(R.id.choses_object)  private LinearLayout   	choses_object;//选择发送类型
	@ViewInject(R.id.sendmessage_objectname) private TextView sendmessage_objectname;//对方姓名
	@ViewInject(R.id.messageclass) private TextView messageclass;
	@ViewInject(R.id.message_send) private TextView message_send;//点击发送
	@ViewInject(R.id.edittext_sendmessage) private EditText edittext_sendmessage;//输入发送的信息
	/**
	 * Read once when the activity is constructed; its role decides the home target and the source
	 * suffix added to each message.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();//登录信息
	private Intent _intent ;//意图
	/**
	 * Static, so a value set by one instance persists for later ones; this class assigns it only
	 * when ComTo is "t" and otherwise sends whatever it already holds, starting as "". It is
	 * passed as the smsType parameter.
	 */
	public static String smstypeID = "";//发送类型(教师发送为1)
	private InputMethodManager manager;//键盘管理类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rlepy);
		ViewUtils.inject(this); 
		manager= (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
		_intent = this.getIntent();
		sendmessage_objectname.setText(_intent.getStringExtra("Name"));
		//添加监听
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		message_send.setOnClickListener(this);
		choses_object.setOnClickListener(this);
		ComTo = _intent.getStringExtra("ComTo");
		// Calling equals on the literal keeps this false, not failing, when the extra is absent.
		if("t".equals(ComTo)){//ComTo为"t"时,SMSTypeID为1
			smstypeID = "1";//发送类型 = 教师
		
		}
	
		edittext_sendmessage.addTextChangedListener(new TextWatcher(){
            // Assigned the CharSequence passed to beforeTextChanged, and checked for length in
            // afterTextChanged.
            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               
            }
 
           
             public void beforeTextChanged(CharSequence s, int start,int count, int after) {
                 temp = s;
             }
 
            @Override
            public void afterTextChanged(Editable s) {
            	editStart = edittext_sendmessage.getSelectionStart();
				editEnd = edittext_sendmessage.getSelectionEnd();
				// Over the limit, one character before the cursor is removed: typing a 241st
				// character at the end gives editStart = editEnd = 241, so delete(240, 241) drops
				// it and the cursor is put back at 240.
				if (temp.length() > 240) {
					Toast.makeText(MessageRlepy.this,
							"您输入的字数和字符超过了240个,请分开输入发送!",
									Toast.LENGTH_LONG).show();
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart - 1;
					// setText moves the cursor, so the saved position is restored right after.
					edittext_sendmessage.setText(s);
					edittext_sendmessage.setSelection(tempSelection);
				}
            }
        });      
	
	}
	/*** 点击空白位置 隐藏软键盘*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent runs only for touches no view consumed, so a tap on empty space
		// hides the keyboard of whichever view has focus.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(this.getCurrentFocus()!= null && this.getCurrentFocus().getWindowToken()!= null) {
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} 
		}  
		return super.onTouchEvent(event);
	}
	@Override
	public void onClick(View v) {
		
		// Read before the switch; the send case treats empty text as no category chosen.
		String tv_messageclass = messageclass.getText().toString();
		switch (v.getId()) {
			
			case R.id.id_ease_common_bg://返回按钮
				finish();
				break;
				
			case R.id.id_ll_ease_common_bg://回到主界面
				// Roles 1 and 2 go to TeacherActivity, every other role to ParentsActivity; either
				// way this screen is closed.
				if(lm.get_userRole()==2||lm.get_userRole()==1){//老师登录
					Intent in_teacher = new Intent(MessageRlepy.this,
							TeacherActivity.class);
					this.startActivity(in_teacher);
					finish();
				}else{//学生和家长登录

					Intent in_parents = new Intent(MessageRlepy.this,
							ParentsActivity.class);
					this.startActivity(in_parents);
					finish();
					
				}
				break;
			case R.id.message_send://发送
				// Leaving the switch here skips sending entirely.
				if(!(CommonUtils.isNetWorkConnected(this))){
					Toast.makeText(this, "当前网络不可用,请检查您的网络!", Toast.LENGTH_LONG).show();
					break;
				}
				if (TextUtils.isEmpty(tv_messageclass)) {
					Toast.makeText(this, "请选择发送类型!", Toast.LENGTH_LONG).show();
					
				} else {
					try {
						String acceptor = this._intent.getStringExtra("UserCode");//要发送人的UserCode
						// Trimmed, so input of only spaces counts as empty.
						String con = edittext_sendmessage.getText().toString().trim();
						if (!TextUtils.isEmpty(con)) {

							// The suffix is added before the 240-character check, so it counts
							// toward the limit: a 230-character body with a 12-character suffix
							// gives 242 and is refused.
							if (lm.get_userRole() == 1) {
								con = con + "(来源：" + lm.get_schoolName() + ")";
							} else if (lm.get_userRole() == 2) {
								con = con + "(来源：" + lm.get_userName() + " 老师)";
							} else {
								con = con + "(来源：" + lm.get_userName() + ")";
							}
							
							if(con.length()>240){
								Toast.makeText(MessageRlepy.this, "您输入的字数和字符超过了240个,请分开输入发送!", Toast.LENGTH_LONG).show();
								break;
							}
							// Keys, classes and values are matched by position, so the three
							// arrays must keep the same order and length.
							String[] parmKey = { "schoolCode", "userCode", "acceptor",
									"con", "role", "smsType", "SendType" };
							String[] parmValue = { lm.get_schoolCode(), lm.get_userCode(),
									acceptor, con, lm.get_userRole().toString(),
									smstypeID, "1" };

							Object[] parmClass = { String.class, String.class,
									String.class, String.class, String.class,
									String.class, String.class };

							// The request runs on the click thread, so the screen waits until the
							// service answers.
							String str = new AndroidSoap().RpcSoapString(
									"SendMsg", parmKey, parmClass, parmValue,
									MessageRlepy.this);
							// Only a reply starting with "100" counts as success and closes the
							// screen; any other reply keeps the text so the user can retry.
							if (str.startsWith("100")) {
								Toast.makeText(MessageRlepy.this, "信息发送成功!", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(MessageRlepy.this, "信息发送失败!", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(MessageRlepy.this, "请输入您要发送的内容!",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {

					}
				}
					break;
			case R.id.choses_object:
				 
				// Passes messageclass, the view whose text the send case checks, together with the
				// five categories.
				DragListUtil.dragList1(this, messageclass, choses_object, getDragListData());
			
				break;
			}
	}
	
		/**
		 * Builds a new list on each call with the five fixed category labels in display order.
		 */
		public List<String> getDragListData() {
			List<String> mlist = new ArrayList<String>();
			mlist.add("学校通知");
			mlist.add("家庭作业");
			mlist.add("学生评语");
			mlist.add("温馨提示");
			mlist.add("其它");
			return mlist;
		}
}
