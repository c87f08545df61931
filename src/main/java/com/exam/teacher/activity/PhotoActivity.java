/*
 * Shows the Bitmap from the "ID" extra full screen. ViewUtils fills iv_imageview from its
 * annotation, and a click on that view is the only thing that finishes the activity.
 */
package com.exam.teacher.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.exam.cloudeducation.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 全屏查看选中的图片：图片以Parcelable的Bitmap放在"ID"里传过来，点击图片关闭
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.iv_imageview)
	private ImageView iv_imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android refuses the feature
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		setContentView(R.layout.activity_photoactivity);
		// Must follow setContentView, because injection looks up R.id.iv_imageview in the layout
		// that was just set; before that the field is null.
		ViewUtils.inject(this);
		Bitmap bm = getIntent().getParcelableExtra("ID");
		// Without the extra, the view keeps what the layout gives it, and a tap still closes the
		// screen.
		if (bm != null) {
			iv_imageview.setImageBitmap(bm);
		}
		iv_imageview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_imageview:
			finish();
			break;
		default:
			break;
		}
	}
}
