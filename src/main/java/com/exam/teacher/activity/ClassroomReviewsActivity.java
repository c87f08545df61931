/*
 * Shows the user's classes from the login info and, when started with "regdit" set to "ktdp",
 * opens the review screen for the tapped class. Views are injected right after setContentView, and
 * the class list is loaded before the adapter is built from it. The home button goes to the
 * teacher or parent main screen depending on the user role.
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

/**
 * ForWard：Activity：课堂点评班级列表
 */
public class ClassroomReviewsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	@ViewInject(R.id.classroomreviews_listview)
	private ListView mListView;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	private SortAdapter adapter;
	private Intent _intent;
	/**
	 * Filled from the intent's "arrayList" extra; the adapter and the tap handling use classList
	 * instead.
	 */
	private ArrayList<String[]> list;//班级集合
	private String address = "";
	private ArrayList<String[]> classList = null;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classroomreviews);
		ViewUtils.inject(this);
		// Must run before the adapter is made, because classList is what the adapter shows.
		getBlogList();
		_intent = getIntent();
		address = _intent.getStringExtra("regdit");
		list=(ArrayList<String[]>) _intent.getSerializableExtra("arrayList");
		adapter = new SortAdapter(ClassroomReviewsActivity.this,
				classList, 7, ClassroomReviewsActivity.this);
		mListView.setAdapter(adapter);
		setListener();
	}

	/*************************************
	 * ForWard: 设置视图监听
	 *************************************/
	public void setListener() {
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
			// Roles 1 and 2 go to the teacher home, all others to the parent home; both branches
			// close this screen.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(ClassroomReviewsActivity.this,
						TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(ClassroomReviewsActivity.this,
						ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	/**
	 * ForWard：获取班级数据
	 */
	public void getBlogList() {
		classList =lm.get_ClassList();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		// Taps do nothing unless the screen was opened with "regdit" equal to "ktdp".
		if ("ktdp".equals(address)) {
			_intent = new Intent(ClassroomReviewsActivity.this,ReviewActivity.class);
			// Index 0 of a row is the class code that the review screen receives.
			_intent.putExtra("classcode", classList.get(position)[0]);
			startActivity(_intent);
		}
	}
}
