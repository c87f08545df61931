/*
 * Shows the logged-in user's class list and opens the class network screen for a tapped class.
 * onCreate reads the list from the login info, hands it to a SortAdapter and wires the back, home
 * and item-click listeners. A tap passes the first field of the chosen row to ClassNetWork as the
 * "classcode" extra.
 */
package com.exam.classnewwork;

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

public class ClassMetaTeacher extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.id_ease_common_bg)//左侧返回键
	private LinearLayout id_ease_common_bg;

	@ViewInject(R.id.id_ll_ease_common_bg)//右侧主页按钮
	private LinearLayout id_ll_ease_common_bg;

	private Intent _intent;//全局变量
	private SortAdapter adapter;//适配器
	private ArrayList<String[]> classList = null ;//班级列表
	/**
	 * Read once, when the activity instance is built; the role checks and the class list below all
	 * come from this object.
	 */
	private LoginInfoModelEntity lm=MessageSN.getLoginInfo();
	@ViewInject(R.id.kaoqin_listview)//列表
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {//初始化
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classlist);
		ViewUtils.inject(this);
		// Must run before the adapter is built a few lines down, because the adapter gets whatever
		// classList holds at that moment.
		getBlogList();//获取班级列表
		_intent = getIntent();//界面预处理
		adapter = new SortAdapter(ClassMetaTeacher.this, classList, 7,this);//列表适配
		mListView.setAdapter(adapter);//列表适配
		id_ease_common_bg.setOnClickListener(this);//返回
		id_ll_ease_common_bg.setOnClickListener(this);//主页
		mListView.setOnItemClickListener(this);
	}
	public void getBlogList() { //获取班级列表
		classList=lm.get_ClassList();
	}
	// 点击事件监听
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg://返回
			finish();
			break;
		case R.id.id_ll_ease_common_bg: //主页
			// Roles 1 and 2 go to the teacher home and any other role goes to the parents home;
			// either way this activity then closes.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {	
				Intent intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				finish();
				break;
			} else {

				Intent intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				finish();
				break;
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {// 列表点击查看班级网络
		_intent = new Intent(ClassMetaTeacher.this, ClassNetWork.class);
		// Element 0 of each row is sent as the class code. ClassNetWork and its photo fragment
		// read it back under the same key.
		_intent.putExtra("classcode",classList.get(position)[0]);
		startActivity(_intent);
	}
}
