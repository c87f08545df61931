/*
 * Fills a popup drop-down with plain text options. When one is tapped, it copies that text into
 * the given input view, closes the popup and stores a type code in SmsSendMesActivity.smstypeID.
 * The code chosen depends only on the tapped row's position, not on its text.
 */
package com.exam.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.exam.cloudeducation.R;
import com.exam.fragment.smsinfo.SmsSendMesActivity;

import java.util.List;

/**
 * 发信息界面下拉列表适配器
 * 
 */

public class AddDownAdapter extends BaseAdapter {
	/**
	 * Option labels in display order; getCount reads their size, so the list must not be null.
	 */
	private List<String> mlist = null;
	private Activity activity;
	private TextView input;
	private PopupWindow popupWindow;// 整个下拉列表的popupwindow，主要用于点击选项的时候，让下拉列表消失

	public AddDownAdapter(Activity activity, List<String> mlist, TextView tv,
			PopupWindow popupWindow) {
		this.activity = activity;
		this.mlist = mlist;
		this.input = tv;
		this.popupWindow = popupWindow;
	}

	public int getCount() {
		return mlist.size();
	}

	/**
	 * Returns the position itself rather than the label, the same value getItemId gives.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// A recycled row already carries its ViewHolder as a tag, so the layout is inflated and
		// searched only for new rows.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.down_list, null);
			viewholder.tv_list = (TextView) convertView
					.findViewById(R.id.tv_list);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv_list.setText(mlist.get(position));
		final String content = mlist.get(position);
		// A new listener is set on every bind, so a recycled row reports its current position and
		// label, not those of the row it showed before.
		viewholder.tv_list.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 点击选项的时候，给发送界面的输入框赋值
				input.setText(content);
				// 同时让下拉菜单消失
				popupWindow.dismiss();
				// Positions 0 to 4 each set their own code; a tap on any later position leaves the
				// previous code in place.
				if(position==0)
				{
					SmsSendMesActivity.smstypeID="1";
				}
				if(position==1)
				{
					SmsSendMesActivity.smstypeID="4";
				}
				if(position==2)
				{
					SmsSendMesActivity.smstypeID="2";
				}
				if(position==3)
				{
					SmsSendMesActivity.smstypeID="6";
				}
				if(position==4)
				{
					SmsSendMesActivity.smstypeID="0";
				}
			}
		});
		return convertView;
	}

	public class ViewHolder {
		private TextView tv_list;
	}

}
