/*
 * Shows one review and steps backward or forward through the reviews of a class. onCreate reads
 * the "ID" and "classcode" extras and loads the review with opt "now", and the up and next buttons
 * highlight themselves and load with "last" or "next". Getdate makes a direct "GetdpInfo" SOAP
 * call and, when a row comes back, fills the four text views and replaces AutoID with the returned
 * ID. Each step therefore moves from the review currently shown. An empty result for "last" or
 * "next" shows a toast saying the first or last review has been reached.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.AndroidSoap;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ReviewdeatilActivity  extends Activity implements OnClickListener{
	@ViewInject(R.id.id_ease_common_bg) private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg) private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.goto_up) private TextView goto_up;
	@ViewInject(R.id.goto_next) private TextView goto_next;
	@ViewInject(R.id.tv_studentyscontent) private TextView tv_studentyscontent;//内容
	@ViewInject(R.id.contenttime) private  TextView contenttime;//时间
	@ViewInject(R.id.teachername) private  TextView teachername;//教师
	@ViewInject(R.id.inputstudentyname) private  TextView inputstudentyname;//录入教师
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	private Intent _intent;
	/**
	 * ID of the review on screen; it starts from the intent extra and changes after each
	 * successful fetch.
	 */
	private String AutoID;
	private String _classCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reviewdeatil);
		//注解相关类
		ViewUtils.inject(this);
		//初始化
		_intent = getIntent();
		AutoID = _intent.getStringExtra("ID");
		_classCode = _intent.getStringExtra("classcode");
		setListener();
		// "now" loads the starting review itself, and an empty result for it shows no toast.
		Getdate("now");
	}
	
	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		goto_up.setOnClickListener(this);
		goto_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			if (lm.get_userRole()==1||lm.get_userRole()==2) {
				Intent intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				finish();
			}
			else {
				Intent intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.goto_up:
			// The pressed button takes the tv_next colour and the other goes back to white,
			// marking the last direction used.
			goto_up.setTextColor(getResources().getColor(R.color.tv_next));
			goto_next.setTextColor(getResources().getColor(R.color.white));
			Getdate("last");
			break;
		case R.id.goto_next:
			goto_next.setTextColor(getResources().getColor(R.color.tv_next));
			goto_up.setTextColor(getResources().getColor(R.color.white));
			Getdate("next");
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 
	 * 网络连接，获取数据
	 */
	private void Getdate(String Opt) {

		String sqlName = "GetdpInfo";
		String UserCode = lm.get_userCode();
		String obj = "s";
		// Roles 1 and 2 send "t", role 3 sends "p" with the student's code in place of the user
		// code, and other roles send "s".
		switch (lm.get_userRole()) {
		case 1:
			obj = "t";
			break;
		case 2:
			obj = "t";
			break;
		case 3:
			obj = "p";
			UserCode = lm.get_studentCode();
			break;
		default:
			break;
		}
		String[] parmKey = { "AutoID", "ClassCode", "UserCode","opt","obj"};// 方法参数名
		String[] parmValue = { AutoID, _classCode, UserCode,Opt,obj };// 方法参数值
		Object[] parmClass = { String.class, String.class, String.class,String.class,String.class };// 方法参数类型
		try {
			// The call runs on the calling thread, so the views are set directly without a Handler
			// or timeout timer.
			ArrayList<String[]> xml = new AndroidSoap().RpcSoapList(sqlName,parmKey, parmClass, parmValue, ReviewdeatilActivity.this);

			// A null or empty result leaves both the views and AutoID unchanged, so the next step
			// starts from the same review.
			if (xml!=null&&xml.size() > 0) {
				// Column 0 is the returned review ID; storing it makes the next "last" or "next"
				// relative to the review now shown.
				AutoID = xml.get(0)[0];
				 tv_studentyscontent.setText(xml.get(0)[1]);
				 contenttime.setText(xml.get(0)[2]);
				 teachername.setText(xml.get(0)[3]);
				 inputstudentyname.setText(xml.get(0)[4]);
			} else {
				// Only the two step directions produce a message; an empty "now" result leaves the
				// screen empty.
				if ("last".equals(Opt)) {
					Toast.makeText(this, "提示：已是最前一页了", Toast.LENGTH_SHORT).show();
				}
				else if ("next".equals(Opt)) {
					Toast.makeText(this, "提示：已是最后一页了", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			// Failures are only printed, so the screen keeps whatever review it showed before.
			e.printStackTrace();
		}
	}
	
}
