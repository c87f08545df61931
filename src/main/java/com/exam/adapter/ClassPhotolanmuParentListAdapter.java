/*
 * Drives a popup dropdown of album column names for UpPhotoParentActivity, each row showing entry
 * [1] of a record. A tap puts that text into the input view, reloads
 * UpPhotoParentActivity.photolanmuList from ServersDate.getPhotoName(), copies entries [2] and [0]
 * of the record at the tapped position into that activity's static fields, and dismisses the
 * popup.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.exam.classnewwork.ServersDate;
import com.exam.cloudeducation.R;
import com.exam.parents.classnewwork.UpPhotoParentActivity;

import java.util.List;

public class ClassPhotolanmuParentListAdapter extends BaseAdapter {

	/**
	 * Static and shared by all instances; the most recent constructor call sets the activity used
	 * to inflate rows.
	 */
	private static Activity activity;
	private List<String[]> mlist;
	private TextView input;
	private PopupWindow popupWindow;

	public ClassPhotolanmuParentListAdapter(Activity activity, List<String[]> mlist, TextView input, PopupWindow popupWindow) {
		ClassPhotolanmuParentListAdapter.activity = activity;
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
		// Only new rows look up the text view; recycled rows reuse the holder stored in their tag.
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

				// Taken from the reloaded static list at the tapped index, which must line up with
				// the order of mlist.
				UpPhotoParentActivity.classListPhotolanmuID = UpPhotoParentActivity.photolanmuList.get(position)[2];
				
				UpPhotoParentActivity.clounmID=UpPhotoParentActivity.photolanmuList.get(position)[0];
				popupWindow.dismiss();
			}
		});
		return convertView;
	}
	
	/**
	 * Ignores position; it only swaps in the latest list returned by ServersDate.
	 */
	public static void getListPhotoLanMu(int position) {
		UpPhotoParentActivity.photolanmuList = ServersDate.getPhotoName();
	}

	public class ViewHolder {
		private TextView tv_list;

	}
}
