// 外部推送库 JPush(cn.jpush.android.api) 的小型替代, 为本应用编写: 不连推送服务, 只记下标签并回调成功。
package cn.jpush.android.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import android.content.Context;
import android.os.Handler;

public class JPushInterface {
	/** 最近一次设置的标签 */
	static Set<String> sTags = Collections.emptySet();

	/** 没有推送服务可启动 */
	public static void init(Context context) {
	}

	/** 没有推送服务可恢复 */
	public static void resumePush(Context context) {
	}

	/** 记下标签, 并在主线程上以 0(成功)回调 */
	public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
		final Set<String> saved = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
		// Always reports code 0 without any server call, unlike JPush, which registers tags
		// remotely.
		sTags = saved;
		if (callback != null) {
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, null, saved);
				}
			});
		}
	}
}
