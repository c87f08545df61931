// 外部库 xUtils(com.lidroid.xutils) 的小型替代, 为本应用编写: 只含应用用到的 ViewUtils.inject(Activity)。
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

	/**
	 * 给 activity 中每个 @ViewInject 字段(含私有、静态字段及父类中的字段, 直到 android / java 的类为止)
	 * 赋值为 findViewById(id), 须在 setContentView 之后调用
	 */
	public static void inject(Activity activity) {
		// xUtils' inject also applies @ContentView and @OnClick-style event annotations; this stub
		// fills only @ViewInject fields.
		for (Class<?> c = activity.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(activity, activity.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot inject " + field, e);
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}
}
