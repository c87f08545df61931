// 外部推送库 JPush(cn.jpush.android.api) 的小型替代, 为本应用编写: 设置标签/别名的结果回调。
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 为 0 表示成功 */
	void gotResult(int code, String alias, Set<String> tags);
}
