/*
 * A full-screen activity without a title bar that shows one MovieContentFragment in R.id.ll_right.
 * onCreate gives the first fragment the "str" extra under the key "str". getContent, the
 * OnGetContentListener callback, swaps in a new fragment that gets the text under the key
 * "content" instead. Back sets the fragments' static stretch_flag and asks for sensor portrait
 * before the normal back handling runs.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.exam.cloudeducation.R;
import com.exam.listvideoview.MovieContentFragment;
import com.exam.listvideoview.OnGetContentListener;

/**
 * 播放视频的类
 */
public class VideoActivity extends Activity implements OnGetContentListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.activity_video);
		String mStr = getIntent().getStringExtra("str");

		FragmentManager manager = getFragmentManager();// 创建碎片管理员
		FragmentTransaction transaction = manager.beginTransaction();// 开启碎片事务
		MovieContentFragment fragment = new MovieContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("str", mStr);
		fragment.setArguments(bundle);// 向碎片传参
		// replace instead of add, so the container never holds more than one fragment.
		transaction.replace(R.id.ll_right, fragment);
		transaction.commit();
	}

	/**
	 * 接口回调
	 */
	@Override
	public void getContent(String content)
	{
		FragmentManager manager = getFragmentManager();// 创建碎片管理员
		FragmentTransaction transaction = manager.beginTransaction();// 开启碎片事务
		MovieContentFragment fragment = new MovieContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		fragment.setArguments(bundle);// 向碎片传参
		// Each callback discards the current fragment and its state in favour of a fresh one.
		transaction.replace(R.id.ll_right, fragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// A static field, so it affects every MovieContentFragment; super is still returned so
			// Back goes on to its default handling.
			MovieContentFragment.stretch_flag = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		return super.onKeyDown(keyCode, event);
	}

}
