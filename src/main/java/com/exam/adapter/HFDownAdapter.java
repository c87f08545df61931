/*
 * Lists plain strings in a popup. Tapping one copies it into the given text view, closes the popup
 * and sets MessageRlepy.smstypeID from the tapped position.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.teacher.activity.MessageRlepy;

import java.util.List;

public class HFDownAdapter extends BaseAdapter{

	/**
	 * Texts shown one per row, in the order that the position codes below rely on.
	 */
	private List<String> mlist;
	private Activity activity;
	private TextView input;
	private PopupWindow  popupWindow;
	public HFDownAdapter(Activity activity,List<String> mlist,TextView input,PopupWindow  popupWindow) {
		super();
		this.activity =activity;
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
		// Returns the position, not the string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView==null) {
			viewholder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.down_list, null);
			viewholder.tv_list = (TextView) convertView.findViewById(R.id.tv_list);
			convertView.setTag(viewholder);
		}else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are recycled through the holder tag, so the text and the listener are set again on
		// each call.
		viewholder.tv_list.setText(mlist.get(position));
		final String content = mlist.get(position);
		viewholder.tv_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				input.setText(content);
				popupWindow.dismiss();
				// Positions 0 to 4 map to the codes "1", "4", "2", "6" and "0"; a tap on any later
				// row leaves smstypeID as it was.
				if (position==0) {
					MessageRlepy.smstypeID="1";
				}
				if (position==1) {
					MessageRlepy.smstypeID="4";
				}
				if (position==2) {
					MessageRlepy.smstypeID="2";
				}
				if (position==3) {
					MessageRlepy.smstypeID="6";
				}
				if (position==4) {
				    MessageRlepy.smstypeID="0";
				}
			}
		});
		return  convertView;
	}
	
	public class ViewHolder{
		private TextView tv_list;
	}

}
