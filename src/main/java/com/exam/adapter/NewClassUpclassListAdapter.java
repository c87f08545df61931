/*
 * Shows the second field of each class row in a popup. A tap puts that name into the given text
 * view and loads that class's photo columns from the server. It then stores the class code and the
 * column list in static fields of NewPhotoActivity before closing the popup.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.exam.classnewwork.NewPhotoActivity;
import com.exam.classnewwork.ServersDate;
import com.exam.cloudeducation.R;

import java.util.List;

public class NewClassUpclassListAdapter extends BaseAdapter {
	
	private List<String[]> mlist;
	/**
	 * Static, so every instance and getPhotoLanMu use the activity of the last constructed
	 * adapter.
	 */
	private static Activity activity;
	private TextView input;
	private PopupWindow popupWindow;
	public NewClassUpclassListAdapter(Activity activity, List<String[]> mlist,
			TextView input, PopupWindow popupWindow) {
		super();
		NewClassUpclassListAdapter.activity = activity;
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
		if (convertView==null) {
			viewholder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.down_list, null);
			viewholder.tv_list = (TextView) convertView.findViewById(R.id.tv_list);
			convertView.setTag(viewholder);
		}else {
		
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		viewholder.tv_list.setText(mlist.get(position)[1]);
	    final String content =  mlist.get(position)[1];
		viewholder.tv_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				input.setText(content);
				// This reads NewPhotoActivity.classList at the same position before that list is
				// reloaded below, so the list must line up with the rows shown here.
				getPhotoLanMu(position);
				NewPhotoActivity.classList = NewPhotoActivity.lm.get_ClassList();
				NewPhotoActivity.classcodephoto = NewPhotoActivity.classList.get(position)[0];
				// The dropdown arrow is shown only when the chosen name is non-empty.
				if (content.length()>0) {
					
					NewPhotoActivity.iv_columinidxialaanniu.setVisibility(View.VISIBLE);
				}else {
					NewPhotoActivity.iv_columinidxialaanniu.setVisibility(View.GONE);
				}
				
				popupWindow.dismiss();
			}
		});
		return  convertView;
		
		
	}
	
	public class ViewHolder{
		private TextView tv_list;
	}
	
	//获取相册栏目信息
	public static void getPhotoLanMu(int position) {

		// Sends the Getxclm request with the class code on its own thread and waits with join, so
		// the caller blocks until the reply is stored.
		String[] parmKey = { "classcode" };
		String[] obj = { NewPhotoActivity.classList.get(position)[0] };
		Object[] parmClass = {String.class};
		ServersDate serdata = new ServersDate("Getxclm", activity, parmKey, obj,parmClass);
		serdata.start();
		try {
			serdata.join();
			NewPhotoActivity.photolanmuList = ServersDate.getPhotoLanMu();
			
		} catch (InterruptedException e) {
			// If the wait is interrupted, photolanmuList keeps its previous value.
			e.printStackTrace();
		}

	}
}
