/*
 * Callback through which a chosen content string is handed to the playing screen.
 */
package com.exam.listvideoview;

/**
 * 接口回调：把选中的内容交给播放界面
 */
public interface OnGetContentListener {
	void getContent(String content);
}
