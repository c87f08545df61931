/*
 * Shows a fixed set of plain strings in a popup dropdown for choosing a message type. A tap copies
 * the string into the input view, closes the popup, and sets SendMessageFragment.smstypeID from
 * the row's position.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.fragment.smsinfo.SendMessageFragment;

import java.util.List;

public class DownAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Row text is the string itself, while getItem still returns just the position.
	 */
	private List<String> mlist;
	private TextView input;
	private PopupWindow popupWindow;

	public DownAdapter(Activity activity, List<String> mlist, TextView input, PopupWindow popupWindow) {
		this.activity = activity;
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
		viewholder.tv_list.setText(mlist.get(position));
		final String content = mlist.get(position);
		viewholder.tv_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				input.setText(content);
				// Dismissing does not end this handler; the type id below is still set after the
				// popup closes.
				popupWindow.dismiss();
				// Position maps to a type code: 0→"1", 1→"4", 2→"2", 3→"6", 4→"0". A row at
				// position 5 or beyond leaves smstypeID as it was, so the list order must match
				// this mapping.
				if(position==0){
					SendMessageFragment.smstypeID = "1";
				}
				if(position==1){
					SendMessageFragment.smstypeID = "4";
				}
				if(position==2){
					SendMessageFragment.smstypeID = "2";
				}
				if(position==3){
					SendMessageFragment.smstypeID = "6";
				}
				if(position==4){
					SendMessageFragment.smstypeID = "0";
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_list;

	}
}
