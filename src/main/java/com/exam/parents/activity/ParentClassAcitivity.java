/*
 * Lists the logged-in user's classes, taken from the login info in MessageSN, through a
 * SortAdapter. When the screen was opened with the "regdit" extra set to "ktdp", tapping a class
 * opens ReviewPraentActivity for that class. The top bar either finishes the screen or opens the
 * home screen for the user's role. The hardware back key sends the task to the background instead
 * of closing the screen.
 */
package com.exam.parents.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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

/**
 * 家长端教师课堂点评
 */
public class ParentClassAcitivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;// 返回
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;// 返回登录首页
	@ViewInject(R.id.classroomreviews_listview)
	private ListView mListView;
	private String address="";//跳转的条件
	private ArrayList<String[]>  list;
	/**
	 * Stays null until getBlogList runs; it is the data given to the adapter.
	 */
	private ArrayList<String[]>  classList=null;
	private SortAdapter adapter;
	private Intent _intent;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_parentclass);
		ViewUtils.inject(this);//注入xUtills框架，赋值
		
		// Must run before the adapter is built, since classList would otherwise still be null. It
		// reads only the login info, so it does not depend on _intent being set yet.
		getBlogList();
		
		_intent=getIntent();
		// Stays null when the extra is absent, in which case taps on classes do nothing.
		address=_intent.getStringExtra("regdit");//跳转的条件，点击这个条目
		list= (ArrayList<String[]>) _intent.getSerializableExtra("arrayList");
		adapter = new SortAdapter(this, classList, 16, this);
		mListView.setAdapter(adapter);
		setListener();
	}
	public void setListener() {
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:// 返回上一层
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// 区分角色，如果是家长和学生登录首页
			if (lm.get_userRole() != 2	&& lm.get_userRole() != 1) {
				Intent intent = new Intent(ParentClassAcitivity.this,ParentsActivity.class);
				startActivity(intent);
				finish();
			} else {// 否则登录教师首页
				Intent intent = new Intent(ParentClassAcitivity.this,TeacherActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获得班级
	 */
	public void getBlogList() {
		classList=lm.get_ClassList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The check also works when the "regdit" extra is absent. Only "ktdp" opens the review
		// list, carrying the tapped class code from index 0.
		if("ktdp".equals(address)){
			_intent=new Intent(ParentClassAcitivity.this, ReviewPraentActivity.class);
			// The tapped position indexes classList directly, so this relies on the adapter rows
			// being in classList order. Index 0 of a row is the class code.
			_intent.putExtra("classcode", classList.get(position)[0]);
			startActivity(_intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The task is moved to the background instead of finishing, and returning true consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//监听返回键，将应用退到后台
			moveTaskToBack(true);// 把该activity所在的任务移到后台
			return true;
		} else {// 否则交给默认处理
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
}
