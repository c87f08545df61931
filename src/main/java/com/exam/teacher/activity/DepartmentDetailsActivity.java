/*
 * Shows one department notice and steps to the previous or next one through a SOAP call. Getdate
 * sends the current AutoID, the school code and a direction ("now", "last" or "next") to
 * GetGGDetails and, when a row comes back, replaces AutoID with the returned id, so each later
 * step starts from the notice now shown. The call runs on the main thread, which is why onCreate
 * relaxes the StrictMode thread policy before the first load.
 */
package com.exam.teacher.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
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

/**
 * ForWard：Activity:部门通知明细 
 */
public class DepartmentDetailsActivity extends FragmentActivity implements View.OnClickListener{
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.goto_up)
	private TextView goto_up;
	@ViewInject(R.id.goto_next)
	private TextView goto_next;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.time)
	private TextView time;
	@ViewInject(R.id.tv_titlle)
	private TextView tv_titlle;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.name)
	private TextView name;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	/**
	 * Id of the notice on screen; it starts from the "ID" extra and is replaced by each successful
	 * Getdate.
	 */
	private  String AutoID;
	private Intent intent_ ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_details);
		// Permits all operations, network access included, on the UI thread for API levels above
		// 9; the synchronous call in Getdate runs under this policy.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ViewUtils.inject(this);
		intent_ = this.getIntent();
		AutoID =intent_.getStringExtra("ID");
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		goto_up.setOnClickListener(this);
		goto_next.setOnClickListener(this);
		// Loads the notice for the starting AutoID.
		Getdate("now");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			if(lm.get_userRole()==2||lm.get_userRole()==1)
			{
				Intent intent = new Intent(DepartmentDetailsActivity.this,TeacherActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(DepartmentDetailsActivity.this,ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.goto_up:
			// Marks the pressed arrow with tv_next and resets the other to white before loading.
			goto_up.setTextColor(getResources().getColor(R.color.tv_next));
			goto_next.setTextColor(getResources().getColor(R.color.white));
			Getdate("last");
			break;
		case R.id.goto_next:
			goto_next.setTextColor(getResources().getColor(R.color.tv_next));
			goto_up.setTextColor(getResources().getColor(R.color.white));
			Getdate("next");
			break;
		}
		
	}
	
	/**************************************
	* ForWard: 获取发布的部门通知明细
	***************************************/
	public void Getdate(String Opt){
		String [] parmKey = {"AutoID","SchoolCode","opt"};
		// Values line up by position with parmKey and parmClass; the school code comes from the
		// login info.
		String [] parmValue = {AutoID,lm.get_schoolCode().toString(),Opt};
		Object[] parmClass = { String.class, String.class, String.class };
		try {
			ArrayList<String[]> xml =new AndroidSoap().RpcSoapList("GetGGDetails", parmKey, parmClass, parmValue, this);
			if(xml!=null&&xml.size()>0)
			{
				// Row fields are 0 id, 1 title, 2 time, 3 name, 4 content; keeping the id makes
				// the next "last" or "next" relative to this notice.
				AutoID = xml.get(0)[0];
				tv_titlle.setText(xml.get(0)[1]);
				tv_content.setText(xml.get(0)[4]);
				time.setText(xml.get(0)[2]);
				name.setText(xml.get(0)[3]);
			}else{
				// A null or empty result keeps the current notice and AutoID; for "now" no message
				// is shown.
				if("last".equals(Opt)){
					Toast.makeText(this, "已经是最前一页了!", Toast.LENGTH_LONG).show();
				}else if("next".equals(Opt)){
					Toast.makeText(this, "已经是最后一页了!", Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			// Any failure of the call is only logged, leaving the screen as it was.
			e.printStackTrace();
		}
	}
}
