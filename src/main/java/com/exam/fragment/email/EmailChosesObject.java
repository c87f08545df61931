/*
 * Hosts three pickers in a swipeable pager with a tab bar above it. onCreate sets the layout, lets
 * xUtils fill the annotated view fields, wires the clicks, then builds the pager. Tapping a tab
 * moves the pager to that tab's page. Every page change, whether by tap or swipe, goes through
 * onPageSelected to changeColor, which highlights the matching tab. The two header areas either
 * close this screen or open the home screen for the user's role.
 */
package com.exam.fragment.email;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.fragment.notice.MyViewPagerFragmentAdapter;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class EmailChosesObject extends FragmentActivity implements
		OnClickListener, OnPageChangeListener {
	@ViewInject(R.id.id_ll_ease_common_bg)
	private LinearLayout id_ll_ease_common_bg;
	@ViewInject(R.id.id_ease_common_bg)
	private LinearLayout id_ease_common_bg;
	/**
	 * Read once when the activity object is built; the role check in onClick uses this snapshot.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	@ViewInject(R.id.department)
	private TextView department;
	@ViewInject(R.id.personal)
	private TextView personal;
	@ViewInject(R.id.grouping)
	private TextView grouping;
	private FragmentManager fm;
	private List<Fragment> fragmentList;
	private MyViewPagerFragmentAdapter fragmentAdapter;
	private EmailDepartment emaildepartment;
	private EmailPersonalFragment emailpersonalfragment;
	private EmailGrounpFragment emailgrounpfragment;
	private Intent _intent;
	private String _classCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why it comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_emailchosesobject);
		// Fills the @ViewInject fields from the layout just set. setviewListener below would hit
		// null views if this ran later.
		ViewUtils.inject(this);
		_intent = this.getIntent();
		// Stored in _classCode; it is null when the starting intent has no "classcode" extra.
		_classCode = _intent.getStringExtra("classcode");
		setviewListener();
		// Must be assigned before initviewpager, which hands it to the pager adapter.
		fm = getSupportFragmentManager();
		initviewpager();
	}

	public void setviewListener() {
		department.setOnClickListener(this);
		personal.setOnClickListener(this);
		grouping.setOnClickListener(this);
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
	}

	// department部门 grouping分组 personal个人
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:
			this.finish();
			break;
		case R.id.id_ll_ease_common_bg:
			// Roles 1 and 2 open TeacherActivity and all other roles open ParentsActivity; either
			// way this screen is finished.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(EmailChosesObject.this,
						TeacherActivity.class);
				startActivity(intent);
				EmailChosesObject.this.finish();
			} else {
				Intent intent = new Intent(EmailChosesObject.this,
						ParentsActivity.class);
				startActivity(intent);
				EmailChosesObject.this.finish();
			}
			break;
		case R.id.department:
			// Page indexes follow the order in which initviewpager adds the fragments: 0 is
			// department, 1 is personal, 2 is grouping.
			viewpager.setCurrentItem(0);
			break;
		case R.id.personal:
			viewpager.setCurrentItem(1);
			break;
		case R.id.grouping:
			viewpager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	public void initviewpager() {
		fragmentList = new ArrayList<Fragment>();
		emaildepartment = new EmailDepartment();
		emailpersonalfragment = new EmailPersonalFragment();
		emailgrounpfragment = new EmailGrounpFragment();
		fragmentList.add(emaildepartment);
		fragmentList.add(emailpersonalfragment);
		fragmentList.add(emailgrounpfragment);
		fragmentAdapter = new MyViewPagerFragmentAdapter(fm, fragmentList);
		viewpager.setAdapter(fragmentAdapter);
		viewpager.setOnPageChangeListener(this);
		// Called directly because the pager does not fire onPageSelected for the page shown at
		// start, so the first tab would otherwise stay unhighlighted.
		changeColor(0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		changeColor(position);
	}

	public void changeColor(int position) {
		// Each branch gives the selected tab the blue drawable and white text, and gives the other
		// two the white drawable and the tv_text colour. A position outside 0 to 2 changes
		// nothing.
		if (position == 0) {
			department.setBackground(getResources().getDrawable(
					R.drawable.departmentbule));
			personal.setBackground(getResources().getDrawable(
					R.drawable.personalwhite));
			grouping.setBackground(getResources().getDrawable(
					R.drawable.groundwhite));
			department.setTextColor(getResources().getColor(R.color.white));
			personal.setTextColor(getResources().getColor(R.color.tv_text));
			grouping.setTextColor(getResources().getColor(R.color.tv_text));
		} else if (position == 1) {
			department.setBackground(getResources().getDrawable(
					R.drawable.departmentwhite));
			personal.setBackground(getResources().getDrawable(
					R.drawable.personalbule));
			grouping.setBackground(getResources().getDrawable(
					R.drawable.groundwhite));
			department.setTextColor(getResources().getColor(R.color.tv_text));
			personal.setTextColor(getResources().getColor(R.color.white));
			grouping.setTextColor(getResources().getColor(R.color.tv_text));
		} else if (position == 2) {
			department.setBackground(getResources().getDrawable(
					R.drawable.departmentwhite));
			personal.setBackground(getResources().getDrawable(
					R.drawable.personalwhite));
			grouping.setBackground(getResources().getDrawable(
					R.drawable.groundbule));
			department.setTextColor(getResources().getColor(R.color.tv_text));
			personal.setTextColor(getResources().getColor(R.color.tv_text));
			grouping.setTextColor(getResources().getColor(R.color.white));
		}
	}
}
