/*
 * Feeds a ListView from a list of String arrays and shows element 0 of each as the camera name.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.exam.cloudeducation.R;

import java.util.ArrayList;

/**
 * 摄像头列表的Adapter：每行显示摄像头名称（第0列）。
 */
public class VideoListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String[]> mlist;

	public VideoListAdapter(Activity activity, ArrayList<String[]> mlist) {
		this.activity = activity;
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// Inflation and findViewById happen only for a new row. A recycled row reuses the TextView
		// cached in its tag.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.viedolistitem, null);
			viewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_name.setText(mlist.get(position)[0]);
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_name;
	}
}
