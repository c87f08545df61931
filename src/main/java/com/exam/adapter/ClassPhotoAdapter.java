/*
 * Binds a list of string-array records to photo album rows, each showing a round avatar, a cover
 * image, a name, a style line, a date and a view count. Every record is read by fixed index up to
 * [7], so each array needs at least eight entries, and getItem hands back entry [0]. Both images
 * are fetched by Picasso from record paths appended to the site base, with local drawables shown
 * while loading and on failure.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.other.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ClassPhotoAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Holds the caller's list itself, so getCount and getView see later changes once the view is
	 * refreshed.
	 */
	private List<String[]> mData;

	public ClassPhotoAdapter(Activity activity, List<String[]> data) {

		this.activity = activity;
		mData = data;
	}

	@Override
	public int getCount() {

		return mData.size();
	}

	@Override
	public Object getItem(int location) {
		return mData.get(location)[0];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	class ViewHolder {
		ImageView id_iv_head;
		TextView id_teachername_text, id_teacherstyle, id_date,id_look_time;
		ImageView linear_imageview;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder=null ;
		// A new row is inflated and tagged with a fresh holder; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.classphoto_listviewitem, null);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Views are looked up on every call, for new and recycled rows alike.
		viewHolder.id_iv_head = (ImageView) convertView.findViewById(R.id.id_iv_head);
		viewHolder.id_teachername_text = (TextView) convertView.findViewById(R.id.id_teachername_text);
		viewHolder.id_teacherstyle = (TextView) convertView.findViewById(R.id.id_teacherstyle);
		viewHolder.id_date = (TextView) convertView.findViewById(R.id.id_date);
		viewHolder.linear_imageview = (ImageView) convertView.findViewById(R.id.linear_imageview);
		viewHolder.id_look_time = (TextView) convertView.findViewById(R.id.id_look_time);
		
		viewHolder.id_teachername_text.setText(mData.get(position)[2]);

		String classimagePhoto = "http://www.campus-portal.example" + mData.get(position)[3];

		
		// Avatar path [3] is scaled to 50 by 50, center-cropped and then run through
		// CircleTransform.
		Picasso.with(activity)
		.load(classimagePhoto)
		.placeholder(R.drawable.header)
		.error(R.drawable.header)
		.resize(50, 50)
		.centerCrop()
		.transform(new CircleTransform())
		.into(viewHolder.id_iv_head);

		String Coverpicture = "http://www.campus-portal.example/" + mData.get(position)[5];

		Picasso.with(activity)
		.load(Coverpicture)
		.placeholder(R.drawable.crying)
		.error(R.drawable.header)
		.resize(800, 500)
		.centerCrop()
		.into(viewHolder.linear_imageview);
		
		viewHolder.id_teacherstyle.setText(mData.get(position)[4]);
		viewHolder.id_date.setText(mData.get(position)[6]);
		// Count [7] is wrapped in a label, so "12" shows as 浏览12次.
		viewHolder.id_look_time.setText("浏览" + mData.get(position)[7] + "次");

		return convertView;
	}

}
