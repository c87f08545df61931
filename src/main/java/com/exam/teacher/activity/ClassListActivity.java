/*
 * Lists the logged-in user's classes and, on a tap, opens a per-class screen chosen by the
 * "regdit" extra: attendance for "kaqin", subjects for "subject". The class list comes from the
 * login info, not from the intent, and each row is a String array whose index 0 is the class code
 * and index 1 the class name. A static instance field lets the home button close the most recently
 * created instance as well.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.exam.adapter.SortAdapter;
import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class ClassListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.kaoqin_listview)
	private ListView mListView;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	
	private Intent _intent;
	
	private String address = "";
	private ArrayList<String[]> classList = null;
	private ArrayList<String[]> list;//班级集合
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	/**
	 * Set at the end of onCreate, so it refers to the most recently created instance.
	 */
	public static ClassListActivity instance;
	public static ClassListActivity getInstance() {
		return instance;
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fills classList from the login info before the adapter below is built from it; the
		// intent's "arrayList" is read into list but the adapter shows classList.
		getBlogList();
		_intent = getIntent();
		address = _intent.getStringExtra("regdit");
		list=(ArrayList<String[]>) _intent.getSerializableExtra("arrayList");
		setContentView(R.layout.activity_classlist);
		ViewUtils.inject(this);
		SortAdapter adapter = new SortAdapter(ClassListActivity.this,
				classList, 7, ClassListActivity.this);
			mListView.setAdapter(adapter);
			setlistener();
			instance=this;
	}
	
	/*************************************
	* ForWard: 设置视图监听
	*************************************/
	public void setlistener()	{
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to the teacher home, all others to the parent home.
			if(lm.get_userRole()==2||lm.get_userRole()==1)
			{
				Intent intent = new Intent(ClassListActivity.this,TeacherActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(ClassListActivity.this,ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			// Also finishes the instance held in the static field, which is the most recently
			// created ClassListActivity.
			getInstance().finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For any other address, _intent keeps its previous value (at first the intent that
		// started this screen) and startActivity below is given that.
		if ("kaqin".equals(address)) {
			_intent = new Intent(ClassListActivity.this,SutendyTimActivity.class);
			// Row index 0 is the class code and index 1 the class name; position indexes classList
			// directly because the adapter was built from the same list.
			_intent.putExtra("classcode", classList.get(position)[0]);
			_intent.putExtra("objectName", classList.get(position)[1]);
			_intent.putExtra("students", "all");
		} else if ("subject".equals(address)) {
			_intent = new Intent(ClassListActivity.this,MySubjectActivity.class);
			_intent.putExtra("classcode", classList.get(position)[0]);
			_intent.putExtra("className", classList.get(position)[1]);
		}
		startActivity(_intent);
	}

	public void getBlogList() {
		classList =lm.get_ClassList();
	}
}
