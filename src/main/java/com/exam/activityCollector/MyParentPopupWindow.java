/*
 * Parent-home variant of MyPopupWindow. Changing the avatar just delegates to showPopupWindowhead,
 * so it uses the same camera and gallery request codes.
 */
package com.exam.activityCollector;

import android.app.Activity;

/**
 * 家长首页的选择框, 与老师首页相同(showBackgroundDialog 继承)
 */
public class MyParentPopupWindow extends MyPopupWindow {

	public MyParentPopupWindow(Activity activity) {
		super(activity);
	}

	/**
	 * 更换头像: 拍照 (100) / 相册 (200) / 取消
	 */
	public void showPopupWindowparenthead() {
		showPopupWindowhead();
	}
}
