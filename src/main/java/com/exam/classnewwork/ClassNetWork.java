/*
 * Hosts a two-page ViewPager of class articles and class photos for one class, reached with a
 * "classcode" extra. onCreate builds both fragments, shows the header prompt only for roles 1 and
 * 2, and registers one click listener and the page listener. The tab buttons jump to a page. Page
 * changes recolor the tabs and switch which header controls are shown. The header, album and
 * upload buttons open teacher or parent screens according to the role. The fragments read the
 * class code from this activity's intent.
 */
package com.exam.classnewwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.exam.cloudeducation.ParentsActivity;
import com.exam.cloudeducation.R;
import com.exam.cloudeducation.TeacherActivity;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.MessageSN;
import com.exam.parents.classnewwork.NewPhotoParentActivity;
import com.exam.parents.classnewwork.UpPhotoParentActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ClassNetWork extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	@ViewInject(R.id.newfile)//新建相册按钮
	private TextView newfile;

	@ViewInject(R.id.upphoto)//上传图片按钮
	private TextView upphoto;

	@ViewInject(R.id.id_classmate_viewpager)// viewpager视图
	private ViewPager mViewPager;// viewpager

	@ViewInject(R.id.id_bt_classphoto)
	private Button id_bt_classphoto;
	@ViewInject(R.id.id_ll_linearphoto)
	private LinearLayout id_ll_linearphoto;
	@ViewInject(R.id.id_bt_classarticles)
	private Button id_bt_classarticles;
	
	@ViewInject(R.id.id_ease_common_bg)//左侧返回按钮
	private LinearLayout id_ease_common_bg;

	@ViewInject(R.id.id_ll_ease_common_bg)//右侧主页按钮
	private LinearLayout id_ll_ease_common_bg;

	@ViewInject(R.id.id_newfile)//头部文字提示
	private TextView id_newfile;

	private ClassArticles classarticles;
	private ClassPhoto classphoto;

	/**
	 * Page order is fixed here: index 0 is ClassArticles and index 1 is ClassPhoto. The tab
	 * buttons in onClick and the position checks in changeTextView rely on these indices.
	 */
	private List<Fragment> mDates;// 存放fragment的Lsit
	private FragmentPagerAdapter mAdapter;// viewpager适配器
	private LoginInfoModelEntity lm=MessageSN.getLoginInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {// 界面加载
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classmatenetwork);
		ViewUtils.inject(this);

		if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
			id_newfile.setVisibility(View.VISIBLE);
		} else {
			id_newfile.setVisibility(View.GONE);
		}
		mDates = new ArrayList<Fragment>();
		classarticles = new ClassArticles();
		classphoto = new ClassPhoto();
		mDates.add(classarticles);
		mDates.add(classphoto);
		
		// getItem hands back the two instances built above instead of creating fragments on
		// demand, and getCount follows the list size, which is 2.
		mAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {

				return mDates.size();
			}
			@Override
			public Fragment getItem(int position) {

				return mDates.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		setLinear();// 对按钮进行监听
	}

	public void setLinear() {// 对按钮进行监听
		// 监听按钮
		upphoto.setOnClickListener(this);
		newfile.setOnClickListener(this);
		id_ease_common_bg.setOnClickListener(this);
		id_ll_ease_common_bg.setOnClickListener(this);
		id_bt_classarticles.setOnClickListener(this);
		id_bt_classphoto.setOnClickListener(this);
		id_newfile.setOnClickListener(this);
		// 监听viewpage
		mViewPager.setOnPageChangeListener(this);

	}

	// 点击事件监听

	public void onClick(View v) {
		Intent intent = null;
		// Read before the switch so the header case can decide by the prompt text that
		// changeTextView last set.
		String headerText=id_newfile.getText().toString();
		switch (v.getId()) {
		case R.id.id_ease_common_bg://返回
			finish();
			break;
		case R.id.id_ll_ease_common_bg://主页
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {	
				 intent = new Intent(this, TeacherActivity.class);
				startActivity(intent);
				finish();
				break;
			} else {

				Intent intent1 = new Intent(this, ParentsActivity.class);
				startActivity(intent1);
				finish();
				break;
			}

		case R.id.id_bt_classarticles://展示班级文章视图
			mViewPager.setCurrentItem(0);
			break;
		case R.id.id_bt_classphoto://展示班级相册视图
			mViewPager.setCurrentItem(1);
			break;
		// Opens the new-article screen only while the header reads "新建文章", which changeTextView
		// sets on page 0 for roles 1 and 2; with any other text the tap does nothing.
		case R.id.id_newfile:
			if (headerText.contains("新建文章") ) {
				intent = new Intent(this, NewFileActivity.class);
				 startActivity(intent);
				}
			break;
		// Roles 1 and 2 get the teacher album screen and any other role gets the parent version;
		// the upload button below splits the same way.
		case R.id.newfile://新建相册、上传相片文字按钮
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				intent = new Intent(this, NewPhotoActivity.class);
				 startActivity(intent);
				break;
			}else {
				intent = new Intent(this, NewPhotoParentActivity.class);
				 startActivity(intent);
				break;
			}

		case R.id.upphoto://上传相片按钮
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				Intent intent1 = new Intent(this, UpPhotoActivity.class);
				 startActivity(intent1);	
				break;
			}else {
				Intent intent1 = new Intent(this, UpPhotoParentActivity.class);
				startActivity(intent1);	
				break;
			}
			
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {// 滑动viewpager 改变颜色
		changeTextView(position);

	}
	

	/**
	 * Position 0 shows the header prompt only for roles 1 and 2 and hides the photo button row for
	 * everyone. Position 1 shows that row and leaves the header as it was. In both cases the
	 * selected tab gets the orteache text color and the other tab gets white, on the same
	 * background color.
	 */
	public void changeTextView(int position) {//改变颜色方法
		if (position == 0) {
			if (lm.get_userRole() == 2 || lm.get_userRole() == 1) {
				id_newfile.setText("新建文章");
				id_ll_linearphoto.setVisibility(View.GONE);
				id_newfile.setVisibility(View.VISIBLE);
			}else {
				id_newfile.setVisibility(View.GONE);
				id_ll_linearphoto.setVisibility(View.GONE);
			}

			id_bt_classarticles.setBackgroundColor(getResources().getColor(
					R.color.index_head_bg));
			id_bt_classarticles.setTextColor(getResources().getColor(
					R.color.orteache));
			id_bt_classphoto.setTextColor(getResources().getColor(
					R.color.white));
			id_bt_classphoto.setBackgroundColor(getResources().getColor(
					R.color.index_head_bg));
		} else if (position == 1) {// 滑动viewpager 改变颜色
			id_ll_linearphoto.setVisibility(View.VISIBLE);
			id_bt_classphoto.setTextColor(getResources().getColor(
					R.color.orteache));
			id_bt_classphoto.setBackgroundColor(getResources().getColor(
					R.color.index_head_bg));
			id_bt_classarticles.setTextColor(getResources().getColor(
					R.color.white));
			id_bt_classarticles.setBackgroundColor(getResources().getColor(
					R.color.index_head_bg));
		}

	}
}
