/*
 * Lets the user pick the recipients of a text message from three pages, class mates, personal
 * contacts and groups, held in a ViewPager. Tapping one of the three labels moves the pager to
 * that page. Any page change then calls resetTextView to highlight the matching label. The back
 * area finishes the screen, and the home area opens the role's main screen. A static field exposes
 * the activity that was created last.
 */
package com.exam.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.fragment.smsinfo.ClassMateFragment;
import com.exam.fragment.smsinfo.MessageGrounpFragment;
import com.exam.fragment.smsinfo.MessageParsonalFragment;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择发送短信的对象
 * 
 */
public class ChosesMessageObject extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Null until the first onCreate completes; each newly created activity overwrites it.
	 */
	private static ChosesMessageObject instance;

	private TextView tv_classmeta;
	private TextView tv_personal;
	private TextView tv_grouping;

	private LinearLayout id_ease_common_bg;
	private LinearLayout id_ll_ease_common_bg;

	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mDatas;
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chosesmessageobject);
		ViewUtils.inject(this);
		// Must run before setListener, which attaches listeners to the views found here.
		initView();
		setListener();
		instance = this;
	}

	public static ChosesMessageObject getInstance() {

		return instance;
	}

	public void setListener() {
		tv_classmeta.setOnClickListener(this);
		tv_personal.setOnClickListener(this);
		tv_grouping.setOnClickListener(this);
		// 绑定返回按钮
		id_ease_common_bg.setOnClickListener(this);
		// 回到首页

		id_ll_ease_common_bg.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.id_ease_common_bg:
			finish();
			break;

		case R.id.id_ll_ease_common_bg:
			Intent intent;
			// Any role other than 1 and 2 goes to ParentsActivity, and roles 1 and 2 go to
			// TeacherActivity.
			if (lm.get_userRole() != 2 && lm.get_userRole() != 1) {
				intent = new Intent(this, ParentsActivity.class);
				startActivity(intent);
				finish();
			} else {
				intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		// The page numbers follow the order of mDatas: 0 is class mates, 1 is personal and 2 is
		// groups.
		case R.id.personal:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.grouping:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.classmeta:
			mViewPager.setCurrentItem(0);
			break;

		default:
			break;
		}
	}

	private void initView() {

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);

		tv_classmeta = (TextView) findViewById(R.id.classmeta);
		tv_personal = (TextView) findViewById(R.id.personal);
		tv_grouping = (TextView) findViewById(R.id.grouping);
		// 绑定返回按钮
		id_ease_common_bg = (LinearLayout) findViewById(R.id.id_ease_common_bg);
		// 回到首页

		id_ll_ease_common_bg = (LinearLayout) findViewById(R.id.id_ll_ease_common_bg);

		// The order in which fragments are added here fixes the page positions that onClick and
		// resetTextView rely on.
		mDatas = new ArrayList<Fragment>();

		ClassMateFragment classmatefragment = new ClassMateFragment();// //班级同学

		MessageParsonalFragment messageparsonal = new MessageParsonalFragment();// //个人联系人

		MessageGrounpFragment messagegrounp = new MessageGrounpFragment();// ///分组

		mDatas.add(classmatefragment);
		mDatas.add(messageparsonal);
		mDatas.add(messagegrounp);

		// getItem hands back the prebuilt fragments. The pager asks for one only when its
		// FragmentManager has none for that position yet.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mDatas.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int postion) {
				// Also fires after setCurrentItem moves to a different page, so labels stay in
				// step for both taps and swipes.
				resetTextView(postion);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * The selected label gets its blue drawable and white text, and the other two get white
	 * drawables and the tv_text color. Positions other than 0 to 2 change nothing.
	 */
	protected void resetTextView(int position) {
		if (position == 0) {
			tv_classmeta.setBackground(getResources().getDrawable(
					R.drawable.departmentbule));
			tv_personal.setBackground(getResources().getDrawable(
					R.drawable.personalwhite));
			tv_grouping.setBackground(getResources().getDrawable(
					R.drawable.groundwhite));
			tv_classmeta.setTextColor(getResources().getColor(R.color.white));
			tv_personal
					.setTextColor(getResources().getColor(R.color.tv_text));
			tv_grouping.setTextColor(getResources().getColor(R.color.tv_text));
		} else if (position == 1) {
			tv_classmeta.setBackground(getResources().getDrawable(
					R.drawable.departmentwhite));
			tv_personal.setBackground(getResources().getDrawable(
					R.drawable.personalbule));
			tv_grouping.setBackground(getResources().getDrawable(
					R.drawable.groundwhite));
			tv_classmeta
					.setTextColor(getResources().getColor(R.color.tv_text));
			tv_personal.setTextColor(getResources().getColor(R.color.white));
			tv_grouping.setTextColor(getResources().getColor(R.color.tv_text));
		} else if (position == 2) {
			tv_classmeta.setBackground(getResources().getDrawable(
					R.drawable.departmentwhite));
			tv_personal.setBackground(getResources().getDrawable(
					R.drawable.personalwhite));
			tv_grouping.setBackground(getResources().getDrawable(
					R.drawable.groundbule));
			tv_classmeta
					.setTextColor(getResources().getColor(R.color.tv_text));
			tv_personal.setTextColor(getResources().getColor(R.color.tv_text));
			tv_grouping.setTextColor(getResources().getColor(R.color.white));
		}
	}
}
