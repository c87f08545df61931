/*
 * Fills a popup dropdown for UpPhotoActivity with entry [1] of each record. A tap puts that label
 * into the input view, requests the album columns for the class at that position and waits for
 * them, reloads the class list, records the chosen class code, shows or hides the column dropdown
 * arrow, and closes the popup.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.exam.classnewwork.ServersDate;
import com.exam.classnewwork.UpPhotoActivity;
import com.exam.cloudeducation.R;

import java.util.List;

public class ClassUpclassListAdapter extends BaseAdapter {

	private static Activity activity;
	private List<String[]> mlist;
	private TextView input;
	private PopupWindow popupWindow;

	public ClassUpclassListAdapter(Activity activity, List<String[]> mlist, TextView input, PopupWindow popupWindow) {
		ClassUpclassListAdapter.activity = activity;
		this.mlist = mlist;
		this.input = input;
		this.popupWindow = popupWindow;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.down_list, null);
			viewholder.tv_list = (TextView) convertView.findViewById(R.id.tv_list);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_list.setText(mlist.get(position)[1]);
		final String content = mlist.get(position)[1];
		viewholder.tv_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				input.setText(content);
				// Runs before classList is reloaded below, so the class code it sends comes from
				// the list as it stood before this tap.
				getPhotoLanMu(position);
				UpPhotoActivity.classList =UpPhotoActivity. lm.get_ClassList();
				UpPhotoActivity.classcode = UpPhotoActivity.classList.get(position)[0];
				
				// An empty label hides the column arrow; any text shows it.
				if (content.length() > 0) {
					UpPhotoActivity.iv_columinidxialaanniu.setVisibility(View.VISIBLE);
				} else {
					UpPhotoActivity.iv_columinidxialaanniu.setVisibility(View.GONE);
				}
				popupWindow.dismiss();
			}
		});
		

		return convertView;
	}

	/**
	 * 按所选班级加载相册栏目
	 */
	public static void getPhotoLanMu(int position) {
		String[] parmKey = { "classcode" };
		String[] obj = { UpPhotoActivity.classList.get(position)[0] };
		Object[] parmClass = { String.class };
		// The request runs on its own ServersDate thread with the single String parameter
		// classcode; join blocks the calling thread, here the click handler, until it ends, so
		// getPhotoName reads the finished result.
		ServersDate serdata = new ServersDate("Getxclb", activity, parmKey, obj, parmClass);
		serdata.start();
		try {
			serdata.join();
			UpPhotoActivity.photolanmuList=ServersDate.getPhotoName();
		} catch (InterruptedException e) {

			// If interrupted, the stack trace is printed and photolanmuList keeps its old value.
			e.printStackTrace();
		}
	}

	public class ViewHolder {
		private TextView tv_list;

	}
}
