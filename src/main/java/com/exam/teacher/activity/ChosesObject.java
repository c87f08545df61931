/*
 * Shows a three-page pager of recipient-choice fragments for a notice, with three text tabs above
 * it that switch pages and are recolored to mark the current one. onCreate injects the views,
 * wires the click listeners, takes the support fragment manager and only then builds the pager, so
 * fm is set before initviewpager hands it to the adapter. Tab clicks only call setCurrentItem, and
 * the resulting onPageSelected call runs changeColor, so the pager alone decides which tab is
 * highlighted. Results from started activities are passed on to the fragment tagged
 * curFragmentTag.
 */
package com.exam.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.fragment.notice.Department;
import com.exam.fragment.notice.GroundFragment;
import com.exam.fragment.notice.MyViewPagerFragmentAdapter;
import com.exam.fragment.notice.PersonalFragment;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * ForWard：Activity：通知中发送对象选择
 */
public class ChosesObject  extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	@ViewInject(R.id.department)
	private TextView department;
	@ViewInject(R.id.personal)
	private TextView personal;
	@ViewInject(R.id.grouping)
	private TextView grouping;
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	/**
	 * Support fragment manager; it must be assigned before initviewpager runs, since the adapter
	 * is built with it there and onActivityResult looks fragments up in it.
	 */
	private FragmentManager fm;
	
	
	private List<Fragment> fragmentList;
    private MyViewPagerFragmentAdapter fragmentAdapter;
    private Department departmentfragment;
    private PersonalFragment personalfragment;
    private GroundFragment groundfragment;
    private String _classCode;
	private Intent _intent;
	/**
	 * Login info read once when the activity object is created; its user role picks the home
	 * screen in onClick.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	
    public FragmentTransaction mFragmentTransaction;
	public FragmentManager fragmentManager;
	/**
	 * Tag looked up in onActivityResult to pick the fragment that receives a result; this class
	 * only reads it, and it is public so it can be set from outside.
	 */
	public String curFragmentTag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chosesobject);
		ViewUtils.inject(this);	
		_intent = getIntent();
		_classCode = _intent.getStringExtra("classcode");
		setviewListener();
		fm = getSupportFragmentManager();
		initviewpager();
	}
	
	/*************************************
	* ForWard: 设置视图监听
	*************************************/
	public void setviewListener()
	{
		department.setOnClickListener(this);
		personal.setOnClickListener(this);
		grouping.setOnClickListener(this);
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 go to the teacher home, every other role to the parent home; either
			// way this screen is closed.
			if(lm.get_userRole()==2||lm.get_userRole()==1)
			{
				Intent intent = new Intent(ChosesObject.this,TeacherActivity.class);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(ChosesObject.this,ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		// Tab targets match the order the fragments are added in initviewpager: 0 department, 1
		// personal, 2 grouping.
		case R.id.department:
			viewpager.setCurrentItem(0);// 设置viewPager中显示内容的位置
			break;
		case R.id.personal:
			viewpager.setCurrentItem(1);
			break;
		case R.id.grouping:
			viewpager.setCurrentItem(2);
			break;
		}
		
	}
	
	/**************************************
	* ForWard: 分配viewPager的Fragment
	***************************************/
	@SuppressWarnings("deprecation")
	public void initviewpager(){
		fragmentList = new ArrayList<Fragment>();
		departmentfragment = new Department();
		personalfragment = new PersonalFragment();
		groundfragment = new GroundFragment();
		// The add order fixes the page indexes 0, 1 and 2 that the tab clicks and changeColor rely
		// on.
		fragmentList.add(departmentfragment);
		fragmentList.add(personalfragment);
		fragmentList.add(groundfragment);
				
		fragmentAdapter = new MyViewPagerFragmentAdapter(fm, fragmentList);
		viewpager.setAdapter(fragmentAdapter);
		// Registered so that swipes as well as tab clicks reach onPageSelected.
		viewpager.setOnPageChangeListener(this);
		// Colors the first tab by hand, since page 0 is shown from the start without a selection
		// event reaching this listener.
		changeColor(0);
	}
	
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	/*****************************************
	* ForWard: 改变页面的改变事件
	*******************************************/
	@Override
	public void onPageSelected(int in) {
		// Called both for swipes and for the setCurrentItem calls from onClick, so the highlight
		// follows the page shown.
		changeColor(in);
	}
	
	/******************************************
	* ForWard: 改变部门菜单背景色
	*******************************************/
	@SuppressWarnings("deprecation")
	public void changeColor(int in){
		// Each branch gives the selected tab its blue drawable and white text, and the other two
		// their white drawable and tv_text color; an index other than 0, 1 or 2 leaves the tabs
		// unchanged.
		if(in == 0){
			department.setBackground(getResources().getDrawable(R.drawable.departmentbule));
			personal.setBackground(getResources().getDrawable(R.drawable.personalwhite));
			grouping.setBackground(getResources().getDrawable(R.drawable.groundwhite));
			department.setTextColor(getResources().getColor(R.color.white));
			personal.setTextColor(getResources().getColor(R.color.tv_text));
			grouping.setTextColor(getResources().getColor(R.color.tv_text));
		}else if(in == 1){
			department.setBackground(getResources().getDrawable(R.drawable.departmentwhite));
			personal.setBackground(getResources().getDrawable(R.drawable.personalbule));
			grouping.setBackground(getResources().getDrawable(R.drawable.groundwhite));
			department.setTextColor(getResources().getColor(R.color.tv_text));
			personal.setTextColor(getResources().getColor(R.color.white));
			grouping.setTextColor(getResources().getColor(R.color.tv_text));
		}else if(in == 2){
			department.setBackground(getResources().getDrawable(R.drawable.departmentwhite));
			personal.setBackground(getResources().getDrawable(R.drawable.personalwhite));
			grouping.setBackground(getResources().getDrawable(R.drawable.groundbule));
			department.setTextColor(getResources().getColor(R.color.tv_text));
			personal.setTextColor(getResources().getColor(R.color.tv_text));
			grouping.setTextColor(getResources().getColor(R.color.white));
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only to the fragment whose tag is curFragmentTag, when there is one.
        Fragment fg = fm.findFragmentByTag(curFragmentTag);
        if (fg != null)
            fg.onActivityResult(requestCode, resultCode, data);
    }
}
