// 外部库 xUtils(com.lidroid.xutils) 的小型替代, 为本应用编写: 只含应用用到的 @ViewInject(int)。
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在控件字段上, ViewUtils.inject 用 findViewById(value) 给它赋值
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int value();
}
