/*
 * Home screen for parent-side roles. It reads the login data published by MessageSN, shows the
 * user's name and a circular avatar, and lays out a grid of feature tiles. Tapping a tile opens
 * the matching screen, with extras chosen by role. The user code is registered as a push tag.
 * Avatar changes pass through request codes 100, 200 and 300 with ClipActivity's camera, gallery
 * and crop helpers. Back sends the task to the background instead of finishing.
 */
package com.exam.cloudeducation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.exam.activityCollector.Appointed;
import com.exam.activityCollector.MyParentPopupWindow;
import com.exam.classnewwork.ClassNetWork;
import com.exam.communication.ExitApplication;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.internet.MessageSN;
import com.exam.other.ClipActivity;
import com.exam.parents.activity.ExamListActivity;
import com.exam.parents.activity.ParentClassAcitivity;
import com.exam.parents.activity.SmsPandSListActivity;
import com.exam.parents.activity.TimActivity;
import com.exam.teacher.activity.MySubjectActivity;
import com.exam.teacher.activity.VideoListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ParentsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Read once, when the activity is built. The login screen must have stored it in MessageSN
	 * before starting this activity.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();
	@ViewInject(R.id.teacher_name)
	private TextView mTextView;
	@ViewInject(R.id.headerview)
	private ImageView mImageView;
	@ViewInject(R.id.teacher_gridview)
	private GridView mGridView;
	@ViewInject(R.id.chongseimageview)
	private TextView changeBgView;
	private MyParentPopupWindow myPopupWindow;
	private Bitmap head;
	private Appointed mAppointed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		JPushInterface.init(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teacher);
		JPushInterface.resumePush(this);
		ViewUtils.inject(this);
		// Registered with ExitApplication, so a later app-wide exit can close this activity too.
		ExitApplication.getInstance().addActivity(this);
		mAppointed = new Appointed(this);
		mAppointed.getinfomation(Appointed.mHandler);
		myPopupWindow = new MyParentPopupWindow(this);
		// A fully transparent selector, so tapped tiles show no highlight.
		mGridView.setSelector(new ColorDrawable(0));
		try {
		// Uses head.jpg from ClipActivity's directory if it exists, otherwise the default image.
		// Any error leaves the avatar unchanged.
		File file = new File(ClipActivity.saveDir, "head.jpg");
		if (file.exists()) {
			Bitmap bt = BitmapFactory.decodeFile(ClipActivity.saveDir + "/" + "head.jpg");
			mImageView.setImageBitmap(ClipActivity.getCircleBitmap(bt));
		} else {
			mImageView.setBackgroundResource(R.drawable.cat);
		}
		} catch (Exception e) {
		}
		try {
			mTextView.setText(lm.get_userName());
		} catch (Exception e) {
		}

		List<HashMap<String, Object>> list = getDate();
		String[] from = { "left_img", "title" };
		// "left_img" goes to the tile's image and "title" to its text.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.gridview_teacher, from, new int[] { R.id.btn_left_img, R.id.title });
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		mImageView.setOnClickListener(this);
		changeBgView.setOnClickListener(this);
		setTagis();
		int userRole = lm.get_userRole();
		// Role 4 loses the seventh tile, video monitoring. Because the adapter is already set, it
		// must be notified. Positions 0 to 5 still match onItemClick, since only the last tile
		// goes.
		if (userRole == 4) {
			list.remove(6);
			adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 * Tags this device with the single user code, so pushes can target this user. The result code
	 * is only logged.
	 */
	public void setTagis()
	{
		Set<String> set=new HashSet<String>();
		set.add(lm.get_userCode());
		JPushInterface.init(this);
		JPushInterface.setTags(this, set, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.d("TAG", "set tag result is" + code);
			}
		});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press is consumed. The activity stays alive behind other tasks and is not
		// finished.
		boolean isTrue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	/**
	 * Tile order matters: the list positions are the cases handled in onItemClick.
	 */
	public List<HashMap<String, Object>> getDate() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "家校互动");
		map1.put("left_img", R.drawable.jiaxiaohudong);
		list.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "考勤报安 ");
		map2.put("left_img", R.drawable.kaoqinguanli);
		list.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("title", "课表查询");
		map3.put("left_img", R.drawable.kebiaochaxun);
		list.add(map3);

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("title", "成绩查询");
		map4.put("left_img", R.drawable.chengjichaxun);
		list.add(map4);

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("title", "课堂点评");
		map5.put("left_img", R.drawable.ketangdianping);
		list.add(map5);

		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("title", "班级网");
		map6.put("left_img", R.drawable.classmeate);
		list.add(map6);

		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("title", "视频监控");
		map7.put("left_img", R.drawable.shipinjiankong);
		list.add(map7);
		return list;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerview:
			myPopupWindow.showPopupWindowparenthead();
			break;
		case R.id.chongseimageview:
			myPopupWindow.showBackgroundDialog();
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The camera result crops head.jpg in ClipActivity's directory, and only once the captured
		// file exists.
		case 100:// 拍照头像
			if (resultCode == RESULT_OK) {
				if (ClipActivity.mPhotoFilehead != null && ClipActivity.mPhotoFilehead.exists()) {
					File temp = new File(ClipActivity.saveDir, "head.jpg");
					ClipActivity.cropPhoto(Uri.fromFile(temp), ParentsActivity.this); // 裁剪图片
				}
			}
			break;
		case 200:// 从图片库获取图片
			if (resultCode == RESULT_OK) {
				ClipActivity.cropPhoto(data.getData(), ParentsActivity.this);
			}
			break;

		// The crop result runs whenever data is present, whatever the result code. The bitmap in
		// the "data" extra is saved and shown circular.
		case 300: // 剪切头像
			if (data != null) {
				head = data.getExtras().getParcelable("data");
				if (head != null) {
					ClipActivity.setPicToView(head);
					mImageView.setImageBitmap(ClipActivity.getCircleBitmap(head));
				} else {
					mImageView.setBackgroundResource(R.drawable.cat);
				}
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Builds one intent for the tapped position and starts it below.
		Intent i = null;
		switch (position) {
		case 0:// 家校互动
			i = new Intent(this, SmsPandSListActivity.class);
			i.putExtra("Type", "S");
			i.putExtra("SmsType","all");
			break;
		case 1:// 考勤报安
			i = new Intent(this, TimActivity.class);
			// Role 3 accounts carry student fields. Other roles pass their own code and name in
			// the same extras.
			if ("3".equals(lm.get_userRole().toString())) {
				i.putExtra("students", lm.get_studentCode());
				i.putExtra("objectName", lm.get_studentName());
			} else {
				i.putExtra("students", lm.get_userCode());
				i.putExtra("objectName", lm.get_userName());
			}
			// putExtra overwrites the same key, so with several classes the extra ends up holding
			// the last class's code.
			for (String[] ss : lm.get_ClassList()) {
				i.putExtra("classcode", ss[0]);
			}
			break;
		case 2:// 课表查询
			i = new Intent(this, MySubjectActivity.class);
			break;
		case 3:// 成绩查询
			i = new Intent(this, ExamListActivity.class);
			if ("3".equals(lm.get_userRole().toString())) {
				i.putExtra("studentCode", lm.get_studentCode());
				i.putExtra("studentName", lm.get_studentName());
			} else {
				i.putExtra("studentCode", lm.get_userCode());
				i.putExtra("studentName", lm.get_userName());
			}
			break;
		case 4:// 课堂点评
			i = new Intent(this, ParentClassAcitivity.class);
			i.putExtra("regdit", "ktdp");

			break;
		case 5:// 班级网
			i = new Intent(this, ClassNetWork.class);
			// As above, only the last class's code survives in "classcode".
			for (String[] ss : lm.get_ClassList()) {
				i.putExtra("classcode", ss[0]);
			}

			break;
		case 6:// 视频监控
			i = new Intent(this, VideoListActivity.class);
			break;
		}
		startActivity(i);
	}
}
