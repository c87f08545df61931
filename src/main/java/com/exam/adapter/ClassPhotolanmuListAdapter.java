/*
 * Fills a popup dropdown with album column names taken from entry [1] of each record. Tapping a
 * row copies that name into the input view, reloads UpPhotoActivity.photolanmuList from
 * ServersDate.getPhotoName(), stores entries [2] and [0] of the reloaded list's record at the same
 * position in UpPhotoActivity's static fields, and closes the popup.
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

public class ClassPhotolanmuListAdapter extends BaseAdapter {

	/**
	 * Static, so every instance shares it and the latest constructor call decides which activity
	 * inflates rows.
	 */
	private static Activity activity;
	private List<String[]> mlist;
	private TextView input;
	private PopupWindow popupWindow;

	public ClassPhotolanmuListAdapter(Activity activity, List<String[]> mlist, TextView input, PopupWindow popupWindow) {
		ClassPhotolanmuListAdapter.activity = activity;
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
				getListPhotoLanMu(position);

				// Reads the freshly reloaded list, not mlist, so the tapped position must also
				// exist there.
				UpPhotoActivity.classListPhotolanmuID = UpPhotoActivity.photolanmuList.get(position)[2];
				
				UpPhotoActivity.clounmID=UpPhotoActivity.photolanmuList.get(position)[0];
				popupWindow.dismiss();
			}
		});
		return convertView;
	}
	
	/**
	 * The position argument is unused; the call just replaces the static list.
	 */
	public static void getListPhotoLanMu(int position) {
		UpPhotoActivity.photolanmuList = ServersDate.getPhotoName();
	}

	public class ViewHolder {
		private TextView tv_list;

	}
}
