/*
 * Populates a popup dropdown for NewFileActivity with entry [1] of each record. Selecting a row
 * writes that text to the input view, reloads NewFileActivity.classlanmuList through
 * ServersDate.getNewLanMu(), stores entry [0] of the reloaded record at the same position as
 * columinidcodeStr, and dismisses the popup.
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

public class ClasslanmuListAdapter extends BaseAdapter {

	/**
	 * Static, so all instances share one activity: whichever was passed to the last constructor.
	 */
	private static Activity activity;
	private List<String[]> mlist;
	private TextView input;
	private PopupWindow popupWindow;

	public ClasslanmuListAdapter(Activity activity, List<String[]> mlist, TextView input, PopupWindow popupWindow) {
		ClasslanmuListAdapter.activity = activity;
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
				getListLanMu(position);

				// The index comes from this adapter's row but is applied to the reloaded list, so
				// both must share order and length.
				NewFileActivity.columinidcodeStr=NewFileActivity.classlanmuList.get(position)[0];
				
				popupWindow.dismiss();
			}
		});
		return convertView;
	}
	
	/**
	 * Ignores position; only swaps in the latest list from ServersDate.
	 */
	public static void getListLanMu(int position) {
		NewFileActivity.classlanmuList = ServersDate.getNewLanMu();
	}

	public class ViewHolder {
		private TextView tv_list;

	}
}
