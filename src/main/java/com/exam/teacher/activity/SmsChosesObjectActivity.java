/*
 * Shows a three-page picker inside a ViewPager, with one page each from Department,
 * PersonalFragment and GroundFragment, and three tab labels to match. onCreate inflates the
 * layout, initView builds the page list and adapter, and setviewListener wires the clicks. The
 * views must be found before listeners are set, or the setters would run on null fields. A tab
 * click moves the pager, and the pager's page-selected callback calls changeColor, so swipes and
 * clicks both restyle the tabs through one path. The back bar finishes the activity, and the home
 * bar opens the teacher or parents home according to the logged-in user's role.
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
import com.exam.fragment.notice.Department;
import com.exam.fragment.notice.GroundFragment;
import com.exam.fragment.notice.PersonalFragment;
import com.exam.internet.MessageSN;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SmsChosesObjectActivity extends FragmentActivity implements
		View.OnClickListener {

	private TextView department, personal, grouping;
	private LinearLayout id_ease_common_bg, id_ll_ease_common_bg;

	/**
	 * Login info is read once, when the activity object is constructed, and the home button uses
	 * the role from this snapshot.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	/**
	 * 外层view的布局
	 */
	private ViewPager mViewPager;
	/**
	 * 适配器
	 */
	private FragmentPagerAdapter mAdapter;
	/**
	 * 存放fragment的集合
	 */
	private List<Fragment> mDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the framework rejects requests for window
		// features made after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_smschosesobject);
		// Runs after the layout is set, because annotation injection looks views up in the content
		// view; this class has no injected fields and finds its views in initView.
		ViewUtils.inject(this);
		initView();
		setviewListener();
	}

	public void setviewListener() {
		department.setOnClickListener(this);
		personal.setOnClickListener(this);
		grouping.setOnClickListener(this);
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_ease_common_bg:// 返回按键
			finish();
			break;
		case R.id.id_ll_ease_common_bg:// 主页按键
			// Roles 1 and 2 go to the teacher home, and every other value goes to the parents
			// home. In both branches this screen finishes, so it does not stay under the new home.
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent = new Intent(SmsChosesObjectActivity.this,
						TeacherActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(SmsChosesObjectActivity.this,
						ParentsActivity.class);
				startActivity(intent);
				finish();
			}
			break;

		case R.id.department:
			// Tab indices follow the order in which initView adds pages to mDatas: 0 is
			// department, 1 is personal and 2 is grouping.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.personal:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.grouping:
			mViewPager.setCurrentItem(2);
			break;
		}
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		department = (TextView) findViewById(R.id.department);
		personal = (TextView) findViewById(R.id.personal);
		grouping = (TextView) findViewById(R.id.grouping);

		id_ease_common_bg = (LinearLayout) findViewById(R.id.id_ease_common_bg);
		id_ll_ease_common_bg = (LinearLayout) findViewById(R.id.id_ll_ease_common_bg);

		// 初始化所有的fragment
		mDatas = new ArrayList<Fragment>();
		// The fragments are created eagerly and held in mDatas, and getItem hands back these same
		// instances by position.
		Department departmentfragment = new Department();
		PersonalFragment personalfragment = new PersonalFragment();
		GroundFragment groundfragment = new GroundFragment();
		mDatas.add(departmentfragment);
		mDatas.add(personalfragment);
		mDatas.add(groundfragment);
		// 适配器相关
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// The page count comes from mDatas, so adding a fragment adds a page, but the tab
				// clicks and changeColor only handle indices 0 to 2.
				return mDatas.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mDatas.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		// 设置viewpager切换接听
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int postion) {
				// Fires both for swipes and for the setCurrentItem calls from the tab clicks, so
				// tab styling is kept in one place.
				changeColor(postion);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	// 根据选中的页切换标签的背景和文字颜色
	public void changeColor(int position) {
		// Exactly one tab gets its blue drawable and white text, and the other two get white
		// drawables and the tv_text colour. A position outside 0 to 2 changes nothing. Nothing
		// calls this at start-up, so the first look of the tabs comes from the layout.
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
