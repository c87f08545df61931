/*
 * Picks a photo column for NewPhotoParentActivity. A tap puts the column name into the given text
 * view and copies the column list held by ServersDate into NewPhotoParentActivity.photolanmuList.
 * It then stores the tapped column's code in classListPhotolanmuID and closes the popup.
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
import com.exam.parents.classnewwork.NewPhotoParentActivity;

import java.util.List;

public class NewClasslanmuParentListAdapter extends BaseAdapter {

	private List<String[]> mlist;
	private static Activity activity;
	private TextView input;
	private PopupWindow popupWindow;

	public NewClasslanmuParentListAdapter(Activity activity,
			List<String[]> mlist, TextView input, PopupWindow popupWindow) {
		super();
		// Static, so every instance uses the activity of the last constructed adapter.
		NewClasslanmuParentListAdapter.activity = activity;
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
			viewholder.tv_list = (TextView) convertView
					.findViewById(R.id.tv_list);
			convertView.setTag(viewholder);
		} else {

			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.tv_list.setText(mlist.get(position)[1]);

		final String content = mlist.get(position)[1];
		viewholder.tv_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				input.setText(content);
				// Only reads the list that an earlier request stored in ServersDate, without
				// contacting the server, and the position argument is unused. The code below is
				// taken from that list at the tapped position, so the list's order must match the
				// rows here.
				getListLanMu(position);

				// 得到对应的栏目code
				NewPhotoParentActivity.classListPhotolanmuID = NewPhotoParentActivity.photolanmuList
						.get(position)[0];
				popupWindow.dismiss();
			}
		});

		return convertView;
	}

	public class ViewHolder {
		private TextView tv_list;
	}

	// 获取栏目信息
	public static void getListLanMu(int position) {

		NewPhotoParentActivity.photolanmuList = ServersDate.getPhotoLanMu();

	}
}
