/*
 * Builds bottom-anchored dialogs, one for choosing a photo source and one for cycling the home
 * header's background. The photo choices start the camera or the gallery with request codes 100
 * and 200, so their results arrive in the owning activity's onActivityResult. The background
 * choice is an index stored in the "HomeBackground" preferences: -1 means the layout's original
 * drawable, and 0 and up index BACKGROUNDS. The constructor captures that original drawable and
 * reapplies the saved index, so it must run after the activity's content view is set.
 */
package com.exam.activityCollector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.exam.cloudeducation.R;
import com.exam.other.ClipActivity;

import java.io.File;

/**
 * 底部弹出的选择框: 拍照/相册/取消(头像或上传照片),以及首页顶部背景的更换
 */
public class MyPopupWindow {
	// 可选的首页顶部背景
	private static final int[] BACKGROUNDS = { R.drawable.teacherbg, R.drawable.bg };
	// 保存所选背景, 下次启动时恢复
	private static final String PREFS = "HomeBackground";
	private static final String KEY_BG = "bg";

	private Activity activity;
	// 首页顶部(布局里原来的背景)
	private View headBg;
	/**
	 * Captured once in the constructor, because index -1 has no resource id to restore from.
	 */
	private Drawable defaultBg;

	public MyPopupWindow(Activity activity) {
		this.activity = activity;
		headBg = activity.findViewById(R.id.id_ll_chongseimageview_common_bg);
		if (headBg != null) {
			defaultBg = headBg.getBackground();
			// If the header view is absent, headBg stays null and every background method does
			// nothing.
			setHeadBackground(getPrefs().getInt(KEY_BG, -1));
		}
	}

	/**
	 * 更换头像: 拍照存到 ClipActivity.mPhotoFilehead (100), 相册 (200)
	 */
	public void showPopupWindowhead() {
		showPhotoDialog(ClipActivity.mPhotoFilehead);
	}

	/**
	 * 上传照片: 拍照存到 ClipActivity.mPhotoFile (100), 相册 (200)
	 */
	public void showPopupWindow() {
		showPhotoDialog(ClipActivity.mPhotoFile);
	}

	private void showPhotoDialog(final File photoFile) {
		final Dialog dialog = createBottomDialog(R.layout.dialog_list);
		// 拍照
		dialog.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Creates the target directory first, so the camera app has somewhere to write the
				// full-size image.
				photoFile.getParentFile().mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				activity.startActivityForResult(intent, 100);
			}
		});
		// 从相册选择
		dialog.findViewById(R.id.tv_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, 200);
			}
		});
		// 取消
		dialog.findViewById(R.id.tv_canle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 更换首页顶部背景: 每点一次换下一张(布局原来的背景, 然后 BACKGROUNDS 依次), 取消
	 */
	public void showBackgroundDialog() {
		final Dialog dialog = createBottomDialog(R.layout.dialog_list_bg);
		dialog.findViewById(R.id.fromphoto_to_choses).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cycles with wraparound: a stored -1 gives 0 (teacherbg), 0 gives 1 (bg), and 1
				// gives 2, which is past the end and resets to -1, the original background.
				int index = getPrefs().getInt(KEY_BG, -1) + 1;
				if (index >= BACKGROUNDS.length) {
					index = -1;
				}
				// commit writes synchronously, so the next click or the next construction reads
				// the new index.
				getPrefs().edit().putInt(KEY_BG, index).commit();
				setHeadBackground(index);
			}
		});
		dialog.findViewById(R.id.bg_canle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// -1 为布局原来的背景
	private void setHeadBackground(int index) {
		if (headBg == null) {
			return;
		}
		// Any out-of-range index, including a stale value saved with a longer array, falls back to
		// the original background.
		if (index >= 0 && index < BACKGROUNDS.length) {
			headBg.setBackgroundResource(BACKGROUNDS[index]);
		} else {
			headBg.setBackgroundDrawable(defaultBg);
		}
	}

	private SharedPreferences getPrefs() {
		return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
	}

	// 从屏幕底部弹出的对话框
	private Dialog createBottomDialog(int layout) {
		Dialog dialog = new Dialog(activity);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
