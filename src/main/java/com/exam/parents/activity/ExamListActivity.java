/*
 * Fetches one student's exams over SOAP and shows them as an expandable list, with one header per
 * exam and that exam's result lines as children. The request sends the "studentCode" extra from
 * the launching intent. getBlogList fills the examName and exam lists before onCreate builds the
 * ExpandListView adapter over them. Header i pairs with child list i. Of the two top-bar regions,
 * one finishes the screen and the other opens a home screen chosen by the login role from
 * MessageSN.
 */
package com.exam.parents.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.exam.adapter.ExpandListView;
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

/**
 * 家长查看学生所有考试列表
 *
 */
public class ExamListActivity extends Activity implements View.OnClickListener{
	private Intent _intent;
	private ExpandListView adapter;
	//返回
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	//面板跳转
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;

	/**
	 * Child lines of the group currently being built; it is handed to exam when a group closes.
	 */
	private ArrayList list_score = new ArrayList();
	//考试信息
	private ArrayList<String> examName = new ArrayList<String>();
	/**
	 * One child list per header in examName, at the same index.
	 */
	private ArrayList<List<String>> exam = new ArrayList<List<String>>();
	@ViewInject(R.id.expandablelistview)
	private ExpandableListView expandablelistview;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_examlist);
		ViewUtils.inject(this);
		_intent=getIntent();
		// Runs synchronously before the adapter is created, so the adapter receives already-filled
		// lists.
		getBlogList();
		adapter=new ExpandListView(this,examName,exam);
		expandablelistview.setAdapter(adapter);
		setlisener();
	}

	public void setlisener(){
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg://返回上一层
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to TeacherActivity; any other role value goes to ParentsActivity.
			if(lm.get_userRole()!=2&& lm.get_userRole()!=1){
				Intent intent = new Intent(ExamListActivity.this,ParentsActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(ExamListActivity.this,TeacherActivity.class);
				startActivity(intent);
				finish();
			}
			break;

		default:
			break;
		}
	}

/**
 * 获取考试列表
 */
public void getBlogList(){
	try{
		ArrayList<String[]> xml;//SOAP请求成功后返回的string[]集合
		String[] parmKey={"studentCode"};//集合，存放传过来的key值
		String[] parmValue={_intent.getStringExtra("studentCode")};//集合用来存放传过来的值
		Object[] parmClass={String.class};//集合，存放传过来的class类型值
		//数据SOAP请求
		// Each row gives the exam name at index 0, two child fields at 1 and 2, and a suffix at 3
		// for the group title.
		xml=new AndroidSoap().RpcSoapList("GetStudentExamList", parmKey, parmClass, parmValue, this);
		if(xml!=null&&xml.size()>0){
			String name="";
			int count=0;
			for (String[] strings : xml) {
				if(count!=0){//判断是否是第一条数据
					// Only consecutive rows with the same name share a group. For example, rows
					// named A, A, B, A give headers A, B, A with 2, 1 and 1 children.
					if(!name.equals(strings[0])){//考试名称不同时开始新的一组
						//集合添加值到适配器里
						exam.add(list_score);
						// A new list is needed because the previous one is now held by exam.
						list_score = new ArrayList();
						
						examName.add(strings[0]+"("+strings[3]+")");
					}
				}else{//循环第一次执行这个步骤
					
					examName.add(strings[0]+"("+strings[3]+")");
				}
				list_score.add(strings[1]+"   "+strings[2]);
				count++;
				name=strings[0];
			}
			// Closes the last group, which no later name change would add.
			exam.add(list_score);
			// Pads exam with lists holding one empty string until it has as many entries as
			// examName, so every header index has a child list.
			if(examName.size()!=exam.size()){
				int ros=examName.size()-exam.size();
				for (int j = 0; j < ros; j++) {
					ArrayList<String> onLids=new ArrayList<String>();
					onLids.add("");
					exam.add(onLids);
				}
			}
		}else if(xml!=null){
			// An empty result shows one placeholder header with no children.
			examName.add("此学生没有考试!");
			exam.add(list_score);
		}else{
			// A failed request (null) shows no header, only the timeout toast.
			Toast.makeText(this, "提示：网络超时，请稍后再试！", Toast.LENGTH_SHORT).show();
		}
	}catch(Exception e)
	{
		e.printStackTrace();
	}
}

//点击添加条目
public void addInfo(String name, String[] items) {
	// Adds a header and a copy of its children in one step so both lists keep matching indices;
	// the adapter is not notified here.
	examName.add(name);
	List<String> item = new ArrayList<String>() ;
	 for (int i = 0; i < items.length; i++) {
	        item.add(items[i]);
	    }
	exam.add(item);
}

	}
