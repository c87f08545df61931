/*
 * Binds string-array records to thumbnail rows for one album's photos, each showing an image
 * loaded from path [3] and the caption in entry [2]. A null list makes getCount report zero rows.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClassPhotoDetailsAdapter extends BaseAdapter {

	private List<String[]> mlist;
	private Activity mActivity;

	public ClassPhotoDetailsAdapter(Activity activity, List<String[]> list) {

		mActivity = activity;
		mlist = list;

	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the Integer 0 when the list is null, otherwise the record's [0] string.
		return mlist == null ? 0 : mlist.get(position)[0];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A new row is inflated and tagged with an empty holder only when none is recycled; the
		// holder fields are filled below on every call.
		if (convertView == null) {

			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mActivity).inflate(R.layout.activity_classphotodetails, null);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}
		 viewHolder.iv_imageview =(ImageView) convertView.findViewById(R.id.iv_details);

		 viewHolder.tv_textview= (TextView) convertView.findViewById(R.id.tv_tvnameyear);
			
		String imageUrl = "http://www.campus-portal.example/"+mlist.get(position)[3];
		 // The image view is tagged with its URL; nothing in this adapter reads that tag back.
		 viewHolder.iv_imageview.setTag(imageUrl);
		// Thumbnails are cropped to 150 by 120, with placeholder and error drawables.
		Picasso.with(mActivity)
		.load(imageUrl)
		.placeholder(R.drawable.crying)
		.error(R.drawable.header)
		.resize(150,120)
		.centerCrop()
		.into(viewHolder.iv_imageview);
	
		viewHolder.tv_textview.setText(mlist.get(position)[2]);


		return convertView;
	}
	class ViewHolder{
		ImageView iv_imageview;
		TextView tv_textview;
	}
}
