/*
 * A lazily created, process-wide singleton that keeps the activities passed to addActivity in the
 * order they were added.
 */
package com.exam.communication;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 活动管理器: 记录打开过的Activity
 */
public class ExitApplication {
	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance;

	private ExitApplication() {
	}

	// 单例模式中获取唯一的ExitApplication实例
	public static synchronized ExitApplication getInstance() {
		if (null == instance) {
			instance = new ExitApplication();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
