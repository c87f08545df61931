/*
 * The teacher's home screen. It sets up push messaging, registers with the app's activity
 * collector, shows the saved avatar and user name, and fills a 12-cell menu grid from getDate.
 * Taps on the grid are routed by position in onItemClick to the feature screens. Taps on the
 * avatar or the background area open dialogs from MyPopupWindow. An avatar change comes back
 * through onActivityResult: request 100 or 200 starts a crop, and request 300 delivers the cropped
 * bitmap. The login entity lm is shared by the name label, the push tag and the schedule routing.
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
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.exam.activityCollector.Appointed;
import com.exam.activityCollector.MyPopupWindow;
import com.exam.classnewwork.ClassMetaTeacher;
import com.exam.communication.ExitApplication;
import com.exam.entity.LoginInfoModelEntity;
import com.exam.fragment.notice.ReleaseFragment;
import com.exam.internet.MessageSN;
import com.exam.other.ClipActivity;
import com.exam.teacher.activity.AddressListActivity;
import com.exam.teacher.activity.ClassListActivity;
import com.exam.teacher.activity.ClassroomReviewsActivity;
import com.exam.teacher.activity.DocMyListActivity;
import com.exam.teacher.activity.EmalListActivity;
import com.exam.teacher.activity.MySubjectActivity;
import com.exam.teacher.activity.ReultsExamTeacherListActivity;
import com.exam.teacher.activity.SmsInFoActivity;
import com.exam.teacher.activity.SmsXWListActivity;
import com.exam.teacher.activity.VideoListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class TeacherActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	@ViewInject(R.id.teacher_gridview)
	private GridView mGridView;

	@ViewInject(R.id.headerview)
	private ImageView mImageView;

	// 照片二进制
	private Bitmap head;

	@ViewInject(R.id.teacher_name)
	private TextView mTextView;

	public Timer timer;
	public Thread thread;

	private MyPopupWindow myPopupWindow;

	private Appointed mAppointed;

	@ViewInject(R.id.id_ll_chongseimageview_common_bg)
	private LinearLayout id_ll_chongseimageview_common_bg;

	/**
	 * The reference is fetched once, when the activity object is constructed, and reused by
	 * onCreate, setTagis and onItemClick.
	 */
	private LoginInfoModelEntity lm = MessageSN.getLoginInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_teacher);

		// 极光推送服务
		JPushInterface.init(this);
		JPushInterface.resumePush(this);
		// Binds the @ViewInject fields. It must follow setContentView and come before any use of
		// mGridView, mImageView, mTextView or the background layout, which are null until then.
		ViewUtils.inject(this);

		// 添加活动管理器
		ExitApplication.getInstance().addActivity(this);

		mAppointed = new Appointed(this);
		mAppointed.getinfomation(Appointed.mHandler);

		myPopupWindow = new MyPopupWindow(this);

		mGridView.setSelector(new ColorDrawable(0)); // 设置GridView点击时候背景颜色为透明色。
		// 判断是否有本地图片头像
		try {
			// If no head.jpg is saved, the avatar falls back to the cat drawable. An exception
			// while decoding is swallowed and leaves the view as it was laid out.
			File file = new File(ClipActivity.saveDir, "head.jpg");
			if (file.exists()) {
				Bitmap bt = BitmapFactory.decodeFile(ClipActivity.saveDir
						+ "/" + "head.jpg");// 得到本地图片头像
				mImageView.setImageBitmap(ClipActivity.getCircleBitmap(bt));
			} else {
				mImageView.setBackgroundResource(R.drawable.cat);
			}
		} catch (Exception e1) {

		}

		try {
			// Any exception here, such as one from a null login entity, is swallowed and the name
			// label keeps its layout text.
			mTextView.setText(lm.get_userName());
		} catch (Exception e) {

		}

		List<HashMap<String, Object>> list = getDate();

		// SimpleAdapter pairs from[i] with to[i], so left_img fills R.id.btn_left_img and title
		// fills R.id.title. Both arrays must keep the same length and order.
		String[] from = new String[] { "left_img", "title" };
		int[] to = new int[] { R.id.btn_left_img, R.id.title, };
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.gridview_teacher, from, to);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
		mImageView.setOnClickListener(this);
		id_ll_chongseimageview_common_bg.setOnClickListener(this);

		// 设置Tag
		setTagis();
	}

	// 设置Tag
	public void setTagis() {
		// The only tag is the user's code. The callback just logs the result code, so a failed
		// registration is not retried here.
		Set<String> set = new HashSet<String>();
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

		boolean flag = true;

		// 处理返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back moves the whole task to the background instead of finishing this activity.
			// Returning true marks the key as handled.
			moveTaskToBack(true);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerview:
			myPopupWindow.showPopupWindowhead();
			break;
		case R.id.id_ll_chongseimageview_common_bg:
			this.myPopupWindow.showBackgroundDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Request 100: after a successful capture, cropping starts on the fixed head.jpg in
		// ClipActivity.saveDir, but only if mPhotoFilehead exists.
		case 100:
			// 如果拍照成功，去裁剪
			if (resultCode == RESULT_OK
					&& ClipActivity.mPhotoFilehead != null
					&& ClipActivity.mPhotoFilehead.exists()) {
				File temp = new File(ClipActivity.saveDir,
						"head.jpg");
				ClipActivity.cropPhoto(Uri.fromFile(temp), this);
			}
			break;
		case 200:
			// 从相存中选取图片后的回调
			if (resultCode == RESULT_OK) {
				// Request 200: the Uri returned by the picker is cropped directly. data is only
				// read when the result is RESULT_OK.
				ClipActivity.cropPhoto(data.getData(), this);// 裁剪图片
			}
			break;
		case 300:
			if (data != null) {
				// Request 300: the bitmap comes from the "data" extra, is saved through
				// setPicToView and shown as a circle. A null bitmap restores the cat drawable, and
				// a null Intent changes nothing.
				head = data.getExtras().getParcelable("data");
				if (head != null) {
					ClipActivity.setPicToView(head);
					mImageView.setImageBitmap(ClipActivity.getCircleBitmap(head));

				} else
					mImageView.setBackgroundResource(R.drawable.cat);
			}
			break;
		}

		// The superclass call runs after the switch for every request code, including codes not
		// handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the 12 grid cells in display order. Each entry's list index is the position
	 * onItemClick switches on, so any reordering here must be matched there. Example: 通讯录 is the
	 * tenth entry, position 9, which opens AddressListActivity.
	 */
	public List<HashMap<String, Object>> getDate() {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// 1.
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "通知公告");
		map1.put("left_img", R.drawable.tongzhigonggao);
		list.add(map1);
		// 2.
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "家校互动");
		map2.put("left_img", R.drawable.jiaxiaohudong);
		list.add(map2);
		// 3.
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("title", "校务短信");
		map3.put("left_img", R.drawable.xiaowuduanxin);
		list.add(map3);
		// 4.
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("title", "考勤管理");
		map4.put("left_img", R.drawable.kaoqinguanli);
		list.add(map4);
		// 5.
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("title", "校内邮件");
		map5.put("left_img", R.drawable.xiaoneiyoujian);
		list.add(map5);
		// 6.
		HashMap<String, Object> map6 = new HashMap<String, Object>();
		map6.put("title", "公文交流");
		map6.put("left_img", R.drawable.gongwenjiaoliu);
		list.add(map6);
		// 7.
		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("title", "课表查询");
		map7.put("left_img", R.drawable.kebiaochaxun);
		list.add(map7);
		// 8.
		HashMap<String, Object> map8 = new HashMap<String, Object>();
		map8.put("title", "课堂点评");
		map8.put("left_img", R.drawable.ketangdianping);
		list.add(map8);
		// 9.
		HashMap<String, Object> map9 = new HashMap<String, Object>();
		map9.put("title", "成绩查询");
		map9.put("left_img", R.drawable.chengjichaxun);
		list.add(map9);
		// 10.
		HashMap<String, Object> map10 = new HashMap<String, Object>();
		map10.put("title", "通讯录");
		map10.put("left_img", R.drawable.tongxunlu);
		list.add(map10);
		// 11.
		HashMap<String, Object> map11 = new HashMap<String, Object>();
		map11.put("title", "班级网");
		map11.put("left_img", R.drawable.classmeate);
		list.add(map11);
		// 12
		HashMap<String, Object> map12 = new HashMap<String, Object>();
		map12.put("title", "视频监控");
		map12.put("left_img", R.drawable.shipinjiankong);
		list.add(map12);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// intent stays null for any position without a case, and the check at the end then skips
		// startActivity.
		Intent intent = null;
		switch (position) {
		case 0: // 通知公告
			intent = new Intent(this, ReleaseFragment.class);
			break;
		case 1: // 家校互动
			intent = new Intent(this, SmsInFoActivity.class);
			intent.putExtra("Type", "S");
			break;
		case 2: // 校务短信
			intent = new Intent(this, SmsXWListActivity.class);
			intent.putExtra("Type", "S");
			break;
		case 3:// 考勤管理
			intent = new Intent(this, ClassListActivity.class);
			intent.putExtra("regdit", "kaqin");
			break;
		case 4: // 校内邮件
			intent = new Intent(this, EmalListActivity.class);
			break;
		case 5: // 公文管理
			intent = new Intent(this, DocMyListActivity.class);
			break;
		case 6: // 课表查询
			// The schedule screen depends on role. Role 1 first picks a class in ClassListActivity
			// with regdit "subject", and role 2 opens MySubjectActivity directly. Any other role
			// leaves intent null, so the tap does nothing.
			if (lm.get_userRole() == 1) {
				intent = new Intent(this, ClassListActivity.class);
				intent.putExtra("regdit", "subject");
			} else if (lm.get_userRole() == 2) {
				intent = new Intent(this, MySubjectActivity.class);
			}
			break;
		case 7: // 课堂点评
			intent = new Intent(this, ClassroomReviewsActivity.class);
			intent.putExtra("regdit", "ktdp");
			break;
		case 8: // 成绩查询
			intent = new Intent(this, ReultsExamTeacherListActivity.class);
			break;
		case 9: // 通讯录
			intent = new Intent(this, AddressListActivity.class);
			break;
		case 10: // 班级网
			intent = new Intent(this, ClassMetaTeacher.class);
			break;
		case 11: // 视频监控
			intent = new Intent(this, VideoListActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}
