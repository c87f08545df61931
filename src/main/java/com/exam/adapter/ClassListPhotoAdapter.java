/*
 * Fills a popup drop-down with class names for the new-photo screen. A tap copies the name into
 * the input view, reloads NewPhotoActivity.classList from the login info and stores column 0 of
 * the row at the same position in NewPhotoActivity.classcodephoto. It then closes the popup.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.exam.classnewwork.NewPhotoActivity;
import com.exam.cloudeducation.R;

import java.util.List;

/**
 * 新建照片分类文件的Adapter
 * 
 */
public class ClassListPhotoAdapter extends BaseAdapter {
	private List<String[]> mlist = null;
	/**
	 * Static, so each new adapter replaces the activity that every instance uses to inflate rows.
	 */
	private static Activity activity;
	private TextView input;
	private PopupWindow popupWindow;

	public ClassListPhotoAdapter(Activity activity, List<String[]> mlist,
			TextView tv, PopupWindow popupWindow) {
		ClassListPhotoAdapter.activity = activity;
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
		// Column 1 is the name shown. The code is read from classList by the same position, so the
		// list passed in and classList must share one order.
		viewholder.tv_list.setText(mlist.get(position)[1]);
		final String content = mlist.get(position)[1];
		viewholder.tv_list.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 点击选项的时候，给发送界面的输入框赋值
				input.setText(content);
				NewPhotoActivity.classList = NewPhotoActivity.lm
						.get_ClassList();
				NewPhotoActivity.classcodephoto = NewPhotoActivity.classList
						.get(position)[0];
				// 同时让下拉菜单消失
				popupWindow.dismiss();
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_list;
	}

}
