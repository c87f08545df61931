/*
 * Fills a popup drop-down with class names for the new-article screen. A tap copies the name into
 * the input view, loads classlanmuList for that class and stores the class code in
 * NewFileActivity.classcodenewStr. It then sets the visibility of iv_lanmuxialaanniu and closes
 * the popup. getListLanMu runs the Getwzlm request on a ServersDate thread and joins it, so the
 * tap handler waits until that thread finishes.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.exam.classnewwork.NewFileActivity;
import com.exam.classnewwork.ServersDate;
import com.exam.cloudeducation.R;

import java.util.List;

/**
 * 新建文章 类文件的Adapter
 * 
 */
public class ClassListAdapter extends BaseAdapter {
	private List<String[]> mlist = null;
	/**
	 * Static so that the static getListLanMu can pass it to ServersDate. Each new adapter replaces
	 * it for every instance.
	 */
	private static Activity activity;
	private TextView input;
	private PopupWindow popupWindow;

	public ClassListAdapter(Activity activity, List<String[]> mlist,
			TextView tv, PopupWindow popupWindow) {
		ClassListAdapter.activity = activity;
		this.mlist = mlist;
		this.input = tv;
		this.popupWindow = popupWindow;
	}

	public int getCount() {
		return mlist.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.down_list, null);
			viewholder.tv_list = (TextView) convertView
					.findViewById(R.id.tv_list);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Column 1 holds the name shown. The class code is read from column 0 of
		// NewFileActivity.classList at the same position, so both lists must be in the same order.
		viewholder.tv_list.setText(mlist.get(position)[1]);
		final String content = mlist.get(position)[1];
		viewholder.tv_list.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 点击选项的时候，给发送界面的输入框赋值
				input.setText(content);
				ClassListAdapter.getListLanMu(position);
				NewFileActivity.classList = NewFileActivity.lm
						.get_ClassList();
				NewFileActivity.classcodenewStr = NewFileActivity.classList
						.get(position)[0];
				// iv_lanmuxialaanniu is shown only when the chosen name is not empty.
				if (content.length() > 0) {
					NewFileActivity.iv_lanmuxialaanniu
							.setVisibility(View.VISIBLE);
				} else {
					NewFileActivity.iv_lanmuxialaanniu
							.setVisibility(View.GONE);

				}
				// 同时让下拉菜单消失
				popupWindow.dismiss();
			}
		});
		return convertView;
	}

	/**
	 * Blocks the caller until the ServersDate thread ends, then reads its result through the
	 * static ServersDate.getNewLanMu. If the wait is interrupted, classlanmuList keeps its
	 * previous value.
	 */
	public static void getListLanMu(int position) {
		String[] parmKey = { "classcode" };
		String[] obj = { NewFileActivity.classList.get(position)[0] };
		Object[] parmClass = { String.class };
		ServersDate serdata = new ServersDate("Getwzlm", activity, parmKey,
				obj, parmClass);
		serdata.start();
		try {
			serdata.join();
			NewFileActivity.classlanmuList = ServersDate.getNewLanMu();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public class ViewHolder {
		private TextView tv_list;
	}

}
